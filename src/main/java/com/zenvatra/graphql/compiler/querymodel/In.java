package com.zenvatra.graphql.compiler.querymodel;

import java.util.Collection;
import java.util.stream.Stream;

public record In(Value value, Collection<Value> values) implements SparqlNode {

    @Override
    public String toSparql() {
        return "(" + value.toSparql() + " IN (" + SparqlNode.join(values, ", ") + "))";
    }

    @Override
    public Stream<SparqlNode> streamNodes() {
        return Stream.concat(Stream.of(value), values.stream());
    }
}
