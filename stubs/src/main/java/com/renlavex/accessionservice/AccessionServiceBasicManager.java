// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.accessionservice;

import java.util.List;

public interface AccessionServiceBasicManager {
    List<String> getAffixedIDsInBatch(String dataTypeName, String dataFieldName, int numberOfIds, String prefix,
            String suffix, int numberOfDigits);
}
