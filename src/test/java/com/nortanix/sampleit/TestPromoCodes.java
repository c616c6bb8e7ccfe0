/*
 * Creates a PromoCode object on the Parse server through its REST API, at the server URL from the
 * app's resources. Each call makes a code with a random suffix, so repeated calls add distinct
 * rows. Any answer other than 201, or an I/O failure, becomes an AssertionError, which fails the
 * calling test at its setup step.
 */
package com.nortanix.sampleit;

import com.outerwall.sampleit.R;

import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Adds a PromoCode row to the Parse server with the master key, so tests that fetch a code find
 * one left however often the shared server has already handed codes out.
 */
public final class TestPromoCodes {

    private TestPromoCodes() {
    }

    public static void addFresh() {
        // The code is TEST- followed by the first eight characters of a random UUID, upper-cased.
        String code = "TEST-" + UUID.randomUUID().toString().substring(0, 8).toUpperCase();
        // The JSON is built by concatenation; the code holds only hex digits, so nothing needs
        // escaping.
        String body = "{\"PromoCode\":\"" + code + "\",\"PromoDescription\":\"Test sample\","
                + "\"ExpireDate\":{\"__type\":\"Date\",\"iso\":\"2029-12-31T23:59:59.000Z\"}}";
        try {
            // classes/PromoCode is appended directly, so the configured URL must end with a slash.
            String server = RuntimeEnvironment.getApplication().getString(R.string.parse_server_url);
            HttpURLConnection connection = (HttpURLConnection) new URL(server + "classes/PromoCode").openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // The application id and master key headers authenticate the REST call; the master key
            // lets the row be written whatever the class's permissions are.
            connection.setRequestProperty("X-Parse-Application-Id", "sampleit");
            connection.setRequestProperty("X-Parse-Master-Key", "sampleit-master");
            connection.setRequestProperty("Content-Type", "application/json");
            // The body is fully written and the stream closed before the response code is read.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            // Parse answers 201 Created for a new object.
            if (connection.getResponseCode() != 201) {
                throw new AssertionError("PromoCode not added: HTTP " + connection.getResponseCode());
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
