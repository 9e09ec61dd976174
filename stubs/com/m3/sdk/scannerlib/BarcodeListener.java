/* Stand-in for the M3 scanner SDK (a device SDK no registry serves): lets the app run; without the device no scan arrives. */
package com.m3.sdk.scannerlib;

public interface BarcodeListener {
    void onBarcode(String barcode);

    void onBarcode(String barcode, String codeType);

    void onGetSymbology(int symbol, int value);
}
