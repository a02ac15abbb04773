/*
 * Wraps a record of a named data type as an in-memory object that holds its field values, an
 * optional backing DataRecord from the server, and links to parent and child wrappers. A tree of
 * new and edited records can be built locally and then written out. Field maps are loaded lazily
 * from the DataRecord, or in batches for many wrappers at once through the static list helpers,
 * which keep results aligned with input order. The created and updated flags steer the static save
 * routine: it creates records grouped by type, updates the rest, recurses into children and then
 * links parents to children on the server. The ManagerContext passed in supplies the user, the
 * record manager and the logger that most operations rely on.
 */
package com.renlavex.devplugins.objects;

import com.renlavex.api.datafielddefinition.DataFieldDefinition;
import com.renlavex.api.datamgmtserver.DataMgmtServer;
import com.renlavex.api.datarecord.DataRecord;
import com.renlavex.api.datarecord.DataRecordManager;
import com.renlavex.api.user.User;
import com.renlavex.api.util.ServerException;
import com.renlavex.sapioutils.shared.managers.ManagerContext;
import com.renlavex.sapioutils.shared.utilities.FieldDefinitions;
import com.renlavex.sapioutils.shared.utilities.FormBuilder;
import com.renlavex.sapioutils.shared.utilities.ListUtils;
import com.renlavex.sapioutils.shared.utilities.comparator.NumberAwareStringComparator;
import com.renlavex.sapioutils.shared.utilities.filter.Filter;
import com.renlavex.sapioutils.shared.utilities.filter.FilterException;
import com.renlavex.sapioutils.shared.utilities.filter.Filters;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class DataRecordRep implements Comparable<DataRecordRep>, Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Set through setManagerContext, which also caches the user, server and record manager taken
	 * from it; logging and field definition lookups go through this context.
	 */
	private ManagerContext managerContext;
	private User user;
	private DataRecordManager dataRecordManager;
	private DataMgmtServer dataMgmtServer;

	/**
	 * Null for a wrapper that has not been saved yet; setDataRecord fills it and marks the wrapper
	 * created.
	 */
	private DataRecord dataRecord;
	/**
	 * Cached copy of the record id, filled lazily by getRecordId from the DataRecord when null.
	 */
	private Long recordId;
	/**
	 * Field name to value map; null means not loaded, in which case getValues(true) fetches it
	 * from the DataRecord and keeps it.
	 */
	private Map<String, Object> dataRecordValues;

	/**
	 * Both link sets are created on first use and hold wrappers; DataRecordRep itself does not
	 * override equals or hashCode, so wrappers are stored by identity unless a subclass changes
	 * that.
	 */
	private Set<DataRecordRep> parentRecordRepList;
	private Set<DataRecordRep> childRecordList;

	private String dataTypeName;

	/**
	 * Field names used in turn by compareTo; earlier names take precedence over later ones.
	 */
	private List<String> orderByFieldNameList;

	/**
	 * Set false whenever fields go through addFields and true once the save routine writes the
	 * wrapper, so false means the server copy may be behind the local values.
	 */
	private boolean updated = false;
	/**
	 * Becomes true once a DataRecord is attached through setDataRecord; the save routine creates a
	 * new record for every wrapper where this is false.
	 */
	private boolean created = false;

	/**
	 * Built lazily by getFieldDefinitions for the data type name current at the first call, and
	 * kept from then on.
	 */
	private FieldDefinitions fieldDefs;

	/*
	 * Helper variable used to maintain order of a list of DataRecordRep objects when updating/creating records via recursion.
	 */
	private Integer internalIdentifier;

	/****************************
	 * Constructors
	 ****************************/
	public DataRecordRep(String dataTypeName, ManagerContext managerContext) {
		// Creates an unsaved wrapper with no field map and no DataRecord; created stays false, so
		// the save routine will create it.
		setManagerContext(managerContext);
		setDataTypeName(dataTypeName);
	}

	public DataRecordRep(String dataTypeName, Map<String, Object> dataRecordValues, ManagerContext managerContext) {
		this(dataTypeName, managerContext);
		// The values go in without checks against the type definition, and the wrapper counts as
		// not updated.
		setFields(dataRecordValues);
	}

	public DataRecordRep(DataRecord dataRecord, ManagerContext managerContext) throws RemoteException {
		// Fetches the full field map from the server with the context's user, one remote call per
		// wrapper; toDataRecordRepList does the same for many records in a single batch.
		this(dataRecord, dataRecord.getFields(managerContext.getUser()), managerContext);
	}

	public DataRecordRep(DataRecord dataRecord, Map<String, Object> dataRecordValues, ManagerContext managerContext) throws RemoteException {
		setMetaData(dataRecord.getDataTypeName(), dataRecord, dataRecordValues, managerContext);
	}

	protected DataRecordRep(String dataTypeName, DataRecord dataRecord, ManagerContext managerContext) throws RemoteException,
			Exception {
		// Guards subclasses bound to a fixed data type: the record's own type name must match
		// exactly, otherwise construction fails with a plain Exception naming both types.
		if (!dataTypeName.equals(dataRecord.getDataTypeName()))
			throw new Exception( "Data type name mismatch occurred while instantiating a DataRecordRep object. This object expects a data type of "
					+ dataTypeName + " while it received " + dataRecord.getDataTypeName() + "." );
		setMetaData(dataTypeName, dataRecord, dataRecord.getFields(managerContext.getUser()), managerContext);
	}

	protected DataRecordRep(String dataTypeName, DataRecord dataRecord, Map<String, Object> dataRecordValues,
			ManagerContext managerContext) throws RemoteException, Exception {
		if (!dataTypeName.equals(dataRecord.getDataTypeName()))
			throw new Exception( "Data type name mismatch occurred while instantiating a DataRecordRep object. This object expects a data type of "
					+ dataTypeName + " while it received " + dataRecord.getDataTypeName() + "." );
		setMetaData(dataTypeName, dataRecord, dataRecordValues, managerContext);
	}

	private void setMetaData(String dataTypeName, DataRecord dataRecord, Map<String, Object> dataRecordValues,
			ManagerContext managerContext) {
		// The context is set before setFields because a failure there is logged through the
		// context's logger; setDataRecord then marks the wrapper created.
		setManagerContext(managerContext);
		setDataTypeName(dataTypeName);
		setFields(dataRecordValues);
		setRecordId(dataRecord.getRecordId());
		setDataRecord(dataRecord);
	}

	/****************************
	 * Miscellaneous
	 ****************************/
	public void setManagerContext(ManagerContext managerContext) {
		// A null context clears all four cached references together, so no service taken from an
		// earlier context stays behind.
		if (managerContext != null) {
			this.managerContext = managerContext;
			user = managerContext.getUser();
			dataMgmtServer = managerContext.getDataMgmtServer();
			dataRecordManager = managerContext.getDataRecordManager();
		} else {
			this.managerContext = null;
			user = null;
			dataMgmtServer = null;
			dataRecordManager = null;
		}
	}

	private FieldDefinitions getFieldDefinitions() throws RemoteException, ServerException {
		// Built once per wrapper; compareTo and type-checked addFields both read it, and addFields
		// relies on this call having filled the fieldDefs field.
		if (fieldDefs == null)
			fieldDefs = new FieldDefinitions(getDataTypeName(), managerContext);
		return fieldDefs;
	}

	/****************************
	 * Data Record Stuff
	 ****************************/
	public DataRecord getDataRecord() {
		return dataRecord;
	}

	public void setDataRecord(DataRecord dataRecord) {
		// Attaching any record marks the wrapper created and copies its id.
		this.dataRecord = dataRecord;
		setRecordId(dataRecord.getRecordId());
		created = true;
	}

	public void removeDataRecord() {
		// Only the record and id are dropped; the created flag and field map stay as they are.
		dataRecord = null;
		setRecordId(null);
	}

	@SuppressWarnings("static-access")
	public Long getRecordId() {
		// A null id is filled from the DataRecord on first request; with no DataRecord the result
		// is null.
		if (recordId == null) {
			if (getDataRecord() == null)
				return null;
			else
				setRecordId(getDataRecord().getRecordId());
		}
		return recordId;
	}

	public void setRecordId(Long recordId) {
		this.recordId = recordId;
	}

	public Map<String, Object> getValues() throws RemoteException {
		// Public access always allows a server fetch when no map has been loaded yet.
		return getValues( true );
	}

	/****************************
	 * Field Values Stuff
	 ****************************/
	private Map<String, Object> getValues(boolean shouldQuery) throws RemoteException {
		// With no loaded map, a fresh empty map is returned but not stored, so writes to it are
		// lost; with shouldQuery true and a DataRecord present, the map is fetched once and
		// cached.
		if (dataRecordValues == null) {
			if (getDataRecord() == null || !shouldQuery)
				return new HashMap<String, Object>();
			else
				dataRecordValues = getDataRecord().getFields(user);
		}
		return dataRecordValues;
	}

	/**
	 * This method requires the passed in dataRecordValues Map to have Date fields in Date type.
	 * It also requires that all mapped Date fields that are expected to have a value,
	 * do contain actual Date values instead of being set to null.
	 * 
	 * Please use the method overload if you need it to run checks against the
	 * Data Type that you're passing in the Map of Values to conform to, as this
	 * method doesn't do that.
	 * 
	 * @param dataRecordValues
	 */
	public void setFields(Map<String, Object> dataRecordValues) {
		// Passes referenceDataType as false, so no definitions are read; any RemoteException or
		// ServerException is logged through the context instead of being thrown.
		try {
			setFields( dataRecordValues, false );
		}
		catch (RemoteException | ServerException e) {
			logError( e );
		}
	}

	/**
	 * Replaces the field map of this Record Rep with the passed in values.
	 * 
	 * If referenceDataType is set, this method will go by the Data Type definition first,
	 * before adding any field to the field map containing the values for this Record:
	 * fields that do not exist in the record Data Type associated with this Data Record Rep are skipped,
	 * as are the Record Id and Audit fields, and date fields given as Strings or Dates are stored as their time in milliseconds.
	 * 
	 * @param dataRecordValues
	 * @param referenceDataType
	 */
	public void setFields(Map<String, Object> dataRecordValues, boolean referenceDataType) throws RemoteException, ServerException {
		// The old map is discarded before merging, so fields absent from the new map are gone
		// afterwards.
		this.dataRecordValues = new HashMap<String, Object>();
		addFields( dataRecordValues, referenceDataType );
	}

	/**
	 * Merges the given values into the existing map, with an optional filter against the type
	 * definition; either way the wrapper is marked not updated at the end.
	 */
	public void addFields(Map<String, Object> dataRecordValues, boolean referenceDataType) throws RemoteException, ServerException {
		Set<String> existingFields = null;
		// The allowed names are the type's field definitions minus the system fields removed by
		// FormBuilder.copyAndRemoveSystemFields.
		if (referenceDataType) {
			existingFields = new HashSet<String>();
			FieldDefinitions fieldDefs = getFieldDefinitions();
			for (DataFieldDefinition fieldDef : FormBuilder.copyAndRemoveSystemFields( fieldDefs.getDefinitions() ).getDataFieldDefinitionList())
				existingFields.add( fieldDef.dataFieldName );
		}
		if (this.dataRecordValues == null)
			this.dataRecordValues = new HashMap<String, Object>();
		for (String field : dataRecordValues.keySet()) {
			// With type checking on, a field is skipped if it is not in the allowed set, or if it
			// is required and its value is null; existingFields is only read when type checking is
			// on, so its null value otherwise is never touched.
			if (referenceDataType && (!existingFields.contains( field ) || (this.fieldDefs.getDefinition( field ).required && dataRecordValues.get( field ) == null)))
				continue;
			if (referenceDataType && existingFields.contains( field ) && dataRecordValues.get( field ) != null) {
				// Field type 7 is a date field.
				if (this.fieldDefs.getDefinition( field ).dataFieldType == 7 && dataRecordValues.get( field ) instanceof String) {
					String dateValue = (String) dataRecordValues.get( field );
					if (StringUtils.isNotBlank( dateValue ))
						try {
							dataRecordValues.put( field, new SimpleDateFormat( "MMM dd, yyyy" ).parse( dateValue ).getTime() );
						}
						catch (ParseException e) {
							logError( e );
							dataRecordValues.put( field, null );
						}
				}
				// Runs after the string branch, which has already turned a parsed string into a
				// Long, so only a Date object is converted to epoch milliseconds here.
				if (this.fieldDefs.getDefinition( field ).dataFieldType == 7 && dataRecordValues.get( field ) instanceof Date) {
					Date dateValue = (Date) dataRecordValues.get( field );
					dataRecordValues.put( field, dateValue.getTime() );
				}
			}
			this.dataRecordValues.put( field, dataRecordValues.get( field ) );
		}
		// Any change of values marks the wrapper as needing an update on the next save.
		updated = false;
	}

	/****************************
	 * Parent and Child Stuff
	 ****************************/
	/**
	 * This method retrieves a list of parents, of any data type.
	 * 
	 * @return Returns an ArrayList of DataRecordRep objects associated with this DataRecordRep.
	 */
	public List<DataRecordRep> getParents() {
		// Returns a new list copied from the set, so changes to it do not touch the links; order
		// follows the HashSet and is not defined.
		return new ArrayList<DataRecordRep>( getParentsSet() );
	}

	/**
	 * This method filters the superset of parents and returns a subset
	 * of parents, who are only of the specified parent data type.
	 * 
	 * @param dataTypeName
	 * The parent data type.
	 * 
	 * @throws FilterException 
	 */
	public List<DataRecordRep> getParentsOfType(String dataTypeName) throws FilterException {
		return getRecordsOfType( dataTypeName, getParents() );
	}

	public <T extends DataRecordRep> void setParentRecordList(Collection<T> parentRecordList) {
		// Replaces this side's set only; the listed parents are not given this wrapper as a child,
		// unlike addParent.
		this.parentRecordRepList = new HashSet<DataRecordRep>( parentRecordList );
	}

	private Set<DataRecordRep> getParentsSet() {
		if (parentRecordRepList == null)
			parentRecordRepList = new HashSet<DataRecordRep>();
		return parentRecordRepList;
	}

	public <T extends DataRecordRep> void addParent(T parentRecordRep) {
		// Linking is kept two-way: the parent is told to add this as a child unless it already has
		// it; addChild then finds this parent already recorded and stops, so the mutual calls end
		// after one round.
		getParentsSet().add( parentRecordRep );
		if (!parentRecordRep.isChild( this ))
			parentRecordRep.addChild( this );
	}

	public <T extends DataRecordRep> void addParents(Collection<T> parentRecordRepList) {
		for (T parentRecordRep : parentRecordRepList)
			addParent( parentRecordRep );
	}

	public <T extends DataRecordRep> void removeParent(T parentRecodRep) {
		// Removal mirrors addParent: the reverse link is removed only if present, which stops the
		// mutual calls after one round.
		getParentsSet().remove( parentRecodRep );
		if (parentRecodRep.isChild( this ))
			parentRecodRep.removeChild( this );
	}

	public <T extends DataRecordRep> boolean isParent(T parentRecordRep) {
		return getParentsSet().contains( parentRecordRep );
	}

	/**
	 * This method retrieves a list of children, of any data type.
	 * 
	 * @return Returns an ArrayList of DataRecordRep objects associated with this DataRecordRep.
	 */
	public List<DataRecordRep> getChildren() {
		return new ArrayList<DataRecordRep>( getChildrenSet() );
	}

	/**
	 * This method filters the superset of children and returns a subset
	 * of children, who are only of the specified child data type.
	 * 
	 * @param dataTypeName
	 * The child data type.
	 * 
	 * @throws FilterException 
	 */
	public List<DataRecordRep> getChildrenOfType(String dataTypeName) throws FilterException {
		return getRecordsOfType( dataTypeName, getChildren() );
	}

	private Set<DataRecordRep> getChildrenSet() {
		if (childRecordList == null)
			childRecordList = new HashSet<DataRecordRep>();
		return childRecordList;
	}

	public <T extends DataRecordRep> void setChildRecordList(Collection<T> childRecordList) {
		// As with setParentRecordList, only this side is replaced; the children's parent sets are
		// not touched.
		this.childRecordList = new HashSet<DataRecordRep>( childRecordList );
	}

	public <T extends DataRecordRep> void addChild(T childRecordRep) {
		// Mirror of addParent: the child records this wrapper as a parent unless already done, and
		// that call stops on finding the link in place.
		getChildrenSet().add( childRecordRep );
		if (!childRecordRep.isParent( this ))
			childRecordRep.addParent( this );
	}

	public <T extends DataRecordRep> void addChildren(Collection<T> childRecordRepList) {
		for (T childRecordRep : childRecordRepList)
			addChild( childRecordRep );
	}

	public <T extends DataRecordRep> void removeChild(T childRecordRep) {
		// Mirror of removeParent; the reverse link is dropped only when it exists.
		getChildrenSet().remove( childRecordRep );
		if (childRecordRep.isParent( this ))
			childRecordRep.removeParent( this );
	}

	public <T extends DataRecordRep> boolean isChild(T childRecordRep) {
		return getChildrenSet().contains( childRecordRep );
	}

	/****************************
	 * Getters and Setters
	 ****************************/
	public String getDataTypeName() {
		return dataTypeName;
	}

	public void setDataTypeName(String dataTypeName) {
		this.dataTypeName = dataTypeName;
	}

	public List<String> getOrderByFieldNameList() {
		// A missing list yields a new empty list that is not stored, so adding to the result has
		// no effect; set a list instead.
		return orderByFieldNameList == null ? new ArrayList<>() : orderByFieldNameList;
	}

	public void setOrderByFieldNameList(List<String> orderByFieldNameList) {
		this.orderByFieldNameList = orderByFieldNameList;
	}

	public void setOrderByFieldNameList(DataFieldDefinition... fieldDefinitions) {
		List<String> fieldsToOrderBy = new ArrayList<String>();
		// Null definitions are skipped; the names keep argument order, which is the order
		// compareTo checks them.
		for (DataFieldDefinition fieldDef : fieldDefinitions)
			if (fieldDef != null)
				fieldsToOrderBy.add( fieldDef.dataFieldName );
		setOrderByFieldNameList( fieldsToOrderBy );
	}

	public void setFieldValue(String fieldName, Object value) throws RemoteException {
		// Goes through addFields without type checks, so the wrapper is marked not updated; a
		// ServerException is dropped silently.
		try {
			setFieldValue( fieldName, value, false );
		}
		catch (ServerException e) {}
	}

	public void setFieldValue(String fieldName, Object value, boolean referenceDataType) throws RemoteException, ServerException {
		// A one-entry map lets a single value go through the same checks and date conversion as
		// addFields.
		Map<String, Object> tempMap = new HashMap<String, Object>();
		tempMap.put( fieldName, value );
		addFields( tempMap, referenceDataType );
	}

	public Object getFieldValue(String fieldName) throws RemoteException {
		// May trigger a fetch of all fields from the server if none are loaded yet.
		return getValues().get( fieldName );
	}

	public boolean isParentOfTypeExists(String dataTypeName) {
		return isDataTypeExists( dataTypeName, getParents() );
	}

	public boolean isChildOfTypeExists(String dataTypeName) {
		return isDataTypeExists( dataTypeName, getChildren() );
	}

	public boolean isUpdated() {
		return updated;
	}

	public void setUpdated(boolean updated) {
		this.updated = updated;
	}

	public boolean isCreated() {
		return created;
	}

	public void setCreated(boolean created) {
		this.created = created;
	}

	/****************************
	 * Static Methods
	 ****************************/
	public static <T extends DataRecordRep> boolean isDataTypeExists(String dataTypeName, List<T> dataRecordRepList) {
		// A blank name never matches; otherwise the first wrapper with exactly that type name ends
		// the scan.
		if (StringUtils.isBlank( dataTypeName ))
			return false;
		for (T dataRecordRep : dataRecordRepList)
			if (dataTypeName.equals( dataRecordRep.getDataTypeName() ))
				return true;
		return false;
	}

	public static <T extends DataRecordRep> List<List<DataRecordRep>> getChildrenOfType(String dataTypeName, List<T> dataRecordRepList) throws FilterException {
		// For a blank name the outer list comes back empty rather than holding one empty list per
		// wrapper, so its size then does not match the input.
		List<List<DataRecordRep>> resultList = new ArrayList<List<DataRecordRep>>();
		if (StringUtils.isBlank( dataTypeName ))
			return resultList;
		for (DataRecordRep dataRecordRep : dataRecordRepList)
			resultList.add( dataRecordRep.getChildrenOfType( dataTypeName ) );
		return resultList;
	}

	/**
	 * One list per input wrapper, in input order.
	 */
	public static <T extends DataRecordRep> List<List<DataRecordRep>> getChildren(List<T> dataRecordRepList) {
		List<List<DataRecordRep>> resultList = new ArrayList<List<DataRecordRep>>();
		for (DataRecordRep dataRecordRep : dataRecordRepList)
			resultList.add( dataRecordRep.getChildren() );
		return resultList;
	}

	/**
	 * As in getChildrenOfType, a blank name gives an empty outer list.
	 */
	public static <T extends DataRecordRep> List<List<DataRecordRep>> getParentsOfType(String dataTypeName, List<T> dataRecordRepList) throws FilterException {
		List<List<DataRecordRep>> resultList = new ArrayList<List<DataRecordRep>>();
		if (StringUtils.isBlank( dataTypeName ))
			return resultList;
		for (DataRecordRep dataRecordRep : dataRecordRepList)
			resultList.add( dataRecordRep.getParentsOfType( dataTypeName ) );
		return resultList;
	}

	public static <T extends DataRecordRep> List<List<DataRecordRep>> getParents(List<T> dataRecordRepList) {
		List<List<DataRecordRep>> resultList = new ArrayList<List<DataRecordRep>>();
		for (DataRecordRep dataRecordRep : dataRecordRepList)
			resultList.add( dataRecordRep.getParents() );
		return resultList;
	}

	public static <T extends DataRecordRep> List<T> getRecordsOfType(final String dataTypeName, List<T> dataRecordRepList) throws FilterException {
		// Works on a copy so the caller's list is untouched; Filters.filter removes each element
		// for which shouldRemove returns true, leaving only exact type name matches.
		List<T> resultList = new ArrayList<>( dataRecordRepList );
		Filters.filter( resultList, new Filter<T>() {
			@Override
			public boolean shouldRemove(T dataRecordRep) throws FilterException {
				return !dataTypeName.equals( dataRecordRep.getDataTypeName() );
			}
		} );
		return resultList;
	}

	/**
	 * Any exception, including the one for a missing DataRecord, turns into a null result rather
	 * than a partial list.
	 */
	public static <T extends DataRecordRep> List<DataRecord> getDataRecordList(Collection<T> dataRecordRepList) {
		try {
			return getDataRecordList( dataRecordRepList, true );
		}
		catch (Exception e) {
			return null;
		}
	}

	public static <T extends DataRecordRep> List<DataRecord> getDataRecordList(Collection<T> dataRecordRepList, boolean ignoreNulls) throws Exception {
		List<DataRecord> dataRecordList = new ArrayList<DataRecord>();
		for (DataRecordRep dataRecordRep : dataRecordRepList) {
			// With ignoreNulls true, a wrapper without a DataRecord aborts the whole call; with
			// false a null entry is added, keeping positions aligned with the input.
			if (ignoreNulls && dataRecordRep.getDataRecord() == null)
				throw new Exception( "Unable to get a DataRecord object associated with a passed in DataRecordRep object." );
			dataRecordList.add( dataRecordRep.getDataRecord() );
		}
		return dataRecordList;
	}

	public static <T extends DataRecordRep> List<List<DataRecord>> getDataRecordListList(Collection<Collection<T>> dataRecordRepListList) {
		// Returns null if any inner collection holds a wrapper without a DataRecord.
		try {
			return getDataRecordListList( dataRecordRepListList, true );
		}
		catch (Exception e) {
			return null;
		}
	}

	public static <T extends DataRecordRep> List<List<DataRecord>> getDataRecordListList(Collection<Collection<T>> dataRecordRepListList,
			boolean ignoreNulls) throws Exception {
		List<List<DataRecord>> dataRecordListList = new ArrayList<List<DataRecord>>();
		for (Collection<T> dataRecordRepList : dataRecordRepListList) {
			// Each inner collection is converted on its own, so the outer order and inner sizes
			// are kept.
			dataRecordListList.add( getDataRecordList( dataRecordRepList, ignoreNulls ) );
		}
		return dataRecordListList;
	}

	/**
	 * Use this list method to return data record field maps rather than actual map lists.
	 * 
	 * @param dataRecordRepList
	 * @param managerContext
	 * @throws Exception
	 */
	public static <T extends DataRecordRep> List<Map<String, Object>> getFieldsList(Collection<T> dataRecordRepList,
			ManagerContext managerContext) throws Exception {
		// Collects field maps for many wrappers with a single server fetch. Wrappers that have a
		// DataRecord but no loaded map are fetched together; all others use their loaded map or an
		// empty one. Results come back in input order, and a wrapper listed twice gets the same
		// map twice.
		Map<DataRecordRep, Map<String, Object>> dataRecordRepToFoundMaps = new HashMap<DataRecordRep, Map<String, Object>>();
		List<DataRecordRep> dataRecordRepList_WithoutMaps = new ArrayList<DataRecordRep>();
		List<DataRecord> dataRecordList_WithoutMaps = new ArrayList<DataRecord>();
		List<Map<String, Object>> valueList_NotFound = null;
		for (DataRecordRep dataRecordRep : dataRecordRepList) {
			// Only wrappers with no map but a DataRecord need the server; those without a
			// DataRecord fall through and get an empty map from getValues(false).
			if (dataRecordRep.dataRecordValues == null && dataRecordRep.getDataRecord() != null) {
				if (dataRecordRep.getDataRecord() == null)
					throw new Exception(
							"Unable to get a field value map for a DataRecordRep object in the provided list because it does not have a field value map defined, and it does not have a data record defined." );
				dataRecordRepList_WithoutMaps.add( dataRecordRep );
				dataRecordList_WithoutMaps.add( dataRecordRep.getDataRecord() );
				continue;
			}
			// getValues(false) never queries; with no map it returns an empty map that is not kept
			// on the wrapper.
			dataRecordRepToFoundMaps.put( dataRecordRep, dataRecordRep.getValues( false ) );
		}
		// The server call is made even when the list is empty, and its results are read by
		// position, matching the order wrappers were added above.
		valueList_NotFound = managerContext.getDataRecordManager().getFieldsForRecords( dataRecordList_WithoutMaps, managerContext.getUser() );
		for (int index = 0; index < dataRecordRepList_WithoutMaps.size(); index++) {
			// Caching the fetched map on the wrapper also clears its updated flag, since setFields
			// goes through addFields.
			dataRecordRepList_WithoutMaps.get( index ).setFields( valueList_NotFound.get( index ) );
			dataRecordRepToFoundMaps.put( dataRecordRepList_WithoutMaps.get( index ), valueList_NotFound.get( index ) );
		}
		List<Map<String, Object>> reconstructedMapList = new ArrayList<Map<String, Object>>();
		// Rebuilt by lookup rather than by position, since fetched and already loaded maps were
		// gathered separately. Example: for inputs A (loaded), B (fetched) and C (loaded), the
		// maps are looked up in the order A, B, C.
		for (DataRecordRep dataRecordRep : dataRecordRepList)
			reconstructedMapList.add( dataRecordRepToFoundMaps.get( dataRecordRep ) );
		return reconstructedMapList;
	}

	/**
	 * Use this list method to return list of data fields rather than map of records and records.
	 * 
	 * @param dataRecordRepListList
	 * @param managerContext
	 * @throws Exception
	 */
	public static <T extends DataRecordRep> List<List<Map<String, Object>>> getFieldsListList(Collection<Collection<T>> dataRecordRepListList,
			ManagerContext managerContext) throws Exception {
		// Each inner collection is copied to a list, and the lists are flattened with duplicates
		// removed so one getFieldsList call covers every distinct wrapper. The nested shape is
		// then rebuilt by lookup, so a wrapper appearing in two inner lists is fetched once and
		// its map appears in both.
		List<List<T>> converted2DimList = new ArrayList<List<T>>();
		for (Collection<T> dataRecordRepList : dataRecordRepListList)
			converted2DimList.add( new ArrayList<T>( dataRecordRepList ) );
		List<T> dataRecordRepList = ListUtils.flattenListRemoveDuplicates( converted2DimList );
		List<Map<String, Object>> valueList = getFieldsList( dataRecordRepList, managerContext );
		Map<DataRecordRep, Map<String, Object>> dataRecordRepToValueMap = new HashMap<DataRecordRep, Map<String, Object>>();
		for (int index = 0; index < dataRecordRepList.size(); index++) {
			dataRecordRepToValueMap.put( dataRecordRepList.get( index ), valueList.get( index ) );
		}
		List<List<Map<String, Object>>> reconstructedValueList = new ArrayList<List<Map<String, Object>>>();
		for (int index = 0; index < converted2DimList.size(); index++) {
			List<T> dataRecordRepList_PassedIn = converted2DimList.get( index );
			reconstructedValueList.add( new ArrayList<Map<String, Object>>() );
			for (T dataRecordRep : dataRecordRepList_PassedIn) {
				reconstructedValueList.get( index ).add( dataRecordRepToValueMap.get( dataRecordRep ) );
			}
		}
		return reconstructedValueList;
	}

	public static <T extends DataRecordRep> List<Object> getValueList(Collection<T> dataRecordRepList, String fieldName,
			ManagerContext managerContext) throws Exception {
		// Loads maps in one batch; a field missing from a map gives null at that position.
		List<Map<String, Object>> fieldMapList = getFieldsList( dataRecordRepList, managerContext );
		List<Object> fieldList = new ArrayList<Object>();
		for (Map<String, Object> fieldMap : fieldMapList)
			fieldList.add( fieldMap.get( fieldName ) );
		return fieldList;
	}

	public static <T extends DataRecordRep> List<List<Object>> getValueListList(Collection<Collection<T>> dataRecordRepListList, String fieldName,
			ManagerContext managerContext) throws Exception {
		// Same batching as getFieldsListList, reading one field from each map while keeping the
		// nested shape.
		List<List<Map<String, Object>>> fieldMapListList = getFieldsListList( dataRecordRepListList, managerContext );
		List<List<Object>> valueListList = new ArrayList<List<Object>>();
		for (List<Map<String, Object>> fieldMapList : fieldMapListList) {
			List<Object> valueList = new ArrayList<Object>();
			valueListList.add( valueList );
			for (Map<String, Object> fieldMap : fieldMapList)
				valueList.add( fieldMap.get( fieldName ) );
		}
		return valueListList;
	}

	public static List<DataRecordRep> toDataRecordRepList(List<DataRecord> dataRecordList, ManagerContext managerContext) throws RemoteException,
			ServerException {
		// Null or empty input returns an empty list with no server call.
		if (dataRecordList == null || dataRecordList.isEmpty())
			return new ArrayList<DataRecordRep>();
		// One batch fetch; maps are paired with records by position, so each wrapper starts with
		// its values loaded and is marked created.
		List<Map<String, Object>> valueList = managerContext.getDataRecordManager().getFieldsForRecords( dataRecordList, managerContext.getUser() );
		List<DataRecordRep> dataRecordRepList = new ArrayList<DataRecordRep>();
		for (int index = 0; index < dataRecordList.size(); index++)
			dataRecordRepList.add( new DataRecordRep( dataRecordList.get( index ), valueList.get( index ), managerContext ) );
		return dataRecordRepList;
	}

	public static List<List<DataRecordRep>> toDataRecordRepListList(List<List<DataRecord>> dataRecordListList, ManagerContext managerContext)
			throws RemoteException, ServerException {
		// Flattens with duplicates removed so every distinct record is fetched once, then rebuilds
		// the nested lists by record id, and duplicates across inner lists share one wrapper
		// object. Example: inner lists [R1, R2] and [R2] fetch maps for two records in one call,
		// and R2's wrapper appears in both results.
		List<List<DataRecord>> dataRecordListList_Copy = new ArrayList<List<DataRecord>>( dataRecordListList );
		List<DataRecord> dataRecordList_Flattened = ListUtils.flattenListRemoveDuplicates( dataRecordListList_Copy );
		List<DataRecordRep> dataRecordRepList = toDataRecordRepList( dataRecordList_Flattened, managerContext );
		Map<Long, DataRecordRep> recIdToDataRecordRep = new HashMap<Long, DataRecordRep>();
		for (DataRecordRep dataRecordRep : dataRecordRepList)
			recIdToDataRecordRep.put( dataRecordRep.getRecordId(), dataRecordRep );
		List<List<DataRecordRep>> dataRecordRepListList = new ArrayList<List<DataRecordRep>>( dataRecordListList.size() );
		for (List<DataRecord> dataRecordList : dataRecordListList) {
			List<DataRecordRep> dataRecordRepList_Inner = new ArrayList<DataRecordRep>( dataRecordList.size() );
			for (DataRecord dataRecord : dataRecordList)
				dataRecordRepList_Inner.add( recIdToDataRecordRep.get( dataRecord.getRecordId() ) );
			dataRecordRepListList.add( dataRecordRepList_Inner );
		}
		return dataRecordRepListList;
	}

	/**
	 * Fails on the first wrapper with neither a cached id nor a DataRecord; no partial list is
	 * returned.
	 */
	public static <T extends DataRecordRep> List<Long> getRecordIdList(List<T> dataRecordRepList) throws Exception {
		List<Long> resultList = new ArrayList<Long>();
		for (DataRecordRep dataRecordRep : dataRecordRepList) {
			if (dataRecordRep.getRecordId() == null)
				throw new Exception( "Unable to retrieve a record id from one of the records." );
			resultList.add( dataRecordRep.getRecordId() );
		}
		return resultList;
	}

	@Override
	public int compareTo(DataRecordRep compareAgainst) {
		// Wrappers of different types compare as equal, so a stable sort such as Collections.sort
		// keeps their relative order.
		if (!compareAgainst.getDataTypeName().equals( getDataTypeName() ))
			return 0;
		try {
			// Uses this wrapper's definitions and order list only; the other wrapper's order list
			// is ignored.
			FieldDefinitions fieldDefs = getFieldDefinitions();
			int comparatorValue = 0;
			// Fields are compared in list order and the first non-zero result decides; names
			// missing from the definitions and fields of other types leave the result at zero and
			// move on. Example: with order list [Count, Name], Count 3 against 3 gives zero so
			// Name decides, while Count 2 against 5 returns a negative value at once.
			for (String fieldName : getOrderByFieldNameList()) {
				if (!fieldDefs.isFieldExist( fieldName ))
					continue;
				if (fieldDefs.isStringField( fieldName )) {
					String val1 = (String) getFieldValue( fieldName );
					String val2 = (String) compareAgainst.getFieldValue( fieldName );
					comparatorValue = new NumberAwareStringComparator().compare( val1, val2 );
				}
				else if (fieldDefs.isLongField( fieldName ) || fieldDefs.isDateField( fieldName )) {
					// Date fields are compared as Long values, matching the epoch milliseconds
					// addFields stores for dates when type checks are on.
					Long val1 = (Long) getFieldValue( fieldName );
					Long val2 = (Long) compareAgainst.getFieldValue( fieldName );
					comparatorValue = Long.compare( val1, val2 );
				}
				else if (fieldDefs.isDoubleField( fieldName )) {
					Double val1 = (Double) getFieldValue( fieldName );
					Double val2 = (Double) compareAgainst.getFieldValue( fieldName );
					comparatorValue = Double.compare( val1, val2 );
				}
				else if (fieldDefs.isShortField( fieldName )) {
					Short val1 = (Short) getFieldValue( fieldName );
					Short val2 = (Short) compareAgainst.getFieldValue( fieldName );
					comparatorValue = Short.compare( val1, val2 );
				}
				if (comparatorValue != 0)
					return comparatorValue;
			}
			return comparatorValue;
		}
		catch (Exception e) {
			logError( e );
			return 0;
		}
	}

	/**
	 * This method will iterate through the list of DataRecordRep objects, and then iterate through the recursive children hierarchy of each record
	 * and update them and create them, making parent-child associations between the updated and created records.
	 * 
	 * @param <T>
	 * 
	 * @param dataRecordRepList
	 * @param managerContext
	 * @throws RemoteException
	 * @throws ServerException
	 * @throws Exception
	 */
	public static <T extends DataRecordRep> void updateOrCreateRecordsAndChildren(List<T> dataRecordRepList, ManagerContext managerContext)
			throws RemoteException, ServerException, Exception {
		// Saves with progress reporting turned off.
		updateOrCreateRecordsAndChildren( dataRecordRepList, managerContext, null, null );
	}

	/**
	 * This is a helper method to run everything. This method allows for a numbered progress bar to show.
	 * 
	 * @param <T>
	 * 
	 * @param dataRecordRepList
	 * @param managerContext
	 * @param currentNumOfProcessedRecords
	 * @param totalNumOfRecords
	 * @throws RemoteException
	 * @throws ServerException
	 * @throws Exception
	 */
	public static <T extends DataRecordRep> void updateOrCreateRecordsAndChildren(List<T> dataRecordRepList, ManagerContext managerContext,
			Integer currentNumOfProcessedRecords, Integer totalNumOfRecords) throws RemoteException, ServerException, Exception {
		// Progress is reported only when both counters are given; each batch reports processed
		// divided by total times 100, so 15 of 60 records gives 25.0.
		boolean updateProgressBar = totalNumOfRecords != null && currentNumOfProcessedRecords != null;

		DataRecordManager dataRecordManager = managerContext.getDataRecordManager();
		User user = managerContext.getUser();

		// Each wrapper records its position so the final sort can put the list back into this
		// order; Collections.sort there needs a list that allows setting elements.
		for (int identifier = 0; identifier < dataRecordRepList.size(); identifier++)
			((DataRecordRep) dataRecordRepList.get( identifier )).internalIdentifier = identifier;

		List<DataRecordRep> tempRecordRepList_ToUpdate = new ArrayList<DataRecordRep>();
		List<DataRecordRep> tempRecordRepList_ToCreate = new ArrayList<DataRecordRep>();

		// Determine which records to update and which ones to create.
		for (DataRecordRep dataRecordRep : dataRecordRepList) {
			// Three outcomes: no DataRecord attached means create; attached but not updated means
			// update; attached and updated is skipped as already saved.
			if (!dataRecordRep.isCreated()) {
				tempRecordRepList_ToCreate.add( dataRecordRep );
				continue;
			}
			if (!dataRecordRep.isUpdated())
				tempRecordRepList_ToUpdate.add( dataRecordRep );
		}

		// Perform an update.
		if (!tempRecordRepList_ToUpdate.isEmpty()) {
			// The records and their field maps, both in update-list order, are written in a single
			// setFieldsForRecords call; every wrapper here was created, so passing false to
			// getDataRecordList matters only for its lack of a throw.
			dataRecordManager.setFieldsForRecords( getDataRecordList( tempRecordRepList_ToUpdate, false ),
					getFieldsList( tempRecordRepList_ToUpdate, managerContext ), user );
			for (DataRecordRep recRep : tempRecordRepList_ToUpdate)
				recRep.setUpdated( true );
			if (updateProgressBar) {
				currentNumOfProcessedRecords = currentNumOfProcessedRecords + tempRecordRepList_ToUpdate.size();
				managerContext.getClientCallback().updatePercentComplete( ((double) currentNumOfProcessedRecords / totalNumOfRecords) * 100 );
			}
		}

		// Perform a create.
		if (!tempRecordRepList_ToCreate.isEmpty()) {
			// Records are created per type because addDataRecords takes one type name per call;
			// each group keeps list order.
			Map<String, List<DataRecordRep>> dataTypeToRecordRepList = new HashMap<String, List<DataRecordRep>>();
			for (DataRecordRep dataRecordRep : tempRecordRepList_ToCreate) {
				if (!dataTypeToRecordRepList.containsKey( dataRecordRep.getDataTypeName() ))
					dataTypeToRecordRepList.put( dataRecordRep.getDataTypeName(), new ArrayList<DataRecordRep>() );
				dataTypeToRecordRepList.get( dataRecordRep.getDataTypeName() ).add( dataRecordRep );
			}

			for (String dataType : dataTypeToRecordRepList.keySet()) {
				// Created records are matched to wrappers by position within the group; attaching
				// each one marks it created, and it is then marked updated so later passes skip
				// it.
				List<DataRecord> dataRecList_Created = dataRecordManager.addDataRecords( dataType,
						getFieldsList( dataTypeToRecordRepList.get( dataType ), managerContext ), user );

				for (int index = 0; index < dataRecList_Created.size(); index++) {
					dataTypeToRecordRepList.get( dataType ).get( index ).setDataRecord( dataRecList_Created.get( index ) );
					dataTypeToRecordRepList.get( dataType ).get( index ).setUpdated( true );
				}
			}
			if (updateProgressBar) {
				currentNumOfProcessedRecords = currentNumOfProcessedRecords + tempRecordRepList_ToCreate.size();
				managerContext.getClientCallback().updatePercentComplete( (double) currentNumOfProcessedRecords / totalNumOfRecords * 100 );
			}
		}

		// Recursion into children happens only if at least one wrapper in this list has children.
		boolean childRecordsExist = false;
		for (DataRecordRep dataRecordRep : dataRecordRepList)
			if (!dataRecordRep.getChildren().isEmpty()) {
				childRecordsExist = true;
				break;
			}

		if (childRecordsExist) {
			List<List<DataRecordRep>> childRecordRepListList = new ArrayList<List<DataRecordRep>>();
			for (DataRecordRep dataRecordRep : dataRecordRepList)
				childRecordRepListList.add( dataRecordRep.getChildren() );
			// Children shared by several parents are processed once; those already created and
			// updated are left out, which also keeps a child saved earlier in the walk from being
			// visited again.
			List<DataRecordRep> childRecordRepList = ListUtils.flattenListRemoveDuplicates( childRecordRepListList );
			List<DataRecordRep> childRecordRepList_NeedsProcessing = new ArrayList<DataRecordRep>();
			for (DataRecordRep childRecRep : childRecordRepList) {
				if (childRecRep.isCreated() && childRecRep.isUpdated())
					continue;
				childRecordRepList_NeedsProcessing.add( childRecRep );
			}
			// Children are saved before linking because linking needs each child's DataRecord; the
			// recursive call handles grandchildren the same way.
			if (!childRecordRepList_NeedsProcessing.isEmpty())
				updateOrCreateRecordsAndChildren( childRecordRepList_NeedsProcessing, managerContext, currentNumOfProcessedRecords,
						totalNumOfRecords );

			// Collect the children that are not yet attached to each parent record.
			List<DataRecord> parentRecList = new ArrayList<DataRecord>();
			List<List<DataRecord>> childRecListList = new ArrayList<List<DataRecord>>();
			// parentRecIndex counts parents that have at least one missing child, so parentRecList
			// and childRecListList stay aligned and hold only such parents. Example: parent P0
			// whose children are all linked adds nothing; P1 with two missing children adds P1 and
			// a list of both, and the index moves to 1.
			int parentRecIndex = 0;
			for (int index = 0; index < dataRecordRepList.size(); index++) {
				// Reads the parent's current children from the server so that links that already
				// exist are not added again.
				DataRecord[] childRecordArray = dataRecordRepList.get( index ).getDataRecord().getChildren( user );
				Set<DataRecord> childSet = null;
				if (childRecordArray.length != 0)
					childSet = new HashSet<DataRecord>( Arrays.asList( childRecordArray ) );
				else
					childSet = new HashSet<DataRecord>();
				for (DataRecordRep childDataRecordRep : childRecordRepListList.get( index )) {
					// A child without a DataRecord at this point stops the whole save with an
					// exception, after the creates and updates above have already been written.
					if (childDataRecordRep.getDataRecord() == null)
						throw new Exception( "Failed to create an association between a parent and child records. "
								+ "An error occurred in the creation or update of the child record." );
					if (childSet.contains( childDataRecordRep.getDataRecord() ))
						continue;
					if (parentRecIndex == parentRecList.size()) {
						parentRecList.add( dataRecordRepList.get( index ).getDataRecord() );
						childRecListList.add( new ArrayList<DataRecord>() );
					}
					childRecListList.get( childRecListList.size() - 1 ).add( childDataRecordRep.getDataRecord() );
				}
				if (parentRecIndex < parentRecList.size())
					parentRecIndex++;
			}

			// Two wrappers can share the same DataRecord, so entries are merged per record and
			// their child lists deduplicated before a single addChildren call; the merged order
			// follows HashMap iteration.
			if (!parentRecList.isEmpty()) {
				Map<DataRecord, List<DataRecord>> parentToChildMapping = new HashMap<DataRecord, List<DataRecord>>();
				for (int index = 0; index < parentRecList.size(); index++) {
					if (!parentToChildMapping.containsKey( parentRecList.get( index ) ))
						parentToChildMapping.put( parentRecList.get( index ), new ArrayList<DataRecord>() );
					parentToChildMapping.get( parentRecList.get( index ) ).addAll( childRecListList.get( index ) );
				}

				parentRecList = new ArrayList<DataRecord>();
				childRecListList = new ArrayList<List<DataRecord>>();
				for (DataRecord parentRec : parentToChildMapping.keySet()) {
					parentRecList.add( parentRec );
					childRecListList.add( ListUtils.removeDuplicates( parentToChildMapping.get( parentRec ) ) );
				}

				dataRecordManager.addChildren( parentRecList, childRecListList, user );
			}
		}
		// Restores the order recorded at entry by sorting on internalIdentifier.
		Collections.sort( dataRecordRepList, new Comparator<T>() {
			@Override
			public int compare(T o1, T o2) {
				return ((DataRecordRep) o1).internalIdentifier.compareTo( ((DataRecordRep) o2).internalIdentifier );
			}
		} );
	}

	/****************************
	 * Logging
	 ****************************/
	private void logInfo(String msg) {
		// Logs through the context's plugin logger, so a context must be set.
		managerContext.getPluginLogger().logInfo( msg );
	}

	private void logError(String msg, Throwable error) {
		// With a non-blank message the error is attached if present; with only an error, the error
		// alone is logged; with neither, nothing is logged.
		if (StringUtils.isNotBlank( msg )) {
			if (error != null)
				managerContext.getPluginLogger().logError( msg, error );
			else
				managerContext.getPluginLogger().logError( msg );
		}
		else if (error != null)
			managerContext.getPluginLogger().logError( error );
	}

	private void logError(String msg) {
		logError( msg, null );
	}

	private void logError(Throwable error) {
		logError( null, error );
	}
}
