/*
 * Holds one static Otto Bus for the app; register and unregister also track subscribers in the
 * registered set, while post goes straight to the bus.
 */
package com.nortanix.sampleit;

import com.squareup.otto.Bus;

import java.util.HashSet;

public class BusProvider {
  static Bus bus = new Bus();
  static final HashSet<Object> registered = new HashSet<Object>();

  public static void register(Object object) {
    bus.register(object);
    registered.add(object);
  }

  public static void unregister(Object object) {
    bus.unregister(object);
    registered.remove(object);
  }

  public static void post(Object event) {
    bus.post(event);
  }
}
