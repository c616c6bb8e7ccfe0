package com.nortanix.sampleit;

import com.squareup.otto.Bus;

import java.util.HashSet;

public class BusProvider {
  static Bus bus = new Bus();
  /**
   * Tracks objects passed to register and unregister; registering twice keeps one entry.
   */
  static final HashSet<Object> registered = new HashSet<Object>();

  public static void register(Object obj) {
    bus.register(obj);
    registered.add(obj);
  }

  public static void unregister(Object obj) {
    bus.unregister(obj);
    registered.remove(obj);
  }

  public static void post(Object eve) {
    bus.post(eve);
  }
}
