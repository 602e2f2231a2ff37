/*
 * Status holder placed first in every result list built by the controllers in this package.
 */
package com.jaldafen.osantoterco.http.rest.controllers;

import java.util.Map;

public class Response {

    /**
     * Marked transient, so Gson neither reads nor writes it; the code only arrives through
     * setStatusCode or the constructor.
     */
    private transient int mStatusCode;
    private Map<String, String> msg;
    private Map<String, Boolean> booleanValue;

    /**
     * Package-private, so only classes in this package can create an empty Response and then set
     * its code.
     */
    Response() {}

    public Response(int mStatusCode, Map<String, String> msg) {
        this.mStatusCode = mStatusCode;
        this.msg = msg;
    }

    public int getStatusCode() {
        return this.mStatusCode;
    }

    /**
     * Package-private for the same reason, keeping the status code writable only inside this
     * package.
     */
    void setStatusCode(int statusCode) {
        this.mStatusCode = statusCode;
    }

    public Map<String, String> getMsg() {
        return this.msg;
    }

    public void setMsg(Map<String, String> s) {
        this.msg = s;
    }

    public void setBoolean(Map<String, Boolean> s) {
        this.booleanValue = s;
    }

    public Map<String, Boolean> getBoolean() {
        return this.booleanValue;
    }

}
