package com.zenvatra.models;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * An object type: its type IRIs, its properties and the types it inherits.
 */
public class Shape {

    private final String id;
    private final boolean isAbstract;
    private final boolean union;
    private final List<String> typeIris;
    private final Map<String, PropertyShape> properties = new LinkedHashMap<>();
    private final List<Shape> superTypes;
    private final List<Shape> subTypes = new ArrayList<>();

    public Shape(String id, boolean isAbstract, boolean union, List<String> typeIris, List<PropertyShape> properties,
                 Shape... superTypes) {
        this.id = id;
        this.isAbstract = isAbstract;
        this.union = union;
        this.typeIris = typeIris;
        properties.forEach(property -> this.properties.put(property.getName(), property));
        this.superTypes = List.of(superTypes);
        this.superTypes.forEach(superType -> superType.subTypes.add(this));
    }

    public String getId() {
        return id;
    }

    public boolean isAbstract() {
        return isAbstract;
    }

    public boolean isUnion() {
        return union;
    }

    public List<String> getTypeIris() {
        return typeIris;
    }

    /**
     * A property of this type or, failing that, one it inherits.
     */
    public Optional<PropertyShape> getProperty(String name) {
        return Optional.ofNullable(properties.get(name))
                .or(() -> superTypes.stream().flatMap(superType -> superType.getProperty(name).stream()).findFirst());
    }

    /**
     * The non-abstract types that inherit this one, directly or not.
     */
    public List<Shape> getConcreteSubTypes() {
        return subTypes.stream()
                .flatMap(subType -> Stream.concat(Stream.of(subType), subType.getConcreteSubTypes().stream()))
                .filter(subType -> !subType.isAbstract())
                .distinct()
                .collect(Collectors.toList());
    }
}
