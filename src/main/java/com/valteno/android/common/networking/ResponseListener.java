package com.valteno.android.common.networking;

/**
 * Implemented by callers of WebRequest.execute; both methods receive the same WebRequest so its
 * request type and extra can be read back.
 */
public interface ResponseListener {
    /** Register this method to handle downloaded data
     *  @param req The WebRequest being serviced.
     *  @param response The downloaded data.
     **/
    void onResponseReceived(WebRequest req, byte[] response);

    /** Register this method to handle the completion of a request
     *  @param req The WebRequest being serviced.
     **/
    void onRequestComplete(WebRequest req);
}
