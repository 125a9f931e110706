// Stand-in for the Google Places SDK (old API): a place, carrying only the fields that were asked for.
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * Holds one place's id, address, position and address components; each getter gives null unless
 * its Field was in the requested list.
 */
public final class Place {
    public enum Field {ID, TYPES, NAME, ADDRESS, LAT_LNG, ADDRESS_COMPONENTS}

    private final List<Field> fields;
    private final String id;
    private final String address;
    private final LatLng latLng;
    private final AddressComponents components;

    public Place(List<Field> fields, String id, String address, LatLng latLng, AddressComponents components) {
        this.fields = fields;
        this.id = id;
        this.address = address;
        this.latLng = latLng;
        this.components = components;
    }

    public String getId() {
        return fields.contains(Field.ID) ? id : null;
    }

    public String getAddress() {
        return fields.contains(Field.ADDRESS) ? address : null;
    }

    public LatLng getLatLng() {
        return fields.contains(Field.LAT_LNG) ? latLng : null;
    }

    public AddressComponents getAddressComponents() {
        return fields.contains(Field.ADDRESS_COMPONENTS) ? components : null;
    }
}
