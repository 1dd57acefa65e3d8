package com.zenvatra.soaas.common.rdf;

import java.io.Serializable;
import java.util.Optional;

import org.eclipse.rdf4j.model.Literal;
import org.eclipse.rdf4j.model.base.CoreDatatype;

public class LiteralValue implements Serializable {

    private final Literal literal;

    public LiteralValue(Literal literal) {
        this.literal = literal;
    }

    /**
     * The plain Java value: a number or boolean where the datatype is one, else the label.
     */
    public Serializable asLiteral() {
        Optional<CoreDatatype.XSD> type = literal.getCoreDatatype().asXSDDatatype();
        try {
            if (type.filter(CoreDatatype.XSD::isIntegerDatatype).isPresent()) {
                return literal.integerValue();
            } else if (type.filter(CoreDatatype.XSD::isDecimalDatatype).isPresent()) {
                return literal.decimalValue();
            } else if (type.filter(CoreDatatype.XSD::isFloatingPointDatatype).isPresent()) {
                return literal.doubleValue();
            } else if (type.filter(CoreDatatype.XSD.BOOLEAN::equals).isPresent()) {
                return literal.booleanValue();
            }
        } catch (IllegalArgumentException e) {
            // a label that does not fit its datatype stays text
        }
        return literal.getLabel();
    }
}
