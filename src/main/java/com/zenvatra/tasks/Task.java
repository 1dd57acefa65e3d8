/*
 * Base for tasks: an id fixed at construction and an INFO or WARN status that stays null until
 * setTaskStatus is called.
 */
package com.zenvatra.tasks;

public class Task {

    public enum TaskStatus {
        INFO, WARN
    }

    private final String id;
    private TaskStatus taskStatus;

    public Task(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public TaskStatus getTaskStatus() {
        return taskStatus;
    }

    public void setTaskStatus(TaskStatus taskStatus) {
        this.taskStatus = taskStatus;
    }
}
