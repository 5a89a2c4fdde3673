// Stand-in for xUtils' com.xutils.http.RequestParams: query string parameters, and body parameters
// (text and files) for a multipart POST.
package com.xutils.http;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class RequestParams {

    private LinkedHashMap<String, String> queryParams = new LinkedHashMap<String, String>();
    private LinkedHashMap<String, Object> bodyParams = new LinkedHashMap<String, Object>();

    public void addQueryStringParameter(String name, String value) {
        queryParams.put(name, value);
    }

    public void addBodyParameter(String name, String value) {
        bodyParams.put(name, value);
    }

    public void addBodyParameter(String name, File file) {
        bodyParams.put(name, file);
    }

    /** A copy of the query string parameters added so far. */
    public HashMap<String, String> getSignMap() {
        return new HashMap<String, String>(queryParams);
    }

    public LinkedHashMap<String, String> getQueryParams() {
        return queryParams;
    }

    /** String or File values. */
    public LinkedHashMap<String, Object> getBodyParams() {
        return bodyParams;
    }
}
