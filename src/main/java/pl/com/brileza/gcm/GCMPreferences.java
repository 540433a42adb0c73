/*
 * Holds two constant string keys for GCM registration status.
 */
package pl.com.brileza.gcm;

public class GCMPreferences {
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
}
