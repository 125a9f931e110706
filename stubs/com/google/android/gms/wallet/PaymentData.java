// Stand-in for play-services-wallet: payment data carried by a result intent as a JSON string.
package com.google.android.gms.wallet;

import android.content.Intent;

public final class PaymentData {
    /** String extra holding the payment data JSON. The stand-in never sets it; only tests build such an intent. */
    public static final String EXTRA_PAYMENT_DATA = "com.google.android.gms.wallet.PaymentData";
    private final String json;

    private PaymentData(String json) {
        this.json = json;
    }

    /** Null when the intent is null or carries no payment data. */
    public static PaymentData getFromIntent(Intent data) {
        String json = data == null ? null : data.getStringExtra(EXTRA_PAYMENT_DATA);
        return json == null ? null : new PaymentData(json);
    }

    public String toJson() {
        return json;
    }
}
