/*
 * Carries what a step needs to load one page of offending data: the schema, the task, the endpoint
 * and the page bounds.
 */
package com.zenvatra.validator.data;

import com.zenvatra.models.SomlSchema;
import com.zenvatra.tasks.DataEndpoint;

public class DataRetrievalRequest {

    private final SomlSchema schema;
    private final ValidationTask validation;
    private final DataEndpoint dataEndpoint;
    /**
     * limit caps how many entries come back and offset skips that many first; in the
     * ObjectTypeValidationStep tests a limit of 0 returns every entry.
     */
    private final long limit;
    private final long offset;

    public DataRetrievalRequest(SomlSchema schema, ValidationTask validation, DataEndpoint dataEndpoint, long limit, long offset) {
        this.schema = schema;
        this.validation = validation;
        this.dataEndpoint = dataEndpoint;
        this.limit = limit;
        this.offset = offset;
    }

    public SomlSchema getSchema() {
        return schema;
    }

    public ValidationTask getValidation() {
        return validation;
    }

    public DataEndpoint getDataEndpoint() {
        return dataEndpoint;
    }

    public long getLimit() {
        return limit;
    }

    public long getOffset() {
        return offset;
    }
}
