/* Stand-in for the code-scanner library (com.budiyev.android:code-scanner, which no registry serves): a small replacement that opens the back camera and decodes its preview frames with ZXing. */
package com.budiyev.android.codescanner;

import android.content.Context;
import android.hardware.Camera;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/** Opens the camera, decodes each preview frame and hands a decoded code to the decode callback. */
@SuppressWarnings("deprecation")
public class CodeScanner {
    public static final int CAMERA_BACK = -1;
    public static final List<BarcodeFormat> ALL_FORMATS =
            Collections.unmodifiableList(Arrays.asList(BarcodeFormat.values()));

    public interface DecodeCallback {
        void onDecoded(Result result);
    }

    public interface ErrorCallback {
        void onError(Throwable error);
    }

    private final CodeScannerView view;
    private int camera = CAMERA_BACK;
    private List<BarcodeFormat> formats = ALL_FORMATS;
    private AutoFocusMode autoFocusMode = AutoFocusMode.SAFE;
    private ScanMode scanMode = ScanMode.SINGLE;
    private boolean autoFocusEnabled = true;
    private boolean flashEnabled = false;
    private DecodeCallback decodeCallback;
    private ErrorCallback errorCallback;
    private final MultiFormatReader reader = new MultiFormatReader();
    private Camera device;
    private Camera.Size previewSize;

    public CodeScanner(Context context, CodeScannerView view) {
        this.view = view;
    }

    public int getCamera() {
        return camera;
    }

    public void setCamera(int camera) {
        this.camera = camera;
    }

    public List<BarcodeFormat> getFormats() {
        return formats;
    }

    public void setFormats(List<BarcodeFormat> formats) {
        this.formats = formats;
    }

    public AutoFocusMode getAutoFocusMode() {
        return autoFocusMode;
    }

    public void setAutoFocusMode(AutoFocusMode autoFocusMode) {
        this.autoFocusMode = autoFocusMode;
    }

    public ScanMode getScanMode() {
        return scanMode;
    }

    public void setScanMode(ScanMode scanMode) {
        this.scanMode = scanMode;
    }

    public boolean isAutoFocusEnabled() {
        return autoFocusEnabled;
    }

    public void setAutoFocusEnabled(boolean autoFocusEnabled) {
        this.autoFocusEnabled = autoFocusEnabled;
    }

    public boolean isFlashEnabled() {
        return flashEnabled;
    }

    /**
     * Only stored until startPreview next opens the camera; the code-scanner library also switches
     * the flash of a running preview.
     */
    public void setFlashEnabled(boolean flashEnabled) {
        this.flashEnabled = flashEnabled;
    }

    public void setDecodeCallback(DecodeCallback decodeCallback) {
        this.decodeCallback = decodeCallback;
    }

    public void setErrorCallback(ErrorCallback errorCallback) {
        this.errorCallback = errorCallback;
    }

    public void startPreview() {
        try {
            if (device == null) {
                device = camera == CAMERA_BACK ? Camera.open() : Camera.open(camera);
                if (device == null) {
                    throw new RuntimeException("No back camera");
                }
                Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
                hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
                reader.setHints(hints);
                Camera.Parameters parameters = device.getParameters();
                parameters.setFlashMode(flashEnabled ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
                if (autoFocusEnabled) {
                    // No autoFocus call follows, whereas the library's SAFE mode refocuses at an
                    // interval.
                    parameters.setFocusMode(autoFocusMode == AutoFocusMode.CONTINUOUS
                            ? Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE : Camera.Parameters.FOCUS_MODE_AUTO);
                }
                device.setParameters(parameters);
                previewSize = device.getParameters().getPreviewSize();
                device.setPreviewDisplay(view.getPreviewHolder());
            }
            device.setPreviewCallback(this::onFrame);
            device.startPreview();
        } catch (Exception e) {
            releaseResources();
            if (errorCallback != null) {
                errorCallback.onError(e);
            }
        }
    }

    private void onFrame(byte[] data, Camera frameCamera) {
        Result result;
        try {
            // Decodes the whole frame, unlike the library, which crops it to its viewfinder frame
            // and rotates it.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(
                    data, previewSize.width, previewSize.height, 0, 0, previewSize.width, previewSize.height, false);
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            return; // no code in this frame
        } catch (RuntimeException e) {
            if (errorCallback != null) {
                errorCallback.onError(e);
            }
            return;
        } finally {
            reader.reset();
        }
        if (scanMode == ScanMode.SINGLE) {
            frameCamera.setPreviewCallback(null);
            frameCamera.stopPreview();
        }
        if (decodeCallback != null) {
            // Runs on the camera's preview callback thread; the library calls this from its own
            // decoder thread.
            decodeCallback.onDecoded(result);
        }
    }

    public void releaseResources() {
        if (device != null) {
            device.setPreviewCallback(null);
            device.stopPreview();
            device.release();
            device = null;
        }
    }
}
