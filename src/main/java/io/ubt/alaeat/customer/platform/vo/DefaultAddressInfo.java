/*
 * Carries the member's default address as a plain bean: a delivery flag, two free-text address
 * strings, and latitude and longitude kept as text rather than numbers.
 */
package io.ubt.alaeat.customer.platform.vo;

/**
 * The member's default delivery address. The accessors are named getIsDelivery/setIsDelivery so
 * the JSON property is "isDelivery".
 */
public class DefaultAddressInfo {

    private boolean isDelivery;
    /**
     * fullAddress and address are both free text, and nothing here ties one to the other.
     */
    private String fullAddress;
    private String address;
    /**
     * Latitude and longitude are Strings, so callers must parse them before any distance math, and
     * a null stays null.
     */
    private String latitude;
    private String longitude;

    public boolean getIsDelivery() {
        return isDelivery;
    }

    public void setIsDelivery(boolean isDelivery) {
        this.isDelivery = isDelivery;
    }

    public String getFullAddress() {
        return fullAddress;
    }

    public void setFullAddress(String fullAddress) {
        this.fullAddress = fullAddress;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
}
