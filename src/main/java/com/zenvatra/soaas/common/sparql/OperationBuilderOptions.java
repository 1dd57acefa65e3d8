package com.zenvatra.soaas.common.sparql;

/**
 * @param soTypeOptimizationThreshold above this many type IRIs a type constraint lists them in a
 *                                    VALUES block instead of a filter.
 */
public record OperationBuilderOptions(int soTypeOptimizationThreshold) {

    public static final OperationBuilderOptions DEFAULT = new OperationBuilderOptions(10);
}
