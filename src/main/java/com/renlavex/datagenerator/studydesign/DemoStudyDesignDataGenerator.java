/*
 * Builds a demo study design under the project whose form toolbar button was pressed. run first
 * looks up or creates the agent records, then generateStudy and generateStudyDesign create the
 * study, its subjects, treatments, groups, dosing, sampling and measurement schedules, and
 * backdated observation task groups filled by simulateSubjectObservations and simulateObservation.
 * Generation records which task and task group belongs to which study in instance maps. After a
 * first storeChanges, run walks those maps to copy study ids and record ids onto the dependent
 * records, then stores and commits again. Body mass and tumor measurements drift from each
 * subject's previous value, so observations must be simulated oldest date first.
 */
package com.renlavex.datagenerator.studydesign;

import com.renlavex.api.accession.AccessionCriteria;
import com.renlavex.api.accession.AccessionManager;
import com.renlavex.api.datarecord.DataRecord;
import com.renlavex.api.datatype.DataTypeDefinition;
import com.renlavex.api.plugin.PluginResult;
import com.renlavex.api.plugin.invocation.FormToolbarPlugin;
import com.renlavex.api.plugin.invocation.context.FormToolbarContext;
import com.renlavex.api.plugin.invocation.context.OnFormToolbarContext;
import com.renlavex.api.report.CustomReport;
import com.renlavex.api.report.CustomReportManager;
import com.renlavex.api.report.RawTerm;
import com.renlavex.api.report.ReportTerm;
import com.renlavex.api.util.ServerException;
import com.renlavex.datagenerator.DataGeneratorBase;
import com.renlavex.sapio.commons.exemplar.recordmodel.record.RecordModel;
import com.renlavex.sapio.commons.exemplar.recordmodel.relationship.Child;
import com.renlavex.sapio.commons.exemplar.recordmodel.relationship.Children;
import com.renlavex.sapio.commons.exemplar.recordmodel.relationship.SideLink;
import com.renlavex.sapio.commons.recordmodels.ngs.ProjectModel;
import com.renlavex.sapio.commons.recordmodels.ngs.StorageUnitModel;
import com.renlavex.sapiocspshared.license.SapioFoundationsLicense;

import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.rmi.RemoteException;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.Setter;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * The maps below are instance fields, so entries added while generating are still present when run
 * copies ids after the first store. Agent lookups in generateTreatment also read state that run
 * fills first.
 */
public class DemoStudyDesignDataGenerator extends DataGeneratorBase<FormToolbarContext> implements FormToolbarPlugin {

    /**
     * Subject names are taken from this accession key, one value per subject, starting at 10000
     * because the criteria built in generateStudyDesign do not initialize from an existing field.
     */
    private static final String SUBJECT_EARTAG_ACCESSION_KEY = "SAPIO_STUDY_DESIGN_SUBJECT_EARTAG_ACCESSION_KEY";

    /**
     * Holds the treatment and schedule records a study task came from, so their record ids can be
     * written onto the task once they are known.
     */
    @AllArgsConstructor(access = AccessLevel.PACKAGE)
    @Builder
    @Getter
    @Setter
    private static class StudyTaskSource {
        private TreatmentModel treatmentModel;
        private TreatmentScheduleModel treatmentScheduleModel;
        private SamplingScheduleModel samplingScheduleModel;
        private SubjectMeasurementScheduleModel subjectMeasurementScheduleModel;


        /**
         * Copies only the sources that are set; a null source leaves the matching id on the task
         * unchanged. run calls this after the first storeChanges so the ids it reads come from
         * stored records.
         */
        public void setRecordIdsOnTask(StudyTaskModel key) {
            if (treatmentModel!=null)
                key.setTreatmentRecordId(treatmentModel.getRecordId());

            if (treatmentScheduleModel!=null)
                key.setTreatmentScheduleRecordId(treatmentScheduleModel.getRecordId());

            if (samplingScheduleModel!=null)
                key.setSamplingScheduleRecordId(samplingScheduleModel.getRecordId());

            if (subjectMeasurementScheduleModel!=null)
                key.setMeasurementScheduleRecordId(subjectMeasurementScheduleModel.getRecordId());
        }
    }

