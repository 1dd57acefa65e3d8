package com.zenvatra.graphql.compiler.querymodel;

import java.util.stream.Stream;

public record PatternNode(Value subject, Value predicate, Value object) implements SparqlNode {

    public static PatternNode createPattern(Value subject, Value predicate, Value object) {
        return new PatternNode(subject, predicate, object);
    }

    @Override
    public String toSparql() {
        return subject.toSparql() + " " + predicate.toSparql() + " " + object.toSparql() + " .";
    }

    @Override
    public Stream<SparqlNode> streamNodes() {
        return Stream.of(subject, predicate, object);
    }
}
