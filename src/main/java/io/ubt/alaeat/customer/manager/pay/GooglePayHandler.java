/*
 * Runs Google Pay for one page. The constructor only checks readiness and answers the source
 * callback. requestPayment stores the callback id, then fetches the payment config from RemoteApi.
 * On success it builds the full request and hands it to AutoResolveHelper. onPaymentSuccess and
 * onPaymentCanceled later report to that stored id. A config error, a malformed request, a missing
 * token and a cancellation all answer the callback with null.
 */
package io.ubt.alaeat.customer.manager.pay;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.google.android.gms.wallet.AutoResolveHelper;
import com.google.android.gms.wallet.IsReadyToPayRequest;
import com.google.android.gms.wallet.PaymentData;
import com.google.android.gms.wallet.PaymentDataRequest;
import com.google.android.gms.wallet.PaymentsClient;
import com.google.android.gms.wallet.Wallet;
import com.google.android.gms.wallet.WalletConstants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;

import io.ubt.alaeat.customer.activity.ABaseActivity;
import io.ubt.alaeat.customer.api.RemoteApi;
import io.ubt.alaeat.customer.util.LogUtils;

/**
 * Google Pay for a page: tells the page (source callback) whether the wallet can pay, asks the
 * wallet for a card payment with the backend's gateway settings (result as activity request 53) and
 * hands the payment token, or nothing when there is none, to the page's callback.
 */
public class GooglePayHandler {
    private final ABaseActivity activity;
    private final PaymentsClient paymentsClient;
    /**
     * Set by requestPayment and read by every later callback, so a second requestPayment before
     * the first one finishes sends the first one's result to the new id.
     */
    private String callbackId;

    public GooglePayHandler(ABaseActivity activity, String source) throws JSONException {
        this.activity = activity;
        paymentsClient = Wallet.getPaymentsClient(activity, new Wallet.WalletOptions.Builder()
                .setEnvironment(WalletConstants.ENVIRONMENT_TEST).build());
        JSONObject request = baseRequest().put("allowedPaymentMethods", new JSONArray().put(cardMethod(null)));
        paymentsClient.isReadyToPay(IsReadyToPayRequest.fromJson(request.toString()))
                .addOnCompleteListener(activity, task -> activity.callJsBoolean(task.isSuccessful() && Boolean.TRUE.equals(task.getResult()), source));
    }

    public void requestPayment(BigDecimal amount, String callbackId) throws JSONException {
        this.callbackId = callbackId;
        // The Handler callback runs onPaymentConfig with the amount captured here.
        RemoteApi.getInstance().getPaymentConfig(activity, new Handler(msg -> onPaymentConfig(msg, amount)));
    }

    private boolean onPaymentConfig(Message msg, BigDecimal amount) {
        switch (msg.what) {
            // Code 17 carries the config JSON in msg.obj, code 42 answers the page with null, and
            // any other code does nothing.
            case 17:
                try {
                    com.alibaba.fastjson.JSONObject config = (com.alibaba.fastjson.JSONObject) msg.obj;
                    // Example: an amount of 12.345 becomes "12.35" with HALF_UP, and toPlainString
                    // turns 1E+3 into "1000.00" instead of exponent form.
                    JSONObject request = baseRequest()
                            .put("allowedPaymentMethods", new JSONArray().put(cardMethod(config)))
                            .put("transactionInfo", new JSONObject()
                                    .put("totalPriceStatus", "FINAL")
                                    .put("totalPrice", amount.setScale(2, RoundingMode.HALF_UP).toPlainString())
                                    .put("currencyCode", config.getString("currencyCode"))
                                    .put("countryCode", config.getString("countryCode")))
                            .put("merchantInfo", new JSONObject().put("merchantName", config.getString("merchantName")));
                    // resolveTask shows the wallet sheet and delivers its result to the activity
                    // as request code 53.
                    AutoResolveHelper.resolveTask(paymentsClient.loadPaymentData(PaymentDataRequest.fromJson(request.toString())), activity, 53);
                } catch (JSONException e) {
                    LogUtils.error("GooglePay request", e);
                    activity.callJsWithAuth(null, callbackId);
                }
                break;
            case 42:
                activity.callJsWithAuth(null, callbackId);
                break;
        }
        // Returning false lets Handler go on to its own handleMessage, which does nothing here.
        return false;
    }

    /**
     * The page gets paymentMethodData.tokenizationData.token of the payment.
     */
    public void onPaymentSuccess(Intent data) {
        String token = null;
        // A missing field throws JSONException and leaves token null, so the page is answered with
        // null.
        try {
            token = new JSONObject(PaymentData.getFromIntent(data).toJson())
                    .getJSONObject("paymentMethodData").getJSONObject("tokenizationData").getString("token");
        } catch (JSONException e) {
            LogUtils.error("GooglePay token", e);
        }
        activity.callJsWithAuth(token, callbackId);
    }

    public void onPaymentCanceled(Intent data) {
        activity.callJsWithAuth(null, callbackId);
    }

    private static JSONObject baseRequest() throws JSONException {
        // Google Pay API version 2.0, shared by the readiness check and the payment request.
        return new JSONObject().put("apiVersion", 2).put("apiVersionMinor", 0);
    }

    /**
     * A CARD method; with the payment config it carries the gateway tokenization.
     */
    private static JSONObject cardMethod(com.alibaba.fastjson.JSONObject config) throws JSONException {
        JSONObject method = new JSONObject().put("type", "CARD").put("parameters", new JSONObject()
                .put("allowedAuthMethods", new JSONArray().put("PAN_ONLY").put("CRYPTOGRAM_3DS"))
                .put("allowedCardNetworks", new JSONArray().put("AMEX").put("DISCOVER").put("MASTERCARD").put("VISA")));
        // The readiness check passes null and so carries no tokenization; the payment request
        // takes the gateway and gatewayMerchantId from the config.
        if (config != null) {
            method.put("tokenizationSpecification", new JSONObject().put("type", "PAYMENT_GATEWAY")
                    .put("parameters", new JSONObject()
                            .put("gateway", config.getString("gateway"))
                            .put("gatewayMerchantId", config.getString("gatewayMerchantId"))));
        }
        return method;
    }
}
