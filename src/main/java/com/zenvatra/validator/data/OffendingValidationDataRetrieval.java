package com.zenvatra.validator.data;

/**
 * A validation that can load the data it found at fault.
 */
public interface OffendingValidationDataRetrieval {

    DataRetrievalResponse loadData(DataRetrievalRequest request);
}
