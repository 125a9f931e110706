/*
 * Extends the Maps SDK map fragment to move one of its built-in controls once the map view exists:
 * the view with id 2 inside the parent of the view with id 1 is moved from the top to the bottom
 * of its RelativeLayout.
 */
package io.ubt.alaeat.customer.component.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.SupportMapFragment;

import io.ubt.alaeat.customer.util.DensityUtils2;

public class GoogleMapFragment extends SupportMapFragment {

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Moves the my location button to the bottom of the map
        if (view != null && view.findViewById(1) != null) {
            View locationButton = ((View) view.findViewById(1).getParent()).findViewById(2);
            RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) locationButton.getLayoutParams();
            // position at the bottom
            rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            rlp.setMargins(0, 0, DensityUtils2.dp2px(getContext(), 40), DensityUtils2.dp2px(getContext(), 40));
        }
        return view;
    }
}
