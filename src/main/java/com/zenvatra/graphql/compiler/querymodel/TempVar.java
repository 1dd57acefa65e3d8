package com.zenvatra.graphql.compiler.querymodel;

/**
 * A helper variable named after its subject, for example ?subject_soType.
 */
public class TempVar extends Var {

    public TempVar(Var subject, String name) {
        super(subject, "_" + name);
    }
}
