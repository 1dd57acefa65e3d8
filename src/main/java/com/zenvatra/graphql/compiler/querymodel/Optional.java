package com.zenvatra.graphql.compiler.querymodel;

import java.util.stream.Stream;

public record Optional(SparqlNode node) implements SparqlNode {

    @Override
    public String toSparql() {
        return "OPTIONAL {\n" + node.toSparql() + "\n}";
    }

    @Override
    public Stream<SparqlNode> streamNodes() {
        return Stream.of(node);
    }
}
