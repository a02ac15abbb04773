/*
 * Base for processors that apply data type definition changes. It builds helper processors for
 * hierarchies, field definitions and layouts, and routes a change's sub-changes to them by tag. It
 * also copies recognised attributes onto a DataTypeDefinition through its setters and persists
 * definitions through the type manager. handleSubChanges and setAttributesOnTypeDef are protected
 * helpers available to subclasses. An unknown sub-change tag or an unknown attribute name stops
 * processing with IllegalStateException.
 */
package com.renlavex.synergy.process;

import com.google.common.collect.Multimap;
import com.renlavex.api.datatype.DataTypeDefinition;
import com.renlavex.sapio.commons.exemplar.context.ExemplarContext;
import com.renlavex.synergy.pojo.change.SynergyChange;
import com.renlavex.synergy.process.datatype.DataTypeHierarchyProcessor;
import com.renlavex.synergy.process.datatype.DataTypeLayoutProcessor;
import com.renlavex.synergy.process.datatype.VeloxFieldDefinitionProcessor;

import java.util.Map;

public abstract class BaseDataTypeDefinitionProcessor extends SynergyRootChangeProcessor
{
    /**
     * The three helpers are created in the constructor with the same context and are used by
     * handleSubChanges.
     */
    protected VeloxFieldDefinitionProcessor fieldDefProcessor;
    protected DataTypeLayoutProcessor layoutProcessor;
    protected DataTypeHierarchyProcessor hierarchyProcessor;

    protected BaseDataTypeDefinitionProcessor(ExemplarContext exemplarContext)
        throws Throwable
    {
        super(exemplarContext);

        fieldDefProcessor = new VeloxFieldDefinitionProcessor(exemplarContext);
        layoutProcessor = new DataTypeLayoutProcessor(exemplarContext);
        hierarchyProcessor = new DataTypeHierarchyProcessor(exemplarContext);
    }

    @Override
    protected void storeChanges() throws Throwable
    {
        // Persists data type definitions through the inherited type manager in a single call for
        // the inherited user.
        typeMan.storeDataTypeDefinitions(user);
    }

    protected void handleSubChanges(Multimap<String, SynergyChange> subChanges, DataTypeDefinition typeDef)
        throws Throwable
    {
        // removeAll both returns and deletes each known key's changes, giving an empty collection
        // if the key is absent, so after the three calls only unrecognised keys remain and the
        // caller's multimap is altered. Hierarchy changes are applied before field changes, and
        // both before layout changes.
        hierarchyProcessor.applyHierarchyChangesToSystem(typeDef,
            subChanges.removeAll("DataTypeHierarchy"));
        fieldDefProcessor.applyFieldChangesToSystem(typeDef,
            subChanges.removeAll("VeloxFieldDefinition"));
        layoutProcessor.applyLayoutChangesToSystem(typeDef,
            subChanges.removeAll("DataTypeLayout"));

        // Any leftover key is rejected, and the message names the first key the key set yields.
        // The known sub-changes have already been applied to typeDef by this point.
        if (!subChanges.isEmpty())
        {
            throw new IllegalStateException(
                "Unknown subtype of DataTypeDefinition '" + subChanges.keySet().iterator().next() + "'");
        }
    }

