/*
 * Holds one store's details as a mutable bean, accessed through getters and setters, and moves it
 * between Android components as a Parcelable. writeToParcel and the Parcel constructor must handle
 * the same fields in the same order, because the parcel holds no field names; CREATOR calls that
 * constructor. Nullable numbers are written behind a presence byte, and nullable booleans as one
 * byte meaning null, true or false. The channel list and the business-day list and map are not
 * written, so a copy rebuilt from a parcel has them null.
 */
package io.ubt.alaeat.customer.platform.vo;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@Keep
public class Store implements Parcelable {

    /**
     * The fastjson annotation leaves this out of JSON output, but it is still written to the
     * parcel. It comes back as null when its presence byte is 0.
     */
    @com.alibaba.fastjson.annotation.JSONField(serialize = false)
    private Double distance;

    /**
     * Also skipped by fastjson but still parceled; getSelected and isSelected both return this
     * value.
     */
    @com.alibaba.fastjson.annotation.JSONField(serialize = false)
    private boolean selected;

    private String id;
    private String name;
    private String timeZone;
    private String addressDescription;
    private String phone;
    private String street;
    private String zipCode;
    private String cityName;
    private String stateName;
    private String countryId;
    private String countryName;
    private String miles;
    private String shareUrl;
    private Double longitude;
    private Double latitude;

    /**
     * Nullable flags keep null apart from false in the parcel through a third byte value, while
     * isClosed reports a null closed as false.
     */
    private Boolean active;
    private Boolean closed;

    private Long nextOpenTime;
    private Long closeTime;

    /**
     * Starts as false, but the parcel constructor sets it to null when a null was written.
     */
    private Boolean isCommingSoon = false;

    private Boolean favorite;

    private List<String> imageUrlList;

    /**
     * Neither this list, the business-day map nor the business-day list is written to the parcel,
     * so all three are null on a copy rebuilt from one.
     */
    private List<Channel> channelList;

    @Deprecated
    private Map<Integer, ShopBusinessDayVo> businessDayMap;

    private List<ShopBusinessDayVo> shopBusinessDayList;

    private String announcement;

    /**
     * Written with writeParcelable, so its type must implement Parcelable; null is also accepted
     * there.
     */
    private DeliveryConfig deliveryConfig = null;

    private boolean isFromDelivery = false;

    private boolean whetherDelivery = false;


    public Store() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddressDescription() {
        return addressDescription;
    }

