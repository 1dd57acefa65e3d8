/*
 * Builds SPARQL fragments and queries for validation steps, runs them against a data endpoint, and
 * turns the results into counts and messages. The type-constraint methods pass one or more
 * Constraint objects to ConstraintGenerator and return the list of nodes it produces.
 * createAskQuery and createSelectQuery wrap such a list with the schema's base IRI and with only
 * the prefixes the nodes use. ask and select open a connection for each call, and every request
 * passes through setQueriesLogging, which reads one static flag shared by all callers.
 * executeCountAggregationQuery, normalizeOccurrences, occurrenceToString and
 * addRangeMismatchMessage turn grouped counts into readable result messages, and readBindings
 * groups streamed rows by subject.
 */
package com.zenvatra.validator.data.steps;

import com.zenvatra.graphql.compiler.ConstraintGenerator;
import com.zenvatra.graphql.compiler.SparqlBuilderUtil;
import com.zenvatra.graphql.compiler.querymodel.AskQuery;
import com.zenvatra.graphql.compiler.querymodel.Base;
import com.zenvatra.graphql.compiler.querymodel.Bind;
import com.zenvatra.graphql.compiler.querymodel.Empty;
import com.zenvatra.graphql.compiler.querymodel.Filter;
import com.zenvatra.graphql.compiler.querymodel.Not;
import com.zenvatra.graphql.compiler.querymodel.PatternNode;
import com.zenvatra.graphql.compiler.querymodel.Prefix;
import com.zenvatra.graphql.compiler.querymodel.SelectQuery;
import com.zenvatra.graphql.compiler.querymodel.SparqlNode;
import com.zenvatra.graphql.compiler.querymodel.SparqlNodeSequence;
import com.zenvatra.graphql.compiler.querymodel.TempVar;
import com.zenvatra.graphql.compiler.querymodel.TriplePatternBlock;
import com.zenvatra.graphql.compiler.querymodel.Value;
import com.zenvatra.graphql.compiler.querymodel.Var;
import com.zenvatra.graphql.compiler.querymodel.functions.Count;
import com.zenvatra.graphql.compiler.querymodel.functions.SameTerm;
import com.zenvatra.models.Constraint;
import com.zenvatra.models.ErrorMessages;
import com.zenvatra.models.Prefixes;
import com.zenvatra.models.PropertyShape;
import com.zenvatra.models.Shape;
import com.zenvatra.models.Shapes;
import com.zenvatra.models.SomlSchema;
import com.zenvatra.soaas.common.rdf.LiteralValue;
import com.zenvatra.soaas.common.sparql.OperationBuilderOptions;
import com.zenvatra.sparql.AskRequest;
import com.zenvatra.sparql.BooleanResponse;
import com.zenvatra.sparql.MapPropertyResultHandler;
import com.zenvatra.sparql.QueryRequest;
import com.zenvatra.sparql.Rdf4jValueConverter;
import com.zenvatra.sparql.SparqlConnection;
import com.zenvatra.sparql.SparqlEndpoint;
import com.zenvatra.sparql.SparqlEndpointRequestContext;
import com.zenvatra.sparql.SparqlRequest;
import com.zenvatra.tasks.DataEndpoint;
import com.zenvatra.validator.data.ValidationTask;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.UnaryOperator;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.rdf4j.query.BindingSet;
import org.eclipse.rdf4j.query.TupleQueryResultHandler;
import org.jetbrains.annotations.NotNull;

public class ValidationStepUtil {

    /**
     * Default type alias given to the generator as boTypeAlias; the same string names the TempVar
     * that is later bound to a caller's type variable.
     */
    private static final String SO_TYPE = "soType";
    // query logging is disabled by default
    private static boolean disableQueriesLogging = true;

    /**
     * Only static members, so instances are never created.
     */
    private ValidationStepUtil() {
    }

    /**
     * Uses the task's object type with no alias, so the type Bind the generator emits is removed
     * from the result.
     */
    public static List<SparqlNode> getTypeConstraints(SomlSchema schema, ValidationTask task, Var subject) {
        return getTypeConstraints(schema, task.getObjectType(), subject, null);
    }


