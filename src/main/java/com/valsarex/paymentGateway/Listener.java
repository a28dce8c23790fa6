/*
 * Callback contract that reports a response message, with or without a response code.
 */
package com.valsarex.paymentGateway;

public interface Listener {
    void callback(String responseMessage);

    void listenerCallback(String responseCode, String responseMessage);
}