    public void setAddressDescription(String addressDescription) {
        this.addressDescription = addressDescription;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * Builds a one-line address from street, city and state joined by ", ", then the zip code
     * after a single space. Any part that fails the StringUtils.isNotBlank check is skipped along with its
     * separator. Example: street "1 Main St", city "Austin", no state, zip "78701" gives "1 Main
     * St, Austin 78701". If every part is skipped, the result is an empty string.
     */
    public String getAddress() {
        String shortDescription = "";

        if (org.apache.commons.lang3.StringUtils.isNotBlank(getStreet())) {
            shortDescription += getStreet();
        }

        if (org.apache.commons.lang3.StringUtils.isNotBlank(getCityName())) {
            if (shortDescription.length() > 0) {
                shortDescription += ", ";
            }
            shortDescription += getCityName();
        }

        if (org.apache.commons.lang3.StringUtils.isNotBlank(getStateName())) {
            if (shortDescription.length() > 0) {
                shortDescription += ", ";
            }
            shortDescription += getStateName();
        }

        if (org.apache.commons.lang3.StringUtils.isNotBlank(getZipCode())) {
            if (shortDescription.length() > 0) {
                shortDescription += " ";
            }
            shortDescription += getZipCode();
        }

        return shortDescription;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    /**
     * A closed value of null, whether never set or read back as null from a parcel, is reported as
     * not closed.
     */
    public boolean isClosed() {
        return closed == null ? false : closed.booleanValue();
    }

    public void setClosed(Boolean closed) {
        this.closed = closed;
    }

    public Double getDistance() {
        return this.distance;
    }

    public void setDistance(Double distance) {
        this.distance = distance;
    }

    public String getMiles() {
        return this.miles;
    }

    public void setMiles(String miles) {
        this.miles = miles;
    }

    public void setNextOpenTime(Long nextOpenTime) {
        this.nextOpenTime = nextOpenTime;
    }

    public Long getNextOpenTime() {
        return this.nextOpenTime;
    }

    public Long getCloseTime() {
        return this.closeTime;
    }

    public void setCloseTime(Long closeTime) {
        this.closeTime = closeTime;
    }

    /**
     * Returns the same field as isSelected.
     */
    public boolean getSelected() {
        return this.selected;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getZipCode() {
        return this.zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getCityName() {
        return this.cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getStateName() {
        return this.stateName;
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
    }

    public String getCountryId() {
        return this.countryId;
    }

    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }

    public String getCountryName() {
        return this.countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public Boolean getIsCommingSoon() {
        return this.isCommingSoon;
    }

    public void setIsCommingSoon(Boolean isCommingSoon) {
        this.isCommingSoon = isCommingSoon;
    }

    public Boolean getActive() {
        return this.active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    public Double getLongitude() {
        return this.longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public Double getLatitude() {
        return this.latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    /**
     * A null favorite reads as false; toggleFavorite turns null into TRUE.
     */
    public boolean isFavorite() {
        return this.favorite == null ? false : this.favorite.booleanValue();
    }

    public void setFavorite(Boolean favorite) {
        this.favorite = favorite;
    }

    /**
     * If no list is set, creates an empty list and stores it, so the result is never null. Items
     * added to the returned list change this store's list.
     */
    public List<String> getImageUrlList() {
        if (imageUrlList == null) {
            imageUrlList = new ArrayList<>();
        }
        return imageUrlList;
    }

    public void setImageUrlList(List<String> imageUrlList) {
        this.imageUrlList = imageUrlList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The sequence of writes must match the Parcel constructor exactly, so any new field has to go
     * in at the same position in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Presence byte: 0 means null with no double after it, and 1 means a double follows.
        // Longitude, latitude and the two times use the same scheme.
        if (this.distance == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(this.distance);
        }
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.stateName);
        dest.writeString(this.cityName);
        dest.writeString(this.street);
        if (this.longitude == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(this.longitude);
        }
        if (this.latitude == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(this.latitude);
        }
        dest.writeString(this.zipCode);
        dest.writeString(this.phone);
        dest.writeString(this.timeZone);
        dest.writeString(this.addressDescription);
        dest.writeString(this.shareUrl);
        dest.writeString(this.countryId);
        dest.writeString(this.countryName);
        dest.writeString(this.miles);
        // Tri-state byte: 0 is null, 1 is true, 2 is false. For example, closed = FALSE writes 2,
        // and the constructor reads that back as 2 == 1, which is false rather than null.
        dest.writeByte(this.closed == null ? 0 : this.closed ? (byte) 1 : (byte) 2);
        if (this.nextOpenTime == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(this.nextOpenTime);
        }
        if (this.closeTime == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(this.closeTime);
        }

        // Active, favorite and isCommingSoon use the same 0/1/2 encoding as closed.
        dest.writeByte((byte) (this.active == null ? 0 : this.active ? 1 : 2));
        dest.writeByte((byte) ((this.favorite == null ? 0 : this.favorite ? 1 : 2)));
        // writeStringList accepts a null list, and createStringArrayList on the reading side
        // returns null for it.
        dest.writeStringList(this.imageUrlList);
        dest.writeByte((byte) ((this.isCommingSoon == null ? 0 : this.isCommingSoon ? 1 : 2)));
        dest.writeString(this.announcement);
        // Passes flags through so the nested object is written in the same context.
        dest.writeParcelable(this.deliveryConfig, flags);
        dest.writeByte((byte) (this.isFromDelivery ? 1 : 0));
        dest.writeByte((byte) (this.whetherDelivery ? 1 : 0));
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them; one mismatch would shift
     * every later read onto the wrong bytes.
     */
    protected Store(Parcel in) {
        Boolean tmpClosed;
        Long tmpNextOpenTime;
        Long tmpCloseTime;
        Boolean tmpActive;
        Boolean tmpFavorite;
        Boolean tmpIsCommingSoon;
        if (in.readByte() == 0) {
            this.distance = null;
        } else {
            this.distance = in.readDouble();
        }
        // Any nonzero byte reads as true, matching the 1/0 written for selected.
        this.selected = in.readByte() != 0;
        this.id = in.readString();
        this.name = in.readString();
        this.stateName = in.readString();
        this.cityName = in.readString();
        this.street = in.readString();
        if (in.readByte() == 0) {
            this.longitude = null;
        } else {
            this.longitude = in.readDouble();
        }
        if (in.readByte() == 0) {
            this.latitude = null;
        } else {
            this.latitude = in.readDouble();
        }
        this.zipCode = in.readString();
        this.phone = in.readString();
        this.timeZone = in.readString();
        this.addressDescription = in.readString();
        this.shareUrl = in.readString();
        this.countryId = in.readString();
        this.countryName = in.readString();
        this.miles = in.readString();
        // 0 restores null; any other value compares with 1, so the 2 written for false comes back
        // as FALSE.
        byte tmpClosed1 = in.readByte();
        if (tmpClosed1 == 0) {
            tmpClosed = null;
        } else {
            tmpClosed = tmpClosed1 == 1;
        }
        this.closed = tmpClosed;

        if (in.readByte() == 0) {
            tmpNextOpenTime = null;
        } else {
            tmpNextOpenTime = in.readLong();
        }
        this.nextOpenTime = tmpNextOpenTime;
        if (in.readByte() == 0) {
            tmpCloseTime = null;
        } else {
            tmpCloseTime = in.readLong();
        }
        this.closeTime = tmpCloseTime;
        byte tmpActive1 = in.readByte();
        if (tmpActive1 == 0) {
            tmpActive = null;
        } else {
            tmpActive = tmpActive1 == 1;
        }
        this.active = tmpActive;
        byte tmpFavorite1 = in.readByte();
        if (tmpFavorite1 == 0) {
            tmpFavorite = null;
        } else {
            tmpFavorite = tmpFavorite1 == 1;
        }
        this.favorite = tmpFavorite;
        // Rebuilt as a new list, or null if a null list was written; getImageUrlList replaces a
        // null with an empty list later.
        this.imageUrlList = in.createStringArrayList();
        byte tmpIsCommingSoon1 = in.readByte();
        if (tmpIsCommingSoon1 == 0) {
            tmpIsCommingSoon = null;
        } else {
            tmpIsCommingSoon = tmpIsCommingSoon1 == 1;
        }
        this.isCommingSoon = tmpIsCommingSoon;
        this.announcement = in.readString();
        // DeliveryConfig's class loader is used to look up the nested object's Parcelable creator.
        this.deliveryConfig = in.readParcelable(DeliveryConfig.class.getClassLoader());
        this.isFromDelivery = in.readByte() != 0;
        this.whetherDelivery = in.readByte() != 0;
    }

    /**
     * Android uses this to rebuild Store objects from a parcel, and newArray to size typed arrays
     * of them.
     */
    public static final Creator<Store> CREATOR = new Creator<Store>() {
        @Override
        public Store createFromParcel(Parcel source) {
            return new Store(source);
        }

        @Override
        public Store[] newArray(int size) {
            return new Store[size];
        }
    };

    public List<ShopBusinessDayVo> getShopBusinessDayList() {
        return shopBusinessDayList;
    }

    public void setShopBusinessDayList(List<ShopBusinessDayVo> shopBusinessDayList) {
        this.shopBusinessDayList = shopBusinessDayList;
    }

    public String getAnnouncement() {
        return announcement;
    }

    public void setAnnouncement(String announcement) {
        this.announcement = announcement;
    }

    public List<Channel> getChannelList() {
        return channelList;
    }

    public void setChannelList(List<Channel> channelList) {
        this.channelList = channelList;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public DeliveryConfig getDeliveryConfig() {
        return deliveryConfig;
    }

    public void setDeliveryConfig(DeliveryConfig deliveryConfig) {
        this.deliveryConfig = deliveryConfig;
    }

    public boolean isFromDelivery() {
        return isFromDelivery;
    }

    public void setFromDelivery(boolean fromDelivery) {
        isFromDelivery = fromDelivery;
    }

    public boolean isWhetherDelivery() {
        return whetherDelivery;
    }

    public void setWhetherDelivery(boolean whetherDelivery) {
        this.whetherDelivery = whetherDelivery;
    }

    /**
     * Cycles null to TRUE, TRUE to FALSE and FALSE to TRUE, so the first toggle of an unset
     * favorite marks it as a favorite.
     */
    public void toggleFavorite() {
        this.favorite = this.favorite == null ? Boolean.TRUE : !this.favorite;
    }

}
