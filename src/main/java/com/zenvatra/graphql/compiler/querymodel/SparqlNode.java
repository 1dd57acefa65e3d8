package com.zenvatra.graphql.compiler.querymodel;

import java.util.Collection;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public interface SparqlNode {

    String toSparql();

    default Stream<SparqlNode> streamNodes() {
        return Stream.empty();
    }

    default Stream<String> getUsedPrefixes() {
        return streamNodes().flatMap(SparqlNode::getUsedPrefixes);
    }

    static String join(Collection<? extends SparqlNode> nodes, String separator) {
        return nodes.stream().map(SparqlNode::toSparql).collect(Collectors.joining(separator));
    }
}
