package com.zenvatra.graphql.compiler.querymodel;

import com.zenvatra.graphql.compiler.querymodel.functions.Function;

public class Filter extends Function {

    public Filter(SparqlNode expression) {
        super("FILTER", expression);
    }
}
