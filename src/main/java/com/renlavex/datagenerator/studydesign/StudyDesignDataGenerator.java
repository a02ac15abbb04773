/*
 * Builds a demonstration study-design dataset when an administrator picks this action menu entry.
 * run makes sure the three treatment agents exist, then generates five projects. Each project gets
 * studies with subjects, treatments, daily schedules and study tasks, all created through the
 * record model managers. Task groups scheduled before the current time are completed at once by
 * simulateStudyTasks, which adds dosing, sampling and body-mass results. During generation,
 * instance maps record the schedule records, study and sample tied to each task, group and
 * sampling result. After the first storeChanges these maps are replayed to copy record ids and
 * study ids, sample ids get the study id as a prefix, and a second store is committed.
 */
package com.renlavex.datagenerator.studydesign;

import com.google.common.collect.LinkedHashMultimap;
import com.google.common.collect.Multimap;
import com.renlavex.api.accession.AccessionCriteria;
import com.renlavex.api.accession.AccessionManager;
import com.renlavex.api.datarecord.DataRecord;
import com.renlavex.api.datatype.DataTypeDefinition;
import com.renlavex.api.plugin.PluginResult;
import com.renlavex.api.plugin.invocation.ActionMenuPlugin;
import com.renlavex.api.plugin.invocation.context.ActionMenuContext;
import com.renlavex.api.plugin.invocation.context.OnActionMenuContext;
import com.renlavex.api.util.ServerException;
import com.renlavex.datagenerator.DataGeneratorBase;
import com.renlavex.sapio.commons.exemplar.recordmodel.record.RecordModel;
import com.renlavex.sapio.commons.exemplar.recordmodel.relationship.Child;
import com.renlavex.sapio.commons.exemplar.recordmodel.relationship.Children;
import com.renlavex.sapio.commons.exemplar.recordmodel.relationship.Parent;
import com.renlavex.sapio.commons.recordmodels.ngs.ProjectModel;
import com.renlavex.sapiocspshared.license.SapioFoundationsLicense;
import com.renlavex.sapiocspshared.studydesign.SamplingTimeParserCriteria;
import com.renlavex.sapiocspshared.studydesign.TreatmentDayParserCriteria;

import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.rmi.RemoteException;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Its state lives in the maps at the end of the class and is filled in two phases: generation
 * methods add entries, and run reads them back after storing. The generate and simulate methods
 * expect agentModelMap to hold every entry of TREATMENT_AGENTS, so run must fill it before they
 * are called.
 */
public class StudyDesignDataGenerator extends DataGeneratorBase<ActionMenuContext> implements ActionMenuPlugin {

    @Override
    protected PluginResult run(ActionMenuContext veloxServerPluginContext) throws Throwable {
        // Looks up existing Agent records whose AgentName is one of the three treatment agent
        // names, so repeated runs reuse those agents instead of creating duplicates.
        List<DataRecord> dataRecordList = dataRecordManager.queryDataRecords("Agent",
                "AgentName", Arrays.asList(TREATMENT_AGENTS), user);
        if (CollectionUtils.isNotEmpty(dataRecordList)) {
            // Wraps the fetched records as AgentModel instances in the instance manager, so later
            // edits such as setAgentType are tracked and stored with everything else.
            List<AgentModel> agentModelList = instMan.addExistingRecordsOfType(dataRecordList, AgentModel.class);
            for (AgentModel agent : agentModelList) {
                agentModelMap.put(agent.getAgentName(), agent);
            }
        }
        // Creates any agent that the query did not return, so afterwards agentModelMap has a key
        // for every name in TREATMENT_AGENTS; generateTreatment looks agents up by index and
        // relies on this.
        for (String agentName : TREATMENT_AGENTS) {
            if (!agentModelMap.containsKey(agentName)) {
                AgentModel agentModel = instMan.addNewRecord(AgentModel.class);
                agentModel.setAgentName(agentName);
                agentModelMap.put(agentName, agentModel);
            }
        }
        // The project count is fixed, while the number of studies per project and everything below
        // it is drawn at random.
        int numberOfProjects = 5;
        List<ProjectModel> projectModelList = new ArrayList<>();
        for( int i = 0; i < numberOfProjects; i++){
            projectModelList.add(generateProject());
        }
        // The first store has to come before the loops below. StudyId is never set in this class
        // and record ids of new records are read here, so both values are copied only once the
        // records have been stored.
        recMan.storeChanges();
        // Copies the record ids of the treatment, treatment schedule and sampling or measurement
        // schedule each task came from onto the task; see StudyTaskSource.setRecordIdsOnTask.
        for (Map.Entry<StudyTaskModel, StudyTaskSource> entry : studyTaskSourceByTask.entrySet()) {
            entry.getValue().setRecordIdsOnTask(entry.getKey());
        }
        // Gives every task and, in the next loop, every task group the StudyId of the study
        // recorded for it during generation.
        for (Map.Entry<StudyTaskModel, StudyModel> entry : studyByTaskMap.entrySet()) {
            entry.getKey().setStudyId(entry.getValue().getStudyId());
        }
        for (Map.Entry<StudyTaskGroupModel, StudyModel> entry : studyByTaskGroupMap.entrySet()) {
            entry.getKey().setStudyId(entry.getValue().getStudyId());
        }
        // Links each sampling result to the record id of the sample created for it; only sampling
        // results that produced a sample are in this map.
        for (Map.Entry<SamplingResultModel, com.renlavex.sapio.commons.recordmodels.ngs.SampleModel> entry : sampleBySamplingResult.entrySet()) {
            entry.getKey().setSampleRecordId(entry.getValue().getRecordId());
        }
        // Set ids
        for (ProjectModel project : projectModelList) {
            // Children.ofType on the study also returns the samples that simulateStudyTasks
            // attached to it with Child.ref, so every generated sample is visited here.
            for (StudyModel study : project.get(Children.ofType(StudyModel.class))) {
                for (com.renlavex.sapio.commons.recordmodels.ngs.SampleModel sample : study.get(Children.ofType(com.renlavex.sapio.commons.recordmodels.ngs.SampleModel.class))) {
                    // Prefixes the sample id built in simulateStudyTasks with the study id and a
                    // space; a study id S and a sample id "100001M A Serum …" become "S 100001M A
                    // Serum …". Each sample is visited once, so the prefix is added once.
                    sample.setSampleId(study.getStudyId() + " " + sample.getSampleId());
                    for (SampleReceiptModel receipt : sample.get(Children.ofType(SampleReceiptModel.class))) {
                        // The receipt got the same unprefixed id as its sample, so it is prefixed
                        // the same way to keep both in step, and it is also given the study id.
                        receipt.setSampleId(study.getStudyId() + " " + receipt.getSampleId());
                        receipt.setStudyId(study.getStudyId());
                    }
                }
            }
        }
        // A second store is needed to save the id changes made after the first one; storeAndCommit
        // then commits everything under the given description.
        recMan.storeChanges();
        dataRecordManager.storeAndCommit("Storing Study Design demo data",
                clientCallback.getClientCallbackRMI(),
                user);
        return new PluginResult();
    }

