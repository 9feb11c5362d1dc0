package camera;

import android.graphics.Bitmap;

/**
 * Stand-in for the device camera's preview stream (what CameraX ImageAnalysis or
 * android.hardware.Camera.PreviewCallback hands an app): the one camera, opened by the screen in
 * front and handing it frames. Nothing is captured here: frames come only from feed(...), a Bitmap
 * or the luminance (Y plane) bytes of a preview frame. With nothing fed there are no frames, and a
 * frame fed while no screen has the camera open is dropped, as a closed camera sees nothing.
 */
public final class CameraFrameSource {

    /** Receives each frame on the thread that fed it. */
    public interface FrameCallback {
        void onFrame(Frame frame);
    }

    /** One preview frame: either a bitmap, or width x height luminance bytes (row by row). */
    public static final class Frame {
        public final Bitmap bitmap;
        public final byte[] luminance;
        public final int width;
        public final int height;

        Frame(Bitmap bitmap, byte[] luminance, int width, int height) {
            this.bitmap = bitmap;
            this.luminance = luminance;
            this.width = width;
            this.height = height;
        }
    }

    private static FrameCallback openCallback;

    private CameraFrameSource() {
    }

    /** Opens the camera for this screen; a later open takes it over. */
    public static synchronized void open(FrameCallback callback) {
        openCallback = callback;
    }

    /** Closes the camera if this screen still holds it. */
    public static synchronized void close(FrameCallback callback) {
        if (openCallback == callback) {
            openCallback = null;
        }
    }

    public static synchronized boolean isOpen() {
        return openCallback != null;
    }

    /** Hands a bitmap frame to the open screen; false when no screen has the camera open. */
    public static boolean feed(Bitmap bitmap) {
        return deliver(new Frame(bitmap, null, bitmap.getWidth(), bitmap.getHeight()));
    }

    /** Hands a luminance frame to the open screen; false when no screen has the camera open. */
    public static boolean feed(byte[] luminance, int width, int height) {
        return deliver(new Frame(null, luminance, width, height));
    }

    private static boolean deliver(Frame frame) {
        FrameCallback callback;
        synchronized (CameraFrameSource.class) {
            callback = openCallback;
        }
        if (callback == null) {
            return false;
        }
        callback.onFrame(frame);
        return true;
    }
}
