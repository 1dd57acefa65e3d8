package com.zenvatra.graphql.compiler;

import com.zenvatra.graphql.compiler.querymodel.Iri;
import com.zenvatra.models.Prefixes;
import com.zenvatra.models.PropertyShape;

public final class SparqlBuilderUtil {

    private SparqlBuilderUtil() {
    }

    /**
     * The property's predicate, shortened with the given prefixes, or as declared when there are
     * none.
     */
    public static Iri getPropertyPredicate(PropertyShape property, Prefixes prefixes) {
        String predicate = property.getPredicate();
        return new Iri(prefixes == null ? predicate : prefixes.toModelShortIri(predicate));
    }
}
