/*
 * Common base of ASK and SELECT requests: an id and query text fixed at construction, plus a
 * logging flag.
 */
package com.zenvatra.sparql;

/**
 * @param <T> the kind of response the request gets.
 */
public abstract class SparqlRequest<T> {

    private final String id;
    private final String query;
    /**
     * Logging starts on, and disableRequestLogging turns it off for good because nothing turns it
     * back on.
     */
    private boolean requestLogging = true;

    protected SparqlRequest(String id, String query) {
        this.id = id;
        this.query = query;
    }

    public String getId() {
        return id;
    }

    public String getQuery() {
        return query;
    }

    public void disableRequestLogging() {
        requestLogging = false;
    }

    public boolean isRequestLoggingEnabled() {
        return requestLogging;
    }
}
