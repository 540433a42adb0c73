// Stand-in for the Gemius audience SDK's Config (the SDK is not served here).
package com.gemius.sdk;

public class Config {

    public static void setLoggingEnabled(boolean enabled) {
    }
}
