/*
 * Base for the step tests. JUnit creates a new instance for each test method by default, so every
 * test gets the sample schema, a new repository and a DataEndpoint on it. load parses Turtle
 * snippets with the voc and xsd prefixes already declared. rows runs a query and returns its rows
 * as text maps, and select builds a query from nodes through ValidationStepUtil and runs it
 * through rows.
 */
package com.zenvatra.validator.data.steps;

import com.zenvatra.graphql.compiler.querymodel.SelectQuery;
import com.zenvatra.graphql.compiler.querymodel.SparqlNode;
import com.zenvatra.graphql.compiler.querymodel.Var;
import com.zenvatra.models.SomlSchema;
import com.zenvatra.tasks.DataEndpoint;
import com.zenvatra.validator.data.ValidationExample;

import java.io.IOException;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.rdf4j.model.Resource;
import org.eclipse.rdf4j.repository.Repository;
import org.eclipse.rdf4j.repository.RepositoryConnection;
import org.eclipse.rdf4j.rio.RDFFormat;
import triplestore.StandInTripleStore;

/**
 * The example's schema and an endpoint on the store stand-in, with Turtle loaded by each test.
 */
abstract class StoreTest {

    /**
     * Same namespace as the example schema, so Turtle written with voc: matches the schema's
     * types.
     */
    static final String VOC = "http://example.com/voc#";

    final SomlSchema schema = ValidationExample.createSchema();
    final Repository repository = StandInTripleStore.create();
    final DataEndpoint endpoint = new DataEndpoint(repository);

    /**
     * With no contexts the triples go into the default graph; with one, they go into that named
     * graph.
     */
    void load(String turtle, Resource... contexts) {
        try (RepositoryConnection connection = repository.getConnection()) {
            connection.add(new StringReader("@prefix voc: <" + VOC + "> . @prefix xsd: <http://www.w3.org/2001/XMLSchema#> .\n"
                    + turtle), "", RDFFormat.TURTLE, contexts);
        } catch (IOException e) {
            // Wraps the checked IOException so that tests need not declare it.
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Each row of the query as binding name to value text.
     */
    Set<Map<String, String>> rows(String query) {
        try (RepositoryConnection connection = repository.getConnection()) {
            // Rows are collected into a set, so row order is ignored and identical rows merge into
            // one; a binding that a row lacks is simply absent from its map.
            return connection.prepareTupleQuery(query).evaluate().stream().map(bindings -> {
                Map<String, String> row = new HashMap<>();
                bindings.forEach(binding -> row.put(binding.getName(), binding.getValue().stringValue()));
                return row;
            }).collect(Collectors.toSet());
        }
    }

    Set<Map<String, String>> select(List<SparqlNode> nodes, Var... projection) {
        // The projection is added after the query is built, so each row holds only the variables
        // passed in.
        SelectQuery query = ValidationStepUtil.createSelectQuery(schema, nodes);
        query.getProjectionSegment().addAll(List.of(projection));
        return rows(query.toSparql());
    }
}
