/*
 * Creates, updates or deletes a predefined field of an ELN data type, named by an object name of
 * the form type:::field. Building a new field definition and applying attribute values to an
 * existing one are both handed to a BaseFieldDefinitionProcessor made from the same context. The
 * plugin-use-only flag is handled here and removed from the attributes before that processor sees
 * them. Each change is written to the predefined field manager at once.
 */
package com.renlavex.synergy.process.eln;

import com.renlavex.api.datatype.fielddefinition.VeloxFieldDefinition;
import com.renlavex.sapio.commons.exemplar.context.ExemplarContext;
import com.renlavex.synergy.pojo.change.SynergyChange;
import com.renlavex.synergy.process.BaseFieldDefinitionProcessor;
import com.renlavex.synergy.process.FullChangeInfo;
import com.renlavex.synergy.process.SynergyRootChangeProcessor;

import java.util.Collections;
import java.util.Map;

public class VeloxPredefinedFieldProcessor extends SynergyRootChangeProcessor {

	private final BaseFieldDefinitionProcessor fieldDefinitionProcessor;

	public VeloxPredefinedFieldProcessor(ExemplarContext exemplarContext) throws Throwable {
		super(exemplarContext);
		this.fieldDefinitionProcessor = new BaseFieldDefinitionProcessor(exemplarContext);
	}

	@Override
	protected void applyChangesFromPojos(SynergyChange change) throws Throwable {
		FullChangeInfo fullChangeInfo = separateSubChangesAndAttributes(change);

		// For 'Notebook:::Priority' the type is 'Notebook' and the field 'Priority'. A name
		// without ':::' makes split[1] throw.
		String[] split = fullChangeInfo.getObjectName().split(":::");
		String enbType = split[0];
		String fieldName = split[1];

		switch (fullChangeInfo.getChangeType()) {
			case NEW: {
				// The type is in the object name, and the flag is no attribute of a field definition.
				fullChangeInfo.getAttributes().remove("EnbDataTypeName");
				Boolean isForPluginUseOnly = getBooleanAttributeValue(fullChangeInfo.getAttributes().remove("IsForPluginUseOnly"));
				VeloxFieldDefinition<?> newFieldDef = fieldDefinitionProcessor.makeNewFieldDef(fieldName, fullChangeInfo.getAttributes());
				// A missing or null flag is stored as false.
				newFieldDef.setForPluginUseOnly(Boolean.TRUE.equals(isForPluginUseOnly));
				predefinedFieldMan.insertEnbPredefinedFieldList(enbType, Collections.singletonList(newFieldDef), user);
			}
			break;
			case CHANGED: {
				VeloxFieldDefinition<?> fieldDef = predefinedFieldMan.getEnbPredefinedFieldDefinition(enbType, fieldName, user);
				// This must run before setAttributesOnFieldDef, because it removes the flag from
				// the attribute map that call reads.
				handlePredefinedFieldSpecificAttributes(fullChangeInfo.getAttributes(), fieldDef);
				fieldDefinitionProcessor.setAttributesOnFieldDef(fullChangeInfo.getAttributes(), fieldDef);
				predefinedFieldMan.updateEnbPredefinedFieldList(enbType, Collections.singletonList(fieldDef), user);
			}
			break;
			case DELETED: {
				// The delete call takes field definitions, not names, so the current definition is
				// fetched first by type and field name.
				VeloxFieldDefinition<?> fieldToDelete = predefinedFieldMan.getEnbPredefinedFieldDefinition(enbType, fieldName, user);
				predefinedFieldMan.deleteEnbPredefinedFieldList(Collections.singletonList(fieldToDelete), user);
			}
			break;
		}
	}

	private void handlePredefinedFieldSpecificAttributes(Map<String, Object> attributes, VeloxFieldDefinition<?> fieldDef) {
		// The flag is set only when the change holds it.
		Boolean isForPluginUseOnly = getBooleanAttributeValue(attributes.remove("IsForPluginUseOnly"));
		if (isForPluginUseOnly != null) {
			fieldDef.setForPluginUseOnly(isForPluginUseOnly);
		}
	}

	@Override
	protected void storeChanges() throws Throwable {
		// All changes are persisted immediately. Nothing to do
	}
}
