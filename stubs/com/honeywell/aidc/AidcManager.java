/* Stand-in for the Honeywell AIDC SDK (a device SDK no registry serves): lets the app run; without the device no reader connects and no scan arrives. */
package com.honeywell.aidc;

import android.content.Context;

public class AidcManager {
    public interface CreatedCallback {
        void onCreated(AidcManager manager);
    }

    /** The device's scanner service would call back once bound; there is none here. */
    public static void create(Context context, CreatedCallback callback) {
    }

    public BarcodeReader createBarcodeReader() {
        return new BarcodeReader();
    }
}
