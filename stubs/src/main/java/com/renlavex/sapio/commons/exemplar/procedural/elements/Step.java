// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.sapio.commons.exemplar.procedural.elements;

import com.renlavex.sapio.commons.exemplar.context.ContextProperty;
import com.renlavex.sapio.commons.exemplar.recordmodel.record.RecordModel;

import java.util.List;
import java.util.Map;

/**
 * One step of a protocol. For a notebook experiment a step is one entry: its source is the
 * ExperimentEntry.
 */
public interface Step {

    /** The step the plug-in was started on, as the context provides it. */
    ContextProperty<Step> ACTIVE_STEP = context -> context.getInstance(Step.class);

    String getName();

    String getTemplateName();

    Long getActiveId();

    Long getTemplateId();

    StepType getStepType();

    List<String> getDataTypeNames();

    String getDataTypeName();

    String getStatus();

    Integer getStepNumber();

    Map<String, String> getOptions();

    Protocol getProtocol();

    /** The object behind this step, e.g. the ExperimentEntry. */
    Object getSource();

    List<RecordModel> getRecords();

    List<RecordModel> getSelectedRecords();

    void storeChanges();
}
