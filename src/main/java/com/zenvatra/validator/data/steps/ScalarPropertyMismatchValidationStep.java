/*
 * Checks that the values of a scalar-typed property match its declared range: IRIs for an
 * rdfs:Resource range, literals of the declared datatype otherwise, and members of the enum when
 * the range is an enum. validate first runs a cheap ASK with a combined filter and, only if some
 * value is off, runs a count query whose UNION branches label each bad value with a category, then
 * turns the per-category counts into a range-mismatch message and a WARN status. getViewQuery and
 * loadData build a row listing of offending values with their category and named graph, loadData
 * using a nested per-subject subselect and paging.
 */
package com.zenvatra.validator.data.steps;

import com.zenvatra.graphql.compiler.querymodel.And;
import com.zenvatra.graphql.compiler.querymodel.Bind;
import com.zenvatra.graphql.compiler.querymodel.Filter;
import com.zenvatra.graphql.compiler.querymodel.In;
import com.zenvatra.graphql.compiler.querymodel.Iri;
import com.zenvatra.graphql.compiler.querymodel.Literal;
import com.zenvatra.graphql.compiler.querymodel.NamedGraphTriplePatternBlock;
import com.zenvatra.graphql.compiler.querymodel.Not;
import com.zenvatra.graphql.compiler.querymodel.NotEquals;
import com.zenvatra.graphql.compiler.querymodel.Optional;
import com.zenvatra.graphql.compiler.querymodel.Or;
import com.zenvatra.graphql.compiler.querymodel.PatternNode;
import com.zenvatra.graphql.compiler.querymodel.SelectQuery;
import com.zenvatra.graphql.compiler.querymodel.SparqlNode;
import com.zenvatra.graphql.compiler.querymodel.TriplePatternBlock;
import com.zenvatra.graphql.compiler.querymodel.UnionCollection;
import com.zenvatra.graphql.compiler.querymodel.Value;
import com.zenvatra.graphql.compiler.querymodel.Values;
import com.zenvatra.graphql.compiler.querymodel.Var;
import com.zenvatra.graphql.compiler.querymodel.functions.DataType;
import com.zenvatra.graphql.compiler.querymodel.functions.IsBlank;
import com.zenvatra.graphql.compiler.querymodel.functions.IsIri;
import com.zenvatra.graphql.compiler.querymodel.functions.IsLiteral;
import com.zenvatra.models.EnumValueDef;
import com.zenvatra.models.PropertyShape;
import com.zenvatra.models.Shape;
import com.zenvatra.models.SomlSchema;
import com.zenvatra.soaas.common.SparqlUtil;
import com.zenvatra.sparql.ConsumingTupleQueryResultHandler;
import com.zenvatra.sparql.Rdf4jInputValueConverter;
import com.zenvatra.tasks.DataEndpoint;
import com.zenvatra.tasks.Task;
import com.zenvatra.validator.data.DataRetrievalRequest;
import com.zenvatra.validator.data.DataRetrievalResponse;
import com.zenvatra.validator.data.DisplayableValidation;
import com.zenvatra.validator.data.OffendingValidationDataRetrieval;
import com.zenvatra.validator.data.ValidationStep;
import com.zenvatra.validator.data.ValidationTask;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

