/*
 * Makes a DELETE request on the entity-enclosing base, so a request body can be set, and getMethod
 * supplies the verb.
 */
package com.priralio.ltealive.network;

import ch.boye.httpclientandroidlib.client.methods.HttpEntityEnclosingRequestBase;

import java.net.URI;

public class HttpDeleteRequest extends HttpEntityEnclosingRequestBase {
    public static final String METHOD_NAME = "DELETE";

    public HttpDeleteRequest(String uri) {
        super();
        // URI.create throws IllegalArgumentException on a malformed string.
        setURI(URI.create(uri));
    }

    public HttpDeleteRequest(URI uri) {
        super();
        setURI(uri);
    }

    public HttpDeleteRequest() {
        super();
    }

    @Override
    public String getMethod() { return METHOD_NAME; }
}
