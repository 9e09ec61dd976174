/* Stand-in for the Fendelin scanner SDK, which no registry serves: only the members the app calls. */
package com.fendelin.autoid.sdk.scan.util;

import com.fendelin.autoid.sdk.scan.IScanManagerService;

/** The scanner service lives on the device only: without it the connection finds no service. */
public class ScanManagerServiceConnection implements IScanManagerConnection {
    private OnStateChangeListener listener;
    private IScanManagerService service;

    @Override
    public void setListener(OnStateChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void initialize() {
        service = null;
    }

    @Override
    public IScanManagerService getService() {
        return service;
    }

    @Override
    public void releaseService() {
        service = null;
        if (listener != null) {
            listener.onStateChange();
        }
    }
}
