package com.belmetix.mobile.webview.sdk;

/**
 * Marks the bridges a WebView hands to the SDK pages: their public methods are what the pages'
 * JavaScript may call.
 */
public interface IPflexJSInterface {
}
