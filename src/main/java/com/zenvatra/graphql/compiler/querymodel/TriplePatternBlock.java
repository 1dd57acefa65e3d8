package com.zenvatra.graphql.compiler.querymodel;

import java.util.List;
import java.util.stream.Stream;

public class TriplePatternBlock implements SparqlNode {

    protected final List<SparqlNode> nodes;

    public TriplePatternBlock(List<SparqlNode> nodes) {
        this.nodes = nodes;
    }

    public TriplePatternBlock(SparqlNode... nodes) {
        this(List.of(nodes));
    }

    @Override
    public String toSparql() {
        return "{\n" + SparqlNode.join(nodes, "\n") + "\n}";
    }

    @Override
    public Stream<SparqlNode> streamNodes() {
        return nodes.stream();
    }
}
