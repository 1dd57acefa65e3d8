/*
 * Collects loaded entries in the order they are added; getResultEntries returns the live list
 * itself, not a copy.
 */
package com.zenvatra.validator.data;

import java.util.ArrayList;
import java.util.List;

public class DataRetrievalResponse {

    private final List<Object> resultEntries = new ArrayList<>();

    public void addResultEntry(Object entry) {
        resultEntries.add(entry);
    }

    public List<Object> getResultEntries() {
        return resultEntries;
    }
}
