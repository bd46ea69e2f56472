package app.push.sdk.lib.core.prefs;

/**
 * The messages that the push service puts first in an event response.
 */
public class EventTypes {
    public static final String SUCCESS = "SUCCESS";
    public static final String RETRY = "RETRY";
    public static final String FAILURE = "FAILURE";
}
