// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.plugin.invocation.context;

import com.renlavex.api.user.User;

/**
 * What the host knows when it decides whether to offer a form-toolbar plug-in.
 */
public interface OnFormToolbarContext {

    User getUser();

    String getDataTypeName();
}
