package com.zenvatra.models;

public class EnumValueDef {

    private final String name;
    private final Object value;

    public EnumValueDef(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }
}
