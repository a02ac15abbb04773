// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.plugin.invocation.context;

import com.renlavex.api.user.User;

/**
 * What the host knows when it decides whether to offer an action-menu plug-in.
 */
public interface OnActionMenuContext {

    User getUser();
}
