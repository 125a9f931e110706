// Stand-in for the Google Places SDK (old API): Places entry point with a client over a small shipped list of US addresses.
package com.google.android.libraries.places.api;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.model.AddressComponent;
import com.google.android.libraries.places.api.model.AddressComponents;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Unlike the Places SDK, which sends requests with the API key to Google's servers, this stub only
 * checks that initialize ran and answers every request from the eight fixed US addresses below,
 * with no network.
 */
public final class Places {
    /** Status code of an unknown place id. */
    static final int NOT_FOUND = 9011;
    // number|route|route short|city|state|state short|zip|lat|lng (all in the US)
    private static final String[] ADDRESSES = {
            "120|Main Street|Main St|Springfield|Illinois|IL|62701|39.8017|-89.6440",
            "45|Oak Avenue|Oak Ave|Austin|Texas|TX|78701|30.2690|-97.7460",
            "810|Pine Street|Pine St|Seattle|Washington|WA|98101|47.6128|-122.3330",
            "2200|Market Street|Market St|San Francisco|California|CA|94114|37.7649|-122.4320",
            "77|Elm Street|Elm St|Boston|Massachusetts|MA|02108|42.3575|-71.0610",
            "500|Lake Shore Drive|Lake Shore Dr|Chicago|Illinois|IL|60611|41.8925|-87.6140",
            "1350|Peachtree Street Northeast|Peachtree St NE|Atlanta|Georgia|GA|30309|33.7880|-84.3840",
            "901|Ocean Drive|Ocean Dr|Miami Beach|Florida|FL|33139|25.7790|-80.1300"};
    private static String apiKey;

    private Places() {
    }

    public static void initialize(Context context, String key) {
        apiKey = key;
    }

    public static PlacesClient createClient(Context context) {
        if (apiKey == null) {
            throw new IllegalStateException("Places must be initialized first.");
        }
        return new Client();
    }

    private static Place place(int i, List<Place.Field> fields) {
        String[] a = ADDRESSES[i].split("\\|");
        List<AddressComponent> list = Arrays.asList(
                new AddressComponent(a[0], a[0], "street_number"),
                new AddressComponent(a[1], a[2], "route"),
                new AddressComponent(a[3], a[3], "locality", "political"),
                new AddressComponent(a[4], a[5], "administrative_area_level_1", "political"),
                new AddressComponent("United States", "US", "country", "political"),
                new AddressComponent(a[6], a[6], "postal_code"));
        String address = a[0] + " " + a[2] + ", " + a[3] + ", " + a[5] + " " + a[6] + ", USA";
        return new Place(fields, "place-" + (i + 1), address,
                new LatLng(Double.parseDouble(a[7]), Double.parseDouble(a[8])), AddressComponents.newInstance(list));
    }

    private static final class Client implements PlacesClient {
        @Override
        public Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request) {
            for (int i = 0; i < ADDRESSES.length; i++) {
                // Only the ids place-1 to place-8 made here are known; the real service issues its
                // own place ids.
                if (("place-" + (i + 1)).equals(request.getPlaceId())) {
                    return Tasks.forResult(FetchPlaceResponse.newInstance(place(i, request.getPlaceFields())));
                }
            }
            return Tasks.forException(new ApiException(new Status(NOT_FOUND, "NOT_FOUND: unknown place id " + request.getPlaceId())));
        }

        @Override
        public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request) {
            String query = request.getQuery() == null ? "" : request.getQuery().toLowerCase(Locale.US);
            List<Place> places = new ArrayList<>();
            for (int i = 0; i < ADDRESSES.length; i++) {
                Place p = place(i, Arrays.asList(Place.Field.values()));
                if (p.getAddress().toLowerCase(Locale.US).contains(query) && countryAllowed(request.getCountries(), p)) {
                    places.add(p);
                }
            }
            LatLng o = request.getOrigin();
            // This stub ranks matches nearest-first from the origin; in the SDK the origin only
            // sets each prediction's distance, and the service does the ranking.
            if (o != null) {
                Collections.sort(places, (x, y) -> Float.compare(distance(o, x.getLatLng()), distance(o, y.getLatLng())));
            }
            List<AutocompletePrediction> predictions = new ArrayList<>();
            for (Place p : places) {
                predictions.add(new AutocompletePrediction(p.getId(), p.getAddress(),
                        p.getAddress().toLowerCase(Locale.US).indexOf(query), query.length()));
            }
            return Tasks.forResult(FindAutocompletePredictionsResponse.newInstance(predictions));
        }

        private static boolean countryAllowed(List<String> countries, Place p) {
            if (countries.isEmpty()) {
                return true;
            }
            for (AddressComponent c : p.getAddressComponents().asList()) {
                if (c.getTypes().get(0).equals("country")) {
                    for (String code : countries) {
                        if (code.equalsIgnoreCase(c.getShortName())) {
                            return true;
                        }
                    }
                }
            }
            return false;
        }

        private static float distance(LatLng a, LatLng b) {
            float[] out = new float[1];
            Location.distanceBetween(a.latitude, a.longitude, b.latitude, b.longitude, out);
            return out[0];
        }
    }
}
