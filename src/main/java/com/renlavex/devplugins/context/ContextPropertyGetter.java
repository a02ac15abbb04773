package com.renlavex.devplugins.context;

import com.renlavex.sapio.commons.exemplar.context.ExemplarContext;

/**
 * Interface for objects that can be used to get data from context as an attribute of an {@link ExemplarContext}
 */
public interface ContextPropertyGetter<T> {
	/**
	 * Returns the value of a context attribute e.g. Activity Name from the Activity Named Context.
	 * 
	 * @param context
	 *            The current context.
	 * @return The property defined by the getter e.g. The Activity Name from Activity Context.
	 */
	public T get(ExemplarContext context) throws Exception;
}
