// Stand-in for the QR scanner library's CaptureFragment (not served by the registry): the camera is a device, so frames are handed in as Bitmaps and decoded with zxing core.
package qrscanner.capture;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

/**
 * Shows a dark panel where the camera preview would be. Each frame given to onFrame is decoded
 * (QR and the other zxing formats); a code found goes to the callback until stopCapture().
 */
public class CaptureFragment extends Fragment {
    private CaptureCallback captureCallback;
    private boolean stopped;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout preview = new FrameLayout(inflater.getContext());
        preview.setBackgroundColor(Color.rgb(0x20, 0x20, 0x20));
        return preview;
    }

    public void setCaptureCallback(CaptureCallback callback) {
        captureCallback = callback;
    }

    /** No later frame is decoded. */
    public void stopCapture() {
        stopped = true;
    }

    /**
     * Stand-in API, the entry point for camera frames: decodes frame and calls the callback when it
     * holds a code. Frames without a code, and every frame after stopCapture(), are dropped.
     */
    public void onFrame(Bitmap frame) {
        if (stopped || captureCallback == null) {
            return;
        }
        int width = frame.getWidth();
        int height = frame.getHeight();
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        Result result;
        try {
            result = new MultiFormatReader().decode(image);
        } catch (NotFoundException e) {
            return;
        }
        captureCallback.onDecoded(result, frame, 1f);
    }
}
