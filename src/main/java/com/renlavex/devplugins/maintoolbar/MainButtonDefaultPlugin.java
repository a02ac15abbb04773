/*
 * Base for main toolbar actions: the constructor stores the given manager context, and each
 * subclass does its work in run.
 */
package com.renlavex.devplugins.maintoolbar;

import com.renlavex.api.plugin.PluginResult;
import com.renlavex.sapioutils.shared.managers.ManagerBase;
import com.renlavex.sapioutils.shared.managers.ManagerContext;

public abstract class MainButtonDefaultPlugin extends ManagerBase {
  public MainButtonDefaultPlugin(ManagerContext managerContext) {
    setManagerContext(managerContext);
  }

  public abstract PluginResult run() throws Throwable;
}
