/*
 * Tests ScalarPropertyMismatchValidationStep, which looks for values of a scalar property that do
 * not fit the property's range. Misfits are counted by kind: a literal of another datatype is
 * named by its prefixed datatype, an IRI where a literal belongs is 'iri', a blank node is
 * 'blank', and a value outside the enum list is 'unknownEnumValue'. The tests check the warning
 * text and status, that the status stays null when all values fit, the rows of the view query, the
 * per-subject grouping of loadData, and which properties the step accepts.
 */
package com.zenvatra.validator.data.steps;

import com.zenvatra.models.EnumValueDef;
import com.zenvatra.models.PropertyShape;
import com.zenvatra.models.ScalarType;
import com.zenvatra.models.Shape;
import com.zenvatra.models.Shapes;
import com.zenvatra.models.SomlSchema;
import com.zenvatra.tasks.Task;
import com.zenvatra.validator.data.DataRetrievalRequest;
import com.zenvatra.validator.data.ValidationTask;

import java.math.BigInteger;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ScalarPropertyMismatchValidationStepTest extends StoreTest {

    private final ScalarPropertyMismatchValidationStep step = new ScalarPropertyMismatchValidationStep();

    /**
     * No status is preset, so a null status after a clean run shows that validate sets a status
     * only when it finds a misfit.
     */
    private ValidationTask validate(SomlSchema schema, String objectType, String property) {
        ValidationTask task = new ValidationTask("task", objectType, property);
        step.validate(schema, task, endpoint);
        return task;
    }

    @Test
    void warnsOfValuesOfAnotherType() {
        // "forty" and "x" are plain Turtle strings and count as xsd:string, while the xsd:int 3
        // fits; b is an Employee, so it is checked under Person and adds one IRI.
        load("voc:a a voc:Person ; voc:age \"forty\", \"x\", \"3\"^^xsd:int . voc:b a voc:Employee ; voc:age <http://example.com/b> .");
        ValidationTask task = validate(schema, "Person", "age");
        // A count of one takes the singular "instance" and higher counts the plural; the range is
        // shown by the property's type name int, not by its datatype.
        assertEquals(List.of("Object type 'Person', property 'age' of range 'int' holds "
                + "2 instances of type 'xsd:string' and 1 instance of type 'iri'"), task.getResult());
        assertEquals(Task.TaskStatus.WARN, task.getTaskStatus());
    }

    @Test
    void staysQuietWhenAllValuesFit() {
        // Each value fits: an xsd:int age, a status that is one of the enum values, and an IRI for
        // the homepage with range rdfs:Resource.
        load("voc:a a voc:Person ; voc:age \"3\"^^xsd:int ; voc:status \"ACTIVE\" ; voc:homepage <http://example.com/a> .");
        for (String property : List.of("age", "status", "homepage")) {
            ValidationTask task = validate(schema, "Person", property);
            assertEquals(List.of(), task.getResult());
            assertNull(task.getTaskStatus());
        }
    }

    @Test
    void countsEachCategoryOfMismatch() {
        // Each property gets one wrong value: a blank node for age, GONE, which is outside the
        // status enum, a string where homepage expects an IRI, and voc:Z for kind.
        load("voc:a a voc:Person ; voc:age _:blank ; voc:status \"GONE\" ; voc:homepage \"http://example.com/a\" . voc:t a voc:Thing ; voc:kind voc:Z .");
        // Kind's enum lists the IRIs voc:A and voc:B, so voc:Z counts as an unknown enum value
        // rather than as a wrong type.
        Shape thing = new Shape("Thing", false, false, List.of(VOC + "Thing"), List.of(new PropertyShape("kind", "Kind", VOC + "kind",
                new ScalarType("rdfs:Resource", List.of(new EnumValueDef("A", VOC + "A"), new EnumValueDef("B", VOC + "B"))))));
        SomlSchema things = new SomlSchema(schema.getPrefixes(), schema.getSpecialPrefixes(), new Shapes(List.of(thing)));
        String prefix = "Object type 'Person', property '";
        assertEquals(List.of(prefix + "age' of range 'int' holds 1 instance of type 'blank'"), validate(schema, "Person", "age").getResult());
        assertEquals(List.of(prefix + "status' of range 'string' holds 1 instance of type 'unknownEnumValue'"),
                validate(schema, "Person", "status").getResult());
        assertEquals(List.of(prefix + "homepage' of range 'iri' holds 1 instance of type 'xsd:string'"),
                validate(schema, "Person", "homepage").getResult());
        assertEquals(List.of("Object type 'Thing', property 'kind' of range 'Kind' holds 1 instance of type 'unknownEnumValue'"),
                validate(things, "Thing", "kind").getResult());
    }

    @Test
    void viewQueryListsEachOffendingValue() {
        load("voc:a a voc:Person ; voc:age \"forty\", \"3\"^^xsd:int, voc:x .");
        // Only the two misfits are listed: forty with the full xsd:string datatype IRI, and voc:x
        // with the type iri; the fitting xsd:int 3 is absent.
        String query = step.getViewQuery(schema, new ValidationTask("task", "Person", "age"));
        assertTrue(query.endsWith("\nLIMIT 100"), query);
        assertEquals(Set.of(Map.of("subject", VOC + "a", "value", "forty", "type", "http://www.w3.org/2001/XMLSchema#string"),
                Map.of("subject", VOC + "a", "value", VOC + "x", "type", "iri")), rows(query));
    }

    @Test
    void loadDataGroupsPlainValuesBySubject() {
        // a's ages sit in a named graph. The bare 29 is an xsd:integer, not an xsd:int, so it does
        // not fit, while the xsd:int 3 does.
        load("voc:a a voc:Person . voc:b a voc:Person ; voc:age voc:x .");
        load("voc:a voc:age 29, \"3\"^^xsd:int .", repository.getValueFactory().createIRI(VOC, "graph"));
        List<Object> entries = step.loadData(new DataRetrievalRequest(schema, new ValidationTask("task", "Person", "age"), endpoint, 10, 0))
                .getResultEntries();
        // Entries are grouped per subject in the order a, b. A value from a named graph carries
        // that graph as its context, while b's value from the default graph has no context key.
        // The number 29 comes back as a BigInteger.
        assertEquals(List.of(Map.of("id", VOC + "a", "values", List.of(Map.of("value", BigInteger.valueOf(29),
                        "type", "http://www.w3.org/2001/XMLSchema#integer", "context", VOC + "graph"))),
                Map.of("id", VOC + "b", "values", List.of(Map.of("value", VOC + "x", "type", "iri")))), entries);
    }

    @Test
    void acceptsScalarPropertiesOtherThanNameAndLiterals() {
        Shape person = schema.getObjects().get("Person");
        // Only scalar properties are taken: age is accepted; a run without a property, the name
        // property, a property of range rdfs:Literal and a property with a null scalar type are
        // all refused.
        assertTrue(step.accept(null, person, person.getProperty("age").orElseThrow()));
        assertFalse(step.accept(schema, person, null));
        assertFalse(step.accept(null, person, person.getProperty("name").orElseThrow()));
        assertFalse(step.accept(null, person, new PropertyShape("note", "literal", VOC + "note", new ScalarType("rdfs:Literal", List.of()))));
        assertFalse(step.accept(null, person, new PropertyShape("employer", "Organization", VOC + "employer", null)));
    }
}
