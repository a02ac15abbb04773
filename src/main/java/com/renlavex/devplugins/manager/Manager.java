/*
 * Gathers static getters that pull a server-side manager or helper out of a plugin context, so
 * callers write Manager.X.get(context) instead of repeating the lookup. Each getter works in one
 * of three ways. It asks the context for an instance by class, or it derives a sub-manager from
 * the record model manager, or it asks the context's DataMgmtServer for a manager on behalf of the
 * context's user. The constants are stateless lambdas and depend on nothing but the context passed
 * in.
 */
package com.renlavex.devplugins.manager;

import com.renlavex.accessionservice.AccessionServiceBasicManager;
import com.renlavex.api.datamgmtserver.DataMgmtServer;
import com.renlavex.api.datarecord.DataRecordManager;
import com.renlavex.api.eln.notebookmanager.NotebookExperimentManager;
import com.renlavex.api.report.CustomReportManager;
import com.renlavex.api.servermanager.DataFieldDefinitionManager;
import com.renlavex.api.servermanager.DataTypeManager;
import com.renlavex.api.servermanager.EnbPredefinedFieldManager;
import com.renlavex.api.servermanager.PickListManager;
import com.renlavex.api.user.UserGroupManager;
import com.renlavex.api.user.VeloxUserManager;
import com.renlavex.devplugins.context.ContextPropertyGetter;
import com.renlavex.sapio.commons.exemplar.context.ExemplarContext;
import com.renlavex.sapio.commons.exemplar.definition.datatype.DataTypeHelper;
import com.renlavex.sapio.commons.exemplar.definition.field.FieldDefinitionHelper;
import com.renlavex.sapio.commons.exemplar.recordmodel.ancestor.RecordModelExemplarAncestorManager;
import com.renlavex.sapio.commons.exemplar.recordmodel.main.RecordModelManager;
import com.renlavex.sapio.commons.exemplar.recordmodel.record.RecordModelInstanceManager;
import com.renlavex.sapio.commons.exemplar.recordmodel.relationship.RecordModelRelationshipManager;
import com.renlavex.sapio.commons.exemplar.recordmodel.transaction.RecordModelTransactionManager;

public class Manager {

    /**
     * Root of the record model getters below. The four that follow read this field only when they
     * run, so they all share however the record model manager is obtained here.
     */
    public static final ContextPropertyGetter<RecordModelManager> RECORD_MODEL_MANAGER = (context) -> {
        return context.getInstance(RecordModelManager.class);
    };

    /**
     * Sub-manager getters: each first resolves the record model manager through
     * RECORD_MODEL_MANAGER, then asks it for the piece it needs.
     */
    public static final ContextPropertyGetter<RecordModelInstanceManager> INSTANCE_MANAGER = (context) -> {
        return RECORD_MODEL_MANAGER.get(context).getInstanceManager();
    };

    public static final ContextPropertyGetter<RecordModelTransactionManager> TRANSACTION_MANAGER = (context) -> {
        return RECORD_MODEL_MANAGER.get(context).getTransactionManager();
    };

    public static final ContextPropertyGetter<RecordModelRelationshipManager> RELATIONSHIP_MANAGER = (context) -> {
        return RECORD_MODEL_MANAGER.get(context).getRelationshipManager();
    };

    /**
     * The ancestor manager has no dedicated accessor on the record model manager, so it is fetched
     * by class through getModelManager.
     */
    public static final ContextPropertyGetter<RecordModelExemplarAncestorManager> ANCESTOR_MANAGER = (context) -> {
        return RECORD_MODEL_MANAGER.get(context).getModelManager(RecordModelExemplarAncestorManager.class);
    };

    public static final ContextPropertyGetter<DataFieldDefinitionManager> DATA_FIELD_DEFINITION_MANAGER = (context) -> {
        return context.getInstance(DataFieldDefinitionManager.class);
    };

    /**
     * From here on, managers obtained from the DataMgmtServer are requested with the context's
     * current user passed in, so each result is obtained for whoever the context names.
     */
    public static final ContextPropertyGetter<NotebookExperimentManager> NOTEBOOK_EXPERIMENT_MANAGER = (context) -> {
        return context.getDataMgmtServer().getNotebookExperimentManager(context.getUser());
    };

    public static final ContextPropertyGetter<CustomReportManager> CUSTOM_REPORT_MANAGER = (context) -> {
        return context.getDataMgmtServer().getCustomReportManager(context.getUser());
    };

    /**
     * The data record manager and the server itself come straight off the context rather than
     * through a class lookup.
     */
    public static final ContextPropertyGetter<DataRecordManager> DATA_RECORD_MANAGER = ( context ) ->
    {
        return context.getDataRecordManager();
    };

    public static final ContextPropertyGetter<DataMgmtServer> DATA_MGMT_SERVER = ( context ) ->
    {
        return context.getDataMgmtServer();
    };

    /**
     * Looked up by class in the context, like RECORD_MODEL_MANAGER; the same holds for the field
     * definition helper, the predefined field manager and the data type helper further down.
     */
    public static final ContextPropertyGetter<AccessionServiceBasicManager> ACCESSION_SERVICE_BASIC_MANAGER = ( context ) ->
    {
        return context.getInstance(AccessionServiceBasicManager.class);
    };

    public static final ContextPropertyGetter<DataTypeManager> DATA_TYPE_MANAGER = ( context ) ->
    {
        return context.getDataMgmtServer().getDataTypeManager(context.getUser());
    };

    public static final ContextPropertyGetter<FieldDefinitionHelper> FIELD_DEFINITION_HELPER = ( context ) ->
    {
        return context.getInstance(FieldDefinitionHelper.class);
    };

    public static final ContextPropertyGetter<VeloxUserManager> USER_MANAGER = ( context ) ->
    {
        return context.getDataMgmtServer().getVeloxUserManager(context.getUser());
    };

    public static final ContextPropertyGetter<UserGroupManager> USER_GROUP_MANAGER = ( context ) ->
    {
        return context.getDataMgmtServer().getUserGroupManager(context.getUser());
    };

    public static final ContextPropertyGetter<PickListManager> PICK_LIST_MANAGER = ( context ) ->
    {
        return context.getDataMgmtServer().getPickListManager(context.getUser());
    };

    public static final ContextPropertyGetter<EnbPredefinedFieldManager> ENB_PREDEFINED_FIELD_MANAGER = ( context ) ->
    {
        return context.getInstance(EnbPredefinedFieldManager.class);
    };

    public static final ContextPropertyGetter<DataTypeHelper> DATA_TYPE_HELPER = ( context ) ->
    {
        return context.getInstance(DataTypeHelper.class);
    };
}
