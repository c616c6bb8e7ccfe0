package com.elnotec.sdk.api;

/**
 * Maintains metadata for whether or not this device is registered against the backend
 * services.
 *
 */
public final class RegistrationManager {

  private static RegistrationManager instance = null;

  /**
   * Set by RegistrationResponseHandler: true on success, false on failure.
   */
  boolean registered = false;

  /**
   * Alias from the last registration response, added to webhook posts when it is non-null.
   */
  public String alias = null;

  protected RegistrationManager() {
  }

  public static RegistrationManager getInstance() {
    if (instance == null) {
      instance = new RegistrationManager();
    }
    return instance;
  }
}
