package com.zenvatra.graphql.compiler.querymodel;

import java.util.stream.Stream;

/**
 * An absolute IRI, written in angle brackets, or a prefixed name such as xsd:int.
 */
public record Iri(String iri) implements Value {

    private boolean isAbsolute() {
        return iri.contains("://") || iri.startsWith("urn:");
    }

    @Override
    public String toSparql() {
        return isAbsolute() ? "<" + iri + ">" : iri;
    }

    @Override
    public Stream<String> getUsedPrefixes() {
        return isAbsolute() ? Stream.empty() : Stream.of(iri.substring(0, iri.indexOf(':')));
    }
}
