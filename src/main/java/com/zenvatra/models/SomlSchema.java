package com.zenvatra.models;

public class SomlSchema {

    private final Prefixes prefixes;
    private final SpecialPrefixes specialPrefixes;
    private final Shapes objects;

    public SomlSchema(Prefixes prefixes, SpecialPrefixes specialPrefixes, Shapes objects) {
        this.prefixes = prefixes;
        this.specialPrefixes = specialPrefixes;
        this.objects = objects;
    }

    public Prefixes getPrefixes() {
        return prefixes;
    }

    public SpecialPrefixes getSpecialPrefixes() {
        return specialPrefixes;
    }

    public Shapes getObjects() {
        return objects;
    }
}
