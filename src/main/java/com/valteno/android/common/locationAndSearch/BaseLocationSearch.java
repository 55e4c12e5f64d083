/*
 * Base class for searches that send web requests and turn each reply into a result list for a
 * LocationSearchCallback. Subclasses start requests through trackRequest, which executes each with
 * this object as listener and keeps it in a pending list. A reply body goes through parseResults
 * to onResults, a completion goes to onError, and either one drops the request from the list.
 * cancelAll cancels every listed request and empties the list.
 */
package com.valteno.android.common.locationAndSearch;

import com.valteno.android.common.networking.ResponseListener;
import com.valteno.android.common.networking.WebRequest;

import java.util.ArrayList;

import unnamed.LatLonPoint;

public abstract class BaseLocationSearch
        implements ResponseListener {
    private ArrayList pendingRequests;
    /**
     * May be null, in which case replies are still parsed and requests still leave the pending
     * list.
     */
    private LocationSearchCallback callback;
    protected LatLonPoint searchPoint;

    protected BaseLocationSearch(LocationSearchCallback callback) {
        this.callback = callback;
        this.pendingRequests = new ArrayList();
    }

    public abstract void displayResults(LatLonPoint place);

    public abstract void performSearch(String place);

    public final void cancelAll() {
        for (WebRequest nextRequest : (ArrayList<WebRequest>) this.pendingRequests) {
            nextRequest.cancelAll();
        }

        pendingRequests.clear();
    }

    /**
     * Only requests started here are listed, so cancelAll reaches no others.
     */
    protected final void trackRequest(WebRequest request) {
        request.execute(this);
        pendingRequests.add(request);
    }

    @Override
    public final void onRequestComplete(WebRequest request) {
        if (callback != null) {
            callback.onError(request.getResponseMessage());
        }

        // indexOf gives -1 for a request that was never tracked or was already removed, and the
        // list is then left alone.
        int requestIdx = pendingRequests.indexOf(request);
        if (requestIdx != -1) {
            pendingRequests.remove(requestIdx);
        }
    }

    public abstract ArrayList parseResults(String response);

    @Override
    public final void onResponseReceived(WebRequest request, byte[] responseData) {
        // The bytes are decoded with the platform default charset.
        String responseMessage = new String(responseData);
        ArrayList results = parseResults(responseMessage);
        if(callback != null) {
            callback.onResults(results);
        }

        int requestIdx = pendingRequests.indexOf(request);
        if(requestIdx != -1) {
            pendingRequests.remove(requestIdx);
        }
    }
}
