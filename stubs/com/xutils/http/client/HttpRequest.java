// Stand-in for xUtils' com.xutils.http.client.HttpRequest: only its method enum is used.
package com.xutils.http.client;

public class HttpRequest {

    public enum HttpMethod {
        POST
    }
}
