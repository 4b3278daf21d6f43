// Stand-in for the maker's copy of the xUtils HTTP library: a request's address and form fields.
package com.xh.libcommon.xutils.http;

import java.util.LinkedHashMap;
import java.util.Map;

public class RequestParams {
    private String uri;
    private final Map<String, String> bodyParams = new LinkedHashMap<>();

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }

    public void addBodyParameter(String name, String value) {
        bodyParams.put(name, value);
    }

    public Map<String, String> getBodyParams() {
        return bodyParams;
    }

    @Override
    public String toString() {
        return uri + " " + bodyParams;
    }
}
