/*
 * Notebook experiment main toolbar button that lists the tools of type ELN_EXPERIMENT_TOOLBAR,
 * using only the base class's type-and-hidden match.
 */
package com.renlavex.devplugins.buttons.grouped;

import com.renlavex.api.eln.notebookexperiment.NotebookExperiment;
import com.renlavex.devplugins.ToolType;

public class MainButtonForNotebook extends GroupedButtonBase
{
    public MainButtonForNotebook()
    {
        super();

        this.setNotebookExperimentMainToolbar(true);
    }


    @Override
    protected int getButtonOrder()
    {
        return 0;
    }


    @Override
    protected String getLine1()
    {
        return "Select Notebook";
    }


    @Override
    protected String getLine2()
    {
        return "Development Tool";
    }


    @Override
    protected String getButtonDescription()
    {
        return "Select a development tool to modify this notebook.";
    }


    @Override
    protected ToolType getToolType()
    {
        return ToolType.ELN_EXPERIMENT_TOOLBAR;
    }


    /**
     * Returns false only when no experiment is given and true for any non-null experiment.
     */
    public boolean onNotebookExperimentMainToolbar(NotebookExperiment notebookExperiment)
    {
        return notebookExperiment != null;
    }

}
