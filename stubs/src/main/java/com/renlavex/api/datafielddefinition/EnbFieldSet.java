// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.datafielddefinition;

import com.renlavex.api.datatype.fielddefinition.VeloxFieldDefinition;
import com.renlavex.api.user.User;

import java.util.ArrayList;
import java.util.List;

/** A notebook field set with its field definitions. */
public class EnbFieldSet extends EnbFieldSetInfo {
    private final List<VeloxFieldDefinition<?>> veloxFieldDefinitionList;

    public EnbFieldSet(long fieldSetId, String fieldSetName, String fieldSetDisplayName, String description,
            String fieldSetCategory, String enbDataTypeName, Boolean elnAdminOnly,
            List<VeloxFieldDefinition<?>> veloxFieldDefinitionList) {
        super(fieldSetId, fieldSetName, fieldSetDisplayName, description, fieldSetCategory, enbDataTypeName,
                elnAdminOnly);
        this.veloxFieldDefinitionList = veloxFieldDefinitionList == null
                ? new ArrayList<>() : new ArrayList<>(veloxFieldDefinitionList);
    }

    public List<VeloxFieldDefinition<?>> getVeloxFieldDefinitionList() {
        return new ArrayList<>(veloxFieldDefinitionList);
    }

    public void setElnAdminOnly(boolean elnAdminOnly, User user) {
        this.elnAdminOnly = elnAdminOnly;
    }
}
