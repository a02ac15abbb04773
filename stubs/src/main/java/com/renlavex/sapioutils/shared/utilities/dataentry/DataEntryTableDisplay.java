// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.sapioutils.shared.utilities.dataentry;

import java.util.List;
import java.util.Map;

import com.renlavex.api.datafielddefinition.DataFieldDefinition;
import com.renlavex.sapioutils.shared.managers.ManagerContext;
import com.renlavex.sapioutils.shared.utilities.datadefinitions.TempFieldDefUtils;

/**
 * A table-entry dialog: a subclass supplies the columns, the first rows, the title and message,
 * and handles what the user submits or the cancel.
 */
public abstract class DataEntryTableDisplay {

    private static final String TABLE_DATA_TYPE_NAME = "DataEntryTable";

    private final ManagerContext managerContext;

    protected DataEntryTableDisplay(ManagerContext managerContext) {
        this.managerContext = managerContext;
    }

    protected abstract List<Map<String, Object>> getInitialFieldsList() throws Throwable;

    protected abstract List<DataFieldDefinition> getInitialDataFieldDefinitions() throws Throwable;

    protected abstract String getTitle() throws Throwable;

    protected abstract String getMessage() throws Throwable;

    /** Handles the submitted rows; false rejects them. */
    protected abstract boolean submitted(List<Map<String, Object>> fieldsList) throws Throwable;

    /** Handles the cancel; false asks for the table again. */
    protected abstract boolean cancelled() throws Throwable;

    /**
     * Shows the table and hands the answer to submitted() or cancelled(). With
     * repeatUntilAccepted, a rejected submit or a refused cancel shows the table again (with the
     * rows as entered); without it the first answer decides.
     */
    public DataEntryReturnStatus display(boolean repeatUntilAccepted) throws Throwable {
        List<Map<String, Object>> rows = getInitialFieldsList();
        while (true) {
            List<Map<String, Object>> answer = managerContext.getClientCallback().showTableEntryDialog(getTitle(),
                    getMessage(),
                    TempFieldDefUtils.buildDataFieldDefinitions(TABLE_DATA_TYPE_NAME, getInitialDataFieldDefinitions()),
                    rows);
            if (answer == null) {
                if (cancelled() || !repeatUntilAccepted) {
                    return DataEntryReturnStatus.CANCELLED;
                }
                continue;
            }
            if (submitted(answer)) {
                return DataEntryReturnStatus.SUBMITTED;
            }
            if (!repeatUntilAccepted) {
                return DataEntryReturnStatus.REJECTED;
            }
            rows = answer;
        }
    }
}
