/*
 * Creates a new measurement unit or edits an existing one, depending on whether the starting
 * intent carries a UNIT_ID extra. In edit mode the stored unit is read back into the two fields
 * when the screen opens. On save, both names are checked and a Units object is built. It is either
 * updated under the stored id or saved as new, and a successful write returns to
 * ViewUnitsActivity.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy;

import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.ViewCompat;

import androidx.core.graphics.Insets;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;

import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Units;

import java.util.List;

import androidx.core.view.WindowCompat;

public class AddUnitsActivity extends AppCompatActivity {

    EditText nameInput, shortNameInput;
    Button saveButton;
    private BillingDatabaseHelper database;
    /**
     * isEditing and unitId are set only from the intent in onCreate. An id of 0 means no stored
     * unit is targeted.
     */
    boolean isEditing = false;
    int unitId = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_units);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
            EdgeToEdge.enable(this);
            ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.f9choose_from_gallery), AddUnitsActivity::onApplyWindowInsets);
        }

        database = new BillingDatabaseHelper(this);

        Intent intent = getIntent();
        if (intent.hasExtra("UNIT_ID")) {
            isEditing = true;
            // A UNIT_ID extra that reads as 0 still sets isEditing. Every edit check also needs
            // unitId > 0, though, so such a screen behaves as an add screen.
            unitId = intent.getIntExtra("UNIT_ID", 0);
        }

        nameInput = findViewById(R.id.edit_text_unit_name);
        shortNameInput = findViewById(R.id.edit_text_unit_short_name);
        saveButton = findViewById(R.id.btn_add_bank);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateInput()) {
                    Units unit = new Units();
                    unit.setUnit_name(nameInput.getText().toString());
                    unit.setUnit_short_name(shortNameInput.getText().toString());

                    // Both conditions must hold for an update; otherwise saveUnit inserts a new
                    // row. Nothing happens on a false result from either call, so the user stays
                    // on the form.
                    if (isEditing && unitId > 0) {
                        unit.setUnit_id(unitId);
                        if (database.updateUnit(unit)) {
                            Intent intent = new Intent(AddUnitsActivity.this, ViewUnitsActivity.class);
                            // FLAG_ACTIVITY_CLEAR_TOP removes the activities above an existing
                            // ViewUnitsActivity in the task, this one included, rather than
                            // stacking another list on top.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                    } else {
                        if (database.saveUnit(unit)) {
                            Intent intent = new Intent(AddUnitsActivity.this, ViewUnitsActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                    }
                }
            }
        });
        // Runs after the inputs are found, because loadUnit writes into them.
        if (isEditing && unitId > 0) {
            loadUnit();
        }
    }

    private void loadUnit() {
        List<Units> list = database.getUnits(unitId);
        // Only the first returned row is used. An empty result leaves both fields blank.
        if (list.size() > 0) {
            nameInput.setText(list.get(0).getUnit_name());
            shortNameInput.setText(list.get(0).getUnit_short_name());
        }
    }

    private boolean validateInput() {
        String name = BillingHelpers.getTrimmedText(nameInput);
        String shortName = BillingHelpers.getTrimmedText(shortNameInput);

        // The name is checked before the short name, so only the first missing field gets an error
        // on each tap.
        if (name.trim().length() <= 0) {
            nameInput.setError("Unit Name is Required! \ud83d\ude15 ");
            return false;
        } else if (shortName.trim().length() <= 0) {
            shortNameInput.setError("Unit Short Name is Required! \ud83d\ude15 ");
            return false;
        }
        return true;
    }

    public static WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        return applyWindowPadding(v, insets);
    }

    private static WindowInsetsCompat applyWindowPadding(View v, WindowInsetsCompat insets) {
        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        v.setPadding(systemBars.left,
                systemBars.top,
                systemBars.right,
                systemBars.bottom);
        return insets;
    }
}
