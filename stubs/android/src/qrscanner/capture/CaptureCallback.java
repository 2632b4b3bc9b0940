// Stand-in for the QR scanner library's CaptureCallback (not served by the registry): hears about each decoded code.
package qrscanner.capture;

import android.graphics.Bitmap;

import com.google.zxing.Result;

public interface CaptureCallback {
    /** frame is the decoded picture; scaleFactor is its scale against the camera frame (1 here). */
    void onDecoded(Result result, Bitmap frame, float scaleFactor);
}
