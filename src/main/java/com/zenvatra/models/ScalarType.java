package com.zenvatra.models;

import java.util.List;

public class ScalarType {

    private final String rdf;
    private final List<EnumValueDef> values;

    /**
     * @param rdf the datatype as a prefixed name, such as xsd:int, or rdfs:Resource for IRIs.
     * @param values the enum's values, empty for a type that is no enum.
     */
    public ScalarType(String rdf, List<EnumValueDef> values) {
        this.rdf = rdf;
        this.values = values;
    }

    public String getRdf() {
        return rdf;
    }

    public boolean isEnum() {
        return !values.isEmpty();
    }

    public List<EnumValueDef> getValues() {
        return values;
    }
}
