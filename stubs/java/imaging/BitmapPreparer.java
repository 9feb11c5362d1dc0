package imaging;

import android.graphics.Bitmap;

/**
 * Stand-in for imaging.BitmapPreparer (the helper that readies the company logo for the receipt
 * printer; its source is not here). It scales the bitmap down, keeping its aspect ratio, to fit
 * a 256 x 256 px box, narrower than either paper width ReceiptPrinter prints on (48 and 78 mm);
 * a smaller bitmap is returned as it is, and null gives null.
 */
public final class BitmapPreparer {

    static final int MAX_SIDE = 256;

    private BitmapPreparer() {
    }

    public static Bitmap prepare(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width <= MAX_SIDE && height <= MAX_SIDE) {
            return bitmap;
        }
        float scale = Math.min((float) MAX_SIDE / width, (float) MAX_SIDE / height);
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * scale)),
                Math.max(1, Math.round(height * scale)), true);
    }
}
