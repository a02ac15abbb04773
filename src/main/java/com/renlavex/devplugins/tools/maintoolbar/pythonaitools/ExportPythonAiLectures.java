/*
 * Builds a YAML document of plain-English sentences about the server's data types and its storage
 * setup, and sends it to the client as a file. run walks each SentenceCategory in declaration
 * order. For each one, generateSentencesBlockForCategory calls the matching lecture generator and
 * renders the resulting lists of sentences as one YAML list entry. Data type sentences are grouped
 * per type and split into lectures by a running word count against TOKEN_LIMIT. Storage sentences
 * always form a single lecture. createCommaSeparatedListString and
 * mapFieldTypeToFieldDefinitionMap are shared helpers that turn names into English lists and group
 * a type's fields by field type.
 */
package com.renlavex.devplugins.tools.maintoolbar.pythonaitools;

import com.renlavex.api.datatype.DataTypeDefinition;
import com.renlavex.api.datatype.DataTypeHierarchy;
import com.renlavex.api.datatype.fielddefinition.VeloxFieldDefinition;
import com.renlavex.api.plugin.PluginResult;
import com.renlavex.api.servermanager.DataTypeManager;
import com.renlavex.api.servermanager.PickListConfig;
import com.renlavex.api.util.ServerException;
import com.renlavex.devplugins.ToolType;
import com.renlavex.devplugins.buttons.DefaultButtonPlugin;
import com.renlavex.sapio.commons.exemplar.context.ExemplarContext;
import com.renlavex.sapio.commons.exemplar.recordmodel.record.RecordModelInstanceManager;
import com.renlavex.sapio.commons.recordmodels.ngs.StorageConfigurationModel;
import com.renlavex.sapio.commons.recordmodels.ngs.StorageHierarchyConfigModel;
import com.renlavex.sapioutils.shared.managers.ManagerContext;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * Exports sentences describing the system's data types and storage
 * configurations as a YAML lecture file.
 */
public class ExportPythonAiLectures extends DefaultButtonPlugin {


  /**
   * Threshold on whitespace-separated words, not real tokens. A sentence that brings a data type's
   * running count to 1024 or more starts a new lecture.
   */
  private static final int TOKEN_LIMIT = 1024;

  public ExportPythonAiLectures(ManagerContext managerContext) {
    super(managerContext);
  }

  @Override
  public String getToolName() {
    return "Export Python AI Lectures";
  }

  @Override
  public ToolType getToolType() {
    return ToolType.MAIN_TOOLBAR_FOR_INTERNAL_USERS;
  }


  /**
   * Declaration order sets the output order in run: data types first, then storage. categoryName
   * is written verbatim as the YAML category value.
   */
  private enum SentenceCategory {
    SAPIO_DATA_TYPES("Sapio Data Types"), STORAGE_CONFIGURATIONS("Storage Configurations");

    private final String categoryName;

    SentenceCategory(String categoryName) {
      this.categoryName = categoryName;
    }

    public String getCategoryName() {
      return categoryName;
    }

  }

  /**
   * Run the plugin and do all of the work.
   *
   */
  @Override
  public PluginResult run() throws Throwable {
    // The document opens with the YAML "---" marker, and each category block is appended after it.
    // A category with no lectures adds nothing.
    StringBuilder fileBuilder = new StringBuilder("---" + "\n");

    for (SentenceCategory sentenceCategory : SentenceCategory.values()) {
      // dataMgmtServer, user, instanceMan and exemplarContext are inherited from
      // DefaultButtonPlugin state and are passed down unchanged.
      String result = generateSentencesBlockForCategory(
          sentenceCategory,
          dataMgmtServer.getDataTypeManager(user),
          instanceMan,
          exemplarContext
      );

      fileBuilder.append(result);
    }

    // String.getBytes() with no argument encodes using the platform default charset before the
    // text is handed to the client as system_lectures.yaml.
    clientCallback.writeBytes(
        fileBuilder.toString().getBytes(),
        "system_lectures.yaml"
    );

    return new PluginResult(true);
  }

