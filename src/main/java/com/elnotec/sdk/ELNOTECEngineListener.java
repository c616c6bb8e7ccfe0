/*
 * Callbacks the host app gets when the engine service connects or disconnects.
 */
package com.elnotec.sdk;

public interface ELNOTECEngineListener {

    public void onEngineStarted();
    public void onEngineStopped();

}
