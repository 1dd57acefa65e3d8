package com.zenvatra.graphql.compiler.querymodel.functions;

import com.zenvatra.graphql.compiler.querymodel.Value;

public class IsLiteral extends Function {

    public IsLiteral(Value value) {
        super("isLiteral", value);
    }
}
