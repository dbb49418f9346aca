// Stand-in for QRCodeReaderView (a camera QR scanner view, not on Maven Central); a camera is a
// device and is not rebuilt. The view shows a plain placeholder and keeps the settings it is given;
// with no camera frames, the listener is never called.
package com.dlazaro66.qrcodereaderview;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class QRCodeReaderView extends TextView {
    public interface OnQRCodeReadListener {
        void onQRCodeRead(String text, PointF[] points);
    }

    private OnQRCodeReadListener listener;
    private boolean decodingEnabled;
    private boolean torchEnabled;
    private boolean backCamera;
    private long autofocusInterval;
    private boolean previewing;

    public QRCodeReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setText("camera");
    }

    public void setOnQRCodeReadListener(OnQRCodeReadListener listener) {
        this.listener = listener;
    }

    public void setQRDecodingEnabled(boolean enabled) {
        decodingEnabled = enabled;
    }

    public void setAutofocusInterval(long intervalMs) {
        autofocusInterval = intervalMs;
    }

    public void setTorchEnabled(boolean enabled) {
        torchEnabled = enabled;
    }

    public void setBackCamera() {
        backCamera = true;
    }

    public void forceAutoFocus() {
    }

    public void startCamera() {
        previewing = true;
    }

    public void stopCamera() {
        previewing = false;
    }
}
