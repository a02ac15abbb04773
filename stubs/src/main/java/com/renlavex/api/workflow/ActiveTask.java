// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.workflow;

import com.renlavex.api.datarecord.DataRecord;
import com.renlavex.api.user.User;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

/**
 * A task of a running workflow. Status: 0 disabled, 1 ready, 2 complete, 4 forced ready.
 * Attached data records are the task's inputs and outputs; task attachments are records
 * attached to it by record id.
 */
public class ActiveTask {
    private final Task task;
    private final long taskUsageId;
    private int status;
    private final List<TaskEnabler> taskEnablerList = new ArrayList<>();
    private final List<DataRecord> attachedDataRecords = new ArrayList<>();
    private final List<Long> taskAttachmentIdList = new ArrayList<>();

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

    public List<DataRecord> getAllAttachedDataRecords(User user) {
        return new ArrayList<>(attachedDataRecords);
    }

    public List<DataRecord> getAttachedDataRecords(String dataTypeName, User user) {
        return attachedDataRecords.stream()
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

    public void removeTaskAttachments(Collection<Long> recordIds) {
        taskAttachmentIdList.removeAll(recordIds);
    }

    /** The stand-in hands out the workflow objects it keeps, so a change is kept as it is made. */
    public void commitChanges(User user) {
    }
}
