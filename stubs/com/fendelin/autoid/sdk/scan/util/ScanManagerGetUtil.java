/* Stand-in for the Fendelin scanner SDK, which no registry serves: only the members the app calls. */
package com.fendelin.autoid.sdk.scan.util;

import android.os.RemoteException;
import com.fendelin.autoid.sdk.scan.IScanManagerService;

/** Reads settings from the scanner service it was given. */
public class ScanManagerGetUtil {
    private IScanManagerService service;

    public void setService(IScanManagerService service) {
        this.service = service;
    }

    public boolean isEnabledOcrLicence() throws RemoteException {
        if (service == null) {
            throw new RemoteException("No scanner service");
        }
        return service.getBooleanParam("ocr_licence");
    }
}
