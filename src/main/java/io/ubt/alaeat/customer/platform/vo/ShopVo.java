/*
 * Plain bean for one shop from the organisation's shop list, with a boxed id and boxed
 * coordinates.
 */
package io.ubt.alaeat.customer.platform.vo;

/**
 * A shop of the organisation's shop list (api/shop/list/{oid}).
 */
public class ShopVo {

    /**
     * A boxed Long, so a shop without an id gives null here, and unboxing that into a long throws.
     */
    private Long id;
    private String name;
    private String address;
    private String phone;
    /**
     * Boxed Double, unlike PlaceVo's primitive coordinates, so a shop without a position has null
     * here, and distance code must check for null before unboxing.
     */
    private Double latitude;
    private Double longitude;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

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

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }
}