public class ScalarPropertyMismatchValidationStep implements ValidationStep, DisplayableValidation,
        OffendingValidationDataRetrieval {
    public static final String NAME = "scalarPropertyMismatch";

    /**
     * VALUE is the property value under test, TYPENAME the category label bound for an offending
     * value, and CONTEXT the named graph holding the triple when one matches.
     */
    private static final Var SUBJECT = new Var("subject");
    private static final Var VALUE = new Var("value");
    private static final Var TYPENAME = new Var("type");
    private static final Var CONTEXT = new Var("context");

    /**
     * Converts enum names into typed values of the property's scalar type for the literal case of
     * getEnumValues.
     */
    private Rdf4jInputValueConverter valueConverter = new Rdf4jInputValueConverter();

    @Override
    public boolean accept(SomlSchema schema, Shape shape, PropertyShape propertyShape) {
        // Requires a property shape whose name is neither "id" nor "name", that has a scalar type
        // and for which isLiteral is false; schema- and shape-only calls are never accepted.
        return (propertyShape != null) && !"id".equals(propertyShape.getName()) && !"name".equals(propertyShape.getName()) && propertyShape.isScalarType() && !propertyShape.isLiteral();
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public void validate(SomlSchema schema, ValidationTask validation, DataEndpoint dataEndpoint) {
        // The list holds the subject type constraints plus the subject-property-value triple; it
        // is mutated below, first with the filter, then with the categorizing union.
        List<SparqlNode> sparqlNodes = getMainSelection(schema, validation);

        PropertyShape property = ValidationStepUtil.getTargetProperty(schema, validation);
        SparqlNode filter = buildTypeFilter(property);
        sparqlNodes.add(filter);

        String question = ValidationStepUtil.createAskQuery(schema, sparqlNodes);
        // The ASK only tests whether any offending value exists, so the heavier count query runs
        // only when it would find something.
        if (ValidationStepUtil.ask(dataEndpoint, validation, question).isYes()) {
            // The filter is taken out so the count query starts from the plain selection; the
            // union appended in countOtherTypes does the classification instead.
            sparqlNodes.remove(filter);

            Map<String, Long> counts = countOtherTypes(schema, validation, dataEndpoint, sparqlNodes, property);
            // WARN is set only when the helper reports that it added a message for the counted
            // categories.
            boolean issueDetected = ValidationStepUtil.addRangeMismatchMessage(counts, validation, property);
            if (issueDetected) {
                validation.setTaskStatus(Task.TaskStatus.WARN);
            }
        }
    }

    @NotNull
    private SparqlNode buildTypeFilter(PropertyShape property) {
        List<SparqlNode> filters = new ArrayList<>();
        // An rdfs:Resource range flags any non-IRI value; any other range flags a value that is
        // not a literal or whose datatype differs from the range's RDF datatype.
        if (hasIriType(property)) {
            filters.add(new Not(new IsIri(VALUE)));
        } else {
            filters.add(new Not(new IsLiteral(VALUE)));
            filters.add(new NotEquals(new DataType(VALUE), new Iri(property.getScalarType().getRdf())));
        }

        // Enum ranges also flag values outside the declared members, built by getEnumValues.
        if (property.getScalarType().isEnum()) {
            filters.add(new Not(new In(VALUE, getEnumValues(property))));
        }

        SparqlNode filter;
        // A single condition is used as is; several are OR-ed. For example a non-enum IRI range
        // gives FILTER(!isIRI(?value)), while a non-enum literal range gives an OR of two
        // conditions.
        if (filters.size() == 1) {
            filter = new Filter(filters.get(0));
        } else {
            filter = new Filter(new Or(filters));
        }
        return filter;
    }

    private boolean hasIriType(PropertyShape property) {
        return "rdfs:Resource".equals(property.getScalarType().getRdf());
    }

    private Collection<Value> getEnumValues(PropertyShape property) {
        // For IRI ranges each enum member's value, as a string, becomes an IRI; otherwise each
        // member's name is converted to a literal of the scalar type.
        if (hasIriType(property)) {
            return property.getScalarType().getValues().stream()
                    .map(EnumValueDef::getValue)
                    .map(Object::toString)
                    .map(Iri::new)
                    .collect(Collectors.toList());
        }
        return property.getScalarType().getValues().stream()
                .map(EnumValueDef::getName)
                .map(enumName -> valueConverter.convert(enumName, property.getScalarType()))
                .map(Literal::new)
                .collect(Collectors.toList());
    }

    @Override
    public String getViewQuery(SomlSchema schema, ValidationTask validation) {
        SelectQuery query = buildViewQuery(schema, validation, false);
        query.setLimit(100L);
        return SparqlUtil.prettyPrint(query.toSparql());
    }

    @NotNull
    protected SelectQuery buildViewQuery(SomlSchema schema, ValidationTask validation, boolean lateral) {
        List<SparqlNode> sparqlNodes = ValidationStepUtil.getTypeConstraints(schema, validation, SUBJECT);
        Value propertyPredicate = ValidationStepUtil.getTargetPropertyPredicate(schema, validation);
        PatternNode propertyMatch = PatternNode.createPattern(SUBJECT, propertyPredicate, VALUE);
        PropertyShape property = ValidationStepUtil.getTargetProperty(schema, validation);
        SelectQuery query;
        // In the lateral form the value matching, context and categorization run inside a
        // subselect projecting the same four variables, which is joined to the outer type
        // constraints; the non-lateral form places all patterns directly in one query.
        if (lateral) {
            List<SparqlNode> subqueryNodes = new ArrayList<>();
            subqueryNodes.add(propertyMatch);
            // The named-graph copy of the triple is optional so values are still returned when no
            // graph context matches, leaving CONTEXT unbound.
            subqueryNodes.add(new Optional(new NamedGraphTriplePatternBlock(CONTEXT).addNode(propertyMatch)));
            subqueryNodes.add(getMainCheck(property));

            query = ValidationStepUtil.createSelectQuery(schema, subqueryNodes);
            query.getProjectionSegment().add(SUBJECT);
            query.getProjectionSegment().add(VALUE);
            query.getProjectionSegment().add(TYPENAME);
            query.getProjectionSegment().add(CONTEXT);
            query.convertToSubSelect();
            query.setValues(new Values(SUBJECT));
            sparqlNodes.add(query);
        } else {
            sparqlNodes.add(propertyMatch);
            sparqlNodes.add(new Optional(new NamedGraphTriplePatternBlock(CONTEXT).addNode(propertyMatch)));
            sparqlNodes.add(getMainCheck(property));
        }

        query = ValidationStepUtil.createSelectQuery(schema, sparqlNodes);
        query.getProjectionSegment().add(SUBJECT);
        query.getProjectionSegment().add(VALUE);
        query.getProjectionSegment().add(TYPENAME);
        query.getProjectionSegment().add(CONTEXT);
        return query;
    }

    @NotNull
    private List<SparqlNode> getMainSelection(SomlSchema schema, ValidationTask validation) {
        List<SparqlNode> sparqlNodes = ValidationStepUtil.getTypeConstraints(schema, validation, SUBJECT);
        Value propertyPredicate = ValidationStepUtil.getTargetPropertyPredicate(schema, validation);
        PatternNode propertyMatch = PatternNode.createPattern(SUBJECT, propertyPredicate, VALUE);
        sparqlNodes.add(propertyMatch);
        return sparqlNodes;
    }

    @NotNull
    private Map<String, Long> countOtherTypes(SomlSchema schema, ValidationTask validation, DataEndpoint dataEndpoint, List<SparqlNode> sparqlNodes, PropertyShape property) {
        // Appends the union to the caller's list, so the count query groups on TYPENAME over the
        // selection plus these branches.
        UnionCollection unionCollection = getMainCheck(property);
        sparqlNodes.add(unionCollection);

        return ValidationStepUtil.executeCountAggregationQuery(schema, sparqlNodes, TYPENAME, dataEndpoint, validation);
    }

    @NotNull
    private UnionCollection getMainCheck(PropertyShape property) {
        UnionCollection unionCollection = new UnionCollection();

        // For an rdfs:Resource range only literals are offending and are labeled by their
        // datatype; IRIs need no branch unless the range is an enum.
        if (hasIriType(property)) {
            unionCollection.addNode(new TriplePatternBlock(
                    new Filter(new IsLiteral(VALUE)),
                    new Bind(new DataType(VALUE), TYPENAME)
            ));
        } else {
            // Literals of another datatype are labeled by that datatype, and IRIs, which are wrong
            // for a literal range, get the label "iri".
            unionCollection.addNode(new TriplePatternBlock(
                    new Filter(new And(new IsLiteral(VALUE), new NotEquals(new DataType(VALUE), new Iri(property.getScalarType().getRdf())))),
                    new Bind(new DataType(VALUE), TYPENAME)
            ));
            unionCollection.addNode(new TriplePatternBlock(
                    new Filter(new IsIri(VALUE)),
                    new Bind(Literal.asString("iri"), TYPENAME)
            ));
        }
        
        // A value that matches several branches, such as a literal of the wrong datatype outside
        // the enum, yields one union row per matching branch.
        if (property.getScalarType().isEnum()) {
            unionCollection.addNode(new TriplePatternBlock(
                    new Filter(new Not(new In(VALUE, getEnumValues(property)))),
                    new Bind(Literal.asString("unknownEnumValue"), TYPENAME)
            ));
        }

        // Blank nodes are labeled "blank" for every range; for a literal range they match neither
        // the literal nor the IRI branch.
        unionCollection.addNode(new TriplePatternBlock(
                new Filter(new IsBlank(VALUE)),
                new Bind(Literal.asString("blank"), TYPENAME)
        ));
        return unionCollection;
    }

    @Override
    public DataRetrievalResponse loadData(DataRetrievalRequest request) {
        // The lateral form is used for paged retrieval, with the request's limit and offset
        // applied and each row's four bindings passed to response::addResultEntry.
        SelectQuery query = buildViewQuery(request.getSchema(), request.getValidation(), true);

        DataRetrievalResponse response = new DataRetrievalResponse();
        ConsumingTupleQueryResultHandler resultHandler = new ConsumingTupleQueryResultHandler(ValidationStepUtil.readBindings(response::addResultEntry,
                SUBJECT.getName(), VALUE.getName(), TYPENAME.getName(), CONTEXT.getName()));
        ValidationStepUtil.select(request.getDataEndpoint(), request.getValidation(), query, request.getLimit(), request.getOffset(), resultHandler);

        return response;
    }
}
