package com.syvino.gstbilling.invoicemaker.billingbuddy;

import Q.A0_2;
import Q.J_2;

import I.f_2;

import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;

import n1.i_2;

/**
 * This screen only inflates its layout and, on API 35 and up, pads one view for edge-to-edge
 * display.
 */
public class AddUnitConversion extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_unit_conversion);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            i_2.t(getWindow(), false);
            EdgeToEdge.a(this);
            J_2.u(findViewById(R.id.f9choose_from_gallery), AddUnitConversion::onApplyWindowInsets);
        }

    }

    public static A0_2 onApplyWindowInsets(View v, A0_2 insets) {
        return applyWindowPadding(v, insets);
    }

    /**
     * Returns the received insets after padding the view with the systemBars values.
     */
    private static A0_2 applyWindowPadding(View v, A0_2 insets) {
        f_2 systemBars = insets.a.f(7);
        v.setPadding(systemBars.a,
                systemBars.b,
                systemBars.c,
                systemBars.d);
        return insets;
    }
}
