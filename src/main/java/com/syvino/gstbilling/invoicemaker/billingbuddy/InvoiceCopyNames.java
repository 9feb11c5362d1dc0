/*
 * Lets the user rename the duplicate and triplicate invoice copies, showing an input row only for
 * copies that are enabled in settings. onCreate reads the ENABLE_DUPLICATE and ENABLE_TRIPLICATE
 * flags, closes the screen when neither is set, and pre-fills each enabled row with its stored
 * name or a default. Save validates through checkInputs and validateInputs, writes the trimmed
 * name of each enabled copy under DUPLICATE_COPY_NAME or TRIPLICATE_COPY_NAME, and then finishes.
 * Cancel and Up close the screen without saving.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy;

import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.ViewCompat;

import androidx.core.graphics.Insets;

import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;

import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.PrintStatusCallback;

import androidx.core.view.WindowCompat;

public class InvoiceCopyNames extends AppCompatActivity {

    PrintStatusCallback settings;
    LinearLayout duplicateRow, triplicateRow;
    EditText duplicateNameInput, triplicateNameInput;
    Button saveButton, cancelButton;
    Boolean duplicateEnabled;
    /**
     * The chained assignment sets duplicateEnabled first and then triplicateEnabled, both to
     * FALSE. onCreate later overwrites both from settings.
     */
    Boolean triplicateEnabled = duplicateEnabled = Boolean.FALSE;

    public static WindowInsetsCompat applyInsets (View v, WindowInsetsCompat insets){
        return applyPadding(v, insets);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice_copy_names);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
            EdgeToEdge.enable(this);
            View decor = findViewById(R.id.navigation_bar_container);
            InsetsDispatcher insetsDispatcher = new InsetsDispatcher(16);
            ViewCompat.setOnApplyWindowInsetsListener(decor, insetsDispatcher);
        }
        setupActionBar();
        settings = new PrintStatusCallback(this);
        // Both flags default to false when no stored value exists, which leads to the early finish
        // below.
        duplicateEnabled = settings.getBoolean("ENABLE_DUPLICATE", false);
        triplicateEnabled = settings.getBoolean("ENABLE_TRIPLICATE", false);
        duplicateRow = findViewById(R.id.row_duplicate);
        triplicateRow = findViewById(R.id.row_triplicate);
        duplicateNameInput = findViewById(R.id.in_duplicate);
        triplicateNameInput = findViewById(R.id.in_triplicate);
        cancelButton = findViewById(R.id.btn_cancel);
        saveButton = findViewById(R.id.btn_save);

        // finish() only schedules the close and onCreate carries on, so the rows and listeners
        // below are still set up.
        if(!duplicateEnabled&&!triplicateEnabled){
            finish();
        }

        // Rows are only made visible here. A disabled copy's row keeps whatever visibility the
        // layout gives it.
        if(duplicateEnabled){
            duplicateRow.setVisibility(View.VISIBLE);
            duplicateNameInput.setText(settings.getString("DUPLICATE_COPY_NAME", "Duplicate Copy"));

        }
        if(triplicateEnabled){
            triplicateRow.setVisibility(View.VISIBLE);
            triplicateNameInput.setText(settings.getString("TRIPLICATE_COPY_NAME", "Triplicate Copy"));
        }

        saveButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Only enabled copies are written, so the stored name of a disabled copy stays
                // unchanged.
                if(checkInputs(InvoiceCopyNames.this)){
                    if(duplicateEnabled){
                        settings.putString("DUPLICATE_COPY_NAME",
                                duplicateNameInput.getText().toString().trim());
                    }

                    if(triplicateEnabled){
                        settings.putString("TRIPLICATE_COPY_NAME",
                                triplicateNameInput.getText().toString().trim());
                    }
                    Toast.makeText(InvoiceCopyNames.this, "Data Saved!", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Static entry point that delegates to the given activity's validateInputs. The save listener
     * passes this activity in.
     */
    public static boolean checkInputs(InvoiceCopyNames context){
        return context.validateInputs();
    }

    /**
     * Checks the duplicate name before the triplicate name and stops at the first enabled field
     * that is empty, so only one field shows an error and takes focus. Example: with both copies
     * enabled and both fields blank, only the duplicate field is flagged. A name made only of
     * spaces counts as empty because of trim. A disabled copy's field is never checked.
     */
    private boolean validateInputs() {
        String
            duplicateName = BillingHelpers.getTrimmedText(duplicateNameInput),
            triplicateName = BillingHelpers.getTrimmedText(triplicateNameInput);

        if(duplicateEnabled){
            if(!(duplicateName.trim().length()>0)){
                duplicateNameInput.setError("Input Correct Invoice Copy Name \uD83D\uDE15 ");
                duplicateNameInput.requestFocus();
                return false;
            }
        }
        if(triplicateEnabled){
            if(!(triplicateName.trim().length()>0)){
                triplicateNameInput.setError("Input Correct Invoice Copy Name \uD83D\uDE15 ");
                triplicateNameInput.requestFocus();
                return false;
            }
        }

        return true;
    }

    private void setupActionBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Invoice Copy Names");
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Up closes the screen without saving any edits.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Pads the view by the system-bar insets, replacing any earlier padding, and returns the
     * insets unconsumed.
     */
    private static WindowInsetsCompat applyPadding(View view, WindowInsetsCompat insets) {
        Insets innerPadding = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(innerPadding.left, innerPadding.top, innerPadding.right, innerPadding.bottom);
        return insets;
    }
}