    @Override
    public byte[] getIcon() {
        return getIcon("com/renlavex/devplugins/resources/chart-box-plus-outline.svg");
    }


    @Override
    public String getLine1Text() {
        return "Generate Study Design";
    }

    @Override
    public String getLine2Text() {
        return "Demo Data";
    }

    @Override
    public String getPluginFeatureId() {
        return SapioFoundationsLicense.STUDY_DESIGN_PRO.getLicenseName();
    }

    @Override
    public boolean onActionMenu(OnActionMenuContext ctx) throws Throwable {
        // The entry is shown only to users whose group name equals "Sapio Admin", ignoring case; a
        // user with no group never sees it.
        return ctx.getUser().getUserGroup() != null && "Sapio Admin".equalsIgnoreCase(ctx.getUser().getUserGroup().getGroupName());
    }

    /*======Project and Study Generation======*/

    /**
     * Generates a random project
     * @return Randomly built project model
     * @throws ServerException
     * @throws RemoteException
     */
    public ProjectModel generateProject() throws ServerException, RemoteException {
        // Project dates fall within the last year in UTC, and the project date is then the lower
        // bound for its studies' start dates, so no study starts before its project.
        ZonedDateTime now = ZonedDateTime.now(ZoneId.of("UTC"));
        ZonedDateTime start = now.minusYears(1);
        ZonedDateTime projectDate = generateDate(start, now);

        AccessionManager accessionManager = dataMgmtServer.getAccessionManager(user);
        AccessionCriteria criteria = new AccessionCriteria(STUDY_DESIGN_ACCESSION_KEY);
        criteria.setInitializeFromField(false);
        // Each call takes the next value from the generator's own accession sequence. With
        // initializeFromField false, that sequence does not start from the values of an existing
        // field.
        long nextId = accessionManager.getNextAccessionValue(criteria, user);
        // With a next value of 7 the id is "P" + year + "-0007"; %04d pads to four digits but does
        // not cut longer numbers, so 12345 stays five digits.
        String projectId = "P" + projectDate.getYear() + "-" + String.format("%04d", nextId);

        ProjectModel projectModel = instMan.addNewRecord(ProjectModel.class);
        projectModel.setProjectId(projectId);
        projectModel.setProjectName("P" + projectDate.format(DateTimeFormatter.ofPattern("yy.MM.dd")));

        // When the drawn study count is zero the loop adds nothing and the project is returned
        // without studies.
        int numberOfStudies = generateInt(0, 4);
        for (int i = 0; i < numberOfStudies; i++) {
            ZonedDateTime studyDate = generateDate(projectDate, now);
            generateStudy(projectModel, studyDate);
        }
        return projectModel;
    }

