/*
 * Creates a batch of Sample records from a form and can link them to a Project, a Request, a
 * Process step and new 96-well plates. run() first records which data types exist. It then shows
 * the form built by getFormDefinitions and shows it again with an error message until
 * checkUserValues returns a blank result or the dialog returns no values. Next it finds or stages
 * the Project and Request parents and takes the workflow and step from the process's
 * ProcessWorkflow children. Sample IDs are drawn in one batch from the accession service, and all
 * new records are built as in-memory DataRecordRep trees. Those trees are saved in order (sample
 * hierarchy, then the AssignedProcess links that need the saved sample record IDs, then plates),
 * followed by one commit and a result that opens the new samples.
 */
package com.renlavex.devplugins.tools.maintoolbar;

import com.renlavex.accessionservice.AccessionServiceBasicManager;
import com.renlavex.api.datafielddefinition.DataFieldDefinitions;
import com.renlavex.api.datarecord.AlreadyExists;
import com.renlavex.api.datarecord.DataRecord;
import com.renlavex.api.datarecord.InvalidValue;
import com.renlavex.api.datarecord.IoError;
import com.renlavex.api.datarecord.NotFound;
import com.renlavex.api.datatype.DataTypeChild;
import com.renlavex.api.plugin.PluginResult;
import com.renlavex.api.plugin.directive.DataRecordFormDirective;
import com.renlavex.api.plugin.directive.DataRecordTableDirective;
import com.renlavex.api.util.ServerException;
import com.renlavex.api.workflow.WorkflowData;
import com.renlavex.devplugins.ToolType;
import com.renlavex.devplugins.buttons.DefaultButtonPlugin;
import com.renlavex.devplugins.objects.DataRecordRep;
import com.renlavex.sapioutils.shared.managers.AliquotHelper;
import com.renlavex.sapioutils.shared.managers.ManagerContext;
import com.renlavex.sapioutils.shared.utilities.ExemplarConfig;
import com.renlavex.sapioutils.shared.utilities.FormBuilder;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class CreateSamplesForProcess extends DefaultButtonPlugin
{
    /**
     * These flags are set at the start of each run() from the data type name list, and
     * getFormDefinitions reads them to decide which optional fields to add, so run() must set them
     * before the form is built.
     */
    private boolean processDatatypeExists;
    private boolean requestDataTypeExists;
    private boolean sampleDataTypeExists;
    private boolean assignedProcessDataTypeExists;
    
    /**
     * Source of plate row letters; row wraps back to 0 at 8, so only the first eight letters are
     * ever read.
     */
    private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";    

    /**
     * Keys of the temporary form fields; run(), checkUserValues and getFormDefinitions all look up
     * user values under these same keys, so the three must stay in step.
     */
    public static final String FIELD_NUMBER_OF_SAMPLES = "TEMP23543534513345134";
    public static final String FIELD_BASE_SAMPLE_ID = "TEMP9835043953";
    public static final String FIELD_SAMPLE_DELIMITER = "TEMP3465465de446542";
    public static final String FIELD_ADD_TO_PLATE = "TEMP54362546542365426";
    public static final String FIELD_PROCESS_NAME = "TEMP35LK4354WRE";
    public static final String FIELD_WORKFLOW_NAME = "TEMP34543543U943J039R";
    public static final String FIELD_PROJECT_ID = "TEMP35K3IO9FJ933R23R";
    public static final String FIELD_REQUEST_ID = "TEMP32OIF34930R9UR93J";
    
    /**
     * Default shown in the selection fields; isValueDefined treats it the same as a blank value,
     * so leaving a selection untouched means it is not set.
     */
    private static final String DEFAULT_VALUE = "-- SELECT A VALUE --";
    
    public CreateSamplesForProcess(ManagerContext context)
    {
        super(context);
    }

    @Override
    public String getToolName()
    {
        return "Create Samples for Process";
    }

    @Override
    public ToolType getToolType()
    {
        return ToolType.MAIN_TOOLBAR;
    }

    @Override
    public PluginResult run() throws Throwable
    {
        // The name list is copied into a set so the four membership checks below are hash lookups.
        Set<String> dataTypeNames = new HashSet<String>(dataMgmtServer.getDataTypeManager(user).getDataTypeNameList());
        processDatatypeExists = dataTypeNames.contains("Process"); 
        requestDataTypeExists = dataTypeNames.contains("Request"); 
        sampleDataTypeExists = dataTypeNames.contains("Sample"); 
        assignedProcessDataTypeExists = dataTypeNames.contains("AssignedProcess"); 

        
        // Sample is the one type checked for here; the other three flags only change which
        // optional form fields appear.
        if (!sampleDataTypeExists)
        {
            displayError("Unable to create sample records. Data type \"Sample\" is not defined.");
            return new PluginResult();
        }
        
        //Display form and get user values. Have while loop to repeat this process again if errors are found in user values.
        DataFieldDefinitions fieldDefs = null;
        Map<String, Object> userValues = null;
        boolean passed = false;
        String error = null;
        // Repeats until checkUserValues reports no error; the first pass builds a fresh form, and
        // later passes rebuild it from the previous answers and put the error in front of the
        // prompt.
        while (!passed)
        {
            //Display form
            if (fieldDefs == null)
            {
                fieldDefs = getFormDefinitions();
                userValues = clientCallback.showFieldEntryDialog("Sample Creation Form","Please fill in appropriate values in the form below to proceed.", fieldDefs);
            }
            else
            {
                //Prepare fields
                fieldDefs = new FormBuilder(managerContext).getFieldsWithValues(fieldDefs, userValues);
                userValues = clientCallback.showFieldEntryDialog("Sample Creation Form","ERROR: " + error + "\n\nPlease fill in appropriate values in the form below to proceed.", fieldDefs);
            }
            
            // A null or empty result ends the tool with an empty PluginResult before any record is
            // created or queried.
            if (userValues == null || userValues.isEmpty())
            {
                return new PluginResult();
            }
            
            //Check user values
            error = checkUserValues(userValues);
            if (StringUtils.isBlank(error))
            {
                passed = true;
            }
        }

        if (userValues == null || userValues.isEmpty())
        {
            //Something went wrong. Stop processing
            return new PluginResult();
        }

        /*
         * User values should be good now. Should be able to proceed.
         */

        List<DataRecordRep> rootList = new ArrayList<DataRecordRep>();
        DataRecordRep project = null;
        DataRecordRep request = null;
        
        /*Check Project (if defined)*/
        if (isValueDefined(FIELD_PROJECT_ID, userValues))
        {
            // The same rep serves both cases below: it is either filled as a new record or wrapped
            // around the existing one.
            project = new DataRecordRep("Project", managerContext);
            String projectId = (String)userValues.get(FIELD_PROJECT_ID);
            
            //Check existing project record
            List<DataRecord> projectRecList = dataRecordManager.queryDataRecords("Project", "Project.ProjectId = '" + projectId.replace("'", "''") + "'", user);
            if (projectRecList.isEmpty())
            {
                //New record, so set its ID
                project.setFieldValue("ProjectId", projectId);

                //Check to see if under directory is possible
                boolean canBeUnderDir = false;
                // A new project is filed under a "Projects" directory only when the Directory type
                // lists Project as an allowed child; otherwise the project itself becomes a root
                // of the save.
                for (DataTypeChild child : dataMgmtServer.getDataTypeManager(user).getDataTypeDefinition("Directory").getDataTypeChildList())
                {
                    String childType = child.getDataTypeName();
                    if (StringUtils.equals("Project", childType))
                    {
                        canBeUnderDir = true;
                        break;
                    }
                }

                if (canBeUnderDir)
                {
                    DataRecordRep directory = getRootDirectory("Projects");
                    rootList.add(directory);
                    directory.addChild(project);
                }
                else
                {
                    rootList.add(project);
                }
            }
            else
            {
                //This record is already defined, so use this instead.
                project.setDataRecord(projectRecList.get(0));
                // An existing project still goes into rootList so the request or samples attached
                // to it below are saved through its tree.
                rootList.add(project);
            }
        }

        /*Check Request (if defined)*/
        if (isValueDefined(FIELD_REQUEST_ID, userValues))
        {
            request = new DataRecordRep("Request", managerContext);
            String requestId = (String)userValues.get(FIELD_REQUEST_ID);
            // Quotes are doubled for the query literal, as for the project ID.
            List<DataRecord> requestRecList = dataRecordManager.queryDataRecords("Request", "Request.RequestId = '" + requestId.replace("'", "''") + "'", user);
            if (!requestRecList.isEmpty())
            {
                //This request is already defined. Use its information instead.
                request.setDataRecord(requestRecList.get(0));
            }
            else
            {
                //New record, so set its ID, name and date
                request.setFieldValue("RequestId", requestId);
                request.setFieldValue("RequestName", requestId, true);
                request.setFieldValue("RequestDate", System.currentTimeMillis(), true);
            }

            //Assign this request to a project or the root directory otherwise
            if (project != null)
            {
                project.addChild(request);
            }
            else if (request.getDataRecord() != null)
            {
                //This request already existed, so we are fine.
                rootList.add(request);
            }
            else
            {
                DataRecordRep directory = getRootDirectory("Requests");
                rootList.add(directory);
                directory.addChild(request);
            }
        }

        /*Check Process & Workflow step (if defined)*/
        String processName = null;
        String workflowName = null;
        String[] workflowSampleType = null;
        Long processStepNum = null;
        if (isValueDefined(FIELD_WORKFLOW_NAME, userValues))
        {
            workflowName = (String)userValues.get(FIELD_WORKFLOW_NAME);
        }

        if (isValueDefined(FIELD_PROCESS_NAME, userValues))
        {
            processName = (String)userValues.get(FIELD_PROCESS_NAME);

            // checkUserValues has already returned an error if no Process has this name, so get(0)
            // finds a record; when several share the name, the first one returned is used.
            DataRecord processRec = dataRecordManager.queryDataRecords("Process", "Process.ProcessName = '" + processName.replace("'", "''") + "'", user).get(0);
            List<DataRecord> processWorkflowRecList = Arrays.asList(processRec.getChildrenOfType("ProcessWorkflow", user));
            List<Map<String, Object>> processWorkflowMapList = dataRecordManager.getFieldsForRecords(processWorkflowRecList, user);

            //Workflow name may be specified. If not, then take the earliest processWorkflow record
            if (StringUtils.isBlank(workflowName))
            {
                Collections.sort(processWorkflowMapList, new Comparator<Map<String, Object>>(){
                    @Override
                    public int compare(Map<String, Object> o1, Map<String, Object> o2)
                    {
                        Long processStepNum1 = (Long)o1.get("ProcessStepNumber");
                        Long processStepNum2 = (Long)o2.get("ProcessStepNumber");
                        return processStepNum1.compareTo(processStepNum2);
                    }
                });

                workflowName = (String)processWorkflowMapList.get(0).get("WorkflowName");
                processStepNum = (Long)processWorkflowMapList.get(0).get("ProcessStepNumber");
                String inputTypes = (String)processWorkflowMapList.get(0).get("InputSampleType");
                if (StringUtils.isNotBlank(inputTypes))
                {
                    // Input types are a comma list with any spaces around the commas dropped, e.g.
                    // "A, B,C" gives [A, B, C].
                    workflowSampleType = inputTypes.split("\\s*,\\s*");
                }
            }
            else
            {
              //User has specified a workflow name. Check to see if there is a record for this
                for (Map<String, Object> processWorkflowMap : processWorkflowMapList)
                {
                    String workflowName_fromList= (String)processWorkflowMap.get("WorkflowName");
                    if (workflowName.equals(workflowName_fromList))
                    {
                        processStepNum = (Long)processWorkflowMap.get("ProcessStepNumber");
                        String inputTypes = (String)processWorkflowMap.get("InputSampleType");
                        if (StringUtils.isNotBlank(inputTypes))
                        {
                            workflowSampleType = inputTypes.split("\\s*,\\s*");
                        }
                    }
                }
            }
        }


        // The field is marked required on the form, and checkUserValues skips it, so it is not
        // range-checked; zero makes the loop below create nothing.
        long numOfSamples = (Long)userValues.get(FIELD_NUMBER_OF_SAMPLES);
        String baseSampleId = isValueDefined(FIELD_BASE_SAMPLE_ID, userValues) ? (String)userValues.get(FIELD_BASE_SAMPLE_ID) : (request != null ? (String)request.getFieldValue("RequestId") : (project != null ? (String)project.getFieldValue("ProjectId") : "AUTOGENERATED"));
        // An undefined delimiter falls back to the same configured delimiter that
        // getFormDefinitions uses as the field default.
        String delimiter = isValueDefined(FIELD_SAMPLE_DELIMITER, userValues) ? (String)userValues.get(FIELD_SAMPLE_DELIMITER) : ((ExemplarConfig) getManager(ExemplarConfig.class)).getSampleDelimiter();
        boolean addToPlate = Boolean.TRUE.equals(userValues.get(FIELD_ADD_TO_PLATE));
        List<Object> allPlateIds = null;
        String plateId = null;
        DataRecordRep plate = null;
        // sampleCounter is 1-based once incremented and drives both the sample type rotation and
        // the 96-per-plate switch; col runs 1 to 12 and row 0 to 7.
        int sampleCounter = 0, col = 1, row = 0;
        List<DataRecordRep> assignedProcesses = new ArrayList<DataRecordRep>();
        List<DataRecordRep> plates = new ArrayList<DataRecordRep>();


        List<Object> sampleIds = dataRecordManager.getValueList(dataRecordManager.queryDataRecords("Sample", null, user), "SampleId", user);
        AccessionServiceBasicManager accessionMan = (AccessionServiceBasicManager)getManager(AccessionServiceBasicManager.class);
        // A single batch call returns IDs for all samples with prefix base plus delimiter and an
        // empty suffix; the loop reads them by index, so the list needs at least numOfSamples
        // entries.
        List<String> accessionedIDs = accessionMan.getAffixedIDsInBatch("Sample", "SampleId", (int)numOfSamples, baseSampleId + delimiter, "", 8);



        for (int index = 0; index < numOfSamples; index++)
        {
            sampleCounter++;
            String sampleId = accessionedIDs.get(index);
            sampleIds.add(sampleId);
            String sampleName = sampleId;
            // Volume is a random whole number from 10 to 499 and concentration from 1 to 25, both
            // stored as doubles.
            Double volume = (double)(10 + new Random().nextInt(490));
            Double concentration = (double)(1 + new Random().nextInt(25));
            // When a workflow is known, the sample status names it so the same text can be written
            // to the AssignedProcess record.
            String status = StringUtils.isNotBlank(workflowName) ? "Ready for - " + workflowName : "Received";

            DataRecordRep sample = new DataRecordRep("Sample", managerContext);
            sample.setFieldValue("SampleId", sampleId);
            sample.setFieldValue("OtherSampleId", sampleName, true);
            sample.setFieldValue("Volume", volume, true);
            sample.setFieldValue("Concentration", concentration, true);
            sample.setFieldValue("ExemplarSampleStatus", status);

            //Assign sample type
            if (workflowSampleType != null && workflowSampleType.length > 0)
            {
                // Types rotate by the 1-based counter: with [A, B, C] the first sample (1 % 3 = 1)
                // gets B, the second C, the third A.
                sample.setFieldValue("ExemplarSampleType", workflowSampleType[sampleCounter % workflowSampleType.length]);
            }


            // Samples hang under the request when there is one (the request in turn sits under the
            // project), else under the project, else they are saved as roots.
            if (request != null)
            {
              request.addChild(sample);
            }
            else if (project != null)
            {
              project.addChild(sample);
            }
            else
            {
              rootList.add(sample);
            }

            //Process has been selected, so create a new Assigned Process record
            if (StringUtils.isNotBlank(processName))
            {
                //Assign samples to this process by creating assigned process records
                DataRecordRep assignedProcess = new DataRecordRep("AssignedProcess", managerContext);
                assignedProcess.setFieldValue("SampleId", sampleId);
                assignedProcess.setFieldValue("OtherSampleId", sampleName, true);
                assignedProcess.setFieldValue("ProcessName", processName);
                assignedProcess.setFieldValue("ProcessStepNumber", processStepNum);
                assignedProcess.setFieldValue("Status", status, true);

                // The AssignedProcess becomes the sample's parent, which is how the loop after the
                // first save finds each sample with getChildrenOfType.
                sample.addParent(assignedProcess);
                assignedProcesses.add(assignedProcess);
            }


            //Add sample to plate
            if (addToPlate)
            {
                // A null plateId means a new plate is needed: on the first sample and again after
                // every 96th.
                if (plateId == null)
                {
                    if (allPlateIds == null)
                    {
                        // Existing plate IDs are read once per run, and each new ID is appended so
                        // the next plate's ID is generated against it.
                        allPlateIds = dataRecordManager.getValueList(dataRecordManager.queryDataRecords("Plate", null, user), "PlateId", user);
                    }

                    plateId = new AliquotHelper(managerContext).getNextSampleId("TestPlate", allPlateIds);
                    allPlateIds.add(plateId);

                    plate = new DataRecordRep("Plate", managerContext);
                    plate.setFieldValue("PlateId", plateId);
                    plates.add(plate);
                }

                plate.addChild(sample);
                sample.setFieldValue("ContainerType", "Plate");
                // Positions fill row by row with 12 columns per row, e.g. the 13th sample on a
                // plate moves col past 12, so it lands at B1.
                sample.setFieldValue("RowPosition", "" + ALPHABET.charAt(row));
                sample.setFieldValue("ColPosition", "" + col);
                col++;
                if (col > 12)
                {
                    col = 1;
                    row++;
                    // Wrapping at 8 rows gives 96 positions, A1 to H12, matching the 96-sample
                    // plate switch below.
                    if (row >= 8)
                    {
                        row = 0;
                    }
                }

                //Switch to another plate if limit is reached
                if (sampleCounter % 96 == 0)
                {
                    plateId = null;
                }
            }
        }
        
        if (request != null)
        {
            //Update the Number Of Samples field for this request
            Long requestDefinedNumOfSamples = (Long)request.getFieldValue("NumberOfSamples");
            if (requestDefinedNumOfSamples == null)
            {
                requestDefinedNumOfSamples = (long)request.getChildrenOfType("Sample").size();
            }
            else
            {
                requestDefinedNumOfSamples = requestDefinedNumOfSamples + request.getChildrenOfType("Sample").size();
            }
            request.setFieldValue("NumberOfSamples", requestDefinedNumOfSamples, true);
        }

        //Save records
        DataRecordRep.updateOrCreateRecordsAndChildren(rootList, managerContext);
        
        //Assigned Processes
        if (!assignedProcesses.isEmpty())
        {
            //Link recordId values
            for (DataRecordRep assignedProcess : assignedProcesses)
            {
                //Sample
                DataRecordRep sample = assignedProcess.getChildrenOfType("Sample").get(0);
                assignedProcess.setFieldValue("SampleRecordId", sample.getRecordId());

                //Request (if available)
                if (sample.isParentOfTypeExists("Request"))
                {
                    assignedProcess.setFieldValue("RequestRecordId", sample.getParentsOfType("Request").get(0).getRecordId());
                }
            }

            // The AssignedProcess records are saved as roots of their own, after their link fields
            // are filled in.
            DataRecordRep.updateOrCreateRecordsAndChildren(assignedProcesses, managerContext);
        }

        //Plates
        if (!plates.isEmpty())
        {
            DataRecordRep.updateOrCreateRecordsAndChildren(plates, managerContext);
        }
        
        //Save changes
        dataRecordManager.storeAndCommit("Created sample records using a development tool.", clientCallback.getClientCallbackRMI(), user);
        // Samples are read back from the parent the loop attached them to; with neither request
        // nor project, rootList holds only samples, since only the project and request branches
        // add anything else.
        List<DataRecord> sampleRecList = DataRecordRep.getDataRecordList(request != null ? request.getChildrenOfType("Sample") : (project != null ? project.getChildrenOfType("Sample") : rootList));

        // One sample opens in a form; any other count, zero included, opens a table.
        return new PluginResult(true,
                    numOfSamples == 1 ? new DataRecordFormDirective(sampleRecList.get(0))
                                      : new DataRecordTableDirective(sampleRecList));
    }

    //This method returns null if all values are correct. Otherwise returns an error message
    private String checkUserValues(Map<String, Object> values) throws RemoteException, NotFound, IoError, ServerException
    {
        // Returns the first problem found as a message, or null. The number and plate fields are
        // skipped because they hold a Long and a Boolean, which the String cast in isValueDefined
        // cannot take.
        String processName = null;
        String workflowName = null;

        // When several fields are wrong, which error is reported first follows the map's iteration
        // order.
        for (String field : values.keySet())
        {
            if (FIELD_NUMBER_OF_SAMPLES.equals(field) || FIELD_ADD_TO_PLATE.equals(field))
            {
                //Skip these specific fields
                continue;
            }
            else if (!isValueDefined(field, values))
            {
                //Value is not defined, so skip it
                continue;
            }
            
            
            if (FIELD_PROCESS_NAME.equals(field))
            {
                processName = (String)values.get(field);

                //Check if this process exists in the system
                List<DataRecord> recList = dataRecordManager.queryDataRecords("Process", "Process.ProcessName = '" + processName.replace("'", "''") + "'", user);
                if (recList.isEmpty())
                {
                    return "Process \"" + processName + "\" is not defined in the system.";
                }
            }

            if (FIELD_WORKFLOW_NAME.equals(field))
            {
                workflowName = (String)values.get(field);

                //Check to see if this workflow name is valid
                Set<String> workflowNames = new HashSet<String>();
                // The workflow name is checked against the names of every workflow the workflow
                // manager lists.
                for (WorkflowData workflow : dataMgmtServer.getWorkflowManager(user).getWorkflowDataList(user))
                {
                    workflowNames.add(workflow.getWorkflowName());
                }
                if (!workflowNames.contains(workflowName))
                {
                    return "Workflow \"" + workflowName + "\" is not defined in the system.";
                }
            }

            
        }
        
        //If both Process & Workflow are defined, then check that the process contains this workflow
        if (StringUtils.isNotBlank(processName) && StringUtils.isNotBlank(workflowName))
        {
            // The loop above already returned if no Process has this name, so get(0) finds a
            // record.
            DataRecord processRec = dataRecordManager.queryDataRecords("Process", "Process.ProcessName = '" + processName.replace("'", "''") + "'", user).get(0);
            List<DataRecord> processWorkflowRecList = Arrays.asList(processRec.getChildrenOfType("ProcessWorkflow", user));
            List<Object> workflowNameList = dataRecordManager.getValueList(processWorkflowRecList, "WorkflowName", user);
            boolean workflowExists = false;

            for (Object workflowName_fromList : workflowNameList)
            {
                if (workflowName.equals((String)workflowName_fromList))
                {
                    workflowExists = true;
                    break;
                }
            }

            if (!workflowExists)
            {
                return "Process \"" + processName + "\" does not contain a Process Workflow named \"" + workflowName + "\"";
            }
            else
            {
                return null;
            }
        }
        
        //Passed all the checks (otherwise it would have returned a message)
        return null;
    }
    
    /**
     * A value is defined only when it is a non-blank String other than the placeholder after
     * trimming, e.g. "  -- SELECT A VALUE --  " counts as undefined. Keys missing from the map,
     * such as hidden fields, read as null and so as undefined.
     */
    private boolean isValueDefined(String fieldName, Map<String, Object> fields)
    {
        String value = (String)fields.get(fieldName);
        if (StringUtils.isBlank(value))
        {
            return false;
        }
        else if (DEFAULT_VALUE.equals(value.trim()))
        {
            //This value is not defined
            return false;
        }
        else
        {
            return true;
        }
    }

    /**
     * Returns the first Directory with this name wrapped for reuse, or a new unsaved one; callers
     * add it to rootList so the save creates it when it is new.
     */
    private DataRecordRep getRootDirectory(String directoryName) throws RemoteException, NotFound, IoError, AlreadyExists, InvalidValue, ServerException
    {
        List<DataRecord> directories = dataRecordManager.queryDataRecords("Directory", "Directory.DirectoryName = '" + directoryName + "'", user);
        DataRecordRep directory = null;
        if (directories.isEmpty())
        {
            directory = new DataRecordRep("Directory", managerContext);
            directory.setFieldValue("DirectoryName", directoryName);
        }
        else
        {
            directory = new DataRecordRep(directories.get(0), managerContext);
        }
        
        return directory;
    }

    /**
     * Builds the form on a temporary data type; each optional field is added only when the data
     * type it feeds exists.
     */
    private DataFieldDefinitions getFormDefinitions() throws RemoteException, ServerException
    {
        FormBuilder formBuilder = new FormBuilder(managerContext, "TempDataType");
        Map<String, FormBuilder.FieldDefinitionValues> fields = new HashMap<String, FormBuilder.FieldDefinitionValues>();
        
        // order increases only for fields that are added, so skipped optional fields leave no gaps
        // in the form order.
        int order = 0;
        FormBuilder.FieldDefinitionValues numberOfSamples = formBuilder.new FieldDefinitionValues("Number Of Samples");
        numberOfSamples.setFieldType("Long");
        numberOfSamples.setDescription("Specify a number of samples to create.");
        numberOfSamples.setFormCol(0);
        numberOfSamples.setFormColSpan(1);
        numberOfSamples.setFormOrder(order++);
        numberOfSamples.setRequired(true);
        fields.put(FIELD_NUMBER_OF_SAMPLES, numberOfSamples);

        
        FormBuilder.FieldDefinitionValues addToPlate = formBuilder.new FieldDefinitionValues("Add To Plate");
        addToPlate.setFieldType("Boolean");
        addToPlate.setDescription("Select this to add all new samples to a plate.");
        addToPlate.setDefaultValue(false);
        addToPlate.setFormCol(1);
        addToPlate.setFormColSpan(1);
        addToPlate.setFormOrder(order++);
        addToPlate.setRequired(true);
        fields.put(FIELD_ADD_TO_PLATE, addToPlate);

        FormBuilder.FieldDefinitionValues baseSampleId = formBuilder.new FieldDefinitionValues("Base Sample ID");
        baseSampleId.setFieldType("String");
        baseSampleId.setDescription("Define a base sample ID value to use while generating sample ID values. If not specified, then the Request ID value will be used if available. If Request ID value is not available, then AUTOGENERATED will be used.");
        baseSampleId.setFormCol(2);
        baseSampleId.setFormColSpan(1);
        baseSampleId.setFormOrder(order++);
        fields.put(FIELD_BASE_SAMPLE_ID, baseSampleId);
        
        FormBuilder.FieldDefinitionValues delimiter = formBuilder.new FieldDefinitionValues("Delimiter");
        delimiter.setFieldType("String");
        delimiter.setDescription("Set the delimiter to be used between the base sample ID and a sample counter.");
        delimiter.setFormCol(3);
        delimiter.setFormColSpan(1);
        delimiter.setFormOrder(order++);
        // Reads the same configured delimiter that run() falls back to when the field is left
        // blank.
        delimiter.setDefaultValue(((ExemplarConfig) getManager(ExemplarConfig.class)).getSampleDelimiter()); //Get the delimiter from Exemplar config
        fields.put(FIELD_SAMPLE_DELIMITER, delimiter);

        // The process field is offered only when AssignedProcess exists, since choosing a process
        // makes run() create AssignedProcess records.
        if (assignedProcessDataTypeExists)
        {
        FormBuilder.FieldDefinitionValues processName = formBuilder.new FieldDefinitionValues("Process Name");
        processName.setFieldType("Selection");
        processName.setDescription("Specify a process that created samples should be assigned to.");
        processName.setDefaultValue(DEFAULT_VALUE);
        // Direct entry is off here and for the workflow, which checkUserValues requires to exist,
        // but on for project and request IDs, which run() creates when no record matches.
        processName.setDirectEntry(false);
        processName.setEditable(true);
        processName.setFormCol(0);
        processName.setFormColSpan(4);
        processName.setFormOrder(order++);
        processName.setRequired(false);
        fields.put(FIELD_PROCESS_NAME, processName);
        }

        
        FormBuilder.FieldDefinitionValues workflowName = formBuilder.new FieldDefinitionValues("Workflow Name");
        workflowName.setFieldType("Selection");
        workflowName.setDescription("Specify a workflow that created samples should be assigned to.");
        workflowName.setDefaultValue(DEFAULT_VALUE);
        workflowName.setDirectEntry(false);
        workflowName.setEditable(true);
        workflowName.setFormCol(0);
        workflowName.setFormColSpan(4);
        workflowName.setFormOrder(order++);
        workflowName.setRequired(false);
        fields.put(FIELD_WORKFLOW_NAME, workflowName);
        
        // Project ID is offered only when both the Process and Request types exist.
        if (processDatatypeExists && requestDataTypeExists)
        {
        FormBuilder.FieldDefinitionValues projectId = formBuilder.new FieldDefinitionValues("Project ID");
        projectId.setFieldType("Selection");
        projectId.setDescription("Specify a project ID that created samples should be associated with.");
        projectId.setDefaultValue(DEFAULT_VALUE);
        projectId.setDirectEntry(true);
        projectId.setEditable(true);
        projectId.setFormCol(0);
        projectId.setFormColSpan(4);
        projectId.setFormOrder(order++);
        projectId.setRequired(false);
        fields.put(FIELD_PROJECT_ID, projectId);
        }
        
        if (requestDataTypeExists)
        {
        FormBuilder.FieldDefinitionValues requestId = formBuilder.new FieldDefinitionValues("Request ID");
        requestId.setFieldType("Selection");
        requestId.setDescription("Specify a request ID that created samples should be associated with.");
        requestId.setDefaultValue(DEFAULT_VALUE);
        requestId.setDirectEntry(true);
        requestId.setEditable(true);
        requestId.setFormCol(0);
        requestId.setFormColSpan(4);
        requestId.setFormOrder(order++);
        requestId.setRequired(false);
        fields.put(FIELD_REQUEST_ID, requestId);
        }
        
        // All collected definitions are registered under the form's title before the definitions
        // are returned.
        formBuilder.addFieldDefinitions(fields, "Sample Creation Form");

        return formBuilder.getDataFieldDefinitions();
    }
    
    /**
     * Finds the next number for base plus delimiter: the largest numeric suffix among matching IDs
     * plus one, or 1 when none match. With base "S", delimiter "-" and IDs S-1, S-4 and S-x, only
     * S-1 and S-4 match, so the result is S-5. Pattern.quote makes delimiter characters literal,
     * and a null base returns null.
     */
    @Deprecated
    private String getNextSampleId(String baseSampleId, String delimiter, List<Object> existingSampleIds) throws RemoteException, NotFound, IoError, ServerException
    {
        if (baseSampleId != null)
        {
            int max = 1;
            Pattern sampleIdPattern = Pattern.compile(Pattern.quote(baseSampleId+delimiter) + "(\\d+)");
            for (Object existingId : existingSampleIds)
            {
                if (existingId == null)
                    continue;
                Matcher matcher = sampleIdPattern.matcher((String)existingId);
                if (matcher.matches())
                {
                    // A digit run beyond int range makes parseInt throw NumberFormatException.
                    int ending = Integer.parseInt(matcher.group(1));
                    if (ending >= max)
                    {
                        max = ending + 1;
                    }
                }
            }
            return baseSampleId + delimiter + max;   
        }
        
        return null;
    }

    @Override
    public boolean shouldPromptForConfirmation()
    {
        // Returning false means this tool does not ask for confirmation before run().
        return false;
    }

}
