/*
 * Callback interface that receives a message, either alone or tagged with an id.
 */
package com.valsarex.webViewToCart;

public interface Listener {
    public void callback(String message);

    public void listenerCallback(String id, String message);
}
