/*
 * Builds the HTML once in the constructor and keeps it; getHyperText returns that same string.
 */
package com.jalnetra.util;

import android.text.TextUtils;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Plain text as HTML: escaped, with its URLs as links and its line breaks kept.
 */
public class TextToHyperText {
    private static final Pattern URL = Pattern.compile("https?://[^\\s<>\"]+");

    private final String hyperText;

    public TextToHyperText(String text) throws IOException {
        // Escaping comes first, so the URL pattern runs over escaped text and an href holds the
        // escaped form, e.g. & as &amp;; null input gives an empty string.
        String escaped = TextUtils.htmlEncode(text == null ? "" : text);
        Matcher matcher = URL.matcher(escaped);
        StringBuffer result = new StringBuffer();
        while (matcher.find()) {
            // quoteReplacement keeps any $ or \ in a URL from being read as a group reference.
            matcher.appendReplacement(result, Matcher.quoteReplacement("<a href=\"" + matcher.group() + "\">" + matcher.group() + "</a>"));
        }
        matcher.appendTail(result);
        // CRLF becomes LF first, so no stray \r is left before the <br>.
        hyperText = result.toString().replace("\r\n", "\n").replace("\n", "<br>");
    }

    public String getHyperText() {
        return hyperText;
    }
}
