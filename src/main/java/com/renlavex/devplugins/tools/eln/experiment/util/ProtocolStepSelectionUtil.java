/*
 * Static helpers that show the user a record-selection dialog listing a protocol's experiment
 * entries as steps and return the chosen Step objects. Each step becomes a row map built under the
 * string constants, shown through a temporary data type whose field names use the same constants.
 * Selected rows are matched back to steps by entry ID, and the result keeps the order of the
 * numbered step list. A null or empty selection throws a cancel exception instead of returning an
 * empty result.
 */
package com.renlavex.devplugins.tools.eln.experiment.util;

import com.renlavex.api.clientcallback.DataRecordSelectionCriteria;
import com.renlavex.api.datatype.TemporaryDataType;
import com.renlavex.api.datatype.fielddefinition.VeloxBooleanFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxIntegerFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxLongFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxStringFieldDefinition;
import com.renlavex.api.eln.experimententry.ExperimentEntry;
import com.renlavex.api.exception.recoverability.serverexception.UserRequestedCancelServerException;
import com.renlavex.devplugins.utils.ExceptionUtil;
import com.renlavex.sapio.commons.collection.iterable.IterableUtil;
import com.renlavex.sapio.commons.exemplar.context.ExemplarContext;
import com.renlavex.sapio.commons.exemplar.definition.form.FormBuilder;
import com.renlavex.sapio.commons.exemplar.procedural.elements.Protocol;
import com.renlavex.sapio.commons.exemplar.procedural.elements.Step;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * Provides a number of APIs for end users to prompt the active experiment entry user with different options for
 * selecting experiment steps.
 */
public class ProtocolStepSelectionUtil {

	/**
	 * These keys are shared by buildSelectionOptions and buildStepSelectionTempDataType; a row
	 * value only shows in a column whose data field name equals its key.
	 */
	private static final String STEP_ID = "StepId";
	private static final String STEP_NUMBER = "StepNumber";
	private static final String NAME = "StepName";
	private static final String TYPE = "StepType";
	private static final String IS_HIDDEN = "IsHidden";
	private static final String STEP_DATA_TYPE = "DataType";
	private static final String STATUS = "Status";

	/**
	 * Only static methods exist, so the constructor is private.
	 */
	private ProtocolStepSelectionUtil() {
	}

	public static Step selectSingleStep(StepSelectionDto stepSelectionDto, ExemplarContext exemplarContext) throws Exception {
		// Single-select mode; the first element is taken, and if no step's active ID matches the
		// chosen row the returned list is empty and next() throws NoSuchElementException.
		return promptUserWithStepSelection(stepSelectionDto, false, exemplarContext).iterator().next();
	}

	/**
	 * Select one or more experiment entries step objects.
	 *
	 * @param stepSelectionDto provides data to display the step selection dialog.
	 * @return one or more selected experiment entries.
	 * @throws Exception On Error.
	 */
	public static Collection<Step> selectMultipleSteps(StepSelectionDto stepSelectionDto, ExemplarContext exemplarContext) throws Exception {
		return promptUserWithStepSelection(stepSelectionDto, true, exemplarContext);
	}

