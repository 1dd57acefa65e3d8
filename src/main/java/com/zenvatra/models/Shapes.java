package com.zenvatra.models;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Optional;
import java.util.function.Function;

/**
 * The schema's object types by id.
 */
public class Shapes extends LinkedHashMap<String, Shape> {

    public Shapes(Collection<Shape> shapes) {
        shapes.forEach(shape -> put(shape.getId(), shape));
    }

    public Shapes getUserDefinedShapes() {
        return new Shapes(values());
    }

    public Optional<Shape> getIfPresent(String id) {
        return Optional.ofNullable(get(id));
    }

    public String resolveByType(String typeIri, Function<Shape, String> resolver) {
        return values().stream()
                .filter(shape -> shape.getTypeIris().contains(typeIri))
                .findFirst()
                .map(resolver)
                .orElse(typeIri);
    }
}
