/*
 * Tells by host alone whether a URL is YouTube's: youtu.be, youtube.com or any subdomain such as
 * m.youtube.com; null or hostless input gives false.
 */
package com.jalnetra.util;

import android.net.Uri;

public class YouTubeLinks {
    public static boolean isYouTubeUrl(String url) {
        String host = url == null ? null : Uri.parse(url).getHost();
        return host != null && (host.equals("youtu.be") || host.equals("youtube.com") || host.endsWith(".youtube.com"));
    }
}
