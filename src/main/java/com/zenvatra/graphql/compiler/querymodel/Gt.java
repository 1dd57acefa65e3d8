package com.zenvatra.graphql.compiler.querymodel;

import java.util.List;

public class Gt extends Operator {

    public Gt(SparqlNode left, SparqlNode right) {
        super(">", List.of(left, right));
    }
}
