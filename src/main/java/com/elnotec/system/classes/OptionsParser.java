/*
 * A thin lookup over the options map, which the constructor keeps as it was passed in.
 */
package com.elnotec.system.classes;

import java.util.HashMap;

/**
 * Reads the engine options passed to ELNOTECEngine.start.
 */
public class OptionsParser {

    private final HashMap options;

    public OptionsParser(HashMap options) {
        this.options = options;
    }

    /**
     * The value stored under key, or defaultValue when the options hold none.
     */
    public Object getOption(String key, Object defaultValue) {
        Object value = options.get(key);
        // A key mapped to null and a missing key both give defaultValue, so an empty map gives the
        // default for every key.
        return value != null ? value : defaultValue;
    }
}
