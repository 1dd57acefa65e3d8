package com.zenvatra.validator.data;

import com.zenvatra.models.SomlSchema;

/**
 * A validation that can show the query which lists what it found.
 */
public interface DisplayableValidation {

    String getViewQuery(SomlSchema schema, ValidationTask validation);
}
