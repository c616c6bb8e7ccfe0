/*
 * One-time setup of the Parse SDK for this app: it registers every model subclass and then
 * initializes the client. The application id and client key come from the caller, and the server
 * URL comes from a string resource.
 */
package com.nortanix.sampleit.model;

import android.content.Context;

import com.outerwall.sampleit.R;
import com.parse.Parse;
import com.parse.ParseObject;

public final class ParseHelper {

    public static void initialize(final Context context, String applicationId, String clientKey) {
        // Subclasses are registered before Parse.initialize, so fetched objects arrive as these
        // typed classes and the casts in the model getters succeed.
        ParseObject.registerSubclass(Category.class);
        ParseObject.registerSubclass(Configuration.class);
        ParseObject.registerSubclass(GlobalConfiguration.class);
        ParseObject.registerSubclass(Coupon.class);
        ParseObject.registerSubclass(Editorial.class);
        ParseObject.registerSubclass(Product.class);
        ParseObject.registerSubclass(SLocation.class);
        ParseObject.registerSubclass(AppSettings.class);

        Parse.initialize(new Parse.Configuration.Builder(context).applicationId(applicationId)
                .clientKey(clientKey).server(context.getString(R.string.parse_server_url)).build());
    }
}
