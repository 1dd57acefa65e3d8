/*
 * Command-line driver that loads a Turtle file into a new repository, builds the sample schema
 * from createSchema and runs each of two steps whose accept admits the chosen run. For each
 * admitted step it prints the task status, each result message, the step's view query and the
 * first ten offending entries. The object type and property are checked against the schema before
 * any data is read. The tests share the same schema through StoreTest.
 */
package com.zenvatra.validator.data;

import com.zenvatra.models.EnumValueDef;
import com.zenvatra.models.Prefixes;
import com.zenvatra.models.PropertyShape;
import com.zenvatra.models.ScalarType;
import com.zenvatra.models.Shape;
import com.zenvatra.models.Shapes;
import com.zenvatra.models.SomlSchema;
import com.zenvatra.models.SpecialPrefixes;
import com.zenvatra.tasks.DataEndpoint;
import com.zenvatra.validator.data.steps.ObjectTypeValidationStep;
import com.zenvatra.validator.data.steps.ScalarPropertyMismatchValidationStep;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.eclipse.rdf4j.repository.Repository;
import org.eclipse.rdf4j.repository.RepositoryConnection;
import org.eclipse.rdf4j.rio.RDFFormat;
import triplestore.StandInTripleStore;

/**
 * Loads a Turtle file into the stand-in store and runs each step that accepts the run named by the
 * arguments: none for the whole schema, an object type, or an object type and one of its properties.
 */
public class ValidationExample {

    private static final String VOC = "http://example.com/voc#";

    public static void main(String[] args) throws IOException {
        // Without a data file there is nothing to load, so fail ends the process with exit code 1.
        if (args.length == 0) {
            fail("usage: ValidationExample <data.ttl> [objectType [property]]");
        }
        SomlSchema schema = createSchema();
        String objectType = args.length > 1 ? args[1] : null;
        String propertyName = args.length > 2 ? args[2] : null;
        // An unknown name ends the process here. fail exits before its exception could be thrown;
        // the returned value only satisfies orElseThrow. A property is looked up only when an
        // object type was given, because the property is the third argument.
        Shape shape = objectType == null ? null : schema.getObjects().getIfPresent(objectType)
                .orElseThrow(() -> fail("Unknown object type: " + objectType));
        PropertyShape property = propertyName == null ? null : shape.getProperty(propertyName)
                .orElseThrow(() -> fail("Unknown property of " + objectType + ": " + propertyName));

        Repository repository = StandInTripleStore.create();
        // Try-with-resources closes this connection right after the file is parsed; the endpoint
        // opens its own connections later.
        try (RepositoryConnection connection = repository.getConnection()) {
            connection.add(new File(args[0]), RDFFormat.TURTLE);
        }
        DataEndpoint endpoint = new DataEndpoint(repository);
        List<ValidationStep> steps = List.of(new ObjectTypeValidationStep(), new ScalarPropertyMismatchValidationStep());
        for (ValidationStep step : steps) {
            // The schema is passed only for a schema-wide run, so a step can tell (schema, null,
            // null) apart from an object-type run (null, shape, null) and a property run (null,
            // shape, property); with the arguments data.ttl Person, each step is asked
            // accept(null, Person, null).
            if (!step.accept(shape == null ? schema : null, shape, property)) {
                continue;
            }
            // Each step gets a fresh task named after the step, so one step's results never mix
            // into another's.
            ValidationTask task = new ValidationTask(step.getName(), objectType, propertyName);
            step.validate(schema, task, endpoint);
            System.out.println("== " + step.getName() + ": " + task.getTaskStatus());
            task.getResult().forEach(System.out::println);
            // Both steps are used through the display and retrieval interfaces; only the first
            // page, ten entries from offset 0, is printed.
            System.out.println("-- view query\n" + ((DisplayableValidation) step).getViewQuery(schema, task));
            System.out.println("-- offending data");
            ((OffendingValidationDataRetrieval) step).loadData(new DataRetrievalRequest(schema, task, endpoint, 10, 0))
                    .getResultEntries().forEach(System.out::println);
        }
        // Shuts the repository down once every step has run.
        repository.shutDown();
    }

    /**
     * Prints the message and exits with status 1; System.exit does not return normally, so the
     * return only gives callers an exception to hand to orElseThrow.
     */
    private static RuntimeException fail(String message) {
        System.err.println(message);
        System.exit(1);
        return new IllegalStateException(message);
    }

    /**
     * Person gets four scalar properties: a free string name, an int age, a string status limited
     * to the enum values ACTIVE and RETIRED, and a homepage with range rdfs:Resource.
     */
    public static SomlSchema createSchema() {
        ScalarType status = new ScalarType("xsd:string", List.of(new EnumValueDef("ACTIVE", "ACTIVE"),
                new EnumValueDef("RETIRED", "RETIRED")));
        Shape person = new Shape("Person", false, false, List.of(VOC + "Person"), List.of(
                new PropertyShape("name", "string", VOC + "name", new ScalarType("xsd:string", List.of())),
                new PropertyShape("age", "int", VOC + "age", new ScalarType("xsd:int", List.of())),
                new PropertyShape("status", "string", VOC + "status", status),
                new PropertyShape("homepage", "iri", VOC + "homepage", new ScalarType("rdfs:Resource", List.of()))));
        // Employee declares no properties of its own and takes person as its last argument; the
        // tests count Employee subjects as Person subjects, so Employee acts as a subtype of
        // Person.
        Shape employee = new Shape("Employee", false, false, List.of(VOC + "Employee"), List.of(), person);
        Shape organization = new Shape("Organization", false, false, List.of(VOC + "Organization"), List.of());
        // Only the voc prefix is registered; the tests expect type IRIs in this namespace to be
        // printed in the short form, such as voc:Person.
        return new SomlSchema(new Prefixes(Map.of("voc", VOC)), new SpecialPrefixes(null),
                new Shapes(List.of(person, employee, organization)));
    }
}