    /**
     * A null typeAlias makes the generator use SO_TYPE and removes any Bind; a non-null alias
     * keeps the type value, now bound to a Var of that name. The result is a flat list with no
     * SparqlNodeSequence wrappers.
     */
    public static List<SparqlNode> getTypeConstraints(SomlSchema schema, String type, Var subject,
                                                      String typeAlias) {
        ConstraintGenerator constraintGenerator = new ConstraintGenerator(schema, OperationBuilderOptions.DEFAULT);
        Set<Constraint> targetConstraints = Collections.singleton(new Constraint(type));
        List<SparqlNode> sparqlNodes = new ArrayList<>();

        boolean isDefaultAlias = typeAlias == null;
        constraintGenerator.addBoTypeConstraint(targetConstraints, sparqlNodes, ConstraintGenerator.SparqlBuildingContext.contextBuilder()
                .subject(subject)
                .boTypeAlias(isDefaultAlias ? SO_TYPE : typeAlias)
                .build());

        // if a node sequence is present among sparqlNodes, extract its children
        return sparqlNodes.stream()
                .flatMap(sparqlNode -> sparqlNode instanceof SparqlNodeSequence ? sparqlNode.streamNodes() : Stream.of(sparqlNode))
                // without an alias the bind is dropped, otherwise it is rebound to the alias
                .map(sparqlNode -> {
                    // A map step cannot remove an element, so a dropped Bind is first replaced
                    // with Empty.INSTANCE and then removed by the Empty.notEmpty() filter.
                    if (sparqlNode instanceof Bind bind) {
                        if (isDefaultAlias) {
                            return Empty.INSTANCE;
                        } else {
                            // Keeps the bound expression from the generator but targets the
                            // caller's variable, so the type is read from that variable name.
                            return new Bind(bind.getValue(), new Var(typeAlias));
                        }
                    } else {
                        return sparqlNode;
                    }
                })
                .filter(Empty.notEmpty())
                .collect(Collectors.toList());
    }

    /**
     * Matches a subject of any concrete user-defined type except toSkip and its concrete subtypes.
     * For example, if the shapes are A, B and C, B is a subtype of A, and toSkip is A, only C is
     * constrained. When nothing is left, an immutable empty list is returned, unlike the ArrayList
     * returned otherwise.
     */
    public static List<SparqlNode> getAllOtherTypeConstraints(SomlSchema schema, String toSkip, Var subject, Var typename) {
        Shapes userDefinedShapes = schema.getObjects().getUserDefinedShapes();
        // Removal is by key, so a toSkip that is not a shape id leaves the map unchanged.
        userDefinedShapes.remove(toSkip);
        userDefinedShapes.remove("Object");
        userDefinedShapes.remove("Nameable");

        // remove all subtypes from the 'must-not-have' list: if we want everything but !A then A,B,C and all their subtypes are generated
        // and we don't want to query for subtypes of A
        Collection<String> subTypes = schema.getObjects().getIfPresent(toSkip).map(Shape::getConcreteSubTypes).orElse(List.of())
                .stream().map(Shape::getId).collect(Collectors.toSet());
        // If toSkip is not in the schema, getIfPresent gives an empty Optional, subTypes is empty
        // and no other shape is removed.
        userDefinedShapes.keySet().removeAll(subTypes);

        // Abstract and union shapes are dropped by toConstraints, so only concrete types are
        // matched.
        Set<Constraint> constraints = toConstraints(userDefinedShapes);
        if (constraints.isEmpty()) {
            return Collections.emptyList();
        }
        List<SparqlNode> sparqlNodes = new ArrayList<>();

        ConstraintGenerator constraintGenerator = new ConstraintGenerator(schema, OperationBuilderOptions.DEFAULT);
        constraintGenerator.addBoTypeConstraint(constraints, sparqlNodes, ConstraintGenerator.SparqlBuildingContext.contextBuilder()
                    .subject(subject)
                    .boTypeAlias(SO_TYPE)
                    .build());
        // if set, bind the type to the given variable
        if (typename != null) {
            // The TempVar is built from the same subject and the SO_TYPE alias passed to the
            // generator above, and it is then bound to typename.
            sparqlNodes.add(new Bind(new TempVar(subject, SO_TYPE), typename));
        }
        return sparqlNodes;
    }

