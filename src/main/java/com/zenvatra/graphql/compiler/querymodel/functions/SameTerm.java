package com.zenvatra.graphql.compiler.querymodel.functions;

import com.zenvatra.graphql.compiler.querymodel.Value;

public class SameTerm extends Function {

    public SameTerm(Value left, Value right) {
        super("sameTerm", left, right);
    }
}
