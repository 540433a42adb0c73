// Stand-in for Google Analytics' Logger: the level below which the stand-in's hits are not logged.
package com.google.android.gms.analytics;

public class Logger {

    private int logLevel = LogLevel.WARNING;

    public void setLogLevel(int level) {
        logLevel = level;
    }

    int getLogLevel() {
        return logLevel;
    }

    public interface LogLevel {
        int VERBOSE = 0;
        int INFO = 1;
        int WARNING = 2;
        int ERROR = 3;
    }
}
