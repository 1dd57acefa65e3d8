package com.zenvatra.graphql.compiler.querymodel;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

/**
 * Its nodes, each a braced block, joined by UNION.
 */
public class UnionCollection implements SparqlNode {

    private final List<SparqlNode> nodes = new ArrayList<>();

    public UnionCollection addNode(SparqlNode node) {
        nodes.add(node);
        return this;
    }

    @Override
    public String toSparql() {
        return SparqlNode.join(nodes, " UNION ");
    }

    @Override
    public Stream<SparqlNode> streamNodes() {
        return nodes.stream();
    }
}
