/*
 * Holds one shared AsyncHttpClient whose SSL factory trusts only the certificates in a bundled BKS
 * store and checks host names strictly. resolveUrl fills the path placeholders and prefixes the
 * host from the manifest. postWebhook and postLogs stamp the device and application ids onto the
 * caller's JSON and post it. Webhook posts go through WebhookResponseHandler, which calls
 * postWebhook again on failure; log posts go straight to the caller's handler.
 */
package com.elnotec.sdk.api;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.elnotec.R;
import com.elnotec.sdk.ELNOTECService;
import com.elnotec.sdk.state.EngineState;
import com.elnotec.system.logging.AppLog;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyStore;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public final class ApiClient {
  private static ApiClient instance = null;
  private final String apiPath = "/api/v3";
  /**
   * Public so LocationReporter and NearbyManager send their own requests through this configured
   * client.
   */
  public AsyncHttpClient httpClient;

  protected ApiClient() {
    // Needs ELNOTECService.appContext to be set. Fails with AssertionError if the trust store
    // cannot load.
    httpClient = new AsyncHttpClient();
    httpClient.setSSLSocketFactory(createSocketFactory());
  }

  /**
   * Built lazily on the first call; every later call returns that same client.
   */
  public static ApiClient getInstance() {
    if (instance == null) {
      instance = new ApiClient();
    }
    return instance;
  }

  public static String resolveUrl(String url) {
    try {
      // Ids are URL-encoded before substitution, so "<api_root>/devices/<device_id>/update"
      // becomes "/api/v3/devices/" plus the encoded id plus "/update", and the host is then put in
      // front.
      url = url.replace("<device_id>", URLEncoder.encode(EngineState.deviceId, "UTF-8"));
      url = url.replace("<application_id>", URLEncoder.encode(EngineState.applicationId, "UTF-8"));
      url = url.replace("<api_root>", "/api/v3");
      // The host comes from the manifest meta-data ELNOTEC_API_URL.
      return EngineState.readManifestSetting(ELNOTECService.appContext, "ELNOTEC_API_URL") + url;
    } catch (UnsupportedEncodingException e) {
      AppLog.error("Can't use UTF-8!", e);
      // Returns null when UTF-8 encoding is unavailable.
      return null;
    }
  }

  private static SSLSocketFactory createSocketFactory() {
    try {

      KeyStore trustStore = KeyStore.getInstance("BKS");
      InputStream in = ELNOTECService.appContext.getResources().openRawResource(R.raw.roxstore);
      try {
        trustStore.load(in, "KEYSTORE_PASSWORD".toCharArray());
      } finally {
        // Closing in finally releases the resource stream even when load throws.
        in.close();
      }

      SSLSocketFactory strictSSL = new SSLSocketFactory(trustStore);
      // Strict verification requires the certificate's host name to match the requested host.
      strictSSL.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
      return strictSSL;
    } catch (Exception e) {
      // Any setup failure becomes an AssertionError, so getInstance fails instead of falling back
      // to a default socket factory.
      throw new AssertionError(e);
    }
  }

  /**
   * Posts data to a webhook, retrying on failure
   *
   * @param url     Webhook address
   * @param data    Payload to post
   * @param retries Number of attempts left
   * @param handler Handler receiving the final result
   */
  public final void postWebhook(URL url, JSONObject data, int retries,
                                final JsonHttpResponseHandler handler) throws UnsupportedEncodingException {
    WebhookResponseHandler response = null;
    try {
      // The caller's JSONObject is changed in place. put overwrites, so a retry that posts the
      // same object adds no duplicate keys, and putOpt leaves out alias while none is stored.
      data.put("device_id", EngineState.deviceId);
      data.put("application_id", EngineState.applicationId);
      data.putOpt("alias", RegistrationManager.getInstance().alias);
      final StringEntity entity = new StringEntity(data.toString());
      entity.setContentType("application/json");
      // The wrapper keeps url, data and retries so that a failed post can be sent again with one
      // fewer retry.
      response = new WebhookResponseHandler(
          this, handler, retries, url, data);

      AppLog.trace("Webhook path: " + url.toString());
      AppLog.trace("Webhook POST json: " + data.toString(4));
      this.httpClient.post(null, url.toString(), entity,
          "application/json", response);
    } catch (JSONException jex) {
      throw ApiClient.<RuntimeException>sneakyThrow(jex);
    } catch (UnsupportedEncodingException e) {
      throw ApiClient.<RuntimeException>sneakyThrow(e);
    }
  }

  /**
   * Posts log data to the server
   *
   * @param data    Log payload
   * @param handler Handler receiving the result
   */
  public final void postLogs(JSONObject data, AsyncHttpResponseHandler handler) throws UnsupportedEncodingException {
    try {
      data.put("device_id", EngineState.deviceId);
      data.put("application_id", EngineState.applicationId);
      final StringEntity entity = new StringEntity(data.toString());
      entity.setContentType("application/json");

      // The host comes from the ELNOTEC_LOGS_URL manifest setting, not the one resolveUrl uses,
      // and the path is fixed.
      String nearbyPath = EngineState.readManifestSetting(ELNOTECService.appContext, "ELNOTEC_LOGS_URL") + "/api/v4/beacons/logs";

      AppLog.trace("Logs path: " + nearbyPath);
      AppLog.trace("Logs POST json: " + data.toString(4));
      String[] jsonLines = data.toString(4).split("\n");
      for (String line : jsonLines) {
        AppLog.longLog(line);
      }
      this.httpClient.post(null, nearbyPath, entity,
          "application/json", handler);
    } catch (JSONException jex) {
      throw ApiClient.<RuntimeException>sneakyThrow(jex);
    } catch (UnsupportedEncodingException e) {
      throw ApiClient.<RuntimeException>sneakyThrow(e);
    }
  }

  /**
   * Rethrows a checked exception unchanged without declaring it.
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The checked exception passes as T, which is inferred as RuntimeException, so callers need no
    // throws clause. The method never returns, and callers write throw before it so the compiler
    // sees that branch end.
    throw (T) thrown;
  }
}
