package com.zenvatra.graphql.compiler.querymodel;

import java.util.List;
import java.util.stream.Stream;

/**
 * Inline data for one variable. With no values it holds UNDEF, which binds nothing.
 */
public record Values(Var var, Value... values) implements SparqlNode {

    @Override
    public String toSparql() {
        return "VALUES " + var.toSparql() + " { " + (values.length == 0 ? "UNDEF" : SparqlNode.join(List.of(values), " ")) + " }";
    }

    @Override
    public Stream<SparqlNode> streamNodes() {
        return Stream.of(values);
    }
}
