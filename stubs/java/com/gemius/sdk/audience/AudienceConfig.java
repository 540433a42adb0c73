// Stand-in for the Gemius audience SDK's AudienceConfig: the stand-in sends no hits, so where they
// would go, and whose they are, is taken and not used.
package com.gemius.sdk.audience;

public class AudienceConfig {

    private static final AudienceConfig singleton = new AudienceConfig();

    public static AudienceConfig getSingleton() {
        return singleton;
    }

    public void setHitCollectorHost(String host) {
    }

    public void setScriptIdentifier(String identifier) {
    }
}
