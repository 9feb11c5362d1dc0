/*
 * Shows the unit-conversion layout and does nothing else, apart from one step on API 35
 * (VANILLA_ICE_CREAM) and above. There it turns on edge-to-edge drawing and pads the view with id
 * f9choose_from_gallery by the system bar insets.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy;

import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.ViewCompat;

import androidx.core.graphics.Insets;

import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;

import androidx.core.view.WindowCompat;

public class AddUnitConversion extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_unit_conversion);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
            EdgeToEdge.enable(this);
            ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.f9choose_from_gallery), AddUnitConversion::onApplyWindowInsets);
        }

    }

    public static WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        return applyWindowPadding(v, insets);
    }

    private static WindowInsetsCompat applyWindowPadding(View v, WindowInsetsCompat insets) {
        // Each side's padding equals that side's system bar inset, so the content sits inside the
        // bars rather than under them. The insets are returned unchanged to the caller.
        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        v.setPadding(systemBars.left,
                systemBars.top,
                systemBars.right,
                systemBars.bottom);
        return insets;
    }
}
