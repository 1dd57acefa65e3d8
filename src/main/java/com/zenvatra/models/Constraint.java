package com.zenvatra.models;

/**
 * Restricts a subject to instances of one object type.
 */
public record Constraint(String shapeId) {
}
