package com.zenvatra.graphql.compiler.querymodel;

public record Prefix(String prefix, String namespace) implements SparqlNode {

    @Override
    public String toSparql() {
        return "PREFIX " + prefix + ": <" + namespace + ">";
    }
}
