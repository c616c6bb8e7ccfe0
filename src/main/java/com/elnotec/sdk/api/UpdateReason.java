/*
 * Each constant carries the label that LocationReporter lowercases and sends as loc_reason.
 */
package com.elnotec.sdk.api;

public enum UpdateReason {

  FOREGROUND ("opened"),
  REACTIVATED ("reactivated"),
  DEFAULT ("default"),
  REMOTEREQUEST ("remote_requested"),
  INVOKED ("invoked");

  String label = "default";

  private UpdateReason(String label) {
    this.label = label;
  }
}
