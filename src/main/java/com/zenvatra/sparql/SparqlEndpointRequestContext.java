package com.zenvatra.sparql;

import java.util.Optional;

/**
 * The execution mode of the requests that the current thread sends.
 */
public final class SparqlEndpointRequestContext {

    private static final ThreadLocal<SparqlEndpoint.ExecutionMode> QUERY_MODE = new ThreadLocal<>();

    private SparqlEndpointRequestContext() {
    }

    public static Optional<SparqlEndpoint.ExecutionMode> getQueryMode() {
        return Optional.ofNullable(QUERY_MODE.get());
    }

    public static void setQueryMode(SparqlEndpoint.ExecutionMode mode) {
        QUERY_MODE.set(mode);
    }
}
