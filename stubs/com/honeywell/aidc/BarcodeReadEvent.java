/* Stand-in for the Honeywell AIDC SDK (a device SDK no registry serves): lets the app run; without the device no reader connects and no scan arrives. */
package com.honeywell.aidc;

public class BarcodeReadEvent {
    private final String barcodeData;

    public BarcodeReadEvent(String barcodeData) {
        this.barcodeData = barcodeData;
    }

    public String getBarcodeData() {
        return barcodeData;
    }
}
