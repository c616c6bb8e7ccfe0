/*
 * Common view of a category, implemented by the Parse-backed Category and the detached
 * CategoryFake.
 */
package com.nortanix.sampleit.model;

public interface ICategory {
    public String getName();

    public String getObjectId();
}
