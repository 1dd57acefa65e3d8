package com.zenvatra.graphql.compiler.querymodel;

import java.util.List;

public class Or extends Operator {

    public Or(List<SparqlNode> operands) {
        super("||", operands);
    }
}