    /**
     * Adds the study as a child of the project, names it "S" plus its start date as yy.MM.dd, and
     * fills in its full design through generateStudyDesign.
     */
    public StudyModel generateStudy(ProjectModel project, ZonedDateTime studyStartDate) throws ServerException, RemoteException {
        StudyModel studyModel = project.add(Child.ofType(StudyModel.class));
        // The start date is stored as epoch milliseconds; generateStudyDesign reads it back from
        // the study to derive subject birth dates.
        studyModel.setStudyStartDate(studyStartDate.toInstant().toEpochMilli());
        studyModel.setStudyName("S" + studyStartDate.format(DateTimeFormatter.ofPattern("yy.MM.dd")));
        generateStudyDesign(studyModel, studyStartDate);
        return studyModel;
    }

    /*======Study Design Generation======*/

    /**
     * Generate a random Study Design on the given study.
     * @param study Study to generate the study design for
     * @param studyStartDate Date to start the study design off (Day 0)
     * @return List of subjects made
     * @throws ServerException
     * @throws RemoteException
     */
    public List<SubjectModel> generateStudyDesign(StudyModel study, ZonedDateTime studyStartDate)
            throws ServerException, RemoteException {
        // Treatment schedule characteristics
        int studyDays = generateInt(5,10);
        // These hour counts include hour 0, which is the predose slot, so a draw of 3 gives slots
        // at predose, +1 h and +2 h after each daily dose.
        int samplingHours = generateInt(3, 6);
        int observationHours = generateInt(3, 6);
        int subjectCount = generateInt(3, 10);
        List<SubjectModel> fullSubjectList = new ArrayList<>();

        // Groups tasks by their scheduled time while keeping first-insertion order of the times.
        // Keys come from studyStartDate plus whole days and hours, so tasks of different
        // treatments at the same day and hour share one key and later land in one task group.
        Multimap<ZonedDateTime, StudyTaskModel> tasksByZonedDateTime = LinkedHashMultimap.create();

        // Treatment and TreatmentSchedule
        for (int treatmentNumber = 0; treatmentNumber < 3; treatmentNumber++) {
            // Exactly three treatments are built per study, matching the three entries of
            // TREATMENT_AGENTS that generateTreatment indexes by treatmentNumber.
            TreatmentModel treatmentModel = generateTreatment(study, treatmentNumber);
            List<StudySubjectModel> studySubjectModelList = new ArrayList<>();
            List<SubjectModel> subjectModelList = new ArrayList<>();

            // Subject and StudySubjects
            for (int subjectNum = 0; subjectNum < subjectCount; subjectNum++) {
                StudySubjectModel studySubjectModel = instMan.addNewRecord(StudySubjectModel.class);
                // Group ids are 1-based (treatment A is group 1), and the schedules below reuse
                // treatmentNumber + 1 so that subjects and schedules of one treatment share a
                // group id.
                studySubjectModel.setGroupId(treatmentNumber + 1);
                studySubjectModel.setSpecies("Mouse");
                studySubjectModel.setGender(subjectNum % 2 == 0 ? "Male" : "Female");

                String newStudySuffixId = String.format("%05d", subjectNum+1);
                // The id joins group id, a five-digit 1-based subject number and the gender's
                // first letter: group 2 with subjectNum 0 gives "200001M" and subjectNum 1 gives
                // "200002F", since even numbers are Male.
                studySubjectModel.setStudySubjectID(studySubjectModel.getGroupId() + newStudySuffixId + studySubjectModel.getGender().charAt(0));
                // Each subject is a child of its StudySubject and is also linked to the study by
                // reference; simulateStudyTasks later walks from subject to StudySubject through
                // Parent.ofType.
                SubjectModel subjectModel = studySubjectModel.add(Child.ofType(SubjectModel.class));
                study.add(Child.ref(subjectModel));

                subjectModel.setSubjectStatus(StudyDesignConstants.SubjectStatusTypes.ASSIGNED_TO_STUDY.getValue());
                subjectModel.setSpecies("Mouse");
                subjectModel.setStrain("B6CBAF1/J");
                subjectModel.setGender(studySubjectModel.getGender());
                // Birth date is the study start minus a drawn number of whole days, read back from
                // the start date set by generateStudy.
                subjectModel.setDateOfBirth(study.getStudyStartDate() - TimeUnit.DAYS.toMillis(generateInt(8, 11)));
                fullSubjectList.add(subjectModel);
                studySubjectModelList.add(studySubjectModel);
                subjectModelList.add(subjectModel);
            }

            // TreatmentSchedule
            for (int day = 0; day < studyDays; day++) {
                TreatmentScheduleModel treatmentScheduleModel = treatmentModel.add(Child.ofType(TreatmentScheduleModel.class));
                // The treatment schedule stores its offset from study start in milliseconds, so
                // day 2 becomes 172,800,000.
                treatmentScheduleModel.setTreatmentMilliseconds(TimeUnit.DAYS.toMillis(day));
                // Link the TreatmentScheduleModel to the StudySubjectModel
                treatmentScheduleModel.add(Children.refs(studySubjectModelList));

                //Dosing Task and Results
                ZonedDateTime dosingTaskTime = studyStartDate.plusDays(day);
                // One dosing task is created per treatment per day. Its time equals the hour 0
                // (predose) slot of the sampling and observation tasks, so all three end up in the
                // same task group.
                StudyTaskModel dosingTask = study.add(Child.ofType(StudyTaskModel.class));
                dosingTask.setTaskStatus(StudyDesignConstants.StudyTaskStatus.PENDING.getValue());
                dosingTask.setAssignedGroup("Study Manager");
                dosingTask.setScheduleDate(dosingTaskTime.toInstant().toEpochMilli());
                dosingTask.setTaskType(StudyDesignConstants.StudyTaskType.DOSING.getValue());
                // The agent name comes from the AgentModel that generateTreatment linked to this
                // treatment.
                dosingTask.setDosingAgent(treatmentModel.get(Child.ofType(AgentModel.class)).getAgentName());
                // And assign the task to all Subjects
                dosingTask.add(Children.refs(subjectModelList));
                // Tasks from all three treatments are added to the same multimap; a study with 5
                // days, 3 sampling hours and 3 observation hours yields 3 × 5 × (1 + 3 + 3) = 105
                // tasks.
                tasksByZonedDateTime.put(dosingTaskTime, dosingTask);
                studyByTaskMap.put(dosingTask, study);

                // Keep track of info for records links to be set later
                studyTaskSourceByTask.put(dosingTask, StudyTaskSource.builder()
                        .treatmentModel(treatmentModel)
                        .treatmentScheduleModel(treatmentScheduleModel)
                        .build());

                //Sampling Schedule
                for (int hour = 0; hour < samplingHours; hour++){
                    SamplingScheduleModel samplingScheduleModel = treatmentScheduleModel.add(Child.ofType(SamplingScheduleModel.class));
                    // Hour 0 is the predose sample and has no offset, so its milliseconds are
                    // null; later hours store their offset after dosing, such as 3,600,000 for
                    // hour 1.
                    if (hour == 0) {
                        samplingScheduleModel.setIsPredose(true);
                        samplingScheduleModel.setSamplingMilliseconds(null);
                    }else {
                        samplingScheduleModel.setIsPredose(false);
                        samplingScheduleModel.setSamplingMilliseconds(TimeUnit.HOURS.toMillis(hour));
                    }
                    samplingScheduleModel.setBiologicalMatrix("Serum");
                    samplingScheduleModel.setSampleCount(1);
                    samplingScheduleModel.setGroupId(treatmentNumber + 1);

                    //Sampling Task and Results
                    ZonedDateTime samplingTaskTime = studyStartDate.plusDays(day).plusHours(hour);
                    StudyTaskModel samplingTask = study.add(Child.ofType(StudyTaskModel.class));
                    samplingTask.setTaskStatus(StudyDesignConstants.StudyTaskStatus.PENDING.getValue());
                    samplingTask.setAssignedGroup("Study Manager");
                    samplingTask.setScheduleDate(samplingTaskTime.toInstant().toEpochMilli());
                    samplingTask.setTaskType(StudyDesignConstants.StudyTaskType.SAMPLING.getValue());
                    samplingTask.setSamplingSplitNumber(1);
                    samplingTask.setBiologicalMatrix(samplingScheduleModel.getBiologicalMatrix());
                    samplingTask.add(Children.refs(subjectModelList));
                    tasksByZonedDateTime.put(samplingTaskTime, samplingTask);
                    studyByTaskMap.put(samplingTask, study);

                    // Keep track of info for records links to be set later
                    studyTaskSourceByTask.put(samplingTask, StudyTaskSource.builder()
                            .treatmentModel(treatmentModel)
                            .treatmentScheduleModel(treatmentScheduleModel)
                            .samplingScheduleModel(samplingScheduleModel)
                            .build());
                }

                //Measurement Schedule
                for (int hour = 0; hour < observationHours; hour++){
                    SubjectMeasurementScheduleModel subjectMeasurementScheduleModel = treatmentScheduleModel.add(Child.ofType(SubjectMeasurementScheduleModel.class));
                    // Measurement schedules follow the same predose rule as sampling: hour 0 is
                    // predose with null milliseconds.
                    if (hour == 0) {
                        subjectMeasurementScheduleModel.setIsPredose(true);
                        subjectMeasurementScheduleModel.setMeasuringMilliseconds(null);
                    }else {
                        subjectMeasurementScheduleModel.setIsPredose(false);
                        subjectMeasurementScheduleModel.setMeasuringMilliseconds(TimeUnit.HOURS.toMillis(hour));
                    }
                    subjectMeasurementScheduleModel.setMeasurementType("Body Mass");
                    subjectMeasurementScheduleModel.setGroupId(treatmentNumber + 1);

                    //Measurement Task and Results
                    ZonedDateTime observationTaskTime = studyStartDate.plusDays(day).plusHours(hour);
                    StudyTaskModel observationTask = study.add(Child.ofType(StudyTaskModel.class));
                    observationTask.setTaskStatus(StudyDesignConstants.StudyTaskStatus.PENDING.getValue());
                    observationTask.setAssignedGroup("Study Manager");
                    observationTask.setScheduleDate(observationTaskTime.toInstant().toEpochMilli());
                    observationTask.setTaskType(StudyDesignConstants.StudyTaskType.OBSERVATION.getValue());
                    // The observation type must be a display name known to
                    // StudyUtils.getObservationDataTypeDefByDisplayName, because
                    // simulateObservation looks it up by this string.
                    observationTask.setObservationType(subjectMeasurementScheduleModel.getMeasurementType());
                    observationTask.add(Children.refs(subjectModelList));
                    tasksByZonedDateTime.put(observationTaskTime, observationTask);
                    studyByTaskMap.put(observationTask, study);

                    // Keep track of info for records links to be set later
                    studyTaskSourceByTask.put(observationTask, StudyTaskSource.builder()
                            .treatmentModel(treatmentModel)
                            .treatmentScheduleModel(treatmentScheduleModel)
                            .subjectMeasurementScheduleModel(subjectMeasurementScheduleModel)
                            .build());
                }
            }
        }

        // Baseline body-mass records are written before day 0. For a draw of 3 the loop runs for i
        // = 3, 2, 1, 0, giving records 4, 3, 2 and 1 days before the start, oldest first, so each
        // draw builds on the previous mass.
        int priorStudyObservationDays = generateInt(3,6);
        for (int i = priorStudyObservationDays; i >= 0; i--){
            simulateSubjectObservations(fullSubjectList, Collections.singleton("Body Mass"), studyStartDate.minusDays(i + 1));
        }

        // Holds the day-of-year of the last completed group. It starts at 0, which getDayOfYear
        // never returns, so the first completed group always uses the full daily variance.
        int day = 0;
        // Builds one task group per distinct scheduled time, in the multimap's insertion order,
        // holding the tasks of every treatment due at that time.
        for (ZonedDateTime zonedDateTime : tasksByZonedDateTime.keySet()) {
            Collection<StudyTaskModel> studyTasks = tasksByZonedDateTime.get(zonedDateTime);
            StudyTaskGroupModel studyTaskGroupModel = study.add(Child.ofType(StudyTaskGroupModel.class));
            studyTaskGroupModel.add(Children.refs(studyTasks));
            studyTaskGroupModel.setTaskStatus(StudyDesignConstants.StudyTaskStatus.PENDING.getValue());
            studyTaskGroupModel.setAssignedGroup("Study Manager");
            studyTaskGroupModel.setScheduleDate(zonedDateTime.toInstant().toEpochMilli());
            studyTaskGroupModel.setDescription(StudyUtils.getStudyTaskDescription(studyTasks));
            studyByTaskGroupMap.put(studyTaskGroupModel, study);
            // Only groups whose scheduled time is before the current system time are completed;
            // later groups and their tasks stay PENDING.
            if(studyTaskGroupModel.getScheduleDate() < System.currentTimeMillis()) {
                // complete tasks scheduled in the past, with varying values to show variance
                double varianceMultiplier = 1.0 / 24.0; // hourly variance
                // The first completed group of each calendar day uses multiplier 1, and later
                // groups that day use 1/24. With a 23.0 g mass the normal range is 22.75 to 24.0
                // on the first group and about 22.99 to 23.04 after it.
                if (day != zonedDateTime.getDayOfYear()) { // major variance per new day
                    varianceMultiplier = 1f;
                    day = zonedDateTime.getDayOfYear();
                }
                simulateStudyTasks(study, studyTasks, zonedDateTime, varianceMultiplier);
                studyTaskGroupModel.setTaskStatus(StudyDesignConstants.StudyTaskStatus.COMPLETE.getValue());
            }
        }
        return fullSubjectList;
    }

