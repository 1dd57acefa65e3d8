package com.zenvatra.graphql.compiler.querymodel;

import com.zenvatra.graphql.compiler.querymodel.functions.Function;

public class Not extends Function {

    public Not(SparqlNode expression) {
        super("!", expression);
    }
}
