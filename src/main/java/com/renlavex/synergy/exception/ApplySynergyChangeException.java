/*
 * Checked exception that keeps the synergy change that failed to apply. Its message joins the
 * caller's text, the cause's message when a cause is given, and the change's string form in
 * brackets.
 */
package com.renlavex.synergy.exception;

import com.renlavex.synergy.pojo.change.SynergyChange;

public class ApplySynergyChangeException extends Exception {

    private SynergyChange change;

    public ApplySynergyChangeException(SynergyChange change, String msg) {
        super(getMessageForChange(change, msg, null));
        this.change = change;
    }

    public ApplySynergyChangeException(SynergyChange change, String msg, Exception err) {
        super(getMessageForChange(change, msg, err), err);
        this.change = change;
    }

    private static String getMessageForChange(SynergyChange change, String msg, Exception err) {
        // For example, msg "Bad value" with cause message "x" gives "Bad value x [<change>]"; a
        // null change throws here on toString.
        return msg + (err == null ? "" : " " + err.getMessage()) + " [" + change.toString() + "]";
    }

    public SynergyChange getChange() {
        return change;
    }
}
