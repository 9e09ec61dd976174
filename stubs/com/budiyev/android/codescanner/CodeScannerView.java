/* Stand-in for the code-scanner library (com.budiyev.android:code-scanner, which no registry serves): a small replacement that opens the back camera and decodes its preview frames with ZXing. */
package com.budiyev.android.codescanner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

/** The view that shows the camera preview. */
public class CodeScannerView extends FrameLayout {
    private final SurfaceView preview;

    public CodeScannerView(Context context) {
        this(context, null);
    }

    public CodeScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        preview = new SurfaceView(context);
        addView(preview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    SurfaceHolder getPreviewHolder() {
        return preview.getHolder();
    }
}
