package com.elnotec.sdk.logging;

import com.elnotec.sdk.actions.ActionSource;
import com.elnotec.sdk.api.ApiClient;
import com.elnotec.system.clapis.Region;
import com.elnotec.system.logging.AppLog;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * The singleton that collects log batches and uploads them.
 * 
 */

public final class LogManager {
	/**
     * Singleton instance of the LogManager
     */
	private static LogManager instance = null;
	private LogBatch currentBatch = null;

    /**
     * A list of every log batch that hasn't been uploaded yet
     */
	HashMap batches = new HashMap();

	/**
     * Protected default constructor ensures only one instance of 
     * LogManager exists
     */
	protected LogManager () {
	}
	
	/**
     * Creates a new LogManager instance, if necessary, and returns it.
     * @return instance
     */
	public static LogManager getInstance() {
		if (instance == null) {
			instance = new LogManager();
		}
		
		return instance;
	}
	
	public final void onCancelled(String actionId, ActionSource trigger) {
        getCurrentBatch().addActionEvent("cancelled", actionId, trigger);
    }
	
	public final void onEnter(Region region) {
        getCurrentBatch().addRegionEvent("enter", region);	
	}
	
	/**
     * Returns the current LogBatch, creating it if necessary.
     * @return The current batch
     */
    public final LogBatch getCurrentBatch() {
        if (currentBatch == null) {
            this.currentBatch = new LogBatch();
        }

        return currentBatch;
    }
		
    public final void onExit(Region region) {
        getCurrentBatch().addRegionEvent("exit", region);
    }
		
	/**
     * Queues the current batch, starts a new one and uploads every
     * batch that hasn't been uploaded yet.
     */
	public final void flush() {

        LogBatch batch = getCurrentBatch();
        // The batch is queued under a fresh random id. The upload handler removes it by that id on
        // success, so a batch that fails stays queued and is posted again on the next flush.
        batches.put(UUID.randomUUID().toString(), batch);
        // A new batch is started before uploading, so events logged from here on go to it and not
        // to a batch already queued.
        currentBatch = new LogBatch();

        try {
            // Every queued batch is posted on each flush, including ones still waiting for a
            // response, until a success removes it.
            for (Object logId : batches.keySet()) {
                // This local shadows the currentBatch field; the field is not touched in the loop.
                LogBatch currentBatch = (LogBatch)batches.get(logId);

                ApiClient api = ApiClient.getInstance();
                JSONObject payload = new JSONObject();
                payload.put("beacons", currentBatch.toJson());
                payload.put("region_events", currentBatch.regionEventsToJson());
                payload.put("action_events", currentBatch.actionEventsToJson());
                LogUploadHandler handler = new LogUploadHandler(LogManager.this, 
                		(String) logId);

                api.postLogs(payload, handler);
            }

        } catch(JSONException e) {
            AppLog.error("Error converting beacon log, json exception", e);
        } catch (UnsupportedEncodingException e) {
            AppLog.error("Couldn't encode json post, unsupported encoding", e);
        }
	}
}
