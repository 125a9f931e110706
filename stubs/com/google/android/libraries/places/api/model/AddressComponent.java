// Stand-in for the Google Places SDK (old API): one component of a place's address.
package com.google.android.libraries.places.api.model;

import java.util.Arrays;
import java.util.List;

public final class AddressComponent {
    private final String name;
    private final String shortName;
    private final List<String> types;

    public AddressComponent(String name, String shortName, String... types) {
        this.name = name;
        this.shortName = shortName;
        this.types = Arrays.asList(types);
    }

    public String getName() {
        return name;
    }

    public String getShortName() {
        return shortName;
    }

    public List<String> getTypes() {
        return types;
    }
}
