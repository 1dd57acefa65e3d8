/*
 * Hands out SparqlConnection wrappers over one RDF4J repository.
 */
package com.zenvatra.tasks;

import com.zenvatra.sparql.SparqlConnection;
import com.zenvatra.sparql.SparqlEndpoint;

import org.eclipse.rdf4j.repository.Repository;

/**
 * The store that holds a task's data.
 */
public class DataEndpoint implements SparqlEndpoint {

    private final Repository repository;

    public DataEndpoint(Repository repository) {
        this.repository = repository;
    }

    @Override
    public SparqlConnection getConnection() {
        // Each call opens a new repository connection; the caller owns it and must close it.
        return new SparqlConnection(repository.getConnection());
    }
}
