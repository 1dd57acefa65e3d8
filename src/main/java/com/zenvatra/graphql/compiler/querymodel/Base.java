package com.zenvatra.graphql.compiler.querymodel;

public record Base(String iri) implements SparqlNode {

    @Override
    public String toSparql() {
        return "BASE <" + iri + ">";
    }
}
