package com.zenvatra.graphql.compiler.querymodel;

import java.util.List;

public class NotEquals extends Operator {

    public NotEquals(SparqlNode left, SparqlNode right) {
        super("!=", List.of(left, right));
    }
}
