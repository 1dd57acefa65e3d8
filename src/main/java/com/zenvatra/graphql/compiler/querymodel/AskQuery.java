package com.zenvatra.graphql.compiler.querymodel;

import java.util.List;
import java.util.stream.Stream;

public class AskQuery extends Query {

    private final TriplePatternBlock whereBlock;

    public AskQuery(List<SparqlNode> nodes) {
        this.whereBlock = new TriplePatternBlock(nodes);
    }

    @Override
    public String toSparql() {
        List<String> clauses = getPrologue();
        clauses.add("ASK " + whereBlock.toSparql());
        return String.join("\n", clauses);
    }

    @Override
    public Stream<SparqlNode> streamNodes() {
        return Stream.of(whereBlock);
    }
}
