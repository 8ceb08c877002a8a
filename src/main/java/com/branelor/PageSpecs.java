/*
 * Parses a spec once per openPage call so that each delegate can match on the type and read the
 * parameters. The text is split at the first '?' and then on '&', with no URL decoding.
 */
package com.branelor;

import java.util.HashMap;
import java.util.Map;

/**
 * A page spec "type?key=value&key=value": the page type and its parameters, values as written.
 */
public class PageSpecs {
    private final String type;
    private final Map<String, String> params = new HashMap<String, String>();

    public PageSpecs(String pageSpec) {
        int query = pageSpec.indexOf('?');
        type = query < 0 ? pageSpec : pageSpec.substring(0, query);
        if (query >= 0) {
            for (String param : pageSpec.substring(query + 1).split("&")) {
                int equals = param.indexOf('=');
                // A pair with no '=' or with an empty key is dropped, and a repeated key keeps its
                // last value. Only the first '=' splits: "t?x=y=z&=2&b" gives type t and only x =
                // "y=z".
                if (equals > 0) {
                    params.put(param.substring(0, equals), param.substring(equals + 1));
                }
            }
        }
    }

    public String getType() {
        return type;
    }

    public Map<String, String> getParams() {
        return params;
    }
}
