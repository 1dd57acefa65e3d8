package com.zenvatra.graphql.compiler.querymodel.functions;

import com.zenvatra.graphql.compiler.querymodel.Value;

public class DataType extends Function {

    public DataType(Value value) {
        super("datatype", value);
    }
}
