package com.zenvatra.graphql.compiler.querymodel.functions;

import com.zenvatra.graphql.compiler.querymodel.Value;

public class IsBlank extends Function {

    public IsBlank(Value value) {
        super("isBlank", value);
    }
}
