/*
 * Applies one root change for a user group and hands its nested changes to five sub-processors.
 * applyChangesFromPojos splits the change into attributes and sub-changes grouped by type, reads
 * the group's own attributes into fields, and then creates, updates or deletes the group through
 * groupMan. For NEW and CHANGED, updateSubcomponents passes each sub-change type to its processor
 * in a fixed order. After groupMan.commitChanges, the DataFieldAccess sub-changes are applied for
 * every change type. The group and attribute fields are shared between methods and overwritten on
 * each call.
 */
package com.renlavex.synergy.process.group;

import com.google.common.collect.Multimap;
import com.renlavex.api.homepage.layout.HomepageLayout;
import com.renlavex.api.theming.SystemTheme;
import com.renlavex.api.user.UserGroup;
import com.renlavex.api.util.ServerException;
import com.renlavex.sapio.commons.exemplar.context.ExemplarContext;
import com.renlavex.synergy.pojo.change.SynergyChange;
import com.renlavex.synergy.process.FullChangeInfo;
import com.renlavex.synergy.process.SynergyRootChangeProcessor;

import java.rmi.RemoteException;
import java.util.Map;

public class UserGroupProcessor extends SynergyRootChangeProcessor {

    private final DataTypeAccessProcessor accessProcessor;
    private final UserGroupFunctionProcessor functionProcessor;
    private final UserGroupDataTypeLayoutProcessor layoutProcessor;
    private final UserGroupPrivilegesProcessor privilegesProcessor;
    private final DataFieldAccessProcessor dataFieldAccessProcessor;

    /**
     * Set by applyChangesFromPojos before setAttributes and updateSubcomponents read it, and holds
     * the group from the latest change.
     */
    private UserGroup group = null;

    private String groupName = "";
    /**
     * These fields are boxed so that null can mean the attribute was absent. setAttributes skips
     * null fields, which keeps the group's current value.
     */
    private Boolean isDefault;
    private Boolean showDataTree;
    private String homePageLayoutName;
    private Boolean isRemovable;
    private Boolean isRestricted;
    private Boolean showQuickSearch;
    private String clientPluginPath;
    private String limitedUserTypeName;
    private String systemThemeName;

    public UserGroupProcessor(ExemplarContext exemplarContext) throws Throwable {
        super(exemplarContext);
        accessProcessor = new DataTypeAccessProcessor(exemplarContext); // sub processor
        functionProcessor = new UserGroupFunctionProcessor(exemplarContext); // sub  processor
        layoutProcessor = new UserGroupDataTypeLayoutProcessor(exemplarContext); // sub  processor
        privilegesProcessor = new UserGroupPrivilegesProcessor(exemplarContext); // sub processor
        dataFieldAccessProcessor = new DataFieldAccessProcessor(exemplarContext); // sub processor
    }

    @Override
    public void applyChangesFromPojos(SynergyChange synergyChange) throws Throwable {

        FullChangeInfo fullChangeInfo = separateSubChangesAndAttributes(synergyChange);
        groupName = synergyChange.getChangedObjectName();
        // Attributes are extracted before the switch, so this also happens for DELETED, where they
        // are not used.
        extractGroupAttributes(fullChangeInfo.getAttributes());

        switch (synergyChange.getChangeType()) {
            case NEW: {
                group = groupMan.createUserGroup(user);
                setAttributes();
                group.setGroupName(groupName, user);
                updateSubcomponents(fullChangeInfo.getSubChangesByType());
            }
            break;
            case CHANGED: {
                // The group is looked up by the change's object name, which setAttributes then
                // sets as the name again.
                group = groupMan.getUserGroup(groupName);
                setAttributes();
                updateSubcomponents(fullChangeInfo.getSubChangesByType());
            }
            break;
            case DELETED: {
                group = groupMan.getUserGroup(groupName);
                groupMan.deleteUserGroup(group, user);
            }
        }
        // This runs for all three change types, after the group's attributes and sub-components
        // have been applied.
        groupMan.commitChanges(group, user);
        // Multimap get returns an empty collection for a missing key, so with no DataFieldAccess
        // changes the sub-processor's loop does nothing. Otherwise, each record is stored through
        // groupMan after this commit.
        dataFieldAccessProcessor.setDataFieldAccess(group, fullChangeInfo.getSubChangesByType().get("DataFieldAccess"));
    }

    private void setAttributes() throws ServerException, RemoteException {
        group.setGroupName(groupName, user);
        if (isDefault != null) {
            group.setDefault(isDefault, user);
        }
        if (showDataTree != null) {
            group.setShowDataTree(showDataTree, user);
        }
        if (homePageLayoutName != null) {
            // Layout and theme names are resolved to objects through homepageMan and themeMan
            // before they are assigned.
            HomepageLayout homepageLayout = homepageMan.getHomepageLayout(homePageLayoutName, user);
            group.setHomepageLayout(homepageLayout, user);
        }
        if (isRemovable != null) {
            group.setRemovable(isRemovable, user);
        }
        if (isRestricted != null) {
            group.setRestricted(isRestricted, user);
        }
        if (showQuickSearch != null) {
            group.setShowQuickSearch(showQuickSearch, user);
        }
        if (clientPluginPath != null) {
            group.setClientPluginPath(clientPluginPath, user);
        }
        if (limitedUserTypeName != null) {
            group.setLimitedUserTypeName(limitedUserTypeName, user);
        }
        if (systemThemeName != null) {
            SystemTheme assignedTheme = themeMan.getSystemTheme(systemThemeName,user);
            group.setSystemTheme(assignedTheme,user);
        }
    }

    @Override
    protected void storeChanges() throws Throwable {
    }

    /**
     * The order is data type access, then functions, layouts and privileges. A missing type gives
     * an empty collection, which leads to no writes except that the layout map is still written
     * back unchanged.
     */
    private void updateSubcomponents(Multimap<String, SynergyChange> sortedNestedChanges) throws RemoteException, ServerException {
        accessProcessor.setDataTypeAccess(group, sortedNestedChanges.get("DataTypeAccess"));
        functionProcessor.setGroupFunctions(group, sortedNestedChanges.get("UserGroupFunction"));
        layoutProcessor.setLayouts(group, sortedNestedChanges.get("UserGroupDataTypeLayout"));
        privilegesProcessor.setPrivs(group, sortedNestedChanges.get("UserGroupPrivileges"));
    }

    private void extractGroupAttributes(Map<String, Object> attributes) {
        // A missing key passes null to the inherited getBooleanAttributeValue and
        // getStringAttributeValue.
        isDefault = getBooleanAttributeValue(attributes.get("IsDefault"));
        showDataTree = getBooleanAttributeValue(attributes.get("ShowDataTree"));
        homePageLayoutName = getStringAttributeValue(attributes.get("HomePageLayout"));
        isRemovable = getBooleanAttributeValue(attributes.get("IsRemovable"));
        isRestricted = getBooleanAttributeValue(attributes.get("IsRestricted"));
        showQuickSearch = getBooleanAttributeValue(attributes.get("ShowQuickSearch"));
        clientPluginPath = getStringAttributeValue(attributes.get("ClientPluginPath"));
        limitedUserTypeName = getStringAttributeValue(attributes.get("LimitedUserTypeName"));
        systemThemeName = getStringAttributeValue(attributes.get("SystemThemeName"));
    }
}
