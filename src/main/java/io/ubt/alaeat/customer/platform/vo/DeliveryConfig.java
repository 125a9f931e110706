/*
 * Holds whether a shop delivers and its optional maximum radius, and moves both across Android
 * Parcels. writeToParcel and the protected Parcel constructor must write and read the same fields
 * in the same order, because CREATOR rebuilds instances through that constructor.
 */
package io.ubt.alaeat.customer.platform.vo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A shop's delivery settings; maximumRadius is in miles and may be null.
 */
public class DeliveryConfig implements Parcelable {

    private boolean enable;
    /**
     * Boxed so that null stays distinct from 0, and the parcel format keeps that difference.
     */
    private Double maximumRadius;

    public DeliveryConfig() {
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public Double getMaximumRadius() {
        return maximumRadius;
    }

    public void setMaximumRadius(Double maximumRadius) {
        this.maximumRadius = maximumRadius;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The radius is written as a presence byte followed by the value only when present.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.enable ? (byte) 1 : (byte) 0);
        if (this.maximumRadius == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(this.maximumRadius);
        }
    }

    protected DeliveryConfig(Parcel in) {
        this.enable = in.readByte() != 0;
        // Mirrors the writer: a zero presence byte yields null without reading a double, so for
        // enable=true and radius=null the parcel holds only the bytes 1 and 0.
        this.maximumRadius = in.readByte() == 0 ? null : in.readDouble();
    }

    public static final Creator<DeliveryConfig> CREATOR = new Creator<DeliveryConfig>() {
        @Override
        public DeliveryConfig createFromParcel(Parcel source) {
            return new DeliveryConfig(source);
        }

        @Override
        public DeliveryConfig[] newArray(int size) {
            return new DeliveryConfig[size];
        }
    };
}
