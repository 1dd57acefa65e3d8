package com.zenvatra.graphql.compiler.querymodel;

import java.util.stream.Stream;

public record Filter(SparqlNode expression) implements SparqlNode {

    @Override
    public String toSparql() {
        return "FILTER(" + expression.toSparql() + ")";
    }

    @Override
    public Stream<SparqlNode> streamNodes() {
        return Stream.of(expression);
    }
}
