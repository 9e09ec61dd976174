/* Stand-in for the code-scanner library (com.budiyev.android:code-scanner, which no registry serves): a small replacement that opens the back camera and decodes its preview frames with ZXing. */
package com.budiyev.android.codescanner;

public enum ScanMode {
    /** Stops the preview after the first decoded code. */
    SINGLE,
    CONTINUOUS
}
