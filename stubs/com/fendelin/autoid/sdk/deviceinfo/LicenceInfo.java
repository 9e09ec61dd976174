/* Stand-in for the Fendelin scanner SDK, which no registry serves: only the members the app calls. */
package com.fendelin.autoid.sdk.deviceinfo;

public class LicenceInfo {
    public enum Type { OCR }

    private final Type type;
    private boolean enable;

    public LicenceInfo(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
