package com.pririzo.core.logger;

/**
 * Logger whose messages are String.format patterns when arguments are given.
 */
public interface ILogger {
    void debug(String message, Object... args);

    void info(String message, Object... args);

    void error(String message, Object... args);
}
