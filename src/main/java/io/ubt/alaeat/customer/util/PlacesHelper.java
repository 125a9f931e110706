/*
 * Wraps the Google Places SDK for two lookups: autocomplete predictions for typed text, and full
 * details for a chosen place id. The constructor initialises the SDK with the app's key, and each
 * lookup then creates a fresh PlacesClient. Results arrive asynchronously through PlacesCallback.
 * Details are turned into an AddressDetails holding the formatted address, street, zip, city,
 * state, country and coordinates. On failure the callback still runs, with null, so callers must
 * handle a null place or a null prediction list.
 */
package io.ubt.alaeat.customer.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AddressComponent;
import com.google.android.libraries.places.api.model.AddressComponents;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.TypeFilter;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.PlacesClient;

import io.ubt.alaeat.customer.platform.vo.AddressDetails;

import java.util.Arrays;
import java.util.List;

/**
 * 谷歌places帮助类
 */
public class PlacesHelper {
    /**
     * A new client replaces this one on each lookup, so only the latest is held.
     */
    private PlacesClient placesClient;
    private Context context;

    /**
     * Each lookup calls just one of these methods: details call onPlace and searches call
     * onPredictions. Either may receive null.
     */
    public interface PlacesCallback {
        void onPlace(AddressDetails addressDetails);

        void onPredictions(List<AutocompletePrediction> predictions);
    }

    /**
     * The SDK is initialised here with the key from ApiKeyHelper, before either lookup creates a
     * client.
     */
    public PlacesHelper(Context context) {
        this.context = context;
        // Initialize the SDK
        Places.initialize(this.context, ApiKeyHelper.getApiKey(context));
    }


    private void notifyPlaceFetched(PlacesCallback callback, FetchPlaceResponse response) {
        Place place = response.getPlace();
        if (callback != null) {
            callback.onPlace(buildAddressInfo(place));
        }
    }

    /**
     * Returns null for a null place. Any field with no matching component stays an empty string.
     */
    private AddressDetails buildAddressInfo(Place place) {
        if (place == null) {
            return null;
        }
        AddressDetails addressDetails = null;
        AddressComponents components = place.getAddressComponents();
        String street = "";
        String stateName = "";
        String zipCode = "";
        String cityName = "";
        String country = "";
        if (components != null) {
            List<AddressComponent> list = components.asList();
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    AddressComponent comp = list.get(i);
                    Log.e("【地址谷歌详情】", "" + com.alibaba.fastjson.JSON.toJSONString(comp));
                    // Only the first listed type decides where a component goes, and components
                    // whose first type matches no case are skipped.
                    String type = comp.getTypes().get(0);
                    switch (type) {
                        case "country":
                            // Short names are used, so country and state come out as short codes
                            // rather than full names.
                            country = comp.getShortName();
                            break;
                        case "administrative_area_level_1":
                            stateName = comp.getShortName();
                            break;
                        case "locality":
                            cityName = comp.getShortName();
                            break;
                        // Street is built from two components in list order. street_number 123
                        // followed by route Main St gives 123 Main St, because the number replaces
                        // street and the route is appended after a space.
                        case "route": {
                            if(!TextUtils.isEmpty(street)) {
                                street += " ";
                            }
                            street += comp.getShortName();
                            break;
                        }
                        case "street_number": {
                            // If a route came earlier in the list, this assignment drops it and
                            // keeps only the number.
                            street = comp.getShortName();
                            break;
                        }
                        case "postal_code": {
                            // Postal code takes the full name, unlike the other fields, which take
                            // short names.
                            zipCode = comp.getName();
                            break;
                        }

                    }
                }
            }
        }
        // Coordinates are stored as strings by concatenation, so a latitude of 40.7 becomes
        // "40.7".
        LatLng latLng = place.getLatLng();
        addressDetails = new AddressDetails(place.getAddress()
                , street
                , zipCode
                , cityName
                , stateName
                , country
                , "" + latLng.latitude
                , "" + latLng.longitude);
        return addressDetails;
    }

    /**
     * 谷歌位置地址详情
     */
    public void fetchPlaceDetails(String placeId, PlacesCallback callback) {
        // Specify the fields to return.
        final List<Place.Field> placeFields = Arrays.asList(Place.Field.ID, Place.Field.TYPES,Place.Field.NAME, Place.Field.ADDRESS, Place.Field.LAT_LNG,
                Place.Field.ADDRESS_COMPONENTS);
        // Construct a FetchPlaceRequest.
        FetchPlaceRequest request = FetchPlaceRequest.newInstance(placeId, placeFields);

        // Create a new Places client instance.
        placesClient = Places.createClient(context);

        // On success the place goes through buildAddressInfo. On failure the callback first gets
        // null, and API errors are then logged.
        placesClient.fetchPlace(request)
                .addOnSuccessListener((response) -> notifyPlaceFetched(callback, response))
                .addOnFailureListener((exception) -> {
                    if (callback != null) {
                        callback.onPlace(null);
                    }
                    if (exception instanceof ApiException) {
                        ApiException apiException = (ApiException) exception;
                        Log.e("谷歌详细", "Place not found: " + exception.getMessage());
                        int statusCode = apiException.getStatusCode();
                    }
                });
    }

    /**
     * 搜索（谷歌自动补充方式）
     */
    public void searchPredictions(String keywords, LatLng latlng, PlacesCallback callback) {
        // Create a new token for the autocomplete session.
        AutocompleteSessionToken token = AutocompleteSessionToken.newInstance();
        // Use the builder to create a FindAutocompletePredictionsRequest.
        FindAutocompletePredictionsRequest request = FindAutocompletePredictionsRequest.builder()
                .setOrigin(latlng)
                .setCountries("US")
                .setTypeFilter(TypeFilter.ADDRESS)
                .setSessionToken(token)
                .setQuery(keywords)
                .build();

        // Create a new Places client instance.
        placesClient = Places.createClient(context);

        // The request is limited to address results in the US, with the origin set to latlng. A
        // new session token per call makes each search its own autocomplete session.
        placesClient.findAutocompletePredictions(request).addOnSuccessListener((response) -> {
            List<AutocompletePrediction> predictions = response.getAutocompletePredictions();
            if (callback != null) {
                callback.onPredictions(predictions);
            }
        }).addOnFailureListener((exception) -> {
            // A failure delivers null predictions, which the callback must tell apart from an
            // empty list.
            if (callback != null) {
                callback.onPredictions(null);
            }
            if (exception instanceof ApiException) {
                Log.e("谷歌位置", "Place not found: " + exception.getMessage());
            }
        });
    }
}
