// Stand-in for Google Analytics' Logger: the stand-in's hits are always logged, at any level.
package com.google.android.gms.analytics;

public class Logger {

    public void setLogLevel(int level) {
    }

    public interface LogLevel {
        int VERBOSE = 0;
    }
}
