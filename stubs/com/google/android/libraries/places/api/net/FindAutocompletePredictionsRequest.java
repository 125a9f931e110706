// Stand-in for the Google Places SDK (old API): autocomplete request and its builder.
package com.google.android.libraries.places.api.net;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.TypeFilter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class FindAutocompletePredictionsRequest {
    private final String query;
    private final LatLng origin;
    private final List<String> countries;

    private FindAutocompletePredictionsRequest(Builder b) {
        query = b.query;
        origin = b.origin;
        countries = b.countries;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getQuery() {
        return query;
    }

    public LatLng getOrigin() {
        return origin;
    }

    public List<String> getCountries() {
        return countries;
    }

    public static final class Builder {
        private String query;
        private LatLng origin;
        private List<String> countries = Collections.emptyList();

        public Builder setQuery(String query) {
            this.query = query;
            return this;
        }

        /** Null means no origin: predictions keep the list order. */
        public Builder setOrigin(LatLng origin) {
            this.origin = origin;
            return this;
        }

        public Builder setCountries(String... countries) {
            this.countries = Arrays.asList(countries);
            return this;
        }

        /** The shipped entries are all street addresses, so TypeFilter.ADDRESS keeps every one. */
        public Builder setTypeFilter(TypeFilter typeFilter) {
            return this;
        }

        /** One session per token; the stand-in has no billing, so nothing is kept. */
        public Builder setSessionToken(AutocompleteSessionToken token) {
            return this;
        }

        public FindAutocompletePredictionsRequest build() {
            return new FindAutocompletePredictionsRequest(this);
        }
    }
}
