/*
 * Thin wrappers for Serializable intent extras; getObject casts unchecked, so a wrong type fails
 * only where the result is used.
 */
package com.jalnetra.util;

import android.content.Intent;

import java.io.Serializable;

public class IntentHelper {
    public static void putExtra(Intent intent, String name, Serializable value) {
        intent.putExtra(name, value);
    }

    @SuppressWarnings("unchecked")
    public static <T> T getObject(Intent intent, String name) {
        return (T) intent.getSerializableExtra(name);
    }
}
