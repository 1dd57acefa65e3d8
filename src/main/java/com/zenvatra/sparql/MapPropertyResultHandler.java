/*
 * Collects query rows into a map from the value of one binding to the value of another.
 */
package com.zenvatra.sparql;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.rdf4j.model.Value;
import org.eclipse.rdf4j.query.AbstractTupleQueryResultHandler;
import org.eclipse.rdf4j.query.BindingSet;

/**
 * Maps the value of one binding to the value of another, in row order.
 */
public class MapPropertyResultHandler extends AbstractTupleQueryResultHandler {

    private final String keyBinding;
    private final String valueBinding;
    /**
     * LinkedHashMap keeps keys in first-seen order, so a repeated key takes the later row's value
     * but keeps its first position.
     */
    private final Map<Value, Value> results = new LinkedHashMap<>();

    public MapPropertyResultHandler(String keyBinding, String valueBinding) {
        this.keyBinding = keyBinding;
        this.valueBinding = valueBinding;
    }

    @Override
    public void handleSolution(BindingSet bindingSet) {
        // A row that lacks one of the bindings puts null as its key or value, which LinkedHashMap
        // accepts.
        results.put(bindingSet.getValue(keyBinding), bindingSet.getValue(valueBinding));
    }

    public Map<Value, Value> getResults() {
        return results;
    }
}
