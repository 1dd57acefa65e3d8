package com.zenvatra.graphql.compiler.querymodel;

public class Var implements Value {

    private final String name;

    public Var(String name) {
        this.name = name;
    }

    public Var(Var base, String suffix) {
        this(base.getName() + suffix);
    }

    public String getName() {
        return name;
    }

    @Override
    public String toSparql() {
        return "?" + name;
    }
}
