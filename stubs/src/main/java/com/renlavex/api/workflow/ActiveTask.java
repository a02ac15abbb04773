// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.workflow;

import com.renlavex.api.datarecord.DataRecord;
import com.renlavex.api.user.User;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.function.LongFunction;
import java.util.stream.Collectors;

/**
 * A task of a running workflow. Status: 0 disabled, 1 ready, 2 complete, 4 forced ready.
 * Attached data records are the task's inputs and outputs; task attachments are records
 * attached to it by record id, and are among its attached data records as well.
 */
public class ActiveTask {
    private final Task task;
    private final long taskUsageId;
    private int status;
    private final List<TaskEnabler> taskEnablerList = new ArrayList<>();
    private final List<DataRecord> attachedDataRecords = new ArrayList<>();
    private final List<Long> taskAttachmentIdList = new ArrayList<>();
    private LongFunction<DataRecord> recordLookup = id -> null;

    public ActiveTask(Task task, long taskUsageId) {
        this.task = task;
        this.taskUsageId = taskUsageId;
    }

    public Task getTask() {
        return task;
    }

    public long getTaskUsageId() {
        return taskUsageId;
    }

    public int getStatus() throws RemoteException {
        return status;
    }

    int getStatusValue() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /** The tasks this one depends on (a live list). */
    public List<TaskEnabler> getTaskEnablerList() {
        return taskEnablerList;
    }

    /** Where the task finds the records of its task attachments (the system's records). */
    public void setRecordLookup(LongFunction<DataRecord> recordLookup) {
        this.recordLookup = recordLookup;
    }

    /** The attached data records, then the records of the task attachments not among them. */
    public List<DataRecord> getAllAttachedDataRecords(User user) {
        List<DataRecord> records = new ArrayList<>(attachedDataRecords);
        taskAttachmentIdList.stream().map(recordLookup::apply).filter(Objects::nonNull)
                .filter(record -> !records.contains(record)).forEach(records::add);
        return records;
    }

    public List<DataRecord> getAttachedDataRecords(String dataTypeName, User user) {
        return getAllAttachedDataRecords(user).stream()
                .filter(record -> record.getDataTypeName().equalsIgnoreCase(dataTypeName))
                .collect(Collectors.toList());
    }

    public void addAttachedDataRecords(Collection<DataRecord> records) {
        for (DataRecord record : records) {
            if (!attachedDataRecords.contains(record)) {
                attachedDataRecords.add(record);
            }
        }
    }

    public List<Long> getTaskAttachmentIdList() {
        return new ArrayList<>(taskAttachmentIdList);
    }

    public void addTaskAttachments(Collection<Long> recordIds) {
        for (Long recordId : recordIds) {
            if (!taskAttachmentIdList.contains(recordId)) {
                taskAttachmentIdList.add(recordId);
            }
        }
    }

    /** Detaches the records with these ids, whether attached as data records or as task attachments. */
    public void removeTaskAttachments(Collection<Long> recordIds) {
        taskAttachmentIdList.removeAll(recordIds);
        attachedDataRecords.removeIf(record -> recordIds.contains(record.getRecordId()));
    }

    /** The stand-in hands out the workflow objects it keeps, so a change is kept as it is made. */
    public void commitChanges(User user) {
    }
}
