// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.plugin.directive;

import com.renlavex.api.plugin.PluginDirective;
import com.renlavex.api.workflow.ActiveTask;

public class ActiveTaskDirective implements PluginDirective {
    private final ActiveTask activeTask;

    public ActiveTaskDirective(ActiveTask activeTask) {
        this.activeTask = activeTask;
    }

    public ActiveTask getActiveTask() {
        return activeTask;
    }
}