  /**
   * Returns an empty string when the generator yields no lectures, so that category is left out of
   * the file entirely. Otherwise it emits "- category: <name>" followed by a "sentences:" list
   * with one item per lecture.
   */
  private static String generateSentencesBlockForCategory(
      SentenceCategory sentenceCategory,
      DataTypeManager dataTypeManager,
      RecordModelInstanceManager instMan,
      ExemplarContext exemplarContext
  ) throws ServerException, RemoteException {
    StringBuilder fileBuilder = new StringBuilder();
    // Starts empty so that a category matched by neither branch produces no block.
    List<List<String>> lectures = new ArrayList<>();

    if (SentenceCategory.SAPIO_DATA_TYPES.equals(sentenceCategory)) {
      lectures = generateSapioDataTypeLectures(dataTypeManager, exemplarContext);
    } else if (SentenceCategory.STORAGE_CONFIGURATIONS.equals(sentenceCategory)) {
      lectures = generateSapioStorageConfigLectures(instMan, exemplarContext);
    }

    if (!lectures.isEmpty()) {
      fileBuilder
          .append("- category: ")
          .append(sentenceCategory.getCategoryName())
          .append("\n")
          .append("  sentences:")
          .append("\n");

      for (List<String> lecture : lectures) {
        // Empty lectures are skipped so no bare "- " item is written.
        if (lecture.isEmpty()) { continue; }

        fileBuilder.append("    - ");

        // A one-sentence lecture is written as a plain scalar. Longer ones use a literal block
        // scalar, so ["A.", "B."] becomes "    - |" followed by "      A." and "      B.", one
        // sentence per line.
        if (lecture.size() == 1) {
          fileBuilder.append(lecture.get(0)).append("\n");
        } else {
          fileBuilder.append("|").append("\n");

          for (String sentence : lecture) {
            fileBuilder.append("      ").append(sentence).append("\n");
          }
        }
      }
    }

    return fileBuilder.toString();
  }