    /**
     * Order matters: generateTreatment picks the agent by treatment number, so treatments 0, 1 and
     * 2 use the entries at those indexes and the array needs at least three names.
     */
    private static final String[] TREATMENT_AGENTS = new String[]{
        "Acetaminophen",
        "Ibuprofen",
        "Naproxen Sodium"
    };

    /**
     * Agent records keyed by agent name, holding both found and newly created agents; it must be
     * complete before generateStudy runs.
     */
    private Map<String, AgentModel> agentModelMap = new HashMap<>();

    /**
     * Read by run after the first store to write source record ids onto each task.
     */
    private Map<StudyTaskModel, StudyTaskSource> studyTaskSourceByTask = new HashMap<>();
    /**
     * Each observation task and the study it belongs to, so the study id can be set again once the
     * study has been stored.
     */
    private Map<StudyTaskModel, StudyModel> studyByTaskMap = new HashMap<>();
    /**
     * Same as the task map, for the task groups made per simulated observation date.
     */
    private Map<StudyTaskGroupModel, StudyModel> studyByTaskGroupMap = new HashMap<>();
    private Map<SamplingResultModel, com.renlavex.sapio.commons.recordmodels.ngs.SampleModel> sampleBySamplingResult = new HashMap<>();
    /**
     * Last two raw tumor measures per subject, the base that the next simulated tumor observation
     * drifts from; both tumor data type branches read and write it.
     */
    private Map<SubjectModel, Pair<Double, Double>> lastTumorVolumeBySubject = new HashMap<>();


    @Override
    public String getLine1Text() {
        return "Generate Demo";
    }

    @Override
    public String getLine2Text() {
        return "Study";
    }

    @Override
    public String getPluginFeatureId() {
        return SapioFoundationsLicense.STUDY_DESIGN_PRO.getLicenseName();
    }

    /**
     * The button appears only on Project forms and only for members of the named admin group,
     * compared without case; the null group check comes first so users without a group just get no
     * button.
     */
    @Override
    public boolean onFormToolbar(OnFormToolbarContext ctx) throws Throwable {
        return ctx.getUser().getUserGroup() != null &&
                "Sapio Admin".equalsIgnoreCase(ctx.getUser().getUserGroup().getGroupName()) &&
                "Project".equalsIgnoreCase(ctx.getDataTypeName());
    }

    @Override
    protected PluginResult run(FormToolbarContext veloxServerPluginContext) throws Throwable {

        // check to see if agents exist
        List<DataRecord> dataRecordList = dataRecordManager.queryDataRecords(
                "Agent",
                "AgentName",
                Arrays.asList(TREATMENT_AGENTS),
                user
        );

        // An empty or missing result skips this step, and every agent is then created in the loop
        // below.
        if (CollectionUtils.isNotEmpty(dataRecordList)){
            List<AgentModel> agentModelList = instMan.addExistingRecordsOfType(dataRecordList, AgentModel.class);
            for(AgentModel agent : agentModelList) {
                agentModelMap.put(agent.getAgentName(), agent);
            }
        }

        // create new agents if needed
        for(String agentName : TREATMENT_AGENTS) {
            // Only names not found by the query are created, so repeated runs reuse the existing
            // agent records instead of adding duplicates.
            if (!agentModelMap.containsKey(agentName)) {
                AgentModel agentModel = instMan.addNewRecord(AgentModel.class);
                agentModel.setAgentName(agentName);
                agentModel.setAgentType("DosingDetails");
                agentModelMap.put(agentName, agentModel);
            }
        }

        // Wraps the record behind the toolbar form as a project model so the study can be added as
        // its child.
        ProjectModel projectModel = instMan.addExistingRecordOfType(
                veloxServerPluginContext.getDataRecord(),
                ProjectModel.class
        );

        generateStudy(
                projectModel,
                ZonedDateTime.now()
        );

        // First store, before any of the id-copying passes below, so the new records are persisted
        // before their ids are read.
        recMan.storeChanges();

        // With the records stored, the study ids and record ids gathered during generation are
        // copied onto the dependent records.
        for(var entry : studyTaskSourceByTask.entrySet()) {
            entry.getValue().setRecordIdsOnTask(entry.getKey());
        }

        for(var entry : studyByTaskMap.entrySet()) {
            entry.getKey().setStudyId(entry.getValue().getStudyId());
        }

        for(var entry : studyByTaskGroupMap.entrySet()) {
            entry.getKey().setStudyId(entry.getValue().getStudyId());
        }

        for(var entry : sampleBySamplingResult.entrySet()) {
            entry.getKey().setSampleRecordId(entry.getValue().getRecordId());
        }

        // Second store persists the id fields set by the passes above.
        recMan.storeChanges();

        // Commits everything stored in this run as one change with the given description.
        dataRecordManager.storeAndCommit("Storing Study Design demo data", clientCallback.getClientCallbackRMI(), user);
        return new PluginResult();
    }


