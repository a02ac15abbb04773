package com.renlavex.devplugins.buttons;

import com.renlavex.api.plugin.PluginResult;
import com.renlavex.devplugins.ToolType;
import com.renlavex.sapio.commons.exemplar.context.ExemplarContext;
import com.renlavex.sapio.commons.exemplar.recordmodel.ancestor.RecordModelExemplarAncestorManager;
import com.renlavex.sapio.commons.exemplar.recordmodel.main.RecordModelManager;
import com.renlavex.sapio.commons.exemplar.recordmodel.record.RecordModelInstanceManager;
import com.renlavex.sapio.commons.exemplar.recordmodel.relationship.RecordModelRelationshipManager;
import com.renlavex.sapio.commons.exemplar.recordmodel.transaction.RecordModelTransactionManager;
import com.renlavex.sapioutils.shared.managers.DataRecordUtilManager;
import com.renlavex.sapioutils.shared.managers.ManagerBase;
import com.renlavex.sapioutils.shared.managers.ManagerContext;

/**
 * <p>
 * <b>General Information:</b> This class can be extended to simplify the creation of a GenericPlugin for a button on the toolbar
 */
public abstract class DefaultButtonPlugin extends ManagerBase
{

    protected ExemplarContext exemplarContext;
    protected RecordModelManager recModelMan;
    protected RecordModelInstanceManager instanceMan;
    protected RecordModelTransactionManager transacMan;
    protected RecordModelRelationshipManager relationMan;
    protected RecordModelExemplarAncestorManager ancestorMan;
    protected DataRecordUtilManager drum;


    public DefaultButtonPlugin(ManagerContext managerContext)
    {
        setManagerContext(managerContext);

        exemplarContext = managerContext.getExemplarContext();

        // model managers
        recModelMan = getManager(RecordModelManager.class);
        instanceMan = recModelMan.getInstanceManager();
        transacMan = recModelMan.getTransactionManager();
        relationMan = recModelMan.getRelationshipManager();
        ancestorMan = recModelMan.getModelManager(RecordModelExemplarAncestorManager.class);

        drum = getManager(DataRecordUtilManager.class);
    }


    /**
     * The descriptive name of this tool to be used within the selection list when executing this tool option.
     *
     * @return a non-empty string
     */
    public abstract String getToolName();


    /**
     * The type of tools in which this DevTool should be allowed to appear. This value is used to prevent a FormToolbar tool-option from
     * appearing in the Notebook Experiment toolbar, etc.
     *
     * @return not-null
     */
    public abstract ToolType getToolType();


    /**
     * By default, this returns false; however this function should be overridden to return true if the Development Tool should be temporarily
     * hidden in the Grouped Dev Tool list
     *
     * @return return true to hide this development tool from the list when a user is selecting an option to execute
     */
    public boolean shouldHideTool()
    {
        return false;
    }


    protected <T> T getInstance(Class<T> clazz)
    {
        return exemplarContext.getSingletonManager().getInstance(clazz);
    }


    /**
     * Override this method to implement the custom functionality that you would like to run upon the user selecting this tool
     *
     * @return the result of the action
     */
    public abstract PluginResult run() throws Throwable;


    /**
     * Return true to prompt for confirmation on selecting this option.
     *
     * @return return true to prompt the user to confirm before taking action
     */
    public abstract boolean shouldPromptForConfirmation();

}
