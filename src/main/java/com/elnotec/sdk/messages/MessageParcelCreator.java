/*
 * createFromParcel hands the parcel to MessageParcel's constructor, and newArray gives a typed
 * MessageParcel array so the framework can unpack arrays of them.
 */
package com.elnotec.sdk.messages;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a MessageParcel from what writeToParcel wrote.
 */
final class MessageParcelCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        return new MessageParcel(parcel);
    }

    @Override
    public final Object[] newArray(int size) {
        return new MessageParcel[size];
    }
}
