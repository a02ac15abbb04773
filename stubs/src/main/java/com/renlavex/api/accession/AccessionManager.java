// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.accession;

import com.renlavex.api.user.User;

public interface AccessionManager {
    long getNextAccessionValue(AccessionCriteria criteria, User user);
}
