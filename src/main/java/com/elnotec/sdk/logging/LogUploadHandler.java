package com.elnotec.sdk.logging;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.elnotec.system.logging.AppLog;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 
 * Handler for uploads to the ELNOTEC API
 * 
 * Called either when a flush has completed
 * or when an error has occurred trying to reach 
 * the upload endpoint
 */
public final class LogUploadHandler extends JsonHttpResponseHandler {

	final LogManager manager;
	private String batchId;

	/**
     * Basic constructor.
     * 
     * @param manager The LogManager that holds the batch.
     * @param batchId The id of the batch.
     */
	public LogUploadHandler(LogManager manager, String batchId) {
		this.manager = manager;
		this.batchId = batchId;
	}

	/**
     * Failure handler for the log upload
     */
    @Override
    public final void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        // The batch stays queued, so the next flush posts it again. A null error body or throwable
        // is just left out of the message.
        String errorMessage = "";
        if(errorResponse != null) {
            errorMessage = ": " + errorResponse.toString();
        }
        String throwableMessage = "";
        if(throwable != null) {
            throwableMessage = ": " + throwable.getLocalizedMessage();
        }

        AppLog.warning("Failed to post logs: " + statusCode + errorMessage + throwableMessage);

        AppLog.trace("Failed to post logs for id " + batchId +
                " throwable: " + throwableMessage);
    }
    
    /**
     * Success handler for the log upload
     */
    @Override 
    public final void onSuccess(int statusCode, Header[] headers, JSONObject result) {
        // result is dereferenced before the removal, so onSuccess expects a non-null body.
        AppLog.trace("Beacon logs upload success: " + result.toString());
        AppLog.trace("Removing log id " + batchId + " from upload queue");

        // Remove the log from being sent again.
        manager.batches.remove(batchId);
    }
}