    /**
     * Generates a random treatment on a given study
     * @param study The Study to attach the generated treatment to
     * @param treatmentNumber The index of the treatment in the study
     * @return The generated treatment
     */
    private TreatmentModel generateTreatment(StudyModel study, int treatmentNumber) {
        TreatmentModel treatment = study.add(Child.ofType(TreatmentModel.class));
        // Treatment ids are letters counted from 'A', so indices 0, 1 and 2 become "A", "B" and
        // "C".
        treatment.setTreatmentId(String.valueOf((char)('A' + treatmentNumber)));

        DosingDetailsModel dosingDetailsModel = treatment.add(Child.ofType(DosingDetailsModel.class));
        dosingDetailsModel.setDoseAmounts(generateDouble( 1.0, 10.0));
        dosingDetailsModel.setDoseUnit("mg");
        dosingDetailsModel.setRouteOfAdministration("Oral");
        dosingDetailsModel.setFormulation("Solution");
        dosingDetailsModel.setDoseType("Fixed");

        // treatmentNumber also picks the agent, so it must be below TREATMENT_AGENTS.length and
        // its agent must already be in agentModelMap.
        String agentName = TREATMENT_AGENTS[treatmentNumber];
        AgentModel agentModel = agentModelMap.get(agentName);
        // The same AgentModel instance is shared by every treatment with the same index across all
        // studies, so setting its type and linking it by reference adds no new agent records.
        agentModel.setAgentType("DosingDetails");
        treatment.add(Child.ref(agentModel));
        return treatment;
    }

