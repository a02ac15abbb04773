/*
 * Updates a user group's function list from UserGroupFunction changes. The constructor builds an
 * index from data type name to data type id out of typeMan's definitions, which
 * extractFunctionAttributes uses to turn "<category>:::<dataType>" object names into function ids.
 * For each change, extractFunctionAttributes fills currentAttributes, and setGroupFunctions then
 * adds, edits or removes a function through an id index. setAttributes copies whichever flags are
 * present onto the function. The list is saved with setUserGroupFunctionList after every change.
 */
package com.renlavex.synergy.process.group;

import com.renlavex.api.datatype.DataTypeDefinition;
import com.renlavex.api.user.UserGroup;
import com.renlavex.api.user.UserGroupFunction;
import com.renlavex.api.util.ServerException;
import com.renlavex.sapio.commons.exemplar.context.ExemplarContext;
import com.renlavex.synergy.pojo.change.SynergyChange;
import com.renlavex.synergy.process.FullChangeInfo;
import com.renlavex.synergy.process.SynergyChangeProcessor;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserGroupFunctionProcessor extends SynergyChangeProcessor{

    public static final String FUNCTION_ID = "functionID";
    public static final String CATEGORY_ID = "categoryID";
    public static final String SHOW_IN_OVER_FLOW = "showInOverFlow";
    public static final String FORCE_TO_TOP = "forceToTop";
    public static final String SHOW_WHEN_COLLAPSED = "showWhenCollapsed";
    public static final String HAS_ACCESS = "hasAccess";

    /**
     * Holds the attributes of the change being processed, plus the derived functionID and
     * categoryID entries. extractFunctionAttributes replaces it, and setGroupFunctions and
     * setAttributes read it.
     */
    public Map<String,Object> currentAttributes;

    /**
     * Filled once in the constructor, so data types defined after this processor is built are not
     * in it.
     */
    Map<String, Long> dataTypeNameToDataTypeID = new HashMap<>();

    protected UserGroupFunctionProcessor(ExemplarContext exemplarContext) throws Throwable {
        super(exemplarContext);

        List<DataTypeDefinition> dataTypeDefinitionList = this.typeMan.getDataTypeDefinitionList();
        for (DataTypeDefinition dataTypeDefinition : dataTypeDefinitionList) {
            dataTypeNameToDataTypeID.put(dataTypeDefinition.getDataTypeName(),dataTypeDefinition.getDataTypeId());
        }
    }

    protected void setGroupFunctions(UserGroup group, Collection<SynergyChange> functionChanges) throws RemoteException, ServerException {
        List<UserGroupFunction> functionList = group.getFunctionList();
        // Indexes the functions loaded before this batch; a function added by NEW in the same
        // batch is added to it as well, so a later CHANGED or DELETED finds it.
        Map<String,UserGroupFunction> functionsByID = new HashMap<>();
        for (UserGroupFunction userGroupFunction : functionList) {
            functionsByID.put(userGroupFunction.getFunctionId(),userGroupFunction);
        }
        for (SynergyChange synergyChange : functionChanges) {
            extractFunctionAttributes(synergyChange);

            // For a plain object name, categoryID comes from the change's own attributes. For a
            // "<category>:::<dataType>" name, it is the part before the separator.
            String functionID = (String) currentAttributes.get(FUNCTION_ID);
            String categoryID = (String) currentAttributes.get(CATEGORY_ID);
            switch (synergyChange.getChangeType()) {
                case NEW: {
                    // A NEW function is built from the group id, category and function id, then
                    // given whichever flags the change carries.
                    UserGroupFunction newFunction = new UserGroupFunction(group.getGroupId(), categoryID, functionID);
                    setAttributes(newFunction);
                    functionList.add(newFunction);
                    functionsByID.put(functionID, newFunction);

                }
                break;
                case CHANGED: {
                    // An id not in the index gives null here, and the change is skipped.
                    UserGroupFunction changedFunction = functionsByID.get(functionID);
                    if (changedFunction != null) {
                        setAttributes(changedFunction);
                    }
                }
                break;
                case DELETED: {
                    // A removed function stays in functionsByID, so a later change in the same
                    // batch with the same id still looks it up.
                    UserGroupFunction functionToRemove = functionsByID.get(functionID);
                    functionList.remove(functionToRemove);
                }
            }
            // Saving inside the loop writes the whole list once per change. For example, three
            // changes cause three saves, each with the list as it stands after that change.
            group.setUserGroupFunctionList(user, functionList);
        }
    }

    /**
     * Each flag is applied only when present, so a CHANGED change that carries only forceToTop
     * leaves the other three flags untouched. A present value that is not a Boolean fails the cast
     * with a ClassCastException.
     */
    private void setAttributes(UserGroupFunction function) {
        Object showInOverFlow = currentAttributes.get(SHOW_IN_OVER_FLOW);
        if (showInOverFlow != null) {
            function.setShowInOverflow((Boolean) showInOverFlow);
        }
        Object forceToTop = currentAttributes.get(FORCE_TO_TOP);
        if (forceToTop != null) {
            function.setForceToTop((Boolean) forceToTop);
        }
        Object showWhenCollapsed = currentAttributes.get(SHOW_WHEN_COLLAPSED);
        if (showWhenCollapsed != null) {
            function.setShowWhenCollapsed((Boolean) showWhenCollapsed);
        }
        Object hasAccess = currentAttributes.get(HAS_ACCESS);
        if (hasAccess != null) {
            function.setAccess((Boolean) hasAccess);
        }
    }

    private void extractFunctionAttributes(SynergyChange change) {
        FullChangeInfo fullChangeInfo = separateSubChangesAndAttributes(change);
        currentAttributes = fullChangeInfo.getAttributes();

        if (!fullChangeInfo.getSubChangesByType().isEmpty()) {
            throw new IllegalStateException("Shouldn't have any subTypes under UserGroupFunction");
        }

        String functionId = change.getChangedObjectName();
        // "<category>:::<dataType>" names a data type function, whose id is "1" followed by the data type id
        if (functionId.contains(":::")) {
            String[] split = functionId.split(":::");
            String categoryId = split[0];
            currentAttributes.put(CATEGORY_ID,categoryId);

            String dataTypeName = split[1];
            Long dataTypeId = dataTypeNameToDataTypeID.get(dataTypeName);
            // For example, "Cat:::Sample" with Sample indexed to 42 gives categoryID "Cat" and
            // function id "142".
            functionId = (1 + "" + dataTypeId);
        }

        currentAttributes.put(FUNCTION_ID, functionId);
    }
}
