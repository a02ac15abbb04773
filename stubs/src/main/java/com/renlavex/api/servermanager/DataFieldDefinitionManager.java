// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.servermanager;

import com.renlavex.api.datafielddefinition.DataFieldDefinitions;
import com.renlavex.api.user.User;

public interface DataFieldDefinitionManager {

    DataFieldDefinitions getDataFieldDefinitions(String dataTypeName);

    /** The data type's fields together with the fields its extension types add. */
    DataFieldDefinitions getDataFieldDefinitionsWithExtensionFields(String dataTypeName, User user);
}
