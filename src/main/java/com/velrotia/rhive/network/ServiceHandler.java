/*
 * GET and POST are the method codes callers pass, but makeServiceCall ignores url and method and
 * returns the shared static response, which starts null.
 */
package com.velrotia.rhive.network;

public class ServiceHandler {
 
    static String response = null;
    public final static int GET = 1;
    public final static int POST = 2;
 
    public ServiceHandler() {
 
    }

    public String makeServiceCall(String url, int method) {
        return response;

    }
}
