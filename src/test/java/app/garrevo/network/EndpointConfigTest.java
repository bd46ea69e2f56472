package app.garrevo.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.SdkTest;

import org.junit.Test;

public class EndpointConfigTest extends SdkTest {

    /**
     * Commits both settings first so that the new config sees them.
     */
    private EndpointConfig config(String endpoints, String order) {
        prefs.editor.putString("GARREVO_END_POINTS", endpoints).putString("GARREVO_ENDPOINT_ORDER", order).commit();
        return new EndpointConfig();
    }

    @Test
    public void sequentialAdvancesAndWraps() {
        EndpointConfig config = config("[{\"url\":\"http://a\"},{\"url\":\"http://b/\"}]", "sequential");
        // The first call already returns the second entry, so a sequential walk does not begin at
        // index 0.
        assertEquals("http://b/", config.getBaseUrl());
        // Zeroing lastFetchTime expires the cached choice so the next call advances; from b it
        // wraps back to a, then on to b again.
        config.lastFetchTime = 0;
        assertEquals("http://a/", config.getBaseUrl());
        config.lastFetchTime = 0;
        assertEquals("http://b/", config.getBaseUrl());
    }

    @Test
    public void randomPicksOneOfTheUrls() {
        String url = config("[{\"url\":\"http://a\"},{\"url\":\"http://b\"}]", "random").getBaseUrl();
        assertTrue(url.equals("http://a/") || url.equals("http://b/"));
    }

    @Test
    public void withinTheCacheLifetimeTheStoredChoiceStays() {
        EndpointConfig config = config("[{\"url\":\"http://a\"},{\"url\":\"http://b\"}]", "sequential");
        config.getBaseUrl();
        // A current lastFetchTime keeps the cached choice, so both calls below return the same
        // URL.
        config.lastFetchTime = System.currentTimeMillis();
        assertEquals("http://b/", config.getBaseUrl());
        assertEquals("http://b/", config.getBaseUrl());
    }

    @Test
    public void badOrEmptySettingsGiveTheDefaultHost() {
        assertEquals("https://sdk.pushservice.example/", config("not json", "sequential").getBaseUrl());
        assertEquals("https://sdk.pushservice.example/", config("[]", "random").getBaseUrl());
        assertEquals("https://sdk.pushservice.example/", config("", "sequential").getBaseUrl());
    }
}
