// Stand-in for the live push SDK: log levels.
package com.netease.LSMediaCapture;

public class lsLogUtil {
    public enum LogLevel {
        DETAIL, INFO
    }
}
