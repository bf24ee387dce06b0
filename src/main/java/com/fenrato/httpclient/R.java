package com.fenrato.httpclient;

/**
 * Android resource file.
 */
public final class R {
    private R() {}

    public static final class string {
        public static final int app_name = 0x7f0f002b;

        private string() {}
    }
}
