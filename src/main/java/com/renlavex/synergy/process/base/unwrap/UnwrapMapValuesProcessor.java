/*
 * Post-processes unwrapped values by key through a static registry that maps each key to a
 * processor subclass. Each call creates that subclass through its no-argument constructor and
 * applies it. Any failure, including one thrown by the subclass, is rethrown as
 * UnsupportedOperationException wrapping the cause.
 */
package com.renlavex.synergy.process.base.unwrap;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public abstract class UnwrapMapValuesProcessor {

    private static final Map<String, Class<? extends UnwrapMapValuesProcessor>> PROCESSORS = new HashMap<>();

    static {
        PROCESSORS.put("ICON_NAME", IconNameUnwrapProcessor.class);
    }

    public static Collection<Object> process(String key, Collection<Object> values) {
        try {
            // Keys with no registered processor get the same input collection back unchanged.
            if (!PROCESSORS.containsKey(key)) return values;

            final UnwrapMapValuesProcessor processor = PROCESSORS.get(key).getDeclaredConstructor().newInstance();

            return processor.processUnwrappedValues(values);
        } catch (Exception err) {
            throw new UnsupportedOperationException("Failed to post process unwrapped values for key " + key + "!", err);
        }
    }

    protected abstract Collection<Object> processUnwrappedValues(Collection<Object> values);

}
