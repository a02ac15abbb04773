/*
 * Gathers the string keys, workflow step matchers and display-value enums shared by the study
 * design code. The temporary data type and field names are plain strings used as keys. Each
 * StepKeyImpl constant pairs a case-insensitive pattern with a display name, and each enum maps
 * its constants to the text stored in records. Interface fields are implicitly public, static and
 * final, and nested enums are implicitly static, so any importing code sees all of them.
 */
package com.renlavex.datagenerator.studydesign;

import com.renlavex.sapio.commons.exemplar.tag.StepKeyImpl;
import com.renlavex.util.StringHelper;

import java.util.regex.Pattern;

/**
 * Constants used by Study Design modules.
 */
public interface StudyDesignConstants {

    /**
     * Names of temporary data types, separate from the record model types that declare their own
     * DATA_TYPE_NAME.
     */
    String SUBJECT_SUMMARY_TEMP_DT = "SubjectSummary";
    String SAMPLE_SUMMARY_TEMP_DT = "SampleSummary";
    String TREATMENT_SUMMARY_TEMP_DT = "TreatmentSummary";
    String RECEIVING_SAMPLE_TEMP_DT = "ReceivingSample";

    /**
     * Field names on those temporary types; SamplingRecordId and SampleRecordId use the same
     * strings as the matching key constants in the record models.
     */
    String NUMBER_OF_SAMPLES_TEMP_DF = "NumberOfSamples";
    String RECEIVED_OK_TEMP_DF = "ReceivedOk";
    String RECEIVED_PROBLEM_TEMP_DF = "ReceivedProblem";
    String DOSING_TIME_TEMP_DF = "DosingTime";
    String SAMPLING_TIME_TEMP_DF = "SamplingTime";
    String SAMPLING_RECORD_ID_TEMP_DF = "SamplingRecordId";
    String SUBJECT_RECORD_ID_TEMP_DF = "SubjectRecordId";
    String SAMPLE_RECORD_ID_TEMP_DF = "SampleRecordId";
    String SAMPLE_RECEIPT_RECORD_ID_TEMP_DF = "SampleReceiptRecordId";
    String SAMPLE_NAME_TEMP_DF = "SampleName";
    String SPLIT_TEMP_DF = "Split";

    String OBSERVATION_TYPE_STUDY_TASK_SIDE_LINK_DF = "StudyTask";
    String OBSERVATION_TYPE_OBSERVATION_INSTRUMENT_DF = "ObservationInstrument";

    /**
     * DEACTIVATED is a plain value string, distinct from the DeactivatedReason field key above it.
     */
    String IS_ACTIVE_DF = "IsActive";
    String DEACTIVATED_REASON_DF = "DeactivatedReason";
    String DEACTIVATED = "Deactivated";

    String SAMPLE_CUSTOM_COLUMN_PREF_CATEGORY = "StudyDesignProSampleCustomColumnPrefCategory";
    String SAMPLE_CUSTOM_COLUMN_PREF_KEY = "StudyDesignProSampleCustomColumnPrefKey";

    /**
     * Each step key matches any name that contains these words in this order, in any case and with
     * any or no whitespace between them, because of the leading and trailing .* and each \\s*. For
     * example, "study designSubject Registration Request Form 2" matches, while the same words in
     * another order do not. The string array holds the spelled-out name.
     */
    public static final StepKeyImpl SUBJECT_REGISTRATION_REQUEST_FORM_ENTRY = new StepKeyImpl(
            Pattern.compile(".*STUDY\\s*DESIGN\\s*SUBJECT\\s*REGISTRATION\\s*REQUEST\\s*FORM.*", Pattern.CASE_INSENSITIVE),
            new String[]{"STUDY DESIGN SUBJECT REGISTRATION REQUEST FORM"});

    public static final StepKeyImpl SUBJECT_REGISTRATION_SUBJECT_TABLE_ENTRY = new StepKeyImpl(
            Pattern.compile(".*STUDY\\s*DESIGN\\s*SUBJECT\\s*REGISTRATION\\s*SUBJECT\\s*TABLE.*", Pattern.CASE_INSENSITIVE),
            new String[]{"STUDY DESIGN SUBJECT REGISTRATION SUBJECT TABLE"});

