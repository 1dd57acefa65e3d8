package com.zenvatra.sparql;

import com.zenvatra.models.ScalarType;

import org.eclipse.rdf4j.model.Literal;
import org.eclipse.rdf4j.model.util.Namespaces;
import org.eclipse.rdf4j.model.util.Values;

public class Rdf4jInputValueConverter {

    /**
     * The text as a literal of the scalar type's datatype.
     */
    public Literal convert(String value, ScalarType type) {
        return Values.literal(value, Values.iri(Namespaces.DEFAULT_RDF4J, type.getRdf()));
    }
}
