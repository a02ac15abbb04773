/*
 * Shows an entry's options in an editable key/value table and replaces them with what the user
 * submits. promptUserWithStepOptionsWithEditAbility casts the step's protocol source to the
 * notebook experiment and the step's own source to the entry, so both casts must hold. It reads
 * the current options, adds blank rows and shows the dialog. It then removes every old key, adds
 * the submitted pairs and stores the experiment.
 */
package com.renlavex.devplugins.tools.eln.entryoptions;

import com.renlavex.api.datafielddefinition.DataFieldDefinitions;
import com.renlavex.api.datafielddefinition.StringFieldDefinition;
import com.renlavex.api.eln.experimententry.ExperimentEntry;
import com.renlavex.api.eln.notebookexperiment.NotebookExperiment;
import com.renlavex.sapio.commons.exemplar.context.ExemplarContext;
import com.renlavex.sapio.commons.exemplar.context.ManagerBase;
import com.renlavex.sapio.commons.exemplar.procedural.elements.Step;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class DisplayEntryOptionsHelper extends ManagerBase {

	/**
	 * Map keys that link each table row to the two column definitions; the same names are read
	 * back from the dialog result.
	 */
	private static final String KEY = "EntryKey";
	private static final String VALUE = "EntryValue";

	public DisplayEntryOptionsHelper(ExemplarContext exemplarContext) {
		setExemplarContext(exemplarContext);
	}

	public void promptUserWithStepOptionsWithEditAbility(Step step) throws Exception {
		NotebookExperiment notebookExperiment = (NotebookExperiment) step.getProtocol().getSource();
		ExperimentEntry experimentEntry = (ExperimentEntry) step.getSource();
		Map<String, String> entryOptions = notebookExperiment.getEntryOptions(experimentEntry, user);

		// setup DFD and value
		DataFieldDefinitions df = new DataFieldDefinitions("option");
		StringFieldDefinition key = new StringFieldDefinition();
		key.dataFieldName = KEY;
		key.displayName = "         Entry Key             ";
		key.order = 0;
		df.set(key);

		StringFieldDefinition option = new StringFieldDefinition();
		option.dataFieldName = VALUE;
		option.displayName = "                    Entry Value               ";
		option.order = 1;
		// Raises the value column's length limit so long option values fit.
		option.maxLength = 10000000;
		df.set(option);

		// setup current values
		List<Map<String, Object>> valuesToDisplay = new ArrayList<Map<String, Object>>();
		for (Map.Entry<String, String> entry : entryOptions.entrySet()) {
			Map<String, Object> row = new HashMap<String, Object>();
			row.put(KEY, entry.getKey());
			row.put(VALUE, entry.getValue());
			valuesToDisplay.add(row);
		}

		// setup blank rows to allow adding new options
		for (int i = 0; i < 4; i++) {
			valuesToDisplay.add(new HashMap<String, Object>());
		}

		// get data from GUI
		List<Map<String, Object>> tableValue = clientCallback.showTableEntryDialog("Task Options",
				"Following is a list of entry options. Feel free to change them,  and the changes will be reflected in real time.",
				df, valuesToDisplay);

		// return if canceled
		if (tableValue == null) {
			// Cancel leaves the options untouched and stores nothing.
			return;
		}

		// setup new options
		Map<String, String> newOptins = new HashMap<String, String>();

		for (Map<String, Object> row : tableValue) {
			String newKey = (String) row.get(KEY);
			String newOption = (String) row.get(VALUE);

			// Rows with a blank key, such as unused spare rows, are dropped; a non-blank key keeps
			// its value even when that value is null or blank.
			if (StringUtils.isNoneBlank(newKey)) {
				newOptins.put(newKey, newOption);
			}
		}

		// update entry options
		notebookExperiment.removeEntryOptions(experimentEntry, new ArrayList<String>(entryOptions.keySet()), user);
		notebookExperiment.addEntryOptions(experimentEntry, newOptins, user);
		dataMgmtServer.getNotebookExperimentManager(user).storeNotebookExperiment(notebookExperiment,
				clientCallback.getClientCallbackRMI(), user);
	}

}
