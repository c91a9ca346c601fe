/*
 * Fetches search suggestions over HTTP and returns them as a list of strings; the call blocks
 * until the whole response is read.
 */
package com.jalnetra.wearlibrary.wear.util;

import org.json.JSONArray;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Search suggestions from the suggestions endpoint (OpenSearch JSON: the query, then its
 * suggestions). The system property "weartube.suggestions.url" points it elsewhere.
 */
public class SuggestionsRestClient {
    public static final String SCOPE_BING_YOUTUBE = "youtube";

    public static ArrayList<String> call(String query, String lang, String scope) throws Exception {
        // The query and market are URL-encoded as UTF-8, so "cat videos" becomes "cat+videos"; the
        // scope is appended as given.
        String url = System.getProperty("weartube.suggestions.url", "https://api.bing.com/osjson.aspx")
                + "?query=" + URLEncoder.encode(query, "UTF-8") + "&market=" + URLEncoder.encode(lang, "UTF-8") + "&scope=" + scope;
        // Try-with-resources closes the stream on return and on any exception, which the method
        // passes on to the caller.
        try (InputStream in = new URL(url).openStream()) {
            // The response is a JSON array whose element 0 is the query and element 1 the
            // suggestion array; a different shape throws JSONException.
            JSONArray suggestions = new JSONArray(new String(in.readAllBytes(), "UTF-8")).getJSONArray(1);
            ArrayList<String> result = new ArrayList<>();
            for (int i = 0; i < suggestions.length(); i++) {
                result.add(suggestions.getString(i));
            }
            return result;
        }
    }
}
