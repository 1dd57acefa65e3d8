/*
 * Holds the target of one validation run together with the messages that run produced.
 */
package com.zenvatra.validator.data;

import com.zenvatra.models.ErrorMessages;
import com.zenvatra.tasks.Task;

import java.util.ArrayList;
import java.util.List;

/**
 * A validation run on the whole schema, on one object type, or on one of its properties.
 */
public class ValidationTask extends Task {

    private final String objectType;
    private final String propertyName;
    /**
     * Messages keep the order they were added in; getResult hands out this list itself, so changes
     * to it show here.
     */
    private final List<String> result = new ArrayList<>();

    public ValidationTask(String id, String objectType, String propertyName) {
        super(id);
        this.objectType = objectType;
        this.propertyName = propertyName;
    }

    public String getObjectType() {
        return objectType;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public List<String> getResult() {
        return result;
    }

    /**
     * The key picks a format template from ErrorMessages, which String.format fills with args; if
     * an argument the template needs is missing, String.format throws and nothing is added.
     */
    public void addResultMessage(String key, Object... args) {
        result.add(String.format(ErrorMessages.get(key), args));
    }
}