    protected void setAttributesOnTypeDef(DataTypeDefinition typeDef, Map<String, Object> attributes)
        throws Throwable {

        // Entries are applied one by one, so an unknown name partway through leaves the earlier
        // setters already applied to typeDef. Entry order is whatever the map's iteration gives. A
        // null key would fail the string switch with NullPointerException.
        for (Map.Entry<String, Object> entry : attributes.entrySet()) {
            String attributeName = entry.getKey();
            Object value = attributes.get(attributeName);

            // Handle each attribute based on its name
            switch (attributeName) {
                case "DataTypeName":
                    typeDef.setDataTypeName(getStringAttributeValue(value),user);
                    break;
                case "DisplayName":
                    typeDef.setDisplayName(getStringAttributeValue(value),user);
                    break;
                case "PluralDisplayName":
                    typeDef.setPluralDisplayName(getStringAttributeValue(value),user);
                    break;
                case "Description":
                    // Description and AttachmentType use the non-null string reader, unlike the
                    // other text attributes.
                    typeDef.setDescription(getNonNullStringAttributeValue(value),user);
                    break;
                case "UnderContainer":
                    typeDef.setUnderContainer(getBooleanAttributeValue(value),user);
                    break;
                case "Importable":
                    typeDef.setImportable(getBooleanAttributeValue(value),user);
                    break;
                case "Addable":
                    typeDef.setAddable(getBooleanAttributeValue(value),user);
                    break;
                case "GroupAddable":
                    typeDef.setGroupAddable(getBooleanAttributeValue(value),user);
                    break;
                case "IconName":
                    typeDef.setIconName(getStringAttributeValue(value),user);
                    break;
                case "IconColor":
                    typeDef.setIconColor(getStringAttributeValue(value),user);
                    break;
                case "ShowTabs":
                    typeDef.setShowTabs(getBooleanAttributeValue(value),user);
                    break;
                case "ShowSubTables":
                    typeDef.setShowSubTables(getBooleanAttributeValue(value),user);
                    break;
                case "ShowOnHomeScreen":
                    typeDef.setShowOnHomeScreen(getBooleanAttributeValue(value),user);
                    break;
                case "HighVolume":
                    typeDef.setHighVolume(getBooleanAttributeValue(value),user);
                    break;
                case "IsHVDTOnSaveEnabled":
                    typeDef.setHVDTOnSaveEnabled(getBooleanAttributeValue(value),user);
                    break;
                case "Attachment":
                    typeDef.setAttachment(getBooleanAttributeValue(value),user);
                    break;
                case "AttachmentType":
                    typeDef.setAttachmentType(getNonNullStringAttributeValue(value),user);
                    break;
                case "ExtensionType":
                    typeDef.setExtensionType(getBooleanAttributeValue(value),user);
                    break;
                case "IsRestricted":
                    typeDef.setRestricted(getBooleanAttributeValue(value),user);
                    break;
                case "IsRemovable":
                    typeDef.setRemovable(getBooleanAttributeValue(value),user);
                    break;
                case "SingleParentType":
                    typeDef.setSingleParentType(getBooleanAttributeValue(value),user);
                    break;
                case "RecordImageAssignable":
                    typeDef.setRecordImageAssignable(getBooleanAttributeValue(value),user);
                    break;
                case "RecordImageManuallyAddable":
                    typeDef.setRecordImageManuallyAddable(getBooleanAttributeValue(value),user);
                    break;
                // HiddenDataType maps to setHideDataRecords, while ISHIDDEN below maps to
                // setHidden.
                case "HiddenDataType":
                    typeDef.setHideDataRecords(getBooleanAttributeValue(value), user);
                    break;
                case "RECORDASSIGNABLE":
                    typeDef.setRecordAssignable(getBooleanAttributeValue(value), user);
                    break;
                case "MAXTABLEROWCOUNT":
                    // MAXTABLEROWCOUNT is the only attribute read as a long.
                    typeDef.setMaxTableRowCount(getLongAttributeValue(value), user);
                    break;
                case "ISHIDDEN":
                    typeDef.setHidden(getBooleanAttributeValue(value), user);
                    break;
                case "IsHideInMobile":
                    typeDef.setHideInMobile(getBooleanAttributeValue(value), user);
                    break;
                case "IsPublicAttachment":
                    typeDef.setPublicAttachment(getBooleanAttributeValue(value), user);
                    break;

                // Ignore these
                case "Deletable":
                case "EnbDataTypeName":
                    break;

                default:
                    throw new IllegalStateException("Unknown attribute on DataTypeDefinition: '" + attributeName + "'");
            }
        }
    }
}
