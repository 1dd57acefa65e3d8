package com.zenvatra.graphql.compiler.querymodel;

import java.util.stream.Stream;

public record Bind(SparqlNode value, Var var) implements SparqlNode {

    public SparqlNode getValue() {
        return value;
    }

    @Override
    public String toSparql() {
        return "BIND(" + value.toSparql() + " AS " + var.toSparql() + ")";
    }

    @Override
    public Stream<SparqlNode> streamNodes() {
        return Stream.of(value, var);
    }
}