    /**
     * Keeps shapes that are neither abstract nor unions and makes one Constraint per id; the Set
     * removes duplicates.
     */
    @NotNull
    private static Set<Constraint> toConstraints(Shapes userDefinedShapes) {
        return userDefinedShapes.values().stream()
                .filter(shape -> !shape.isAbstract() && !shape.isUnion())
                .map(Shape::getId)
                .map(Constraint::new)
                .collect(Collectors.toSet());
    }

    /**
     * Matches a subject of any concrete user-defined type. Unlike getAllOtherTypeConstraints, it
     * sets soTypeOptimizationThreshold to Integer.MAX_VALUE. An empty schema yields an immutable
     * empty list.
     */
    public static List<SparqlNode> getAllTypeConstraints(SomlSchema schema, Var subject, Var typename) {
        Shapes userDefinedShapes = schema.getObjects().getUserDefinedShapes();
        userDefinedShapes.remove("Nameable");
        userDefinedShapes.remove("Object");

        Set<Constraint> constraints = toConstraints(userDefinedShapes);
        if (constraints.isEmpty()) {
            return Collections.emptyList();
        }
        List<SparqlNode> sparqlNodes = new ArrayList<>();

        ConstraintGenerator constraintGenerator = new ConstraintGenerator(schema, OperationBuilderOptions.DEFAULT);
        constraintGenerator.addBoTypeConstraint(constraints, sparqlNodes, ConstraintGenerator.SparqlBuildingContext.contextBuilder()
                    .subject(subject)
                    .boTypeAlias(SO_TYPE)
                    .soTypeOptimizationThreshold(Integer.MAX_VALUE)
                    .build());
        // if set, bind the type to the given variable
        if (typename != null) {
            sparqlNodes.add(new Bind(new TempVar(subject, SO_TYPE), typename));
        }
        return sparqlNodes;
    }

    /**
     * Resolves the task's target property and asks SparqlBuilderUtil for its predicate, passing
     * null as the second argument.
     */
    public static Value getTargetPropertyPredicate(SomlSchema schema, ValidationTask task) {
        PropertyShape property = getTargetProperty(schema, task);
        return SparqlBuilderUtil.getPropertyPredicate(property, null);
    }

    /**
     * Looks up the shape by the task's object type. If the shape has no property of that name, it
     * throws IllegalArgumentException with no message.
     */
    public static PropertyShape getTargetProperty(SomlSchema schema, ValidationTask task) {
        Shape shape = schema.getObjects().get(task.getObjectType());
        return shape.getProperty(task.getPropertyName()).orElseThrow(IllegalArgumentException::new);
    }

    /**
     * Returns the finished SPARQL text. A BASE is set only when the schema has a base IRI, and
     * only the prefixes used by the nodes are declared.
     */
    public static String createAskQuery(SomlSchema schema, List<SparqlNode> sparqlNodes) {
        AskQuery askQuery = new AskQuery(sparqlNodes);
        schema.getSpecialPrefixes().getBaseIri()
                .map(Base::new)
                .ifPresent(askQuery::setBase);
        askQuery.getPrefixes().addAll(getPrefixes(schema, sparqlNodes));
        return askQuery.toSparql();
    }

    /**
     * Returns the query model rather than text, so callers can add GROUP BY, projections, limit or
     * offset before calling toSparql. No projection is set here.
     */
    public static SelectQuery createSelectQuery(SomlSchema schema, List<SparqlNode> sparqlNodes) {
        SelectQuery query = new SelectQuery();
        schema.getSpecialPrefixes().getBaseIri()
                .map(Base::new)
                .ifPresent(query::setBase);
        query.setPrefixes(getPrefixes(schema, sparqlNodes));
        query.setWhereBlock(new TriplePatternBlock(sparqlNodes));
        return query;
    }

