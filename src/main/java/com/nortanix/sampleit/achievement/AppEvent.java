/*
 * Plain event value: an int type plus an optional payload, which is null with the one-argument
 * constructor. Achievements compare the type, for example 1 for the hour windows and 6 or 7 with a
 * String payload for group members.
 */
package com.nortanix.sampleit.achievement;

public class AppEvent {
    private int type;
    private Object payload;

    public AppEvent(int type) {
        this(type, null);
    }

    public AppEvent(int type, Object payload) {
        this.type = type;
        this.payload = payload;
    }

    public int getType() {
        return type;
    }

    public Object getPayload() {
        return payload;
    }

    public static class SpinningContext {
        public final int code;
        public final String label;

        public SpinningContext(int code, String label) {
            super();
            this.code = code;
            this.label = label;
        }

    }

}
