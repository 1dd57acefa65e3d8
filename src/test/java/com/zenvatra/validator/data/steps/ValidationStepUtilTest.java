/*
 * Tests the ValidationStepUtil helpers that the steps build on. These are type constraints for an
 * object type and for everything outside it, a check for properties with more than one value, and
 * a count aggregation keyed by schema names. They also cover query logging that can be switched on
 * and off, a select that sets the SUBQUERY mode only while it runs, and the lookup of a task's
 * property. Queries run against freshly loaded data through StoreTest's select and rows.
 */
package com.zenvatra.validator.data.steps;

import com.zenvatra.graphql.compiler.querymodel.Iri;
import com.zenvatra.graphql.compiler.querymodel.PatternNode;
import com.zenvatra.graphql.compiler.querymodel.SelectQuery;
import com.zenvatra.graphql.compiler.querymodel.SparqlNode;
import com.zenvatra.graphql.compiler.querymodel.Var;
import com.zenvatra.sparql.ConsumingTupleQueryResultHandler;
import com.zenvatra.sparql.SparqlConnection;
import com.zenvatra.sparql.SparqlEndpoint;
import com.zenvatra.sparql.SparqlEndpointRequestContext;
import com.zenvatra.validator.data.ValidationTask;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ValidationStepUtilTest extends StoreTest {

    /**
     * The variable names match the keys of the row maps that select returns.
     */
    private static final Var SUBJECT = new Var("subject");
    private static final Var TYPE = new Var("type");

    /**
     * The id task-7 is what the logging test searches for in the log output.
     */
    private final ValidationTask task = new ValidationTask("task-7", "Person", null);

    @Test
    void allOtherTypeConstraintsFindSubjectsOfOtherTypes() {
        // The expected rows show that "other types" means types outside Person and its subtypes. a
        // and c are found with Organization, although c is not a Person at all. b, an Employee, is
        // not found, and a's own Person type yields no row.
        load("voc:a a voc:Person, voc:Organization . voc:b a voc:Employee . voc:c a voc:Organization .");
        assertEquals(Set.of(Map.of("subject", VOC + "a", "type", VOC + "Organization"), Map.of("subject", VOC + "c", "type", VOC + "Organization")),
                select(ValidationStepUtil.getAllOtherTypeConstraints(schema, "Person", SUBJECT, TYPE), SUBJECT, TYPE));
    }

    @Test
    void typeConstraintsBindTheTypeToTheAlias() {
        load("voc:a a voc:Person, voc:Organization . voc:b a voc:Employee .");
        // Person and its subtype Employee both match, and the matched class is bound to the
        // variable named by the string alias.
        assertEquals(Set.of(Map.of("subject", VOC + "a", "type", VOC + "Person"), Map.of("subject", VOC + "b", "type", VOC + "Employee")),
                select(ValidationStepUtil.getTypeConstraints(schema, "Person", SUBJECT, "type"), SUBJECT, TYPE));
    }

    @Test
    void multiValueCheckFindsTwoDistinctValues() {
        // c counts as multi-valued because the bare 1 is an xsd:integer and "1"^^xsd:int is a
        // different RDF term; b, with one value, is not found.
        load("voc:a voc:age 1, 2 . voc:b voc:age 1 . voc:c voc:age 1, \"1\"^^xsd:int .");
        List<SparqlNode> nodes = ValidationStepUtil.createIsMultiValueCheck(SUBJECT, new Iri(VOC + "age"), new Var("value"));
        assertEquals(Set.of(Map.of("subject", VOC + "a"), Map.of("subject", VOC + "c")), select(nodes, SUBJECT));
    }

    @Test
    void countAggregationNamesEachType() {
        load("voc:a a voc:Person . voc:b a voc:Person . voc:c a voc:Thing .");
        List<SparqlNode> nodes = new ArrayList<>(List.of(PatternNode.createPattern(SUBJECT, new Iri("rdf:type"), TYPE)));
        // Types known to the schema are keyed by their object name, here Person with a count of 2;
        // voc:Thing is outside the schema, keeps its prefixed IRI and is counted 1.
        assertEquals(Map.of("Person", 2L, "voc:Thing", 1L), ValidationStepUtil.executeCountAggregationQuery(schema, nodes, TYPE, endpoint, task));
    }

    @Test
    void logsQueriesOnlyWhileLoggingIsEnabled() {
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // The handler is attached to the logger that SparqlConnection writes to; a StreamHandler
        // buffers its output, so it is flushed before the output is read.
        StreamHandler handler = new StreamHandler(log, new SimpleFormatter());
        Logger logger = Logger.getLogger(SparqlConnection.class.getName());
        logger.addHandler(handler);
        // The first ASK runs with logging on and must show the task id and the query text; the
        // second runs with logging off and must leave no trace.
        ValidationStepUtil.enableValidationQueryLogging();
        ValidationStepUtil.ask(endpoint, task, "ASK { ?s ?p 1 }");
        ValidationStepUtil.disableValidationQueryLogging();
        ValidationStepUtil.ask(endpoint, task, "ASK { ?s ?p 2 }");
        logger.removeHandler(handler);
        handler.flush();
        assertTrue(log.toString().contains("task-7") && log.toString().contains("ASK { ?s ?p 1 }"), log.toString());
        assertFalse(log.toString().contains("?p 2"), log.toString());
    }

    @Test
    void lateralSelectRestoresTheQueryMode() {
        // The query projects only the subject and matches subjects of the task's object type.
        SelectQuery query = ValidationStepUtil.createSelectQuery(schema, new ArrayList<>(ValidationStepUtil.getTypeConstraints(schema, task, SUBJECT)));
        query.getProjectionSegment().add(SUBJECT);
        load("voc:a a voc:Person .");
        List<Object> modes = new ArrayList<>();
        // Limit and offset are 0 and the final flag is true; the handler records the mode it sees
        // while each row is delivered.
        ValidationStepUtil.select(endpoint, task, query, 0, 0, new ConsumingTupleQueryResultHandler(
                row -> modes.add(SparqlEndpointRequestContext.getQueryMode().orElseThrow())), true);
        // The one Person row saw SUBQUERY, and once select returns, the thread's mode is unset
        // again.
        assertEquals(List.of(SparqlEndpoint.ExecutionMode.SUBQUERY), modes);
        assertTrue(SparqlEndpointRequestContext.getQueryMode().isEmpty());

        // A handler that throws must still leave the mode unset, so the reset also happens when
        // the select fails.
        assertThrows(IllegalStateException.class, () -> ValidationStepUtil.select(endpoint, task, query, 0, 0,
                new ConsumingTupleQueryResultHandler(row -> {
                    throw new IllegalStateException();
                }), true));
        assertTrue(SparqlEndpointRequestContext.getQueryMode().isEmpty());
    }

    @Test
    void unknownPropertyIsRejected() {
        // shoe is not a property of Person, so the lookup throws IllegalArgumentException.
        assertThrows(IllegalArgumentException.class,
                () -> ValidationStepUtil.getTargetProperty(schema, new ValidationTask("task", "Person", "shoe")));
    }
}
