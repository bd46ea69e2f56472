package app.garrevo.network;

/**
 * The push service's addresses, under the base URL that EndpointConfig chooses.
 */
public class Endpoints {
  public static String baseUrl = EndpointConfig.getInstance().getBaseUrl();
  public static String initiateUrl = baseUrl + "initiate";
  public static String pushUrl = baseUrl + "push";
  public static String eventsUrl = baseUrl + "events";
}
