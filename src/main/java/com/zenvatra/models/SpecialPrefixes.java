package com.zenvatra.models;

import java.util.Optional;

public class SpecialPrefixes {

    private final String baseIri;

    public SpecialPrefixes(String baseIri) {
        this.baseIri = baseIri;
    }

    public Optional<String> getBaseIri() {
        return Optional.ofNullable(baseIri);
    }
}