    /**
     * Generates an observation (Subject Observation) on each Subject
     * @param subjects    The Subjects to attach the generated observation to
     * @param observationTypes The display names of the observations to generate
     * @param observationDate  The Date to set the observation to
     * @throws ServerException
     * @throws RemoteException
     */
    public void simulateSubjectObservations(List<SubjectModel> subjects,
                                            Set<String> observationTypes,
                                            ZonedDateTime observationDate) throws ServerException, RemoteException {
        // Fetches the display-name to data type lookup once per call and reuses it for every
        // subject.
        Map<String, DataTypeDefinition> typeByDisplayName = StudyUtils.getObservationDataTypeDefByDisplayName(dataMgmtServer, user);
        for (SubjectModel subject : subjects) {
            // Each subject gets one observation record per call, holding one result for each
            // requested type, and all of it is dated observationDate.
            StudyTaskObservationModel observation = subject.add(Child.ofType(StudyTaskObservationModel.class));
            for (String observationType : observationTypes) {
                // Baseline observations always use multiplier 1, so each one may move the mass by
                // the full daily range.
                simulateObservation(subject, typeByDisplayName, observation, observationType, 1.0);
            }
            observation.setDateCompleted(observationDate.toInstant().toEpochMilli());
        }
    }

    /**
     * Generates an observation according to the DataTypeDefinition on the given subject model and condition
     * @param subjectModel         The subject linked to this observation
     * @param typeByDisplayName    A map of display names to DataTypeDefinitions
     * @param studyTaskObservationModel    The model containing an observation record
     * @param observationType      The type of the observation to create
     * @param varianceMultiplier  The multiplier of changes to generate for a given input record
     * @throws RemoteException
     */
    private void simulateObservation(SubjectModel subjectModel,
                                     Map<String,
                                     DataTypeDefinition> typeByDisplayName,
                                     StudyTaskObservationModel studyTaskObservationModel,
                                     String observationType,
                                     double varianceMultiplier) throws RemoteException {
        DataTypeDefinition observationTypeDefinition = typeByDisplayName.get(observationType);
        // Only the BodyMass data type produces a result; any other type adds nothing to the
        // observation. The observation type must be a key of typeByDisplayName.
        if ("BodyMass".equalsIgnoreCase(observationTypeDefinition.getDataTypeName())) {
            RecordModel bodyMass = studyTaskObservationModel.add(Child.ofType("BodyMass"));
            // The first measurement of a subject draws a starting mass between 22 and 25 g. Later
            // ones move from the subject's stored mass, so the values form a walk over time.
            if (subjectModel.getBodyMass() == null){
                bodyMass.setField("Mass", generateDouble(22.0, 25.0));
            }
            else {
                // Chance to be a freak change of weight
                double lowerVariance = 0.25;
                double upperVariance = 1.0;
                if (generateDouble(0.0, 1.0) < 0.001){
                    lowerVariance = 3.0;
                }
                if (generateDouble(0.0, 1.0) > 0.999){
                    upperVariance = 3.0;
                }
                // Both bounds are scaled by the multiplier. With multiplier 1/24, 0.25 becomes
                // about 0.0104 and 1.0 becomes about 0.0417.
                lowerVariance *= varianceMultiplier;
                upperVariance *= varianceMultiplier;
                bodyMass.setField("Mass", generateDouble(subjectModel.getBodyMass() - lowerVariance, subjectModel.getBodyMass() + upperVariance));
            }
            // The new mass is written back to the subject, so the next observation of the same
            // subject starts from it.
            subjectModel.setBodyMass((Double) bodyMass.getField("Mass"));
            bodyMass.setField("MassUnits", "g");
        }
    }

