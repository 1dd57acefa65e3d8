package com.zenvatra.graphql.compiler.querymodel.functions;

import com.zenvatra.graphql.compiler.querymodel.Value;

public class IsIri extends Function {

    public IsIri(Value value) {
        super("isIRI", value);
    }
}