    /**
     * The task table and subject table keys share every word up to WORKFLOW, so only their final
     * words decide which one a step name matches.
     */
    public static final StepKeyImpl STUDY_TASK_WORKFLOW_STUDY_TASK_TABLE_ENTRY = new StepKeyImpl(
            Pattern.compile(".*STUDY\\s*DESIGN\\s*STUDY\\s*TASK\\s*WORKFLOW\\s*STUDY\\s*TASK\\s*TABLE.*", Pattern.CASE_INSENSITIVE),
            new String[]{"STUDY DESIGN STUDY TASK WORKFLOW STUDY TASK TABLE"});

    public static final StepKeyImpl STUDY_TASK_WORKFLOW_SUBJECT_TABLE_ENTRY = new StepKeyImpl(
            Pattern.compile(".*STUDY\\s*DESIGN\\s*STUDY\\s*TASK\\s*WORKFLOW\\s*SUBJECT\\s*TABLE.*", Pattern.CASE_INSENSITIVE),
            new String[]{"STUDY DESIGN STUDY TASK WORKFLOW SUBJECT TABLE"});

    public static final StepKeyImpl STUDY_TASK_WORKFLOW_INSTRUMENT_TRACKING_ENTRY = new StepKeyImpl(
            Pattern.compile(".*STUDY\\s*DESIGN\\s*STUDY\\s*TASK\\s*WORKFLOW\\s*INSTRUMENT\\s*TRACKING.*", Pattern.CASE_INSENSITIVE),
            new String[]{"STUDY DESIGN STUDY TASK WORKFLOW INSTRUMENT TRACKING"});

    public static final StepKeyImpl STUDY_TASK_WORKFLOW_MATERIAL_TRACKING_ENTRY = new StepKeyImpl(
            Pattern.compile(".*STUDY\\s*DESIGN\\s*STUDY\\s*TASK\\s*WORKFLOW\\s*MATERIAL\\s*TRACKING.*", Pattern.CASE_INSENSITIVE),
            new String[]{"STUDY DESIGN STUDY TASK WORKFLOW MATERIAL TRACKING"});

    /**
     * Receipt outcomes, keyed by the display text stored on records.
     */
    enum SampleReceiptValues {
        RECEIVED("Received"), REJECTED("Rejected");

        /**
         * Set once by the constructor and read only through getValue.
         */
        private String value;

        SampleReceiptValues(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /**
         * Scans the constants in declaration order and returns the first whose value
         * StringHelper.trimEqualsIgnoreCase accepts against displayValue. When none is accepted it
         * returns null, so callers must check the result before use. Only this enum offers a
         * lookup from text back to a constant.
         */
        public static SampleReceiptValues of(String displayValue) {
            for (SampleReceiptValues status : SampleReceiptValues.values()) {
                if (StringHelper.trimEqualsIgnoreCase(displayValue, status.getValue()))
                    return status;
            }
            return null;
        }
    }

    enum StudyTaskStatus {

        /**
         * The display strings contain spaces, as in "In Process", so they differ from the constant
         * names, and name() cannot stand in for getValue().
         */
        PENDING("Pending"), IN_PROCESS("In Process"), COMPLETE("Complete"), NOT_APPLICABLE("Not Applicable");

        private String value;

        StudyTaskStatus(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    enum StudyTaskType {

        DOSING("Dosing"), OBSERVATION("Observation"), SAMPLING("Sampling");

        private String value;

        StudyTaskType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * IN_PROCESS has the same display text as StudyTaskStatus.IN_PROCESS, but the two belong to
     * separate types and are not interchangeable.
     */
    enum SubjectStatusTypes {
        READY_FOR_STUDY("Ready for Study"),
        ASSIGNED_TO_STUDY("Assigned to Study"),
        IN_PROCESS("In Process"),
        DECEASED("Deceased"),
        DOSING_HOLIDAY("Dosing Holiday");

        private String value;

        SubjectStatusTypes(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    enum ClinicalObservationStatusTypes{
        NEW("New"),
        SAME("Same"),
        CHANGE("Change"),
        RESOLVED("Resolved");

        private String value;

        ClinicalObservationStatusTypes(String value){
            this.value = value;
        }
        public String getValue(){
            return value;
        }
    }

    /**
     * BODY_MASS displays as "Body Mass" with a space, so matching stored text needs getValue
     * rather than the constant name.
     */
    enum DoseType {
        FIXED("Fixed"),
        BODY_MASS("Body Mass");

        private String value;

        DoseType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }


    }
}
