/* Stand-in for the Fendelin scanner SDK, which no registry serves: only the members the app calls. */
package com.fendelin.autoid.sdk.scan.util;

import android.os.RemoteException;
import com.fendelin.autoid.sdk.scan.IScanManagerService;

/** Reads the device's identity from the scanner service it was given; null without one. */
public class DeviceInfoUtil {
    private IScanManagerService service;

    public void setService(IScanManagerService service) {
        this.service = service;
    }

    public String getSerial() {
        try {
            return service == null ? null : service.getSerial();
        } catch (RemoteException e) {
            return null;
        }
    }

    public String getWiFiMACAddress() {
        try {
            return service == null ? null : service.getWiFiMACAddress();
        } catch (RemoteException e) {
            return null;
        }
    }

    public String getBluetoothMACAddress() {
        try {
            return service == null ? null : service.getBluetoothMACAddress();
        } catch (RemoteException e) {
            return null;
        }
    }

    public String getModel() {
        try {
            return service == null ? null : service.getModel();
        } catch (RemoteException e) {
            return null;
        }
    }
}
