package com.zenvatra.graphql.compiler.querymodel.functions;

import com.zenvatra.graphql.compiler.querymodel.Literal;
import com.zenvatra.graphql.compiler.querymodel.SparqlNode;
import com.zenvatra.graphql.compiler.querymodel.Var;

public record GroupConcat(Var of, String separator, Var as) implements SparqlNode {

    @Override
    public String toSparql() {
        return "(GROUP_CONCAT(" + of.toSparql() + "; separator=" + Literal.asString(separator).toSparql() + ") AS " + as.toSparql() + ")";
    }
}
