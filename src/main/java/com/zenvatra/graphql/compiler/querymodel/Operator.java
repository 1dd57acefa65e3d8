package com.zenvatra.graphql.compiler.querymodel;

import java.util.List;
import java.util.stream.Stream;

/**
 * Operands joined by an infix operator, in parentheses.
 */
public abstract class Operator implements SparqlNode {

    private final String symbol;
    private final List<SparqlNode> operands;

    protected Operator(String symbol, List<SparqlNode> operands) {
        this.symbol = symbol;
        this.operands = operands;
    }

    @Override
    public String toSparql() {
        return "(" + SparqlNode.join(operands, " " + symbol + " ") + ")";
    }

    @Override
    public Stream<SparqlNode> streamNodes() {
        return operands.stream();
    }
}
