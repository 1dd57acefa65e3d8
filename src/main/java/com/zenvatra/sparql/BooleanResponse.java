/*
 * Holds the true-or-false answer of an ASK query.
 */
package com.zenvatra.sparql;

public class BooleanResponse {

    private final boolean yes;

    public BooleanResponse(boolean yes) {
        this.yes = yes;
    }

    public boolean isYes() {
        return yes;
    }
}
