package app.logging;

/**
 * Log levels, lowest first, each with the text that GARREVO_LOG_LEVEL and a log entry carry.
 */
public enum LogLevel {

    DEBUG("debug"),
    VERBOSE("verbose"),
    WARN("warn"),
    ERROR("error");

    public String value;

    LogLevel(String value) {
        this.value = value;
    }
}
