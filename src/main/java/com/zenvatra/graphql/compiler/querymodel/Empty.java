package com.zenvatra.graphql.compiler.querymodel;

import java.util.function.Predicate;

public enum Empty implements SparqlNode {
    INSTANCE;

    public static Predicate<SparqlNode> notEmpty() {
        return node -> node != INSTANCE;
    }

    @Override
    public String toSparql() {
        return "";
    }
}