    @Override
    public byte[] getIcon() {
        return getIcon("com/renlavex/devplugins/resources/chart-box-plus-outline.svg");
    }

    /**
     * Adds the study under the project, stores the start date as epoch milliseconds and names it
     * "S" followed by a two-digit year, month and day joined by dots.
     */
    public StudyModel generateStudy(ProjectModel project, ZonedDateTime studyStartDate) throws ServerException, RemoteException {
        StudyModel studyModel = project.add(Child.ofType(StudyModel.class));
        studyModel.setStudyStartDate(studyStartDate.toInstant().toEpochMilli());
        studyModel.setStudyName("S" + studyStartDate.format(DateTimeFormatter.ofPattern("yy.MM.dd")));

        generateStudyDesign(studyModel, studyStartDate);
        return studyModel;
    }

    /**
     * Creates five standalone subjects, then three treatments, each with one study group of
     * subjectCount study subjects and just as many new subjects, so subjectCount 4 gives 5 + 3 × 4
     * = 17 subjects. Each treatment gets one schedule per study day with sampling and measurement
     * slots, then backdated observations are simulated and subjects are placed into empty cages.
     * Returns every subject created.
     */
    public List<SubjectModel> generateStudyDesign(StudyModel study, ZonedDateTime studyStartDate) throws ServerException, RemoteException {
        // create 3 treatments with a number of groups underneath
        // each group will have treatment and subject measurement schedules generated by taskType
        Set<String> observationTypeSet = new HashSet<>(Arrays.asList(
                "Body Mass",
                "Tumor Volume"
        ));

        // Random sizes for the design, with ranges set by generateInt: study days, sampling and
        // observation slots per day, and subjects per group.
        int studyDays = generateInt(5, 10);
        int samplingHours = generateInt(3, 6);
        int observationHours = generateInt(3, 6);
        int subjectCount = generateInt(3, 10);

        List<SubjectModel> fullSubjectList = new ArrayList<>();

        // go back in time and add some observations
        int priorStudyObservationDays = generateInt(5, 14);

        // One accession criteria object serves all subjects, so names come from a single sequence.
        AccessionManager accessionManager = dataMgmtServer.getAccessionManager(user);
        AccessionCriteria criteria = new AccessionCriteria(SUBJECT_EARTAG_ACCESSION_KEY);
        criteria.setInitializeFromField(false);
        criteria.setInitialSequenceValue(10000);

        // create 5 real subjects for system
        for(int i = 0; i < 5; ++i) {

            SubjectModel subjectModel = instMan.addNewRecord(SubjectModel.class);
            study.add(Child.ref(subjectModel));
            subjectModel.setSubjectName(
                    String.valueOf(
                            accessionManager.getNextAccessionValue(criteria, user)
                    )
            );
            subjectModel.setSubjectStatus(StudyDesignConstants.SubjectStatusTypes.READY_FOR_STUDY.getValue());
            subjectModel.setSpecies("Mouse");
            subjectModel.setStrain("B6CBAF1/J");
            subjectModel.setGender(i%2==0 ? "Male" : "Female");
            // Birth date is the start date minus the backdated observation days minus 8 to 11 more
            // days, so every subject is born before its first observation; with 7 prior days and 9
            // extra days that is 16 days before the start.
            subjectModel.setDateOfBirth(study.getStudyStartDate() - TimeUnit.DAYS.toMillis(priorStudyObservationDays) - TimeUnit.DAYS.toMillis(generateInt(8, 11)));
            // this is the gender for the subject that reflects what the animal really is
            // the study subjects treated below will have a group based gender that may differ from the subject
            fullSubjectList.add(subjectModel);
        }

        // One pass per treatment; treatment i gets group id i+1, so the groups are numbered 1, 2
        // and 3.
        for(int i = 0; i < 3; ++i) {
            TreatmentModel treatmentModel = generateTreatment(study, i);

            // need to add the group
            List<StudySubjectModel> studySubjectModelList = new ArrayList<>();
            StudyGroupModel studyGroupModel = study.add(Child.ofType(StudyGroupModel.class));
            studyGroupModel.setStudyGroupId(i+1);
            studyGroupModel.setNumberOfSubjects(subjectCount);

            List<SubjectModel> subjectModelList = new ArrayList<>();
            for(int subjectNum = 0; subjectNum < subjectCount; ++subjectNum) {
                // need to add the study subject
                StudySubjectModel studySubjectModel = instMan.addNewRecord(StudySubjectModel.class);
                studySubjectModel.setGroupId(i+1);
                studySubjectModel.setSpecies("Mouse");
                // The ID is the group id followed by the five-digit, one-based subject number, so
                // group 2 subject 3 becomes "200003", unique across groups.
                studySubjectModel.setStudySubjectID(studySubjectModel.getGroupId() + String.format("%05d", subjectNum+1)); // just need to ensure subject uniqueness
                // Side link ties the study subject to its group record rather than making it a
                // child of the group.
                studySubjectModel.set(SideLink.ref("StudyGroup", studyGroupModel));

                // need to add real subject
                SubjectModel subjectModel = instMan.addNewRecord(SubjectModel.class);
                study.add(Child.ref(subjectModel));
                subjectModel.setSubjectName(
                        String.valueOf(
                                accessionManager.getNextAccessionValue(criteria, user)
                        )
                );
                subjectModel.setSubjectStatus(StudyDesignConstants.SubjectStatusTypes.READY_FOR_STUDY.getValue());
                subjectModel.setSpecies("Mouse");
                subjectModel.setStrain("B6CBAF1/J");
                subjectModel.setGender(subjectNum%2==0 ? "Male" : "Female");
                subjectModel.setDateOfBirth(study.getStudyStartDate() - TimeUnit.DAYS.toMillis(priorStudyObservationDays) - TimeUnit.DAYS.toMillis(generateInt(8, 11)));
                // this is the gender for the subject that reflects what the animal really is
                // the study subjects treated below will have a group based gender that may differ from the subject
                fullSubjectList.add(subjectModel);

                // just add a reference to this to the study
                study.add(Child.ref(studySubjectModel));
                studySubjectModelList.add(studySubjectModel);
                subjectModelList.add(subjectModel);
            }

            // One treatment schedule per study day, offset j days from the start, listing all
            // study subjects of this group.
            for(int j = 0; j < studyDays; ++j) {
                TreatmentScheduleModel treatmentScheduleModel = treatmentModel.add(Child.ofType(TreatmentScheduleModel.class));
                treatmentScheduleModel.setTreatmentMilliseconds(TimeUnit.DAYS.toMillis(j));
                treatmentScheduleModel.add(Children.refs(studySubjectModelList));

                // Slot 0 is the predose sample with no time offset; later slots sit k hours after
                // dosing, so 4 sampling hours give predose, 1 h, 2 h and 3 h.
                for(int k = 0; k < samplingHours; ++k) {
                    SamplingScheduleModel samplingScheduleModel = treatmentScheduleModel.add(Child.ofType(SamplingScheduleModel.class));
                    if (k == 0) {
                        samplingScheduleModel.setIsPredose(true);
                        samplingScheduleModel.setSamplingMilliseconds(null);
                    } else {
                        samplingScheduleModel.setIsPredose(false);
                        samplingScheduleModel.setSamplingMilliseconds(TimeUnit.HOURS.toMillis(k));
                    }
                    samplingScheduleModel.setBiologicalMatrix("Blood");
                    samplingScheduleModel.setSampleCount(1);
                    samplingScheduleModel.setGroupId(i+1);
                }

                // Each slot gets one measurement schedule per observation type, so 3 observation
                // hours and two types make six schedules per day.
                for(int k = 0; k < observationHours; ++k) {
                    for(String observationType : observationTypeSet) {
                        SubjectMeasurementScheduleModel subjectMeasurementScheduleModel = treatmentScheduleModel.add(Child.ofType(SubjectMeasurementScheduleModel.class));
                        if (k == 0) {
                            subjectMeasurementScheduleModel.setIsPredose(true);
                            subjectMeasurementScheduleModel.setMeasuringMilliseconds(null);
                        }
                        else {
                            subjectMeasurementScheduleModel.setIsPredose(false);
                            subjectMeasurementScheduleModel.setMeasuringMilliseconds(TimeUnit.HOURS.toMillis(k));
                        }
                        subjectMeasurementScheduleModel.setMeasurementType(observationType);
                        subjectMeasurementScheduleModel.setGroupId(i+1);
                    }
                }
            }
        }

        // run through our simulated schedule for a number of days and put data in the various observation type fields as observations
        for(int i = priorStudyObservationDays; i >= 0; --i) {
            simulateSubjectObservations(study, fullSubjectList, observationTypeSet, studyStartDate.minusDays(i+1));
        }

        // allocate the subjects to a random selection of cages
        if (fullSubjectList.size()>0) {
            CustomReport customReport = new CustomReport();
            ReportTerm searchTerm = RawTerm.field("StorageUnit", "StorageUnitType")
                    .equalTo()
                    .value("Cage");
            searchTerm = searchTerm.and(
                    RawTerm.field("StorageUnit", "OccupiedCount")
                            .equalTo()
                            .value("0")
                    );
            customReport.addTerm(searchTerm);
            customReport.setSearchDataType("StorageUnit");
            // The page size is the subject count divided by 5 plus 1, which caps how many empty cages
            // are fetched. For example, 17 subjects give a page size of 4.
            customReport.setPageSize(fullSubjectList.size() /5+1);

            List<DataRecord> dataRecordList = getInstance(CustomReportManager.class).runCustomReportForRecords(
                    customReport,
                    user
            );
            // If no empty cage is found, no subject gets a storage location.
            if (!dataRecordList.isEmpty()) {
                List<StorageUnitModel> storageUnitModelList = instMan.addExistingRecordsOfType(dataRecordList, StorageUnitModel.class);
                // Subjects are drawn from a hash set, so which subjects share a cage does not
                // follow list order.
                Set<SubjectModel> subjectsToStore = new HashSet<>(fullSubjectList);
                // Each cage takes up to five subjects still in the set; subjects left over after
                // the last cage get no location, and once the set is empty later cages get none.
                for(StorageUnitModel storageUnit : storageUnitModelList) { // each iteration should be a cage with subjects on it
                    // move 5 subjects from the set into this
                    Iterator<SubjectModel> it = subjectsToStore.iterator();
                    int currentIndex = 0;
                    while(it.hasNext() && currentIndex != 5) {
                        SubjectModel subject = it.next();
                        subject.setStorageLocationBarcode(storageUnit.getStorageUnitId());
                        it.remove();
                        currentIndex++;
                    }
                }
            }
        }

        return fullSubjectList;
    }

