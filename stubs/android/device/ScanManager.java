/* Stand-in for the android.device.ScanManager SDK of Unitech devices (no registry serves it): lets the app run; without the device no scanner opens and no parameter is set. */
package android.device;

public class ScanManager {
    public boolean openScanner() {
        return false;
    }

    public boolean switchOutputMode(int mode) {
        return false;
    }

    public boolean stopDecode() {
        return false;
    }

    /** One value per id; the device would fill them, here none is set. */
    public String[] getParameterString(int[] ids) {
        return new String[ids.length];
    }
}
