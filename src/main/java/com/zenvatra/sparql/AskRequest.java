/*
 * An ASK query with an id; instances come only from the static factory because the constructor is
 * private.
 */
package com.zenvatra.sparql;

public class AskRequest extends SparqlRequest<BooleanResponse> {

    private AskRequest(String id, String query) {
        super(id, query);
    }

    public static AskRequest newSimpleQuery(String id, String query) {
        return new AskRequest(id, query);
    }
}