    /**
     * Collects prefix names from every node and keeps the first occurrence of each in order. Each
     * name is paired with its namespace from the schema's prefixes.
     */
    public static List<Prefix> getPrefixes(SomlSchema schema, List<SparqlNode> sparqlNodes) {
        Prefixes prefixes = schema.getPrefixes();
        return sparqlNodes.stream()
                .flatMap(SparqlNode::getUsedPrefixes)
                .distinct()
                .map(prefix -> new Prefix(prefix, prefixes.get(prefix)))
                .collect(Collectors.toList());
    }

    /**
     * The request carries the task id, and try-with-resources closes the connection even when
     * executeAsk throws.
     */
    public static BooleanResponse ask(DataEndpoint dataEndpoint, ValidationTask task, String question) {
        try (SparqlConnection connection = dataEndpoint.getConnection()) {
            return connection.executeAsk(setQueriesLogging(AskRequest.newSimpleQuery(task.getId(), question)));
        }
    }

    /**
     * Rows are pushed to the handler while the connection is still open, so the handler must
     * finish its work inside this call.
     */
    public static void select(DataEndpoint dataEndpoint, ValidationTask task, String query,
                              TupleQueryResultHandler handler) {
        try (SparqlConnection connection = dataEndpoint.getConnection()) {
            connection.executeSelect(setQueriesLogging(QueryRequest.newSimpleQuery(task.getId(), query)), handler);
        }
    }

    /**
     * Runs without switching the execution mode.
     */
    public static void select(DataEndpoint dataEndpoint, ValidationTask task, SelectQuery query, long limit, long offset, TupleQueryResultHandler handler) {
        select(dataEndpoint, task, query, limit, offset, handler, false);
    }

    /**
     * Only positive limit and offset values are written, so 0 keeps whatever the query already
     * had. For example, limit 100 and offset 0 set only LIMIT 100. The query object is changed in
     * place, so reusing it keeps these values.
     */
    public static void select(DataEndpoint dataEndpoint, ValidationTask task, SelectQuery query, long limit, long offset, TupleQueryResultHandler handler,
                              boolean lateral) {
        if (limit > 0) {
            query.setLimit(limit);
        }
        if (offset > 0) {
            query.setOffset(offset);
        }
        // The current mode is saved before a lateral call overrides it, so the finally block can
        // put it back. If no mode was set, null is restored.
        Optional<SparqlEndpoint.ExecutionMode> queryMode = SparqlEndpointRequestContext.getQueryMode();
        if (lateral) {
            SparqlEndpointRequestContext.setQueryMode(SparqlEndpoint.ExecutionMode.SUBQUERY);
        }

        try (SparqlConnection connection = dataEndpoint.getConnection()) {
            connection.executeSelect(setQueriesLogging(QueryRequest.newSimpleQuery(task.getId(), query.toSparql())), handler);
        } finally {
            // The mode is restored only when this call changed it, so a failing query does not
            // leave SUBQUERY in effect.
            if (lateral) {
                SparqlEndpointRequestContext.setQueryMode(queryMode.orElse(null));
            }
        }
    }

    /**
     * Returns the same request object so the call can be inlined. The type parameter E keeps the
     * concrete request type that executeAsk and executeSelect expect.
     */
    private static <T, E extends SparqlRequest<T>> E setQueriesLogging(E request) {
        if (ValidationStepUtil.isQueryLoggingDisabled()) {
            request.disableRequestLogging();
        }
        return request;
    }

    public static void disableValidationQueryLogging() {
        disableQueriesLogging = true;
    }

    public static void enableValidationQueryLogging() {
        disableQueriesLogging = false;
    }

    /**
     * Package-private read of the shared flag.
     */
    static boolean isQueryLoggingDisabled() {
        return disableQueriesLogging;
    }

