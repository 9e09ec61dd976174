/* Stand-in for the Fendelin scanner SDK, which no registry serves: only the members the app calls. */
package com.fendelin.autoid.sdk.scan;

import android.content.Context;
import android.os.RemoteException;
import com.fendelin.autoid.sdk.scan.util.IScanManagerConnection;
import com.fendelin.autoid.sdk.scan.util.ScanManagerServiceConnection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Hands the scanner service's decode results to its data listeners. */
public class ScanManager {
    public interface DataListener {
        void onDataReceived(DecodeResult result);
    }

    private final List<DataListener> listeners = new CopyOnWriteArrayList<>();
    private final IScanManagerConnection connection = new ScanManagerServiceConnection();
    private final IScanManagerServiceDataListener serviceListener = new IScanManagerServiceDataListener.Stub() {
        @Override
        public void onDataReceived(DecodeResult result) {
            for (DataListener listener : listeners) {
                listener.onDataReceived(result);
            }
        }
    };

    public static ScanManager createScanManager(Context context) {
        if (context == null) {
            return null;
        }
        ScanManager manager = new ScanManager();
        manager.connection.setListener(manager::attach);
        manager.connection.initialize();
        manager.attach();
        return manager;
    }

    private void attach() {
        IScanManagerService service = connection.getService();
        if (service == null) {
            return;
        }
        try {
            service.addDataListener(serviceListener);
        } catch (RemoteException ignored) {
        }
    }

    public void addDataListener(DataListener listener) {
        listeners.add(listener);
    }

    public void removeDataListener(DataListener listener) {
        listeners.remove(listener);
    }

    public void releaseScanManager() {
        IScanManagerService service = connection.getService();
        try {
            if (service != null) {
                service.removeDataListener(serviceListener);
            }
        } catch (RemoteException ignored) {
        }
        listeners.clear();
        connection.setListener(null);
        connection.releaseService();
    }
}