  /**
   * The first lecture is a fixed set of system-field sentences. Each data type then gets its
   * sentences in a fixed order: intro, singular name, plural name, description, fields grouped by
   * type, allowed parents, allowed children. Those sentences are split into one or more lectures
   * by word count.
   */
  private static List<List<String>> generateSapioDataTypeLectures(
      DataTypeManager dataTypeManager,
      ExemplarContext exemplarContext
  ) throws RemoteException, ServerException {
    List<List<String>> lectures = new ArrayList<>();
    List<String> sentences = new ArrayList<>();

    // These six system fields are filtered out of every type's field sentences by
    // mapFieldTypeToFieldDefinitionMap, so they are described only once, here.
    sentences.add("In Sapio, a 'data record' is sometimes referred to as simply a 'record'.");
    sentences.add("RecordId is a System Field referred to as 'Record ID' and stores the system-wide unique ID of this data record.");
    sentences.add("DataRecordName is a System Field referred to as 'ID' and stores the textual identifier or name for this data record.");
    sentences.add("CreatedBy is a System Field referred to as 'Created By' and stores the name of the user who created this record.");
    sentences.add("DateCreated is a System Field referred to as 'Date Created' and stores the date that this Data Record was created in or added to the system.");
    sentences.add("VeloxLastModifiedBy is a System Field referred to as 'Last Modified By' and stores the name of the user who last modified this record.");
    sentences.add("VeloxLastModifiedDate is a System Field referred to as 'Last Modified Date' and stores the date that this Data Record was last modified in the system.");
    sentences.add("Every data record in a Sapio system has these System Fields.");
    sentences.add("System Fields are set automatically by the system, and should never be edited.");

    lectures.add(sentences);

    for (DataTypeDefinition dataTypeDefinition : dataTypeManager.getDataTypeDefinitionList()) {
      // Reassigning creates a new list per type. The system-field list already added to lectures
      // keeps its contents.
      sentences = new ArrayList<>();

      String dataTypeName = dataTypeDefinition.getDataTypeName();
      String displayName = dataTypeDefinition.getDisplayName(exemplarContext.getUser());
      String pluralDisplayName = dataTypeDefinition.getPluralDisplayName(exemplarContext.getUser());

      // This intro sentence must stay at index 0, because the splitting step below repeats
      // sentences.get(0) at the start of every extra lecture.
      StringBuilder sentenceBuilder = new StringBuilder(
          "In a Sapio system, there exists a data type called '" + dataTypeName + "'."
      );
      sentences.add(sentenceBuilder.toString());

      // The comparison ignores case, so a type named "Sample" with display name "sample" gets no
      // singular-name sentence. The plural sentence is always added.
      if (!dataTypeName.equalsIgnoreCase(displayName)) {
        sentenceBuilder = new StringBuilder("A single ").append(dataTypeName).append(" record is referred to as a '").append(displayName).append("'.");
        sentences.add(sentenceBuilder.toString());
      }

      sentenceBuilder = new StringBuilder("Multiple instances of a ").append(dataTypeName).append(" record are referred to as '").append(pluralDisplayName).append("'.");
      sentences.add(sentenceBuilder.toString());

      String dataTypeDescription = dataTypeDefinition.getDescription(exemplarContext.getUser());
      if (StringUtils.isNotBlank(dataTypeDescription)) {
        // Newlines become spaces so the description stays on one line in the YAML block.
        dataTypeDescription = dataTypeDescription.replaceAll("\n", " ");

        sentenceBuilder = new StringBuilder("A ").append(dataTypeName).append(" is described as: ");

        // isNotBlank guarantees at least one character, so the substrings are in range.
        // Lowercasing the first character turns "Holds plates" into "A Plate is described as:
        // holds plates." A period is appended only if the text does not already end in one.
        sentenceBuilder
            .append(dataTypeDescription.substring(0, 1).toLowerCase())
            .append(dataTypeDescription.substring(1));

        if (!".".equalsIgnoreCase(dataTypeDescription.substring(dataTypeDescription.length() - 1))) {
          sentenceBuilder.append(".");
        }

        sentences.add(sentenceBuilder.toString());
      }

      Map<String, VeloxFieldDefinition<?>> veloxFieldDefinitionMap = dataTypeDefinition.getVeloxFieldDefinitionMap(exemplarContext.getUser());
      // Both maps are HashMaps, so the order of the per-type field sentences and of the field
      // names in them is not fixed.
      Map<String, Map<String, VeloxFieldDefinition<?>>> fieldTypeToFieldDefinitionMap = mapFieldTypeToFieldDefinitionMap(veloxFieldDefinitionMap);

      for (String fieldTypeName : fieldTypeToFieldDefinitionMap.keySet()) {
        Map<String, VeloxFieldDefinition<?>> fieldDefMaps = fieldTypeToFieldDefinitionMap.get(fieldTypeName);

        sentenceBuilder = new StringBuilder(dataTypeName + " records have ");

        // The article only applies to a single field. One String field Qty gives "T records have a
        // String field called Qty.", and two give "T records have String fields called Qty and
        // Lot."
        if (fieldDefMaps.size() == 1) { sentenceBuilder.append("a "); }

        sentenceBuilder
            .append(fieldTypeName)
            .append(fieldDefMaps.size() == 1 ? " field called " : " fields called ")
            .append(createCommaSeparatedListString(fieldDefMaps.keySet(), "and"))
            .append(".");

        sentences.add(sentenceBuilder.toString());

        for (String fieldName : fieldDefMaps.keySet()) {
          // The key comes from the filtered grouping, which was built from this same map, so the
          // lookup finds an entry.
          String fieldDisplayName = veloxFieldDefinitionMap.get(fieldName).getDisplayName();
          String fieldDescription = veloxFieldDefinitionMap.get(fieldName).getDescription();

          // A field with no description whose display name equals its name, ignoring case, would
          // add nothing beyond the field list sentence, so it is skipped.
          if (
              StringUtils.isBlank(fieldDescription)
              &&
              fieldName.equalsIgnoreCase(fieldDisplayName)
          ) { continue; }

          // Example: name Qty, display name Quantity and description "The amount" give "'Qty' is
          // referred to as 'Quantity' and stores the amount." With no description this yields
          // "'Qty' is referred to as 'Quantity'." instead.
          sentenceBuilder = new StringBuilder("'").append(fieldName).append("'");

          if (!fieldName.equalsIgnoreCase(fieldDisplayName)) {
            sentenceBuilder.append(" is referred to as '").append(fieldDisplayName).append("'");

            if (StringUtils.isNotBlank(fieldDescription)) {
              sentenceBuilder.append(" and");
            }
          }

          if (StringUtils.isNotBlank(fieldDescription)) {
            fieldDescription = fieldDescription.replaceAll("\n", " ");

            sentenceBuilder
                .append(" stores ")
                .append(fieldDescription.substring(0, 1).toLowerCase())
                .append(fieldDescription.substring(1));
          }

          // A blank description short-circuits here, so substring is never called on it, and the
          // sentence gets its closing period. Otherwise a period is added only when the
          // description lacks one.
          if (
              StringUtils.isBlank(fieldDescription)
              ||
              !".".equalsIgnoreCase(fieldDescription.substring(fieldDescription.length() - 1))
          ) {
            sentenceBuilder.append(".");
          }

          sentences.add(sentenceBuilder.toString());
        }
      }

      // Sets drop duplicate parent names. isUnderMany decides whether a parent is listed under
      // "multiple" or "a single".
      Set<String> allowedMultipleParents = new HashSet<>();
      Set<String> allowedSingleParents = new HashSet<>();

      for (DataTypeHierarchy parentDataTypeHierarchy : dataTypeDefinition.getAllParentDataTypeHierarchyList(exemplarContext.getUser())) {
        if (parentDataTypeHierarchy.isUnderMany()) {
          allowedMultipleParents.add(parentDataTypeHierarchy.getParentDataTypeName());
        } else {
          allowedSingleParents.add(parentDataTypeHierarchy.getParentDataTypeName());
        }
      }

      if (!allowedMultipleParents.isEmpty()) {
        sentenceBuilder = new StringBuilder("A " + dataTypeName + " record can be a child of multiple ");
        sentenceBuilder.append(createCommaSeparatedListString(allowedMultipleParents, "or")).append(" records.");

        sentences.add(sentenceBuilder.toString());
      }

      if (!allowedSingleParents.isEmpty()) {
        sentenceBuilder = new StringBuilder("A " + dataTypeName + " record can be a child of a single ");
        sentenceBuilder.append(createCommaSeparatedListString(allowedSingleParents, "or")).append(" record.");

        sentences.add(sentenceBuilder.toString());
      }

      Set<String> allowedMultipleChildren = new HashSet<>();
      Set<String> allowedSingleChildren = new HashSet<>();

      // The child check tests isSingleChild, the opposite polarity to the parent check, so
      // non-single children fall into the multiple set.
      for (DataTypeHierarchy childDataTypeHierarchy : dataTypeDefinition.getAllChildDataTypeHierarchyList(exemplarContext.getUser())) {
        if (childDataTypeHierarchy.isSingleChild()) {
          allowedSingleChildren.add(childDataTypeHierarchy.getChildDataTypeName());
        } else {
          allowedMultipleChildren.add(childDataTypeHierarchy.getChildDataTypeName());
        }
      }

      if (!allowedMultipleChildren.isEmpty()) {
        sentenceBuilder = new StringBuilder("A " + dataTypeName + " record can be a parent to multiple ");
        sentenceBuilder.append(createCommaSeparatedListString(allowedMultipleChildren, "or")).append(" records.");

        sentences.add(sentenceBuilder.toString());
      }

      if (!allowedSingleChildren.isEmpty()) {
        sentenceBuilder = new StringBuilder("A " + dataTypeName + " record can be a parent to a single ");
        sentenceBuilder.append(createCommaSeparatedListString(allowedSingleChildren, "or")).append(" record.");

        sentences.add(sentenceBuilder.toString());
      }


      // Split the sentences into lectures based on the number of space-delimited words,
      // starting a new lecture once the running count reaches TOKEN_LIMIT.
      int wordCount = 0;

      List<String> lecture = new ArrayList<>();
      Iterator<String> sentencesIterator = sentences.iterator();

      while (sentencesIterator.hasNext()) {
        String sentence = sentencesIterator.next();

        // Words are counted before the decision, so the sentence that crosses the limit moves to
        // the new lecture. Example: the count is 1000 and a 30-word sentence arrives; 1030 is not
        // below 1024, so the current lecture is closed.
        wordCount += sentence.split("\\s+").length;

        if (wordCount < TOKEN_LIMIT) {
          lecture.add(sentence);
        } else {
          lectures.add(lecture);

          // The count restarts with the words of the repeated introductory sentence and the
          // current sentence.
          wordCount = sentences.get(0).split("\\s+").length + sentence.split("\\s+").length;
          lecture = new ArrayList<>();

          // Repeat the data type's introductory sentence so each lecture keeps its context.
          lecture.add(sentences.get(0));

          lecture.add(sentence);
        }

        // The open lecture is added after the last sentence. Because the intro sentence is always
        // present, every data type contributes at least one lecture.
        if (!sentencesIterator.hasNext()) {
          lectures.add(lecture);
        }
      }
    }

    return lectures;
  }

