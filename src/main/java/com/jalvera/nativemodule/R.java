package com.jalvera.nativemodule;

public final class R {
    private R() {}
}
