package com.zenvatra.graphql.compiler.querymodel.functions;

import com.zenvatra.graphql.compiler.querymodel.SparqlNode;
import com.zenvatra.graphql.compiler.querymodel.Var;

public record Count(Var of, Var as) implements SparqlNode {

    @Override
    public String toSparql() {
        return "(COUNT(" + of.toSparql() + ") AS " + as.toSparql() + ")";
    }
}
