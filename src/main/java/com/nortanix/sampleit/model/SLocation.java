/*
 * Typed accessors for a Parse record whose class name is Location. It exposes store and address
 * fields, geo coordinates, and a pointer to the Configuration that applies at that store.
 */
package com.nortanix.sampleit.model;

import com.parse.ParseClassName;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;

@ParseClassName(value = "Location")
public class SLocation extends ParseObject {

    public String getAddressLine1() {
        return getString("AddressLine1");
    }

    public String getCity() {
        return getString("City");
    }

    public ParseGeoPoint getCoordinates() {
        return getParseGeoPoint("Coordinates");
    }

    public String getState() {
        return getString("State");
    }

    public String getStoreName() {
        return getString("StoreName");
    }

    public String getZipCode() {
        return getString("ZipCode");
    }

    public Configuration getConfiguration() {
        // The cast relies on Configuration being registered with Parse in ParseHelper.
        return (Configuration) getParseObject("Configuration");
    }
}
