package com.zenvatra.graphql.compiler;

import com.zenvatra.graphql.compiler.querymodel.Bind;
import com.zenvatra.graphql.compiler.querymodel.Filter;
import com.zenvatra.graphql.compiler.querymodel.In;
import com.zenvatra.graphql.compiler.querymodel.Iri;
import com.zenvatra.graphql.compiler.querymodel.PatternNode;
import com.zenvatra.graphql.compiler.querymodel.SparqlNode;
import com.zenvatra.graphql.compiler.querymodel.SparqlNodeSequence;
import com.zenvatra.graphql.compiler.querymodel.TempVar;
import com.zenvatra.graphql.compiler.querymodel.Value;
import com.zenvatra.graphql.compiler.querymodel.Values;
import com.zenvatra.graphql.compiler.querymodel.Var;
import com.zenvatra.models.Constraint;
import com.zenvatra.models.SomlSchema;
import com.zenvatra.soaas.common.sparql.OperationBuilderOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class ConstraintGenerator {

    private static final Iri RDF_TYPE = new Iri("rdf:type");

    private final SomlSchema schema;
    private final OperationBuilderOptions options;

    public ConstraintGenerator(SomlSchema schema, OperationBuilderOptions options) {
        this.schema = schema;
        this.options = options;
    }

    /**
     * Restricts the context's subject to instances of the constraints' shapes and their concrete
     * subtypes. The matched type IRI ends up in the variable named after the type alias.
     */
    public void addBoTypeConstraint(Set<Constraint> constraints, List<SparqlNode> sparqlNodes, SparqlBuildingContext context) {
        List<Value> typeIris = constraints.stream()
                .map(constraint -> schema.getObjects().get(constraint.shapeId()))
                .flatMap(shape -> Stream.concat(Stream.of(shape), shape.getConcreteSubTypes().stream()))
                .flatMap(shape -> shape.getTypeIris().stream())
                .distinct()
                .map(Iri::new)
                .collect(Collectors.toList());
        Var subject = context.subject;
        Var aliasVar = new TempVar(subject, context.boTypeAlias);
        // A single shape is matched on a variable of its own, so that another constraint on the
        // same subject shares no variable with it.
        Var typeVar = constraints.size() == 1 ? new TempVar(subject, constraints.iterator().next().shapeId()) : aliasVar;
        int threshold = context.soTypeOptimizationThreshold != null ? context.soTypeOptimizationThreshold
                : options.soTypeOptimizationThreshold();

        List<SparqlNode> nodes = new ArrayList<>();
        nodes.add(PatternNode.createPattern(subject, RDF_TYPE, typeVar));
        nodes.add(typeIris.size() > threshold ? new Values(typeVar, typeIris.toArray(Value[]::new)) : new Filter(new In(typeVar, typeIris)));
        if (typeVar != aliasVar) {
            nodes.add(new Bind(typeVar, aliasVar));
        }
        sparqlNodes.add(new SparqlNodeSequence(nodes));
    }

    public static class SparqlBuildingContext {

        private Var subject;
        private String boTypeAlias;
        private Integer soTypeOptimizationThreshold;

        public static Builder contextBuilder() {
            return new Builder();
        }

        public static class Builder {

            private final SparqlBuildingContext context = new SparqlBuildingContext();

            public Builder subject(Var subject) {
                context.subject = subject;
                return this;
            }

            public Builder boTypeAlias(String boTypeAlias) {
                context.boTypeAlias = boTypeAlias;
                return this;
            }

            /**
             * Above this many type IRIs they are listed in a VALUES block instead of a filter.
             */
            public Builder soTypeOptimizationThreshold(int soTypeOptimizationThreshold) {
                context.soTypeOptimizationThreshold = soTypeOptimizationThreshold;
                return this;
            }

            public SparqlBuildingContext build() {
                return context;
            }
        }
    }
}
