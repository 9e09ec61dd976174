/* Stand-in for the Honeywell AIDC SDK (a device SDK no registry serves): lets the app run; without the device no reader connects and no scan arrives. */
package com.honeywell.aidc;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BarcodeReader {
    public interface BarcodeListener {
        void onBarcodeEvent(BarcodeReadEvent event);

        void onFailureEvent(BarcodeFailureEvent event);
    }

    private final List<BarcodeListener> listeners = new CopyOnWriteArrayList<>();

    public void claim() throws ScannerUnavailableException {
        throw new ScannerUnavailableException();
    }

    public void release() {
    }

    public void addBarcodeListener(BarcodeListener listener) {
        listeners.add(listener);
    }

    public void removeBarcodeListener(BarcodeListener listener) {
        listeners.remove(listener);
    }
}