    /**
     * Treatment id is a letter counted from 'A', so 0 gives "A" and 2 gives "C". Adds a dosing
     * detail with a random amount between 1.0 and 10.0 mL and links the agent at the same index,
     * which run must have put in agentModelMap.
     */
    private TreatmentModel generateTreatment(StudyModel study, int treatmentNumber) {

        TreatmentModel treatment = study.add(Child.ofType(TreatmentModel.class));
        treatment.setTreatmentId(String.valueOf((char) ('A'+treatmentNumber)));

        DosingDetailsModel dosingDetailsModel = treatment.add(Child.ofType(DosingDetailsModel.class));
        dosingDetailsModel.setDoseAmounts(generateDouble(1.0, 10.0));
        dosingDetailsModel.setDoseUnit("mL");
        dosingDetailsModel.setRouteOfAdministration("Intravenous");
        dosingDetailsModel.setFormulation("Solution");
        dosingDetailsModel.setDoseType("Body Mass");

        // find an agent
        String agentName = TREATMENT_AGENTS[treatmentNumber];
        AgentModel agentModel = agentModelMap.get(agentName);

        treatment.add(Child.ref(agentModel));

        return treatment;
    }

    /**
     * One task group per date, ending one hour after it starts; each subject gets one observation
     * record holding a value per type, and one study task per type is shared by every subject
     * observed that day.
     */
    public void simulateSubjectObservations(StudyModel study, List<SubjectModel> subjects, Collection<String> observationTypes, ZonedDateTime observationDate) throws ServerException, RemoteException {
        // Maps observation display names to data type definitions; simulateObservation picks its
        // branch from the data type name found here.
        Map<String, DataTypeDefinition> typeByDisplayName = StudyUtils.getObservationDataTypeDefByDisplayName(dataMgmtServer, user);

        StudyTaskGroupModel studyTaskGroupModel = study.add(Child.ofType(StudyTaskGroupModel.class));
        studyTaskGroupModel.setAssignedGroup("Study Manager");
        studyTaskGroupModel.setStudyId(study.getStudyId());
        studyByTaskGroupMap.put(studyTaskGroupModel, study);
        studyTaskGroupModel.setScheduleDate(observationDate.toInstant().toEpochMilli());
        studyTaskGroupModel.setTaskStatus("Complete");
        studyTaskGroupModel.setScheduleEndDate(observationDate.toInstant().toEpochMilli() + TimeUnit.HOURS.toMillis(1));

        // create tasks as needed at the root
        Map<String, StudyTaskModel> studyTaskModelMap = new HashMap<>();
        for(SubjectModel subject : subjects) {
            StudyTaskObservationModel studyTaskObservationModel = subject.add(Child.ofType(StudyTaskObservationModel.class));
            for (String observationType : observationTypes) {
                simulateObservation(subject, typeByDisplayName, studyTaskObservationModel, observationType, 1.0);
                // The first subject seen for a type creates that type's task; later subjects are
                // only added as children of it.
                if (!studyTaskModelMap.containsKey(observationType)) {
                    // add the observation to the study task in the study task group
                    StudyTaskModel studyTaskModel = studyTaskGroupModel.add(Child.ofType(StudyTaskModel.class));
                    studyTaskModel.setStudyId(study.getStudyId());
                    studyByTaskMap.put(studyTaskModel, study);
                    studyTaskModel.setTaskType("Observation");
                    studyTaskModel.setTaskStatus("Complete");
                    studyTaskModel.setScheduleDate(observationDate.toInstant().toEpochMilli());
                    studyTaskModel.setScheduleEndDate(observationDate.toInstant().toEpochMilli() + TimeUnit.HOURS.toMillis(1));
                    studyTaskModel.setObservationType(observationType);
                    studyTaskModel.setAssignedGroup("Study Manager");

                    studyTaskModelMap.put(observationType, studyTaskModel);

                    studyTaskModel.add(Child.ref(subject));
                }
                else {
                    // add to an existing
                    StudyTaskModel studyTaskModel = studyTaskModelMap.get(observationType);
                    studyTaskModel.add(Child.ref(subject));
                }

            }

            studyTaskObservationModel.setDateCompleted(observationDate.toInstant().toEpochMilli());
            // The observation record points to the day's task group through a side link.
            studyTaskObservationModel.set(SideLink.ref("StudyTask", studyTaskGroupModel));
        }
    }

