/*
 * Applies field-level change records to a single data type definition. New fields are built from
 * the record's name and attributes, and changed fields are fetched, updated and stored back.
 * Deleted fields are removed unless their name marks them as relation fields. Field records must
 * not contain nested sub-changes.
 */
package com.renlavex.synergy.process.datatype;

import com.renlavex.api.datatype.DataTypeDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxFieldDefinition;
import com.renlavex.sapio.commons.exemplar.context.ExemplarContext;
import com.renlavex.synergy.pojo.change.SynergyChange;
import com.renlavex.synergy.process.BaseFieldDefinitionProcessor;
import com.renlavex.synergy.process.FullChangeInfo;

import java.util.Collection;

import org.apache.commons.lang3.StringUtils;

public class VeloxFieldDefinitionProcessor extends BaseFieldDefinitionProcessor {
    
    public VeloxFieldDefinitionProcessor(ExemplarContext exemplarContext) throws Throwable {
        super(exemplarContext);
    }

    public void applyFieldChangesToSystem(DataTypeDefinition typeDef, 
        Collection<SynergyChange> synergyChanges) 
        throws Throwable {
        for(SynergyChange change : synergyChanges) {
            FullChangeInfo fullChangeInfo = this.separateSubChangesAndAttributes(change);
            // No subs in field, throw error.
            if(!fullChangeInfo.getSubChangesByType().isEmpty()) {
                throw new IllegalStateException("Shouldn't have subTypes under VeloxFieldDefinition");
            }
            switch(change.getChangeType()) {
                case NEW: {
                    VeloxFieldDefinition<?> newFieldDef = makeNewFieldDef(fullChangeInfo.getObjectName(),
                            fullChangeInfo.getAttributes());
                    // makeNewFieldDef can return null; in that case nothing is stored for this
                    // record and processing moves on.
                    if (newFieldDef != null)
                        typeDef.setVeloxFieldDefinition(newFieldDef, user);
                    break;
                }
                case CHANGED: {
                    // The field is looked up by the record's object name, and the edited
                    // definition is stored back with setVeloxFieldDefinition so the type
                    // definition holds it.
                    VeloxFieldDefinition<?> fieldDef = typeDef.getVeloxFieldDefinition(change.getChangedObjectName(), user);
                    setAttributesOnFieldDef(fullChangeInfo.getAttributes(), fieldDef);
                    typeDef.setVeloxFieldDefinition(fieldDef, user);
                    break;
                }
                case DELETED: {
                    // Relation fields are not removed here
                    if(StringUtils.startsWithAny(change.getChangedObjectName(), "RelatedRecord",
                            "RelatedChild", "MultiParentLink")) {
                        break;
                    }
                    typeDef.removeVeloxFieldDefinition(change.getChangedObjectName(), user);
                    break;
                }
            }
        }
    }

}
