/*
 * Detached category that holds only a name and an object id, so it satisfies ICategory without a
 * Parse object. It can be built from a Category, from explicit values or from JSON. toJson writes
 * the same Name and objectId keys that the JSON constructor reads, so the two round-trip.
 */
package com.nortanix.sampleit.model;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoryFake implements ICategory {

    private String name;
    private String objectId;

    public CategoryFake(Category category) {
        this(category.getName(), category.getObjectId());
    }

    public CategoryFake(String name, String objectId) {
        this.name = name;
        this.objectId = objectId;
    }

    public CategoryFake(JSONObject json) throws JSONException {
        // getString throws JSONException when either key is missing, so both keys are required.
        this(json.getString("Name"), json.getString("objectId"));
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getObjectId() {
        return this.objectId;
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("Name", this.name).put("objectId", this.objectId);
    }
}
