/*
 * Source of SparqlConnection objects; ExecutionMode has the single mode SUBQUERY.
 */
package com.zenvatra.sparql;

public interface SparqlEndpoint {

    enum ExecutionMode {
        SUBQUERY
    }

    SparqlConnection getConnection();
}
