package com.jalnetra.ijkjava;

public final class R {
    private R() {
    }
}
