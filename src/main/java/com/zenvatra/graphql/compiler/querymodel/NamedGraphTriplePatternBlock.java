package com.zenvatra.graphql.compiler.querymodel;

import java.util.ArrayList;

public class NamedGraphTriplePatternBlock extends TriplePatternBlock {

    private final Var graph;

    public NamedGraphTriplePatternBlock(Var graph) {
        super(new ArrayList<>());
        this.graph = graph;
    }

    public NamedGraphTriplePatternBlock addNode(SparqlNode node) {
        nodes.add(node);
        return this;
    }

    @Override
    public String toSparql() {
        return "GRAPH " + graph.toSparql() + " " + super.toSparql();
    }
}
