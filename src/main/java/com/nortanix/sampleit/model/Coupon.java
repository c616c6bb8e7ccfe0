/*
 * Empty Parse subclass that binds the Coupon class name to a typed ParseObject.
 */
package com.nortanix.sampleit.model;

import com.parse.ParseClassName;
import com.parse.ParseObject;

@ParseClassName(value = "Coupon")
public class Coupon extends ParseObject {
}
