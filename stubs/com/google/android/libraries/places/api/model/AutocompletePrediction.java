// Stand-in for the Google Places SDK (old API): one autocomplete prediction.
package com.google.android.libraries.places.api.model;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.CharacterStyle;

public final class AutocompletePrediction {
    private final String placeId;
    private final String fullText;
    private final int matchStart;
    private final int matchLength;

    public AutocompletePrediction(String placeId, String fullText, int matchStart, int matchLength) {
        this.placeId = placeId;
        this.fullText = fullText;
        this.matchStart = matchStart;
        this.matchLength = matchLength;
    }

    public String getPlaceId() {
        return placeId;
    }

    /** The full text, with the style (if any) set over the part that matched the query. */
    public SpannableString getFullText(CharacterStyle style) {
        SpannableString text = new SpannableString(fullText);
        if (style != null && matchStart >= 0 && matchLength > 0) {
            text.setSpan(CharacterStyle.wrap(style), matchStart, matchStart + matchLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return text;
    }
}
