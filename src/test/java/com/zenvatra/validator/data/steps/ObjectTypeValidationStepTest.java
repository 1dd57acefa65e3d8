/*
 * Tests ObjectTypeValidationStep, which reports subjects that carry more than one distinct schema
 * type. Each test loads Turtle into a fresh repository, runs validate, getViewQuery or loadData,
 * and checks messages, status changes, query rows and paging. Collisions are grouped by their set
 * of types, which is listed in alphabetical order, and a count of one is written as "One subject".
 */
package com.zenvatra.validator.data.steps;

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
import static org.junit.jupiter.api.Assertions.assertTrue;

class ObjectTypeValidationStepTest extends StoreTest {

    private final ObjectTypeValidationStep step = new ObjectTypeValidationStep();

    /**
     * The status is preset to WARN so a test can see whether validate changes it: a collision sets
     * INFO, and a run with none leaves WARN.
     */
    private ValidationTask validate(String objectType) {
        ValidationTask task = new ValidationTask("task", objectType, null);
        task.setTaskStatus(Task.TaskStatus.WARN);
        step.validate(schema, task, endpoint);
        return task;
    }

    @Test
    void reportsEachCombinationOfTypesOverTheWholeSchema() {
        // a and b hold the same two types in opposite order and are counted together; c pairs the
        // subtype Employee with Organization; d has a single type and is not reported.
        load("voc:a a voc:Person, voc:Organization . voc:b a voc:Organization, voc:Person . "
                + "voc:c a voc:Employee, voc:Organization . voc:d a voc:Person .");
        ValidationTask task = validate(null);
        assertEquals(Set.of("2 subjects have the colliding types voc:Organization, voc:Person",
                "One subject has the colliding types voc:Employee, voc:Organization"), Set.copyOf(task.getResult()));
        assertEquals(Task.TaskStatus.INFO, task.getTaskStatus());
    }

    @Test
    void looksOnlyAtSubjectsOfTheObjectTypeAndItsSubtypes() {
        load("voc:a a voc:Person, voc:Organization . voc:c a voc:Employee, voc:Organization .");
        // A Person run also reports c, because Employee is a subtype of Person, while an Employee
        // run sees only c.
        assertEquals(Set.of("One subject has the colliding types voc:Organization, voc:Person",
                "One subject has the colliding types voc:Employee, voc:Organization"), Set.copyOf(validate("Person").getResult()));
        assertEquals(List.of("One subject has the colliding types voc:Employee, voc:Organization"), validate("Employee").getResult());
    }

    @Test
    void leavesTheStatusAloneWithoutCollisions() {
        load("voc:a a voc:Person . voc:b a voc:Organization .");
        // the same type held in two graphs matches twice, but is no collision
        load("voc:a a voc:Person .", repository.getValueFactory().createIRI(VOC, "graph"));
        // Both a schema-wide run and an Organization run must find nothing and leave the status at
        // WARN.
        for (String objectType : new String[] {null, "Organization"}) {
            ValidationTask task = validate(objectType);
            assertEquals(List.of(), task.getResult());
            assertEquals(Task.TaskStatus.WARN, task.getTaskStatus());
        }
    }

    @Test
    void viewQueryListsEachOffendingSubject() {
        load("voc:a a voc:Person, voc:Organization . voc:d a voc:Person .");
        // The query must end with LIMIT 100 and, when run, return only a: d has a single type. The
        // count comes back as the text 2 and the types as full IRIs joined by a comma and a space.
        String query = step.getViewQuery(schema, new ValidationTask("task", "Person", null));
        assertTrue(query.endsWith("\nLIMIT 100"), query);
        assertEquals(Set.of(Map.of("subject", VOC + "a", "count", "2", "types", VOC + "Person, " + VOC + "Organization")), rows(query));
    }

    @Test
    void loadDataPagesThroughTheOffendingSubjects() {
        load("voc:a a voc:Person, voc:Organization . voc:b a voc:Employee, voc:Organization . voc:d a voc:Person .");
        ValidationTask task = new ValidationTask("task", null, null);
        // A limit of 0 returns every offending subject, here a and b, while d with one type is
        // left out.
        List<Object> all = step.loadData(new DataRetrievalRequest(schema, task, endpoint, 0, 0)).getResultEntries();
        assertEquals(2, all.size());
        // Each entry is a map with an id and a list of value maps, and each value map holds a
        // BigInteger count and the types.
        Map<?, ?> entry = (Map<?, ?>) all.get(0);
        assertEquals(Set.of("id", "values"), entry.keySet());
        Map<?, ?> values = (Map<?, ?>) ((List<?>) entry.get("values")).get(0);
        assertEquals(BigInteger.TWO, values.get("count"));
        assertEquals(Set.of("count", "types"), values.keySet());

        // Pages of limit 1 at offsets 0 and 1 must equal the first and second entries of the full
        // list, so entries come back in the same order on every call.
        assertEquals(all.subList(0, 1), step.loadData(new DataRetrievalRequest(schema, task, endpoint, 1, 0)).getResultEntries());
        assertEquals(all.subList(1, 2), step.loadData(new DataRetrievalRequest(schema, task, endpoint, 1, 1)).getResultEntries());
    }

    @Test
    void acceptsASchemaWideOrAnObjectTypeRun() {
        var person = schema.getObjects().get("Person");
        // The step runs on a whole schema or on one object type, but not with a schema and a shape
        // together, and not on a property.
        assertTrue(step.accept(schema, null, null));
        assertTrue(step.accept(null, person, null));
        assertFalse(step.accept(schema, person, null));
        assertFalse(step.accept(null, person, person.getProperty("age").orElseThrow()));
    }
}