	/**
	 * Prompt the user with an experiment step selection option using the UI's data record selection dialog
	 *
	 * @return the experiment entry steps selected by the end user.
	 */
	private static Collection<Step> promptUserWithStepSelection(StepSelectionDto stepSelectionDto, boolean multiSelect, ExemplarContext exemplarContext) throws Exception {
		Protocol protocol = stepSelectionDto.getProtocol();
		// A null protocol in the dto falls back to the active protocol from the context.
		protocol = protocol == null? (Protocol) Protocol.ACTIVE_PROTOCOL.get(exemplarContext): protocol;
		// The dto's predicate decides which of the protocol's steps are offered.
		List<NumberedStepForStepSelection> numberedSteps = NumberedStepForStepSelection.getNumberedStepList(
				protocol,
				stepSelectionDto.getStepSelectionPredicate());
		List<Map<String, Object>> selectionOptions = buildSelectionOptions(numberedSteps);
		String promptMessage = stepSelectionDto.getPromptMessage();
		// A blank custom message is replaced by a default whose wording depends on multiSelect.
		promptMessage = StringUtils.isBlank(promptMessage)?getDefaultPromptMessage(multiSelect):promptMessage;
		List<Map<String, Object>> selection = exemplarContext.getClientCallback().showDataRecordSelectionDialog(
				promptMessage,
				DataRecordSelectionCriteria.builder()
						.multiSelect(multiSelect)
						.temporaryDataType(buildStepSelectionTempDataType())
						.records(selectionOptions)
						.build(),
				exemplarContext.getUser());
		// Cancelling the dialog or choosing nothing throws UserRequestedCancelServerException, so
		// callers never get an empty collection from a cancel.
		if (IterableUtil.isBlank(selection)) {
			throw new UserRequestedCancelServerException();
		}
		// Despite its name, this set holds the selected entry IDs read from STEP_ID.
		final Set<Long> selectedNames = selection.stream()
				.map(values -> (Long) values.get(STEP_ID))
				.collect(Collectors.toSet());
		// The steps, not the selection, are streamed, so the result follows step-list order; a
		// step is kept only when its active ID equals one of the selected entry IDs.
		return numberedSteps.stream()
				.map(NumberedStepForStepSelection::getStep)
				.filter(step -> selectedNames.contains(ExceptionUtil.getOrThrow(step::getActiveId)))
				.toList();
	}

	private static String getDefaultPromptMessage(boolean multiSelect)
	{
		return multiSelect?"Select experiment entries":"Select an experiment entry";
	}

	private static List<Map<String, Object>> buildSelectionOptions(List<NumberedStepForStepSelection> numberedSteps) throws Exception {
		final ArrayList<Map<String, Object>> options = new ArrayList<>(numberedSteps.size());
		for (NumberedStepForStepSelection step : numberedSteps) {
			// Every listed step's source must be an ExperimentEntry, or this cast throws
			// ClassCastException.
			final ExperimentEntry entry = (ExperimentEntry) step.getStep().getSource();
			final HashMap<String, Object> valueMap = new HashMap<>();
			valueMap.put(STEP_ID, entry.getExperimentEntryId());
			valueMap.put(STEP_NUMBER, step.getStepNumber());
			valueMap.put(NAME, entry.getExperimentEntryName());
			valueMap.put(TYPE, entry.getEnbEntryType().name());
			// Boolean.TRUE.equals turns a null hidden flag into false.
			valueMap.put(IS_HIDDEN, Boolean.TRUE.equals(entry.isHidden()));
			// A data type name that cannot be read becomes an empty string instead of failing the
			// whole list.
			valueMap.put(STEP_DATA_TYPE, getDataTypeFromEntry(entry));
			valueMap.put(STATUS, entry.getEntryStatus().name());
			options.add(valueMap);
		}
		return options;
	}

	/**
	 * Get a data type name from our entry object.
	 *
	 * @param entry an experiment entry.
	 * @return A data type name or empty string if the data type name could not be retrieved.
	 */
	private static String getDataTypeFromEntry(ExperimentEntry entry) {
		try {
			return entry.getDataTypeName();
		}catch(Exception e) {
			return "";
		}
	}

	private static TemporaryDataType buildStepSelectionTempDataType() throws Exception {
		final FormBuilder builder = new FormBuilder();
		// The ID and order columns are hidden; the user sees name, data type, status, entry type
		// and hidden flag.
		builder.addField(VeloxLongFieldDefinition.builder().dataFieldName(STEP_ID).visible(false).build());
		builder.addField(VeloxIntegerFieldDefinition.builder().dataFieldName(STEP_NUMBER).displayName("Order").visible(false).build());
		builder.addField(VeloxStringFieldDefinition.builder().dataFieldName(NAME).displayName("Entry Name").defaultTableColumnWidth(280).build());
		builder.addField(VeloxStringFieldDefinition.builder().dataFieldName(STEP_DATA_TYPE).displayName("Data Type").defaultTableColumnWidth(200).build());
		builder.addField(VeloxStringFieldDefinition.builder().dataFieldName(STATUS).displayName("Status").build());
		builder.addField(VeloxStringFieldDefinition.builder().dataFieldName(TYPE).displayName("Entry Type").build());
		// The hidden flag column defaults to false.
		builder.addField(VeloxBooleanFieldDefinition.builder().dataFieldName(IS_HIDDEN).displayName("Is Hidden").defaultValue(false).build());
		return builder.getTemporaryDataType();
	}
}
