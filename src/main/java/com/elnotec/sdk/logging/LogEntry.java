/*
 * Base for logged events: holds the event type and the creation time taken from TimeUtils.now().
 */
package com.elnotec.sdk.logging;

import com.elnotec.system.utils.TimeUtils;

/**
 * Record types associated with LogBatch.
 *
 */
public class LogEntry {
    protected String type;
    protected double timestamp;

    protected LogEntry(String type) {
        this.type = type;
        this.timestamp = TimeUtils.now();
    }

}