    /**
     * Matches when the subject has at least two different values for the predicate: two patterns
     * bind variables suffixed "_1" and "_2", and the filter rejects pairs where both are the same
     * term. Each matching pair appears twice, once in each order.
     */
    public static List<SparqlNode> createIsMultiValueCheck(Value subject, Value predicate, Var valueVar) {
        Var value1 = new Var(valueVar, "_1");
        Var value2 = new Var(valueVar, "_2");
        List<SparqlNode> nodes = new ArrayList<>(3);
        nodes.add(PatternNode.createPattern(subject, predicate, value1));
        nodes.add(PatternNode.createPattern(subject, predicate, value2));
        nodes.add(new Filter(new Not(new SameTerm(value1, value2))));
        return nodes;
    }

    /**
     * Groups rows by aggregationVar and counts them. Each raw key becomes a shape id if
     * resolveByType maps it; otherwise it becomes a short IRI from the schema prefixes. For
     * example, a type value that resolves to shape Person with 3 rows gives the entry Person=3.
     */
    @NotNull
    public static Map<String, Long> executeCountAggregationQuery(SomlSchema schema, List<SparqlNode> sparqlNodes, Var aggregationVar,
                                                                 DataEndpoint dataEndpoint, ValidationTask validation) {
        SelectQuery query = ValidationStepUtil.createSelectQuery(schema, sparqlNodes);
        query.getGroupBy().add(aggregationVar);
        query.getProjectionSegment().add(aggregationVar);
        // The alias "count" must match the column name given to MapPropertyResultHandler below.
        query.getProjectionSegment().add(new Count(aggregationVar, new Var("count")));
        MapPropertyResultHandler handler = new MapPropertyResultHandler(aggregationVar.getName(), "count");

        // Uses the string variant, so the query runs with no limit or offset.
        ValidationStepUtil.select(dataEndpoint, validation, query.toSparql(), handler);

        Shapes objects = schema.getObjects();
        Prefixes prefixes = schema.getPrefixes();
        return normalizeOccurrences(handler.getResults(), type -> {
            String converted = objects.resolveByType(type, Shape::getId);
            // An unchanged result means resolveByType found no shape for the value, so the
            // prefix-shortened form is used.
            if (type.equals(converted)) {
                converted = prefixes.toModelShortIri(type);
            }
            return converted;
        });
    }

    /**
     * Loads the three message templates once and reuses them in the returned function. A count of
     * exactly 1 selects the singular word. The format arguments are count, word and key, in that
     * order.
     */
    @NotNull
    public static Function<Map.Entry<String, Long>, String> occurrenceToString() {
        String instance = ErrorMessages.get("validations.instance");
        String instances = ErrorMessages.get("validations.instances");
        String message = ErrorMessages.get("validations.error-occurrence");
        return entry -> String.format(message, entry.getValue(), entry.getValue() == 1 ? instance : instances, entry.getKey());
    }

    /**
     * Adds one range-mismatch message and returns true, or returns false without adding anything
     * when the map is empty. The formatted first entry must contain a single quote: the text
     * before the first quote becomes firstInstance, and the rest, with the quote restored, becomes
     * the first listed type.
     */
    static boolean addRangeMismatchMessage(Map<String, Long> distributionCount, ValidationTask validation, PropertyShape property) {
        if (distributionCount.isEmpty()) {
            return false;
        }
        Map.Entry<String, Long> first = distributionCount.entrySet().iterator().next();
        String[] split = occurrenceToString().apply(first).split("'", 2);
        String firstInstance = split[0];
        String firstInstanceType = "'" + split[1];

        // The first entry is skipped because its type part was already built from the split above.
        List<String> types = distributionCount.entrySet().stream()
                .skip(1)
                .map(occurrenceToString())
                .collect(Collectors.toList());
        // add outside of stream to avoid unmodifiable list error
        types.add(0, firstInstanceType);

        // One type is used as is. With three types x, y and z, the text is "x, y" followed by the
        // localized "and" and "z".
        String differentTypes;
        if (types.size() == 1) {
            differentTypes = types.get(0);
        } else {
            differentTypes = String.join(", ", types.subList(0, types.size() - 1))
                    + " " + ErrorMessages.get("validations.and") +  " " + types.get(types.size() - 1);
        }
        // The arguments are object type, property name, declared range, the first occurrence's
        // leading text and the joined type list.
        validation.addResultMessage("validations.range-mismatch", validation.getObjectType(), validation.getPropertyName(),
                property.getRange(), firstInstance, differentTypes);
        return true;
    }

