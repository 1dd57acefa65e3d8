/*
 * Adapts a Consumer to RDF4J's result handler, passing on each row as it arrives while the other
 * callbacks stay no-ops; an exception the consumer throws escapes the query evaluation.
 */
package com.zenvatra.sparql;

import java.util.function.Consumer;

import org.eclipse.rdf4j.query.AbstractTupleQueryResultHandler;
import org.eclipse.rdf4j.query.BindingSet;

public class ConsumingTupleQueryResultHandler extends AbstractTupleQueryResultHandler {

    private final Consumer<BindingSet> consumer;

    public ConsumingTupleQueryResultHandler(Consumer<BindingSet> consumer) {
        this.consumer = consumer;
    }

    @Override
    public void handleSolution(BindingSet bindingSet) {
        consumer.accept(bindingSet);
    }
}
