package com.zenvatra.models;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.rdf4j.model.vocabulary.RDF;
import org.eclipse.rdf4j.model.vocabulary.RDFS;
import org.eclipse.rdf4j.model.vocabulary.XSD;

/**
 * The schema's namespaces by prefix, always with rdf, rdfs and xsd.
 */
public class Prefixes extends LinkedHashMap<String, String> {

    public Prefixes(Map<String, String> prefixes) {
        put("rdf", RDF.NAMESPACE);
        put("rdfs", RDFS.NAMESPACE);
        put("xsd", XSD.NAMESPACE);
        putAll(prefixes);
    }

    public String toModelShortIri(String iri) {
        return entrySet().stream()
                .filter(prefix -> iri.startsWith(prefix.getValue()))
                .findFirst()
                .map(prefix -> prefix.getKey() + ":" + iri.substring(prefix.getValue().length()))
                .orElse(iri);
    }
}
