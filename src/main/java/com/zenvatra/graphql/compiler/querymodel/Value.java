package com.zenvatra.graphql.compiler.querymodel;

/**
 * A term that can stand in a triple pattern or an expression.
 */
public interface Value extends SparqlNode {
}
