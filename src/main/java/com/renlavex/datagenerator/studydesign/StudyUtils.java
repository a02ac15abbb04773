package com.renlavex.datagenerator.studydesign;

import com.renlavex.api.datamgmtserver.DataMgmtServer;
import com.renlavex.api.datatype.DataTypeDefinition;
import com.renlavex.api.servermanager.DataTypeManager;
import com.renlavex.api.user.User;
import com.renlavex.api.util.ServerException;
import com.renlavex.sapio.commons.exemplar.recordmodel.relationship.Children;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Utility class for study-related data generation operations.
 * <p>
 * This class provides utility methods for working with study entities,
 * including task description generation and data type lookups.
 * </p>
 */
public class StudyUtils {

    /**
     * Generates a human-readable description of study tasks.
     * <p>
     * Creates a description string by counting different task types and
     * subject assignments. The format follows natural language conventions
     * with proper conjunctions.
     * </p>
     *
     * @param studyTaskModels collection of study tasks to describe
     * @return formatted task description (e.g., "5 dosings, 3 observations, and 2 samplings"),
     *         or null if no subjects are assigned to any task
     */
    public static String getStudyTaskDescription(Collection<StudyTaskModel> studyTaskModels) {
        // Each counter adds up the subjects under every task of that type, not the number of
        // tasks. Three dosing tasks with 4, 4 and 2 subjects give "10 dosings".
        int dosingCount = 0;
        int obsCount = 0;
        int samCount = 0;

        @SuppressWarnings("unused")
        Set<String> subjectIDSet = new LinkedHashSet<>();

        // Count task types and subject assignments
        for (StudyTaskModel studyTask : studyTaskModels) {
            // Task types are matched without regard to case. A null type or a type outside these
            // three adds nothing to any count.
            if (StudyDesignConstants.StudyTaskType.DOSING.getValue().equalsIgnoreCase(studyTask.getTaskType())) {
                dosingCount += studyTask.get(Children.ofType(SubjectModel.class)).size();
            } else if (StudyDesignConstants.StudyTaskType.OBSERVATION.getValue().equalsIgnoreCase(studyTask.getTaskType())) {
                obsCount += studyTask.get(Children.ofType(SubjectModel.class)).size();
            } else if (StudyDesignConstants.StudyTaskType.SAMPLING.getValue().equalsIgnoreCase(studyTask.getTaskType())) {
                samCount += studyTask.get(Children.ofType(SubjectModel.class)).size();
            }
        }

        // Build task description components
        List<String> taskDescriptionList = new ArrayList<String>();
        // A type with zero subjects is left out. The list therefore holds 0 to 3 entries, always
        // in dosing, observation, sampling order, and the joining below relies on that.
        if (dosingCount > 0) {
            taskDescriptionList.add(dosingCount + " dosings");
        }
        if (obsCount > 0) {
            taskDescriptionList.add(obsCount + " observations");
        }
        if (samCount > 0) {
            taskDescriptionList.add(samCount + " samplings");
        }

        // Format description with proper conjunctions
        String taskDescription = null;
        // An empty list matches none of these branches, so null comes back for an empty input or
        // for tasks with no subjects. Counts 5, 0, 2 give "5 dosings and 2 samplings".
        if (taskDescriptionList.size() == 1) {
            taskDescription = taskDescriptionList.get(0);
        }
        if (taskDescriptionList.size() == 2) {
            taskDescription = taskDescriptionList.get(0) + " and " + taskDescriptionList.get(1);
        }
        if (taskDescriptionList.size() == 3) {
            // Three parts are joined with a comma before "and": "5 dosings, 3 observations, and 2
            // samplings".
            taskDescription = taskDescriptionList.get(0) + ", " + taskDescriptionList.get(1) + ", and "
                    + taskDescriptionList.get(2);
        }

        return taskDescription;
    }

    /**
     * Retrieves observation extension DataType lookup.
     * <p>
     * Creates a map of display names to DataTypeDefinition for all
     * available observation extension types on the system.
     * </p>
     *
     * @param dataMgmtServerIn dataMgmtServer to extract data types from
     * @param userIn velox user
     * @return map of display names to DataTypeDefinition objects, or null if the server or user is null
     * @throws ServerException if there's an error retrieving data types
     * @throws RemoteException if there's a remote access error
     */
    public static Map<String, DataTypeDefinition> getObservationDataTypeDefByDisplayName(DataMgmtServer dataMgmtServerIn,
            User userIn) throws ServerException, RemoteException {
        // A null argument gives null. A missing base type gives an empty map, so callers must
        // handle both.
        if (dataMgmtServerIn == null || userIn == null) {
            return null;
        }

        Map<String, DataTypeDefinition> observationDataTypeDefByDisplayName = new HashMap<String, DataTypeDefinition>();

        // Get study task observation base data type
        DataTypeManager dataTypeManager = dataMgmtServerIn.getDataTypeManager(userIn);
        // The base type is looked up by this exact name. If it is not found, the loop is skipped
        // and the map stays empty.
        DataTypeDefinition studyTaskObservationDataTypeDef = dataTypeManager
                .getDataTypeDefinition("StudyTaskObservation");

        // Get all extension types that inherit from observation
        if (studyTaskObservationDataTypeDef != null) {
            List<DataTypeDefinition> studyTaskObsExtensionDataTypeDefList = studyTaskObservationDataTypeDef
                    .getExtensionChildTypes(userIn);

            if (studyTaskObsExtensionDataTypeDefList != null) {
                for (DataTypeDefinition studyTaskObsExtensionDataTypeDef : studyTaskObsExtensionDataTypeDefList) {
                    if (studyTaskObsExtensionDataTypeDef != null) {
                        // If two extension types share a display name, the later one replaces the
                        // earlier. A HashMap also keeps no order of the types.
                        observationDataTypeDefByDisplayName
                                .put(studyTaskObsExtensionDataTypeDef.getDisplayName(userIn),
                                        studyTaskObsExtensionDataTypeDef);
                    }
                }
            }
        }

        return observationDataTypeDefByDisplayName;
    }
}
