/*
 * Pairs a place description with its place id, both fixed at construction, and prints them as a
 * JSON-style string from toString.
 */
package io.ubt.alaeat.customer.platform.vo;

public class PlaceSuggestion {

    private String description, placeId;

    public PlaceSuggestion(String description, String placeId) {
        this.description = description;
        this.placeId = placeId;
    }

    @Override
    public String toString() {
        String json = "";

        json += "{\"description\":\"" + description + "\", " +
                "\"place_id\":\"" + placeId + "\"" +
                "}";


        return json;
    }
}
