// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.scripting;

import com.renlavex.api.user.User;

public interface ScriptProject {
    void delete(User user);
}
