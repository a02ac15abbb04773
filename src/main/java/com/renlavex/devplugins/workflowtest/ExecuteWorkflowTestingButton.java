/*
 * A toolbar button on task forms and task tables that is offered for every task whose status is
 * not 2. Running it does nothing beyond returning a successful result.
 */
package com.renlavex.devplugins.workflowtest;

import com.renlavex.api.plugin.PluginResult;
import com.renlavex.api.workflow.ActiveTask;
import com.renlavex.api.workflow.ActiveWorkflow;
import com.renlavex.sapioutils.server.plugin.DefaultGenericPlugin;

import java.rmi.RemoteException;

public class ExecuteWorkflowTestingButton extends DefaultGenericPlugin {
	@Override
	public boolean onTaskFormToolbar(ActiveWorkflow workflow,  ActiveTask task) {
		try {
			// status 2 is a finished task; the button is hidden for it
			return(task.getStatus() != 2);
		}catch(RemoteException ioexc) {
			// If the remote status lookup fails, the button is hidden rather than shown.
			return false;
		}
	}

	@Override
	public boolean onTaskTableToolbar(ActiveWorkflow workflow,  ActiveTask task) {
		// The table toolbar uses exactly the same visibility rule as the form toolbar.
		return onTaskFormToolbar(workflow,  task);
	}

	@Override
	protected PluginResult run() throws Throwable {
		return new PluginResult(true);
	}

}
