package com.zenvatra.graphql.compiler.querymodel;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

public class SelectQuery extends Query {

    private final List<SparqlNode> projectionSegment = new ArrayList<>();
    private final List<Var> groupBy = new ArrayList<>();
    private TriplePatternBlock whereBlock = new TriplePatternBlock();
    private SparqlNode having;
    private Long limit;
    private Long offset;
    private Values values;
    private boolean subSelect;

    public List<SparqlNode> getProjectionSegment() {
        return projectionSegment;
    }

    public List<Var> getGroupBy() {
        return groupBy;
    }

    public void setWhereBlock(TriplePatternBlock whereBlock) {
        this.whereBlock = whereBlock;
    }

    public void setHaving(SparqlNode having) {
        this.having = having;
    }

    public void setLimit(long limit) {
        this.limit = limit;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    public void setValues(Values values) {
        this.values = values;
    }

    /**
     * From now on the query renders as a braced group without base and prefixes, to stand in
     * another query.
     */
    public void convertToSubSelect() {
        subSelect = true;
    }

    @Override
    public String toSparql() {
        List<String> clauses = subSelect ? new ArrayList<>() : getPrologue();
        clauses.add("SELECT " + SparqlNode.join(projectionSegment, " "));
        clauses.add("WHERE " + whereBlock.toSparql());
        if (!groupBy.isEmpty()) {
            clauses.add("GROUP BY " + SparqlNode.join(groupBy, " "));
        }
        if (having != null) {
            clauses.add("HAVING(" + having.toSparql() + ")");
        }
        if (limit != null) {
            clauses.add("LIMIT " + limit);
        }
        if (offset != null) {
            clauses.add("OFFSET " + offset);
        }
        if (values != null) {
            clauses.add(values.toSparql());
        }
        String query = String.join("\n", clauses);
        return subSelect ? "{\n" + query + "\n}" : query;
    }

    @Override
    public Stream<SparqlNode> streamNodes() {
        return Stream.of(whereBlock);
    }
}
