package com.zenvatra.models;

public class PropertyShape {

    private final String name;
    private final String range;
    private final String predicate;
    private final ScalarType scalarType;

    /**
     * @param scalarType null where the range is an object type.
     */
    public PropertyShape(String name, String range, String predicate, ScalarType scalarType) {
        this.name = name;
        this.range = range;
        this.predicate = predicate;
        this.scalarType = scalarType;
    }

    public String getName() {
        return name;
    }

    public String getRange() {
        return range;
    }

    public String getPredicate() {
        return predicate;
    }

    public ScalarType getScalarType() {
        return scalarType;
    }

    public boolean isScalarType() {
        return scalarType != null;
    }

    /**
     * A property of range literal takes any literal.
     */
    public boolean isLiteral() {
        return "literal".equals(range);
    }
}
