package com.zenvatra.graphql.compiler.querymodel;

/**
 * An rdf4j literal in N-Triples form, a quoted string, or a number or boolean as is.
 */
public record Literal(Object value) implements Value {

    public static Literal asString(String value) {
        return new Literal(value);
    }

    @Override
    public String toSparql() {
        if (value instanceof org.eclipse.rdf4j.model.Literal literal) {
            return quote(literal.getLabel()) + literal.getLanguage().map(language -> "@" + language)
                    .orElse("^^<" + literal.getDatatype().stringValue() + ">");
        }
        return value instanceof String string ? quote(string) : String.valueOf(value);
    }

    private static String quote(String text) {
        return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r") + '"';
    }
}
