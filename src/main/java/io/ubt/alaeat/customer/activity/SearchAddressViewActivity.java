/*
 * Turns typed text into a chosen place. Every edit asks PlacesHelper for predictions, biased
 * toward the last device location when one is known. The results come back through onPredictions,
 * which fills the stored predictions and the adapter rows together. Tapping a row records its text
 * and requests place details. onPlace then builds a PlaceVo from the details, stores it in
 * AppSession, flags the location as updated and closes the screen.
 */
package io.ubt.alaeat.customer.activity;

import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.alaeat.customer.android.mochinut.R;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.AutocompletePrediction;

import java.util.ArrayList;
import java.util.List;

import io.ubt.alaeat.customer.platform.vo.AddressDetails;
import io.ubt.alaeat.customer.platform.vo.PlaceVo;
import io.ubt.alaeat.customer.util.AppSession;
import io.ubt.alaeat.customer.util.DeviceLocationHelper;
import io.ubt.alaeat.customer.util.PlacesHelper;

/**
 * Address search: the typed text lists Places predictions near the last device location; the
 * chosen one becomes the session's search place and the screen closes.
 */
public class SearchAddressViewActivity extends AppCompatActivity implements PlacesHelper.PlacesCallback {

    private PlacesHelper placesHelper;
    /**
     * Kept parallel to the adapter, so row i's place id is predictions.get(i); onPredictions fills
     * both in the same loop to keep this so.
     */
    private final List<AutocompletePrediction> predictions = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    /**
     * Set on tap and read in onPlace; a second tap before the details arrive overwrites it, and
     * the details that arrive after it get its text.
     */
    private String chosenText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_address);
        placesHelper = new PlacesHelper(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView listView = findViewById(R.id.predictionList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // The row text is captured before the details request because onPlace has no other
            // source for the place's name.
            chosenText = adapter.getItem(position);
            placesHelper.fetchPlaceDetails(predictions.get(position).getPlaceId(), this);
        });
        ((EditText) findViewById(R.id.searchEdit)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // There may be no last location; the search then runs with a null origin.
                Location location = DeviceLocationHelper.getInstance(SearchAddressViewActivity.this).getLastLocation();
                LatLng origin = location == null ? null : new LatLng(location.getLatitude(), location.getLongitude());
                // Every edit searches, including one that empties the field; the text is passed as
                // it stands.
                placesHelper.searchPredictions(s.toString(), origin, SearchAddressViewActivity.this);
            }
        });
    }

    /**
     * A failed search (null) empties the list.
     */
    @Override
    public void onPredictions(List<AutocompletePrediction> list) {
        // Both lists are cleared first, so rows from an older search never pair with newer
        // predictions.
        predictions.clear();
        adapter.clear();
        if (list != null) {
            for (AutocompletePrediction prediction : list) {
                predictions.add(prediction);
                // Passing null to getFullText returns the text without styling for the matched
                // parts.
                adapter.add(prediction.getFullText(null).toString());
            }
        }
    }

    /**
     * The place is named by the chosen prediction's text. An unknown place (null) keeps the
     * screen open.
     */
    @Override
    public void onPlace(AddressDetails addressDetails) {
        if (addressDetails == null) {
            return;
        }
        // The details are read through their JSON text. getDoubleValue yields 0 for a missing
        // latitude or longitude, and getString yields null for a missing address.
        JSONObject json = JSON.parseObject(addressDetails.toString());
        PlaceVo place = new PlaceVo();
        place.setName(chosenText);
        place.setAddress(json.getString("formatted_address"));
        place.setLatitude(json.getDoubleValue("latitude"));
        place.setLongitude(json.getDoubleValue("longitude"));
        AppSession.getInstance().setSearchPlace(place);
        // The session is updated before finish so the screen shown next already sees the new
        // place.
        AppSession.getInstance().setLocationUpdated(true);
        finish();
    }
}
