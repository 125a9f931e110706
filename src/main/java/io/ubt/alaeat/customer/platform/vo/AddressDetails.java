/*
 * Holds one resolved address as text fields: the full formatted line, its street, zip, city, state
 * and country parts, and latitude and longitude. All fields are set once in the constructor and
 * have no setters; toString renders them as a JSON-style object.
 */
package io.ubt.alaeat.customer.platform.vo;

import java.io.Serializable;

public class AddressDetails implements Serializable {

    private String formattedAddress, street, zipCode, cityName, stateName, country, latitude, longitude;


    public AddressDetails(String formattedAddress, String street, String zipCode, String cityName, String stateName, String country, String latitude, String longitude) {
        this.formattedAddress = formattedAddress;
        this.street = street;
        this.zipCode = zipCode;
        this.cityName = cityName;
        this.stateName = stateName;
        this.country = country;
        this.latitude = latitude;
        this.longitude = longitude;
    }


    @Override
    public String toString() {
        String json = "";

        // Each value is placed inside quotes exactly as stored, so a null field prints as "null"
        // in quotes. The first key is snake_case (formatted_address) while the remaining keys are
        // camelCase.
        json += "{\"formatted_address\":\"" + formattedAddress + "\", " +
                "\"street\":\"" + street + "\", " +
                "\"zipCode\":\"" + zipCode + "\", " +
                "\"cityName\":\"" + cityName + "\", " +
                "\"stateName\":\"" + stateName + "\", " +
                "\"country\":\"" + country + "\", " +
                "\"latitude\":\"" + latitude + "\", " +
                "\"longitude\":\"" + longitude + "\"" +
                "}";

        return json;
    }
}
