/* Stand-in for the Fendelin scanner SDK, which no registry serves: only the members the app calls. */
package com.fendelin.autoid.sdk.scan.scanparams;

import android.os.Parcel;
import android.os.Parcelable;

public class UpdateParam implements Parcelable {
    private final String key;
    private final String value;

    public UpdateParam(String key, String value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(value);
    }

    public static final Creator<UpdateParam> CREATOR = new Creator<UpdateParam>() {
        @Override
        public UpdateParam createFromParcel(Parcel source) {
            return new UpdateParam(source.readString(), source.readString());
        }

        @Override
        public UpdateParam[] newArray(int size) {
            return new UpdateParam[size];
        }
    };
}
