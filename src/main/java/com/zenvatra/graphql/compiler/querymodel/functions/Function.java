package com.zenvatra.graphql.compiler.querymodel.functions;

import com.zenvatra.graphql.compiler.querymodel.SparqlNode;

import java.util.List;
import java.util.stream.Stream;

/**
 * A built-in function, or a keyword such as FILTER, applied to its arguments in parentheses.
 */
public abstract class Function implements SparqlNode {

    private final String name;
    private final List<SparqlNode> arguments;

    protected Function(String name, SparqlNode... arguments) {
        this.name = name;
        this.arguments = List.of(arguments);
    }

    @Override
    public String toSparql() {
        return name + "(" + SparqlNode.join(arguments, ", ") + ")";
    }

    @Override
    public Stream<SparqlNode> streamNodes() {
        return arguments.stream();
    }
}
