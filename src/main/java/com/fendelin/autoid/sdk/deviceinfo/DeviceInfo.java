package com.fendelin.autoid.sdk.deviceinfo;

import android.content.Context;
import android.util.Log;

import com.fendelin.autoid.sdk.SdkStatus;
import com.fendelin.autoid.sdk.scan.IScanManagerService;
import com.fendelin.autoid.sdk.scan.util.DeviceInfoUtil;
import com.fendelin.autoid.sdk.scan.util.IScanManagerConnection;
import com.fendelin.autoid.sdk.scan.util.ScanManagerGetUtil;
import com.fendelin.autoid.sdk.scan.util.ScanManagerServiceConnection;

/**
 * Created only through createDeviceInfo. The service reference arrives later through the
 * connection listener, so methods that check isEnabled() return early until that has happened.
 */
public class DeviceInfo {

    private static final String TAG = "DeviceInfo";

    /**
     * Interface class for ScanManager AIDL
     */
    private IScanManagerService mService;

    /**
     * Connector to ScanManagerSDK
     */
    private IScanManagerConnection mConnect;

    /**
     * Utility class for managing state
     */
    private final ScanManagerGetUtil mGetUtil = new ScanManagerGetUtil();

    /**
     * Utility class for DeviceInfo API
     */
    private final DeviceInfoUtil mDeviceInfoUtil = new DeviceInfoUtil();

    private class ServiceConnectionHandler
            implements IScanManagerConnection.OnStateChangeListener {

        @Override
        public void onStateChange() {
            // Each state change passes the connection's current service to both utilities, so they
            // always hold the same reference that isEnabled() checks.
            mService = mConnect.getService();
            notifyStateChanged(mService);
        }
    }

    private void notifyStateChanged(IScanManagerService service) {
        mGetUtil.setService(service);
        mDeviceInfoUtil.setService(service);
    }

    /**
     * Factory method
     *
     * @param context
     * @return DeviceInfo when created successfully, NULL on error
     */
    public static DeviceInfo createDeviceInfo(Context context) {
        DeviceInfo deviceInfo = new DeviceInfo();
        // SUCCESS here means the connection was started, not that a service is bound yet.
        SdkStatus status = deviceInfo.initialize(context);
        // Returns null only when context is null.
        if (status != SdkStatus.SUCCESS) {
            return null;
        }
        return deviceInfo;
    }

    /**
     * Constructor
     *
     */
    private DeviceInfo() {
    }

    /**
     * Connect ScanManagerService and start initialization
     *
     * @param context
     * @return Method result
     */
    private SdkStatus initialize(Context context) {
        if (context == null) {
            return SdkStatus.FAIL;
        }

        mConnect = new ScanManagerServiceConnection();
        // The listener is set before initialize() so that a state change reported during
        // initialize() reaches the handler.
        mConnect.setListener(new ServiceConnectionHandler());
        mConnect.initialize();

        return SdkStatus.SUCCESS;
    }

    /**
     * @return is enable or not
     */
    private boolean isEnabled() {
        if (mService == null) {
            return false;
        }
        return true;
    }

    /**
     * Release this
     */
    public synchronized void releaseDeviceInfo() {
        // The started connection is released even when no service has been delivered yet.
        if (!isEnabled()) {
            Log.d(TAG, "ScanManager is not available.");
        }
        mConnect.releaseService();
        mConnect.setListener(null);
    }

    /**
     * Gets licence information for the type set in info
     *
     * @param info
     * @return Method result
     */
    public SdkStatus getLicenceInfo(LicenceInfo info) {
        if (!isEnabled()) {
            Log.d(TAG, "ScanManager is not available");
            return SdkStatus.NOT_PERMIT;
        }
        // Any exception here, including one from a null info, is reported as NOT_PERMIT instead of
        // being thrown.
        try {
            // Licence switch
            switch (info.getType()) {
                case OCR:
                    boolean isOcrEnable = mGetUtil.isEnabledOcrLicence();
                    info.setEnable(isOcrEnable);
                    break;
                // Only OCR is supported. Other types leave info untouched.
                default:
                    Log.d(TAG, "not support type");
                    return SdkStatus.NOT_SUPPORT;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return SdkStatus.NOT_PERMIT;
        }

        return SdkStatus.SUCCESS;
    }
    // ==============================================
    // DeviceInfo support
    // ==============================================

    /**
     *  Get the device's serial (This is a device specific serial number)
     * @return String Serial
     */
    public String getSerial() {
        return mDeviceInfoUtil.getSerial();
    }

    /**
     *  Get the WiFi MAC ADDRESS
     * @return String Wi-Fi MAC Address
     */
    public String getWiFiMACAddress() {
        return mDeviceInfoUtil.getWiFiMACAddress();
    }

    /**
     *  Get the Bluetooth MAC Address
     * @return String Bluetooth MAC Address
     */
    public String getBluetoothMACAddress() {
        return mDeviceInfoUtil.getBluetoothMACAddress();
    }

    /**
     *  Get the device's MODEL_NUMBER
     * @return String Device Model Number
     */
    public String getModel() {
        return mDeviceInfoUtil.getModel();
    }

}
