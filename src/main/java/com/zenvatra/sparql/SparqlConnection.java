/*
 * Wraps one RDF4J repository connection and sends ASK and SELECT queries through it. Each request
 * is logged first unless its logging is off. Use it in try-with-resources so the wrapped
 * connection gets closed.
 */
package com.zenvatra.sparql;

import java.util.logging.Logger;

import org.eclipse.rdf4j.query.TupleQueryResultHandler;
import org.eclipse.rdf4j.repository.RepositoryConnection;

public class SparqlConnection implements AutoCloseable {

    private static final Logger LOGGER = Logger.getLogger(SparqlConnection.class.getName());

    private final RepositoryConnection connection;

    public SparqlConnection(RepositoryConnection connection) {
        this.connection = connection;
    }

    public BooleanResponse executeAsk(AskRequest request) {
        log(request);
        return new BooleanResponse(connection.prepareBooleanQuery(request.getQuery()).evaluate());
    }

    public void executeSelect(QueryRequest request, TupleQueryResultHandler handler) {
        log(request);
        connection.prepareTupleQuery(request.getQuery()).evaluate(handler);
    }

    private void log(SparqlRequest<?> request) {
        if (request.isRequestLoggingEnabled()) {
            // The supplier builds the text only when INFO is loggable; an unset thread mode prints
            // as null, for example "Request task-7 (mode null):" with the query on the next line.
            LOGGER.info(() -> String.format("Request %s (mode %s):%n%s", request.getId(),
                    SparqlEndpointRequestContext.getQueryMode().orElse(null), request.getQuery()));
        }
    }

    @Override
    public void close() {
        connection.close();
    }
}
