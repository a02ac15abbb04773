// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.synergy;

import com.renlavex.api.user.User;
import com.renlavex.api.util.ClientCallbackRMI;

public interface SynergyData {
    void read(User user, byte[] synergyFileBytes, String fileName, ClientCallbackRMI clientCallback);

    void setOverwriteMode(boolean overwriteMode);

    void importSynergyData(User user, ClientCallbackRMI clientCallback, boolean overwrite);
}
