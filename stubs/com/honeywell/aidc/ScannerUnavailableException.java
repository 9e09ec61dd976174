/* Stand-in for the Honeywell AIDC SDK (a device SDK no registry serves): lets the app run; without the device no reader connects and no scan arrives. */
package com.honeywell.aidc;

public class ScannerUnavailableException extends Exception {
    public ScannerUnavailableException() {
        super("Scanner unavailable");
    }
}
