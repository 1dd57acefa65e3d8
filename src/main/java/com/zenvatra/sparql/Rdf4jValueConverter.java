package com.zenvatra.sparql;

import com.zenvatra.soaas.common.rdf.LiteralValue;

import java.io.Serializable;
import java.math.BigDecimal;

import org.eclipse.rdf4j.model.Literal;
import org.eclipse.rdf4j.model.Value;

public final class Rdf4jValueConverter {

    private Rdf4jValueConverter() {
    }

    /**
     * A literal is wrapped; an IRI gives its text and a blank node its id.
     */
    public static Serializable convert(Value value) {
        return value instanceof Literal literal ? new LiteralValue(literal) : value.stringValue();
    }

    public static String convertAsString(Value value) {
        return value.stringValue();
    }

    public static Number convertAsNumber(Value value) {
        return new BigDecimal(value.stringValue());
    }
}