  /**
   * All storage sentences go into one lecture with no word-count split. When the picklist is
   * missing or empty, it returns early, and configurations and hierarchies are not described at
   * all.
   */
  private static List<List<String>> generateSapioStorageConfigLectures(
      RecordModelInstanceManager instMan,
      ExemplarContext exemplarContext
  ) throws RemoteException, ServerException {
    List<List<String>> lectures = new ArrayList<>();
    PickListConfig storageUnitTypesPicklistConfig = exemplarContext
        .getDataMgmtServer()
        .getPickListManager(exemplarContext.getUser())
        .getPickListConfig("Storage Unit Types");

    List<String> sentences = new ArrayList<>();

    sentences.add("There is a StorageUnit datatype which represents physical storage locations for items in a lab.");
    sentences.add("Each StorageUnit record has a Storage Unit Type, stored in its StorageUnitType field.");

    // Covers a missing picklist, a null entry list and an empty entry list. Any of these produces
    // the "no Storage Unit Types" sentence.
    if (
      storageUnitTypesPicklistConfig == null
      ||
      storageUnitTypesPicklistConfig.getEntryList() == null
      ||
      storageUnitTypesPicklistConfig.getEntryList().isEmpty()
    ) {
      sentences.add("There are no Storage Unit Types currently defined by this system.");

      lectures.add(sentences);

      return lectures;
    }

    StringBuilder sentenceBuilder = new StringBuilder("Storage Unit records can be of type ");
    sentenceBuilder.append(createCommaSeparatedListString(storageUnitTypesPicklistConfig.getEntryList(), "or")).append(".");

    sentences.add(sentenceBuilder.toString());


    // Loads every StorageConfiguration record and wraps it as a model through the instance
    // manager.
    List<StorageConfigurationModel> storageConfigs = instMan.addExistingRecordsOfType(
        exemplarContext.getDataRecordManager().getAllRecordsOfType("StorageConfiguration", exemplarContext.getUser()),
        StorageConfigurationModel.class
    );

    if (storageConfigs.isEmpty()) {
      sentences.add("There are no Storage Configurations currently defined by this system.");
    } else {
      for (StorageConfigurationModel storageConfig : storageConfigs) {
        // Configurations missing either the item data type or the unit types are skipped without
        // any sentence.
        if (
            StringUtils.isNotBlank(storageConfig.getStorableItemDataType())
            &&
            StringUtils.isNotBlank(storageConfig.getStorableItemStorageUnits())
        ) {
          sentenceBuilder = new StringBuilder(
              storageConfig.getStorableItemDataType() + " records can be stored under Storage Units of type "
          );

          // The stored unit types are split on bare commas, so "Rack,Box" reads "Rack or Box".
          sentenceBuilder.append(createCommaSeparatedListString(
              Arrays.asList(storageConfig.getStorableItemStorageUnits().split(",")),
              "or"
          )).append(".");

          sentences.add(sentenceBuilder.toString());
        }
      }
    }


    List<StorageHierarchyConfigModel> storageHierarchyConfigs = instMan.addExistingRecordsOfType(
        exemplarContext.getDataRecordManager().getAllRecordsOfType("StorageHierarchyConfig", exemplarContext.getUser()),
        StorageHierarchyConfigModel.class
    );

    if (storageHierarchyConfigs.isEmpty()) {
      sentences.add("There are no Storage Hierarchy Configurations currently defined by this system.");
    } else {
      for (StorageHierarchyConfigModel storageHierarchyConfig : storageHierarchyConfigs) {
        // The hierarchy is split on "|" with surrounding spaces removed. "Freezer | Rack | Box"
        // gives "A Storage Unit of type Freezer can contain Storage Units of type Rack which can
        // contain units of type Box." A single level produces no sentence.
        String[] hierarchy = storageHierarchyConfig.getHierarchy().trim().split("\\s*\\|\\s*");

        if (hierarchy.length > 1) {
          Iterator<String> hierarchyIterator = Arrays.stream(hierarchy).iterator();

          sentenceBuilder = new StringBuilder("A Storage Unit of type ")
              .append(hierarchyIterator.next())
              .append(" can contain Storage Units of type ");

          while (hierarchyIterator.hasNext()) {
            sentenceBuilder.append(hierarchyIterator.next());

            if (hierarchyIterator.hasNext()) {
              sentenceBuilder.append(" which can contain units of type ");
            }
          }

          sentences.add(sentenceBuilder.append(".").toString());
        }
      }
    }

    lectures.add(sentences);

    return lectures;
  }

