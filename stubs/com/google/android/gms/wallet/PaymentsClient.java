// Stand-in for play-services-wallet: a payments client with no wallet behind it (never ready, never pays).
package com.google.android.gms.wallet;

import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PaymentsClient {
    private final int environment;

    PaymentsClient(int environment) {
        this.environment = environment;
    }

    /** No wallet is available, so the answer is always false. */
    public Task<Boolean> isReadyToPay(IsReadyToPayRequest request) {
        Log.e("PaymentsClient", "isReadyToPay (env " + environment + "): no wallet, " + request.json);
        return Tasks.forResult(false);
    }

    /** Payment can't be had: the task fails with API_NOT_CONNECTED. */
    public Task<PaymentData> loadPaymentData(PaymentDataRequest request) {
        Log.e("PaymentsClient", "loadPaymentData (env " + environment + "): no wallet, " + request.json);
        return Tasks.forException(new ApiException(new Status(CommonStatusCodes.API_NOT_CONNECTED, "Google Pay is not available")));
    }
}