    /*======StudyTask Generation======*/
    /**
     * Simulates the completion of a group of StudyTasks with associated results.
     * @param study            The study that the tasks notionally belong to
     * @param studyTasks       The tasks to complete
     * @param processDate      The date to complete the study tasks
     * @param varianceMultiplier  The multiplier of changes to generate for a given input record
     * @throws ServerException
     * @throws RemoteException
     */
    public void simulateStudyTasks(StudyModel study,
                                   Collection<StudyTaskModel> studyTasks,
                                   ZonedDateTime processDate,
                                   double varianceMultiplier) throws ServerException, RemoteException {
        // taskObservationModelMap is created fresh on each call, so all observation tasks of one
        // group share one observation record per subject, while each group gets its own.
        Map<String, DataTypeDefinition> typeByDisplayName = StudyUtils.getObservationDataTypeDefByDisplayName(dataMgmtServer, user);
        Map<SubjectModel, StudyTaskObservationModel> taskObservationModelMap = new HashMap<>();
        for (StudyTaskModel studyTask : studyTasks) {
            // The source can be null for tasks not built by generateStudyDesign. Dosing then
            // records only the agent, result and date, and sampling creates no sample.
            StudyTaskSource source = studyTaskSourceByTask.get(studyTask);
            if (StudyDesignConstants.StudyTaskType.DOSING.getValue().equalsIgnoreCase(studyTask.getTaskType())) {
                for (SubjectModel subjectModel : studyTask.get(Children.ofType(SubjectModel.class))) {
                    DosingResultModel dosing = subjectModel.add(Child.ofType(DosingResultModel.class));
                    dosing.setAgentName(studyTask.getDosingAgent());
                    if (source != null && source.getTreatmentModel() != null) {
                        DosingDetailsModel dosingDetails = source.getTreatmentModel().get(Child.ofType(DosingDetailsModel.class));
                        // Expected, base and actual dose are all set to the treatment's one dose
                        // amount, so the simulated dosing never deviates.
                        dosing.setExpectedDose(dosingDetails.getDoseAmounts());
                        dosing.setBaseDosage(dosingDetails.getDoseAmounts());
                        dosing.setDoseType(dosingDetails.getDoseType());
                        dosing.setFormulation(dosingDetails.getFormulation());
                        dosing.setTreatmentId(source.getTreatmentModel().getTreatmentId());
                        dosing.setDoseUnit(dosingDetails.getDoseUnit());
                        dosing.setRouteOfAdministration(dosingDetails.getRouteOfAdministration());
                        dosing.setActualDose(dosingDetails.getDoseAmounts());
                    }
                    dosing.setDoseResult("Completed");
                    dosing.setDateCompleted(processDate.toInstant().toEpochMilli());
                }
            } else if(StudyDesignConstants.StudyTaskType.SAMPLING.getValue().equalsIgnoreCase(studyTask.getTaskType())) {
                for (SubjectModel subjectModel : studyTask.get(Children.ofType(SubjectModel.class))) {
                    SamplingResultModel sampling = subjectModel.add(Child.ofType(SamplingResultModel.class));
                    sampling.setBiologicalMatrix(studyTask.getBiologicalMatrix());
                    sampling.setSamplingSplitNumber(1);
                    if (source != null && source.getSamplingScheduleModel() != null) {
                        // Each subject gets one sample per sampling task. The sample is owned by
                        // the sampling schedule and linked by reference from the subject's
                        // StudySubject and from the study, so run finds it through the study.
                        com.renlavex.sapio.commons.recordmodels.ngs.SampleModel sample = source.getSamplingScheduleModel().add(Child.ofType(com.renlavex.sapio.commons.recordmodels.ngs.SampleModel.class));
                        subjectModel.get(Parent.ofType(StudySubjectModel.class)).add(Child.ref(sample));
                        study.add(Child.ref(sample));

                        TreatmentDayParserCriteria treatmentDayParser = new TreatmentDayParserCriteria();
                        SamplingTimeParserCriteria samplingTimeParser = new SamplingTimeParserCriteria();

                        String dosingTime = treatmentDayParser.render(source.getTreatmentScheduleModel().getTreatmentMilliseconds());
                        String samplingTime = samplingTimeParser.render(source.getSamplingScheduleModel().getSamplingMilliseconds());
                        // A predose schedule has null milliseconds, so its rendered text is
                        // replaced with "Predose".
                        if(source.getSamplingScheduleModel().getSamplingMilliseconds() == null){
                            samplingTime = "Predose";
                        }

                        // The id joins StudySubject id, treatment id, matrix (cut to 30
                        // characters), rendered dosing day, sampling time and split number, as in
                        // "100001M A Serum " + day text + " Predose 1". run later adds the study
                        // id in front.
                        String sampleId = subjectModel.get(Parent.ofType(StudySubjectModel.class)).getStudySubjectID() + " " +
                                source.getTreatmentModel().getTreatmentId() + " " +
                                StringUtils.truncate(source.getSamplingScheduleModel().getBiologicalMatrix(),30) + " " +
                                dosingTime + " " + samplingTime + " " + sampling.getSamplingSplitNumber();
                        sample.setSampleId(sampleId);

                        sample.setCollectionDateTime(processDate.toInstant().toEpochMilli());
                        sample.setExemplarSampleType(source.getSamplingScheduleModel().getBiologicalMatrix());
                        sample.setOrganism(subjectModel.getSpecies());

                        // The receipt is marked received by the current user on the processing
                        // date and copies the sample's type and id.
                        SampleReceiptModel receipt = sample.add(Child.ofType(SampleReceiptModel.class));
                        receipt.setExemplarSampleType(sample.getExemplarSampleType());
                        receipt.setSampleId(sampleId);
                        receipt.setReceivedBy(user.getUsername());
                        receipt.setReceivedDate(processDate.toInstant().toEpochMilli());
                        receipt.setSampleReceivedRejected(StudyDesignConstants.SampleReceiptValues.RECEIVED.getValue());
                        // Stored so that run can set the sample's record id on this sampling
                        // result once records are stored.
                        sampleBySamplingResult.put(sampling, sample);
                    }
                    sampling.setCollectionResult("Successfully Collected");
                    sampling.setDateCompleted(processDate.toInstant().toEpochMilli());
                }
            } else if(StudyDesignConstants.StudyTaskType.OBSERVATION.getValue().equalsIgnoreCase(studyTask.getTaskType())) {
                String observationType = studyTask.getObservationType();
                for (SubjectModel subjectModel : studyTask.get(Children.ofType(SubjectModel.class))) {
                    // computeIfAbsent creates the subject's observation record only on its first
                    // observation task in this group; later tasks of the group add their results
                    // to the same record.
                    StudyTaskObservationModel studyTaskObservationModel = taskObservationModelMap.computeIfAbsent(subjectModel, (s) -> s.add(Child.ofType(StudyTaskObservationModel.class)));
                    simulateObservation(subjectModel, typeByDisplayName, studyTaskObservationModel, observationType, varianceMultiplier);
                    studyTaskObservationModel.setDateCompleted(processDate.toInstant().toEpochMilli());
                }
            }
            // Every task passed in is marked COMPLETE, including tasks whose type matches none of
            // the branches above.
            studyTask.setTaskStatus(StudyDesignConstants.StudyTaskStatus.COMPLETE.getValue());
        }
    }

