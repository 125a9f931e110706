// Stand-in for play-services-wallet: the is-ready-to-pay request (Google Pay JSON).
package com.google.android.gms.wallet;

public final class IsReadyToPayRequest {
    final String json;

    private IsReadyToPayRequest(String json) {
        this.json = json;
    }

    public static IsReadyToPayRequest fromJson(String json) {
        return new IsReadyToPayRequest(json);
    }
}
