/*
 * Pairs an SLocation with an untyped payload object; both are set by the constructor and read back
 * through getters.
 */
package com.nortanix.sampleit.event;

import com.nortanix.sampleit.model.SLocation;

public class SetMyKioskEvent {

    private SLocation location;

    private Object payload;

    public SetMyKioskEvent(SLocation location, Object payload) {
        this.location = location;
        this.payload = payload;
    }

    public SLocation getLocation() {
        return location;
    }

    public Object getPayload() {
        return payload;
    }
}
