// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.sapioutils.shared.managers;

import java.rmi.RemoteException;
import java.util.Collection;

import com.renlavex.api.util.ServerException;
import com.renlavex.sapioutils.shared.utilities.ExemplarConfig;

public class AliquotHelper extends ManagerBase {

    public AliquotHelper(ManagerContext managerContext) {
        setManagerContext(managerContext);
    }

    /**
     * The next free ID of the form base + delimiter + number: one more than the highest number
     * already used with that base among the existing IDs (starting at 1).
     */
    public String getNextSampleId(String baseId, Collection<?> existingIds) throws ServerException, RemoteException {
        String prefix = baseId + getManager(ExemplarConfig.class).getSampleDelimiter();
        long highest = 0;
        if (existingIds != null) {
            for (Object existing : existingIds) {
                if (existing == null) {
                    continue;
                }
                String id = existing.toString();
                if (id.startsWith(prefix)) {
                    String suffix = id.substring(prefix.length());
                    if (!suffix.isEmpty() && suffix.chars().allMatch(Character::isDigit) && suffix.length() < 19) {
                        highest = Math.max(highest, Long.parseLong(suffix));
                    }
                }
            }
        }
        return prefix + (highest + 1);
    }
}