    /**
     * Reads a resource from the class path.
     * @param filePathInPackage Path of the resource within the package
     * @return The resource bytes, or null if it cannot be found or read
     */
    protected byte[] getFileBytes(String filePathInPackage) {
        // Any failure while locating or reading the resource is caught and turned into null, so
        // callers must check for null.
        try {
            // The path is resolved by the class loader from the class path root, not relative to
            // this class's package.
            URL url = getClass().getClassLoader().getResource(filePathInPackage);
            if (url == null) {
                return null;
            }
            // Paths.get(URI) needs a file-system provider for the URL's scheme, so a resource
            // inside a jar fails here and the method returns null.
            Path path = Paths.get(url.toURI());
            return Files.readAllBytes(path);
        } catch (Exception e) {
            return null;
        }
    }

    /*======Unique Fields, Constants, and Helper Types======*/
    @Builder
    @Getter
    @Setter
    private static class StudyTaskSource {
        /**
         * Holds the treatment, schedule and sampling or measurement schedule that a task was
         * created from; each field may be null depending on the task type.
         */
        private TreatmentModel treatmentModel;
        private TreatmentScheduleModel treatmentScheduleModel;
        private SamplingScheduleModel samplingScheduleModel;
        private SubjectMeasurementScheduleModel subjectMeasurementScheduleModel;

