package com.zenvatra.graphql.compiler.querymodel;

import java.util.ArrayList;
import java.util.List;

/**
 * The base and prefixes that a query declares before its body.
 */
public abstract class Query implements SparqlNode {

    private Base base;
    private List<Prefix> prefixes = new ArrayList<>();

    public void setBase(Base base) {
        this.base = base;
    }

    public List<Prefix> getPrefixes() {
        return prefixes;
    }

    public void setPrefixes(List<Prefix> prefixes) {
        this.prefixes = prefixes;
    }

    protected List<String> getPrologue() {
        List<String> prologue = new ArrayList<>();
        if (base != null) {
            prologue.add(base.toSparql());
        }
        prefixes.forEach(prefix -> prologue.add(prefix.toSparql()));
        return prologue;
    }
}
