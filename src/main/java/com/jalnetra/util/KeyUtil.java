package com.jalnetra.util;

import java.io.IOException;

public class KeyUtil {
    /** The API key from its two parts, joined as they stand. */
    public static String makeKey(String part1, String part2) throws IOException {
        return part1 + part2;
    }
}
