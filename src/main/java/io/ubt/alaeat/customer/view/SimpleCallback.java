/*
 * A callback with no payload that reports either success or failure.
 */
package io.ubt.alaeat.customer.view;

public interface SimpleCallback {
    void onSuccess();
    void onFailure();
}
