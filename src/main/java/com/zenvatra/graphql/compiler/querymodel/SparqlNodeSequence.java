package com.zenvatra.graphql.compiler.querymodel;

import java.util.List;
import java.util.stream.Stream;

/**
 * Nodes that stand one after another in the enclosing block, without braces of their own.
 */
public record SparqlNodeSequence(List<SparqlNode> nodes) implements SparqlNode {

    @Override
    public String toSparql() {
        return SparqlNode.join(nodes, "\n");
    }

    @Override
    public Stream<SparqlNode> streamNodes() {
        return nodes.stream();
    }
}