    /**
     * Writes one observation value of the given type under the observation record, choosing the
     * branch by data type name. varianceMultiplier scales how far a value may move from the
     * previous one; the caller here always passes 1.0.
     */
    private void simulateObservation(SubjectModel subjectModel, Map<String, DataTypeDefinition> typeByDisplayName, StudyTaskObservationModel studyTaskObservationModel, String observationType, double varianceMultiplier) throws RemoteException {
        DataTypeDefinition observationTypeDefinition = typeByDisplayName.get(observationType);
        if ("BodyMass".equalsIgnoreCase(observationTypeDefinition.getDataTypeName())) {
            RecordModel bodyMass = studyTaskObservationModel.add(Child.ofType("BodyMass"));

            // need to find that last measurement if one exists for him and base a new value off that
            // otherwise just let it be within the standard gravimetric range
            if (subjectModel.getBodyMass() == null) {
                // standard
                bodyMass.setField("Mass", generateDouble(22.0, 25.0));
            } else {
                // A later mass lands between the last mass minus 0.25 and plus 1.0, so a last mass
                // of 23.0 gives 22.75 to 24.0; a random draw beyond the 0.001 or 0.999 cut-off
                // widens that side to 3.0.
                double lowerVariance = 0.25;
                double upperVariance = 1.0;
                if (generateDouble(0.0, 1.0) < 0.001) {
                    lowerVariance = 3.00; // maybe we are off to the lower error range
                }

                if (generateDouble(0.0, 1.0) > 0.999) {
                    upperVariance = 3.00; // maybe we are off to the upper error range
                }

                lowerVariance *= varianceMultiplier;
                upperVariance *= varianceMultiplier;

                bodyMass.setField("Mass", generateDouble(subjectModel.getBodyMass() - lowerVariance, subjectModel.getBodyMass() + upperVariance));
            }
            // keep the latest mass on the subject as the base for the next observation
            subjectModel.setBodyMass((Double)bodyMass.getField("Mass"));
            bodyMass.setField("MassUnits", "g");
        } else if ("TumorVolume".equalsIgnoreCase(observationTypeDefinition.getDataTypeName())) {
            TumorVolumeModel tumorVolumeModel = studyTaskObservationModel.add(Child.ofType(TumorVolumeModel.class));

            // With no earlier measures, the first measure starts at 3.0 to 4.5 and the second at
            // 4.5 to 6.0.
            if (lastTumorVolumeBySubject.get(subjectModel)==null) {
                // standard initialization
                tumorVolumeModel.setMeasure1(generateDouble(3.0, 4.5));
                tumorVolumeModel.setMeasure2(generateDouble(4.5, 6.0));
            }
            else {
                Pair<Double, Double> priorMeasure = lastTumorVolumeBySubject.get(subjectModel);
                Double priorMeasure1 = priorMeasure.getLeft();
                Double priorMeasure2 = priorMeasure.getRight();
                // Each measure moves from its last value by between -0.025 and +0.25, so 4.0
                // becomes 3.975 to 4.25; rare draws widen the sides to 0.10 and 0.50.
                double lowerVariance = 0.025;
                double upperVariance = 0.25;
                if (generateDouble(0.0, 1.0) < 0.001) {
                    lowerVariance = 0.10; // maybe we are off to the lower error range
                }

                if (generateDouble(0.0, 1.0) > 0.999) {
                    upperVariance = 0.50; // maybe we are off to the upper error range
                }

                lowerVariance *= varianceMultiplier;
                upperVariance *= varianceMultiplier;

                tumorVolumeModel.setMeasure1(generateDouble(priorMeasure1 - lowerVariance, priorMeasure1 + upperVariance));
                tumorVolumeModel.setMeasure2(generateDouble(priorMeasure2 - lowerVariance, priorMeasure2 + upperVariance));
            }

            // Length takes the larger measure and width the smaller, whichever order they were
            // drawn in.
            if (tumorVolumeModel.getMeasure1() > tumorVolumeModel.getMeasure2()) {
                tumorVolumeModel.setLength(tumorVolumeModel.getMeasure1());
                tumorVolumeModel.setWidth(tumorVolumeModel.getMeasure2());
            } else {
                tumorVolumeModel.setLength(tumorVolumeModel.getMeasure2());
                tumorVolumeModel.setWidth(tumorVolumeModel.getMeasure1());
            }

            // Volume is length / 2 × width squared, so length 5.0 and width 4.0 give 2.5 × 16 =
            // 40.0.
            tumorVolumeModel.setTumorVolume((tumorVolumeModel.getLength() / 2.0) * Math.pow(tumorVolumeModel.getWidth(), 2));

            // The raw measures are saved, not the sorted length and width, so the next drift
            // starts from the same measure positions.
            lastTumorVolumeBySubject.put(subjectModel, Pair.of(tumorVolumeModel.getMeasure1(), tumorVolumeModel.getMeasure2()));
        } else if ("C_TumorVolume".equalsIgnoreCase(observationTypeDefinition.getDataTypeName())) {
            RecordModel tumorVolumeModel = studyTaskObservationModel.add(Child.ofType("C_TumorVolume"));

            if (lastTumorVolumeBySubject.get(subjectModel)==null) {
                // standard initialization
                tumorVolumeModel.setField("C_Measure1", generateDouble(3.0, 4.5));
                tumorVolumeModel.setField("C_Measure2", generateDouble(4.5, 6.0));
            }
            else {
                Pair<Double, Double> priorMeasure = lastTumorVolumeBySubject.get(subjectModel);
                Double priorMeasure1 = priorMeasure.getLeft();
                Double priorMeasure2 = priorMeasure.getRight();
                double lowerVariance = 0.025;
                double upperVariance = 0.25;
                if (generateDouble(0.0, 1.0) < 0.001) {
                    lowerVariance = 0.10; // maybe we are off to the lower error range
                }

                if (generateDouble(0.0, 1.0) > 0.999) {
                    upperVariance = 0.50; // maybe we are off to the upper error range
                }

                lowerVariance *= varianceMultiplier;
                upperVariance *= varianceMultiplier;

                tumorVolumeModel.setField("C_Measure1", generateDouble(priorMeasure1 - lowerVariance, priorMeasure1 + upperVariance));
                tumorVolumeModel.setField("C_Measure2", generateDouble(priorMeasure2 - lowerVariance, priorMeasure2 + upperVariance));
            }

            // those values are saved into the last tumor volumes for use in creating a base comparing the next set of values
            lastTumorVolumeBySubject.put(subjectModel, Pair.of((Double)tumorVolumeModel.getField("C_Measure1"), (Double)tumorVolumeModel.getField("C_Measure2")));
        }
    }

    /**
     * Returns the bytes of a class-loader resource, or null when the resource is not found or any
     * exception is raised, including when its URL cannot be turned into a file-system path.
     */
    protected byte[] getFileBytes(String filePathInPackage) {
        try {
            // resolve the resource URL and read it through Paths.get()
            URL url = this.getClass().getClassLoader().getResource(filePathInPackage);

            if (url == null) {
                return null;
            }

            Path path = Paths.get(url.toURI());
            return Files.readAllBytes(path);
        } catch (Exception e) {
            // resource could not be read
        }
        return null;
    }
}
