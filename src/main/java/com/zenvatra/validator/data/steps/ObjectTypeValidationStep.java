/*
 * Finds instances that carry more than one type and reports how many instances share each type
 * combination. generateSelect builds a per-subject query that counts and concatenates each
 * subject's types and keeps only subjects with more than one type binding. validate nests that
 * query as a subselect and groups its output by the concatenated type string, then normalizes the
 * strings and records one result message per combination, marking the task INFO. getViewQuery and
 * loadData reuse the per-subject query for a capped preview and for paged retrieval of offending
 * subjects.
 */
package com.zenvatra.validator.data.steps;

import com.zenvatra.graphql.compiler.querymodel.Gt;
import com.zenvatra.graphql.compiler.querymodel.Literal;
import com.zenvatra.graphql.compiler.querymodel.SelectQuery;
import com.zenvatra.graphql.compiler.querymodel.SparqlNode;
import com.zenvatra.graphql.compiler.querymodel.Var;
import com.zenvatra.graphql.compiler.querymodel.functions.Count;
import com.zenvatra.graphql.compiler.querymodel.functions.GroupConcat;
import com.zenvatra.models.PropertyShape;
import com.zenvatra.models.Shape;
import com.zenvatra.models.SomlSchema;
import com.zenvatra.soaas.common.SparqlUtil;
import com.zenvatra.sparql.ConsumingTupleQueryResultHandler;
import com.zenvatra.sparql.MapPropertyResultHandler;
import com.zenvatra.tasks.DataEndpoint;
import com.zenvatra.tasks.Task;
import com.zenvatra.validator.data.DataRetrievalRequest;
import com.zenvatra.validator.data.DataRetrievalResponse;
import com.zenvatra.validator.data.DisplayableValidation;
import com.zenvatra.validator.data.OffendingValidationDataRetrieval;
import com.zenvatra.validator.data.ValidationStep;
import com.zenvatra.validator.data.ValidationTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

/**
 * ValidationStep which checks if there are entities that are colliding in their types.
 */
public class ObjectTypeValidationStep implements ValidationStep, DisplayableValidation, OffendingValidationDataRetrieval {

    public static final String NAME = "typeValidation";
    
    /**
     * Query variables shared by generateSelect and the outer query in validate: SUBJECT and TYPE
     * bind each instance and one of its types, COUNT holds the per-subject type count, and TYPES
     * holds the joined type list that the outer query groups on.
     */
    private static final Var SUBJECT = new Var("subject");
    private static final Var COUNT = new Var("count");
    private static final Var TYPE = new Var("type");
    private static final Var TYPES = new Var("types");

    @Override
    public String getName() {
        return NAME;
    }

    /**
     * Type validation is applied either on the whole schema or on a single object type.
     * @param schema graph schema.
     * @param shape object type shape.
     * @param propertyShape object property shape.
     * @return true if only the schema or only the object type shape is given.
     */
    @Override
    public boolean accept(SomlSchema schema, Shape shape, PropertyShape propertyShape) {
        // Exactly one of schema and shape may be set and propertyShape must be null; a call with
        // both schema and shape, or any property-level call, is rejected.
        return (schema != null && shape == null && propertyShape == null) || (schema == null && shape != null && propertyShape == null);
    }

