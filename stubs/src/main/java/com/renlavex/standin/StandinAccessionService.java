// Part of the stand-in for the LIMS host: the accession service, handing out new IDs.
package com.renlavex.standin;

import com.renlavex.accessionservice.AccessionServiceBasicManager;
import com.renlavex.api.datarecord.DataRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands out IDs prefix + number (zero-padded to the digits asked for) + suffix, numbered on from
 * the highest number already used with that prefix and suffix in the field.
 */
class StandinAccessionService implements AccessionServiceBasicManager {
    private final StandinSystem system;

    StandinAccessionService(StandinSystem system) {
        this.system = system;
    }

    @Override
    public List<String> getAffixedIDsInBatch(String dataTypeName, String dataFieldName, int numberOfIds, String prefix,
            String suffix, int numberOfDigits) {
        long highest = 0;
        for (DataRecord record : system.records.values()) {
            Object value = record.getDataTypeName().equals(dataTypeName) ? record.getValue(dataFieldName, null) : null;
            String id = value == null ? "" : value.toString();
            if (id.length() > prefix.length() + suffix.length() && id.startsWith(prefix) && id.endsWith(suffix)) {
                String number = id.substring(prefix.length(), id.length() - suffix.length());
                if (number.matches("\\d{1,18}")) {
                    highest = Math.max(highest, Long.parseLong(number));
                }
            }
        }
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < numberOfIds; i++) {
            ids.add(prefix + String.format("%0" + Math.max(1, numberOfDigits) + "d", ++highest) + suffix);
        }
        return ids;
    }
}
