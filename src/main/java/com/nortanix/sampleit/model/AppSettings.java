/*
 * Typed accessor for a Parse-stored AppSettings record that exposes its iBeaconEnabled boolean
 * field.
 */
package com.nortanix.sampleit.model;

import com.parse.ParseClassName;
import com.parse.ParseObject;

@ParseClassName(value = "AppSettings")
public class AppSettings extends ParseObject {

    public boolean isIBeaconEnabled() {
        return this.getBoolean("iBeaconEnabled");
    }

}
