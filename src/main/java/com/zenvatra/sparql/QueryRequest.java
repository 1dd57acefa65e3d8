package com.zenvatra.sparql;

/**
 * A select request; its rows go to the handler that runs with it.
 */
public class QueryRequest extends SparqlRequest<Void> {

    private QueryRequest(String id, String query) {
        super(id, query);
    }

    public static QueryRequest newSimpleQuery(String id, String query) {
        return new QueryRequest(id, query);
    }
}