    @Override
    public void validate(SomlSchema schema, ValidationTask validation, DataEndpoint dataEndpoint) {
        // The per-subject query becomes a subselect so its TYPES column can be grouped again; the
        // outer query returns one row per distinct type string with the number of subjects having
        // that string.
        SelectQuery nestedQuery = generateSelect(schema, validation);
        nestedQuery.convertToSubSelect();

        List<SparqlNode> body = new ArrayList<>();
        body.add(nestedQuery);

        SelectQuery query = ValidationStepUtil.createSelectQuery(schema, body);
        query.getProjectionSegment().add(TYPES);
        
        Var countVar = new Var(TYPES, COUNT.getName());
        query.getProjectionSegment().add(new Count(TYPES, countVar));
        query.getGroupBy().add(TYPES);

        // Collects each row as TYPES string to count, the map that normalizeOccurrences reads
        // below.
        MapPropertyResultHandler handler = new MapPropertyResultHandler(TYPES.getName(), countVar.getName());
        ValidationStepUtil.select(dataEndpoint, validation, query.toSparql(), handler);

        // Group concat order is not fixed and a type can repeat, so the string is made
        // canonical, and the counts of strings that become the same add up. For example "b, a, a"
        // becomes "a, b".
        Map<String, Long> distributionCount = new LinkedHashMap<>();
        ValidationStepUtil.normalizeOccurrences(handler.getResults(), UnaryOperator.identity())
                .forEach((types, count) -> distributionCount.merge(removeDuplicates(schema, types), count, Long::sum));

        if (!distributionCount.isEmpty()) {
            distributionCount.forEach((types, count) -> {
                // A string with no comma after normalization is skipped: a subject bound to type
                // "a" twice gives "a, a", passes the count filter, but collapses to "a".
                if (types.indexOf(',') == -1) {
                    //subject with single type => no collision
                    return;
                }
                // A count of 1 uses the single-subject message without a number; larger counts
                // pass the count as the first message argument.
                if (count == 1) {
                    validation.addResultMessage("validations.object-type-collisions-single", types);
                } else {
                    validation.addResultMessage("validations.object-type-collisions-multiple", count, types);
                }
            });
            // INFO is set only when at least one message exists, so if every grouped string
            // collapses to a single type the status is left unchanged.
            if (validation.getResult() != null && !validation.getResult().isEmpty()) {
                validation.setTaskStatus(Task.TaskStatus.INFO);
            }
        }
    }
    
    /**
     * Splits on the same ", " separator the group concat uses, drops repeats and sorts full IRIs
     * before shortening each with the schema prefixes, so order follows the full IRIs.
     */
    private String removeDuplicates(SomlSchema schema, String typesString) {
        String[] types = typesString.split(", ");
        return Arrays.stream(types)
                .distinct()
                .sorted()
                .map(schema.getPrefixes()::toModelShortIri)
                .collect(Collectors.joining(", "));
    }

    @Override
    public String getViewQuery(SomlSchema schema, ValidationTask validation) {
        SelectQuery selectQuery = generateSelect(schema, validation);
        // The preview is capped at 100 subjects rather than paged.
        selectQuery.setLimit(100L);
        return SparqlUtil.prettyPrint(selectQuery.toSparql());
    }

    @NotNull
    private SelectQuery generateSelect(SomlSchema schema, ValidationTask validation) {
        List<SparqlNode> body = new LinkedList<>();
        // Without an object type no type constraint narrows the subjects, so every typed subject
        // in the data is checked.
        if (validation.getObjectType() != null) {
            body = ValidationStepUtil.getTypeConstraints(schema, validation, SUBJECT);
        }

        List<SparqlNode> sparqlNodes = ValidationStepUtil.getAllTypeConstraints(schema, SUBJECT, TYPE);
        body.addAll(sparqlNodes);

        SelectQuery selectQuery = ValidationStepUtil.createSelectQuery(schema, body);
        selectQuery.getProjectionSegment().add(SUBJECT);
        selectQuery.getProjectionSegment().add(new Count(TYPE, COUNT));
        selectQuery.getProjectionSegment().add(new GroupConcat(TYPE, ", ", TYPES));
        selectQuery.getGroupBy().add(SUBJECT);
        // The count covers type bindings, not distinct types, so subjects with a repeated single
        // type also pass here and are dropped later in validate.
        selectQuery.setHaving(new Gt(COUNT, new Literal(1)));
        return selectQuery;
    }

    @Override
    public DataRetrievalResponse loadData(DataRetrievalRequest request) {
        SelectQuery selectQuery = generateSelect(request.getSchema(), request.getValidation());

        DataRetrievalResponse response = new DataRetrievalResponse();
        // Each row's bindings are read by name and passed to response::addResultEntry, while the
        // request's limit and offset page the rows.
        ConsumingTupleQueryResultHandler resultHandler = new ConsumingTupleQueryResultHandler(ValidationStepUtil.readBindings(response::addResultEntry,
                SUBJECT.getName(), COUNT.getName(), TYPE.getName(), TYPES.getName()));
        ValidationStepUtil.select(request.getDataEndpoint(), request.getValidation(), selectQuery, request.getLimit(), request.getOffset(), resultHandler);

        return response;
    }
}