        /**
         * Copies the record ids of the models that are set onto the task and skips null ones. It
         * must run after the models have been stored, because record ids are read from them here.
         */
        public void setRecordIdsOnTask(StudyTaskModel key) {
            if (this.treatmentModel != null)
                key.setTreatmentRecordId(this.treatmentModel.getRecordId());
            if (this.treatmentScheduleModel != null)
                key.setTreatmentScheduleRecordId(this.treatmentScheduleModel.getRecordId());
            if (this.samplingScheduleModel != null)
                key.setSamplingScheduleRecordId(this.samplingScheduleModel.getRecordId());
            if (this.subjectMeasurementScheduleModel != null)
                key.setMeasurementScheduleRecordId(this.subjectMeasurementScheduleModel.getRecordId());
        }
    }

    /*======Fields======*/
    private static final String STUDY_DESIGN_ACCESSION_KEY = "SAPIO_STUDY_DESIGN_DATA_GENERATOR_ACCESSION_KEY";
    /**
     * Order matters: generateTreatment uses the treatment index into this array, so treatment A is
     * always the first agent.
     */
    private static final String[] TREATMENT_AGENTS =  {"Acetaminophen", "Ibuprofen", "Naproxen Sodium"};
    /**
     * Filled by run before any project is generated and read by generateTreatment by agent name.
     */
    private Map<String, AgentModel> agentModelMap = new HashMap<>();
    /**
     * These maps grow across all projects of a run and are read back in run after the first store
     * to set ids and links.
     */
    private Map<StudyTaskModel, StudyTaskSource> studyTaskSourceByTask = new HashMap<>();
    private Map<StudyTaskModel, StudyModel> studyByTaskMap = new HashMap<>();
    private Map<StudyTaskGroupModel, StudyModel> studyByTaskGroupMap = new HashMap<>();
    private Map<SamplingResultModel, com.renlavex.sapio.commons.recordmodels.ngs.SampleModel> sampleBySamplingResult = new HashMap<>();
}
