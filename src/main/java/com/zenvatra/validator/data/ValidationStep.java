/*
 * A validation check: accept decides whether it applies to a run, then validate writes its
 * findings and status into the task.
 */
package com.zenvatra.validator.data;

import com.zenvatra.models.PropertyShape;
import com.zenvatra.models.Shape;
import com.zenvatra.models.SomlSchema;
import com.zenvatra.tasks.DataEndpoint;

public interface ValidationStep {

    String getName();

    boolean accept(SomlSchema schema, Shape shape, PropertyShape propertyShape);

    void validate(SomlSchema schema, ValidationTask validation, DataEndpoint dataEndpoint);
}
