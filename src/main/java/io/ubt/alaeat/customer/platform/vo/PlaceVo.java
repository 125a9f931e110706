/*
 * Plain bean for a picked place: its display name, address text and coordinates as primitive
 * doubles.
 */
package io.ubt.alaeat.customer.platform.vo;

/**
 * A place the member chose in the address search.
 */
public class PlaceVo {

    private String name;
    private String address;
    /**
     * Primitive, so an unset coordinate reads as 0.0 rather than null, and callers cannot tell an
     * unset value from a real zero.
     */
    private double latitude;
    private double longitude;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