  /**
   * Joins the elements in iteration order. [A] gives "A", [A, B] gives "A and B" with no comma,
   * and [A, B, C] gives "A, B, and C". Each element is prefixed by a space, the conjunction goes
   * before the last element only when there are two or more, and the final trim removes the
   * leading space. An empty collection yields "".
   */
  private static String createCommaSeparatedListString(Collection<String> elements, String conjunction) {
    StringBuilder sb = new StringBuilder();
    Iterator<String> iterator = elements.iterator();
    while (iterator.hasNext()) {
      String element = iterator.next();
      sb.append(" ");

      if (!iterator.hasNext() && elements.size() > 1) {
        sb.append(conjunction).append(" ");
      }

      sb.append(element);
      if (iterator.hasNext() && elements.size() > 2) {
        sb.append(",");
      }
    }

    return sb.toString().trim();
  }

  /**
   * Skips relationship link fields by case-insensitive substring match, along with the six system
   * fields described once elsewhere. Groups the remaining fields by their field type display name,
   * keyed by field name within each group.
   */
  private static Map<String, Map<String, VeloxFieldDefinition<?>>> mapFieldTypeToFieldDefinitionMap(
      Map<String, VeloxFieldDefinition<?>> veloxFieldDefinitionMap
  ) {
    Map<String, Map<String, VeloxFieldDefinition<?>>> returnMap = new HashMap<>();

    for (String fieldName : veloxFieldDefinitionMap.keySet()) {
      if (
          fieldName.toLowerCase().contains("relatedrecord")
          ||
          fieldName.toLowerCase().contains("relatednotebookexperiment")
          ||
          fieldName.toLowerCase().contains("relatedelnexperimentparent")
          ||
          fieldName.toLowerCase().contains("relatedparentrecordid")
          ||
          fieldName.toLowerCase().contains("multiparentlink")
          ||
          fieldName.toLowerCase().contains("relatedchild")
          ||
          "RecordId".equalsIgnoreCase(fieldName)
          ||
          "DataRecordName".equalsIgnoreCase(fieldName)
          ||
          "CreatedBy".equalsIgnoreCase(fieldName)
          ||
          "DateCreated".equalsIgnoreCase(fieldName)
          ||
          "VeloxLastModifiedBy".equalsIgnoreCase(fieldName)
          ||
          "VeloxLastModifiedDate".equalsIgnoreCase(fieldName)
      ) {
        continue;
      }

      String fieldType = veloxFieldDefinitionMap.get(fieldName).getDataFieldType().getDisplayName();

      // Long fields are folded into the Integer group and Double is relabelled "Float", so those
      // types are described together under one name.
      if (VeloxFieldDefinition.FieldType.LONG.getDisplayName().equalsIgnoreCase(fieldType)) {
        fieldType = VeloxFieldDefinition.FieldType.INTEGER.getDisplayName();
      }

      if (VeloxFieldDefinition.FieldType.DOUBLE.getDisplayName().equalsIgnoreCase(fieldType)) {
        fieldType = "Float";
      }

      // Get or create the group for this type. The put afterwards stores a newly created map and
      // just re-stores an existing one.
      Map<String, VeloxFieldDefinition<?>> existingMap = returnMap.get(fieldType);

      if (existingMap == null) {
        existingMap = new HashMap<>();
      }

      existingMap.put(fieldName, veloxFieldDefinitionMap.get(fieldName));

      returnMap.put(fieldType, existingMap);
    }

    return returnMap;
  }

  @Override
  public boolean shouldPromptForConfirmation() {
    return false;
  }
}
