package com.jalnetra.wearlibrary.wear.views;

import android.content.Intent;

/**
 * A keyboard for the browser's text input that an activity result answers, such as speech input.
 */
public interface Keyboard {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
