/* Stand-in for the Fendelin scanner SDK, which no registry serves: only the members the app calls. */
package com.fendelin.autoid.sdk.scan.util;

import com.fendelin.autoid.sdk.scan.IScanManagerService;

public interface IScanManagerConnection {
    interface OnStateChangeListener {
        void onStateChange();
    }

    void setListener(OnStateChangeListener listener);

    void initialize();

    IScanManagerService getService();

    void releaseService();
}