    /**
     * The LinkedHashMap keeps result-row order, so the first entry used by addRangeMismatchMessage
     * is the first row returned. If two keys convert to the same name, the first count is kept
     * rather than summed: counts 3 and 5 for two IRIs that both resolve to Person give Person=3.
     */
    @NotNull
    public static Map<String, Long> normalizeOccurrences(Map<org.eclipse.rdf4j.model.Value, org.eclipse.rdf4j.model.Value> map,
                                                         UnaryOperator<String> nameConverter) {
        return map.entrySet().stream().collect(Collectors.toMap(entry -> typeIriToName(nameConverter, entry),
                entry -> Rdf4jValueConverter.convertAsNumber(entry.getValue()).longValue(), (v1, v2) -> v1, LinkedHashMap::new));
    }

    /**
     * The literal key "iri" is passed through without calling the converter.
     */
    private static String typeIriToName(UnaryOperator<String> nameConverter, Map.Entry<org.eclipse.rdf4j.model.Value,
            org.eclipse.rdf4j.model.Value> entry) {
        String name = Rdf4jValueConverter.convertAsString(entry.getKey());
        if ("iri".equals(name)) {
            return "iri";
        }
        return nameConverter.apply(name);
    }

    /**
     * Transform query SPARQL binding sets to aggregated response objects.
     *
     * @param response       the output consumer that collects the result
     * @param subject        the binding name of the subject
     * @param value          the binding name of the value
     * @param type           the binding name of the type
     * @param context        the binding name of the context
     * @return a binding set consumer that takes in rdf4j binding sets and produces expected Map&lt;String, Object&gt;
     *         that are passed to the response consumer
     */
    static Consumer<BindingSet> readBindings(Consumer<Object> response,
                                             String subject, String value, String type, String context) {
        // One cache per returned consumer, shared by all rows it receives, so a new consumer is
        // needed for each query.
        Map<String, List<Map<String, Object>>> resultCache = new LinkedHashMap<>();
        return bindingSet -> {
            // Holds only the bindings present in this row. A row where value, type and context are
            // all unbound adds nothing.
            Map<String, Object> result = new LinkedHashMap<>(4, 0.9f);
            readBinding(value, bindingSet, result, val -> {
                Serializable serializable = Rdf4jValueConverter.convert(val);
                // unwrap literal values
                if (serializable instanceof LiteralValue literalValue) {
                    serializable = literalValue.asLiteral();
                }
                return serializable;
            });
            readBinding(type, bindingSet, result, Rdf4jValueConverter::convertAsString);
            readBinding(context, bindingSet, result, Rdf4jValueConverter::convertAsString);

            if (!result.isEmpty()) {
                // The first row for a subject creates the map and sends it to response at once.
                // Later rows append to the same values list, so the consumer receives the map
                // before all its values are added, and rows for one subject need not be adjacent.
                resultCache.computeIfAbsent(Rdf4jValueConverter.convertAsString(bindingSet.getValue(subject)), id -> {
                            Map<String, Object> map = new LinkedHashMap<>(3, 0.95f);
                            map.put("id", id);
                            List<Map<String, Object>> values = new LinkedList<>();
                            map.put("values", values);

                            // add to response immediately
                            response.accept(map);

                            return values;
                        })
                        // add the bindings read for this row
                        .add(result);
            }
        };
    }

    /**
     * A null key means that column is not read. An unbound variable leaves the key out of the map
     * instead of storing null.
     */
    private static void readBinding(String key, BindingSet bindings,
                                    Map<String, Object> result,
                                    Function<org.eclipse.rdf4j.model.Value, Object> valueConverter) {
        if (key != null) {
            org.eclipse.rdf4j.model.Value value = bindings.getValue(key);
            if (value != null) {
                result.put(key, valueConverter.apply(value));
            }
        }
    }
}
