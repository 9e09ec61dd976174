/* Stand-in for the Fendelin scanner SDK, which no registry serves: only the members the app calls. */
package com.fendelin.autoid.sdk;

public enum SdkStatus {
    SUCCESS, FAIL, NOT_PERMIT, NOT_SUPPORT
}
