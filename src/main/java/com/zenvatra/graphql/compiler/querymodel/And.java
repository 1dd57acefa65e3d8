package com.zenvatra.graphql.compiler.querymodel;

import java.util.List;

public class And extends Operator {

    public And(SparqlNode... operands) {
        super("&&", List.of(operands));
    }
}
