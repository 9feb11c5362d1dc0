/*
 * Opens the camera while the activity is resumed and decodes the frames it delivers until one
 * holds a readable code. Frames arrive through onFrame, which decodes them with decodeFrame on the
 * calling thread and then posts the preview update and the result handling to the UI thread. The
 * finished flag is read and written only inside that posted runnable, which keeps a second code
 * from setting the result again. decodeFrame is static so that HalfScannerActivity can reuse it
 * for its own frames.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.barcodescan;

import androidx.core.graphics.Insets;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.ViewCompat;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.syvino.gstbilling.invoicemaker.billingbuddy.R;
import com.syvino.gstbilling.invoicemaker.billingbuddy.WindowInsetsListener;

import java.util.EnumMap;
import java.util.Map;

import androidx.core.view.WindowCompat;

import camera.CameraFrameSource;

/**
 * Full-screen camera scanner. The first code read from a camera frame is returned as a String in
 * the "scan_barcode" extra with RESULT_OK (AddProductActivity fills the product code with it).
 */
public class FullScannerActivity extends AppCompatActivity implements CameraFrameSource.FrameCallback {

    Toolbar toolbar;
    ImageView previewView;
    /**
     * Set once a code is returned, so later frames of the same moment are ignored.
     */
    boolean finished = false;

    // Pads the root view by the system bar insets; WindowInsetsListener(21) routes here.
    public static WindowInsetsCompat applyWindowInsets(View view, WindowInsetsCompat insets) {
        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
        return insets;
    }

    /**
     * Decodes one camera frame with ZXing (all formats, trying harder). Returns the code's text,
     * or null when the frame holds no readable code.
     */
    public static String decodeFrame(CameraFrameSource.Frame frame) {
        LuminanceSource source;
        if (frame.bitmap != null) {
            // A bitmap frame is read as packed ARGB pixels, one int per pixel, so a 640x480 frame
            // needs 307200 ints.
            int[] pixels = new int[frame.width * frame.height];
            frame.bitmap.getPixels(pixels, 0, frame.width, 0, 0, frame.width, frame.height);
            source = new RGBLuminanceSource(frame.width, frame.height, pixels);
        } else {
            // A frame without a bitmap uses its luminance plane directly, cropped to the whole
            // frame and not mirrored.
            source = new PlanarYUVLuminanceSource(frame.luminance, frame.width, frame.height, 0, 0, frame.width, frame.height, false);
        }
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // TRY_HARDER trades speed for accuracy. With no POSSIBLE_FORMATS hint, the reader tries
        // every format it supports.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
            return result.getText();
        } catch (NotFoundException e) {
            return null;
        }
    }

    private void setupActionBar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar is non-null here because setSupportActionBar was just called with
        // the layout's toolbar.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setTitle("Scan Barcode");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_scanner);

        // Edge-to-edge drawing and inset padding apply only from API 35 on. Earlier versions keep
        // the default window fitting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
            EdgeToEdge.enable(this);
            View rootView = findViewById(R.id.root_main);
            ViewCompat.setOnApplyWindowInsetsListener(rootView, new WindowInsetsListener(21));
        }

        setupActionBar();
        previewView = findViewById(R.id.scanner_preview);
    }

    // The camera is held only while the screen is in front.
    @Override
    public void onResume() {
        super.onResume();
        CameraFrameSource.open(this);
    }

    @Override
    public void onPause() {
        CameraFrameSource.close(this);
        super.onPause();
    }

    @Override
    public void onFrame(CameraFrameSource.Frame frame) {
        // Decoding runs on whichever thread delivers the frame. Only the view and result work
        // below moves to the UI thread.
        final String code = decodeFrame(frame);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only bitmap frames reach the preview. A luminance-only frame leaves the last
                // image on screen.
                if (frame.bitmap != null) {
                    previewView.setImageBitmap(frame.bitmap);
                }
                // Several runnables can be queued before finish takes effect, and the finished
                // flag lets only the first code set the result.
                if (code != null && !code.isEmpty() && !finished) {
                    finished = true;
                    Intent intent = new Intent();
                    intent.putExtra("scan_barcode", code);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the scanner without calling setResult, so the caller gets
        // RESULT_CANCELED.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
