/*
 * Wraps the caller's handler for one webhook post and posts again through ApiClient.postWebhook on
 * failure. Each new post gets a new wrapper with one fewer retry. Success goes straight to the
 * caller.
 */
package com.elnotec.sdk.api;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.elnotec.system.logging.AppLog;

import java.net.URL;

import org.apache.http.Header;
import org.json.JSONObject;

final class WebhookResponseHandler extends JsonHttpResponseHandler {
  private ApiClient client;
  private JsonHttpResponseHandler handler;
  private int retriesLeft;
  private URL url;
  private JSONObject payload;

  WebhookResponseHandler(ApiClient apiClient, JsonHttpResponseHandler handler,
                         int retries, URL url, JSONObject data) {
    this.client = apiClient;
    this.handler = handler;
    this.retriesLeft = retries;
    this.url = url;
    this.payload = data;
  }

  @Override
  public final void onFailure(int statusCode, Header[] headers,
                              Throwable tblError, JSONObject response) {
    int newRetries = this.retriesLeft - 1;
    AppLog.warning("Webhook post failure" + statusCode + " : " + response);
    // The caller sees a failure only once the count reaches zero. Starting from 3, failures going
    // from 3 to 2 and from 2 to 1 each post again, and the one going from 1 to 0 is forwarded:
    // three posts in all.
    if (newRetries == 0) {
      handler.onFailure(statusCode, headers, tblError, response);
    } else {
      try {
        this.client.postWebhook(this.url, this.payload, newRetries, handler);
      } catch (Exception e) {
        AppLog.error("Failed to retry posting webhook", e);
        handler.onFailure(statusCode, headers, tblError, response);
      }
    }

  }

  @Override
  public final void onSuccess(int statusCode, Header[] headers,
                              JSONObject response) {
    handler.onSuccess(statusCode, headers, response);
  }

}
