/*
 * Lets the user add, edit and delete terms-and-conditions entries, stored through
 * BillingDatabaseHelper and listed in a RecyclerView. One text field serves both adding and
 * editing. Its view tag holds the id of the entry being edited, or null when a new entry will be
 * added. The adapter's listener fills the field and tag on an edit tap, or deletes on a delete
 * tap. Each successful add, update or delete clears the field and calls loadTerms to rebuild the
 * list from the database.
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
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvino.gstbilling.invoicemaker.billingbuddy.adapters.TermsAdapter;
import com.syvino.gstbilling.invoicemaker.billingbuddy.adapters.TermsConditionClickListener;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.TermsCondition;

import java.util.ArrayList;
import java.util.List;

import androidx.core.view.WindowCompat;

public class AddTermsConditions extends AppCompatActivity {

    EditText termInput;
    Button saveButton;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    private BillingDatabaseHelper database;
    /**
     * Receives row taps from the adapter and tells the edit button from the delete button by the
     * clicked view's id. An edit copies the entry's text into the input and stores its id in the
     * tag, so the next save becomes an update.
     */
    TermsConditionClickListener listener = new TermsConditionClickListener() {
        @Override
        public void onItemClick(int position, TermsCondition model, View v) {
            if (v.getId() == R.id.edit_button) {
                termInput.setText(model.getTerms());
                termInput.setTag(model.getTermId());
            } else if (v.getId() == R.id.delete_button) {
                deleteTerm(model);
            }
        }
    };

    private void deleteTerm(TermsCondition model) {
        if (database.deleteInvoiceTerm(model.getTermId())) {
            // If the deleted entry is the one loaded for editing, the field and tag are cleared so
            // that a later save adds a new entry instead of using the removed id.
            if (termInput.getTag() != null && ((int) termInput.getTag()) == model.getTermId()) {
                termInput.setText("");
                termInput.setTag(null);
            }
            loadTerms();
        } else {
            Toast.makeText(AddTermsConditions.this, "Something Went Wrong!", Toast.LENGTH_SHORT).show();
        }
    }

    private void addTerm() {
        // The tag is left alone here, so it stays null and the next save adds again. On a false
        // result the typed text is kept so the user can retry.
        if (database.saveTermsCondition(termInput.getText().toString())) {
            termInput.setText("");
            loadTerms();
        } else {
            Toast.makeText(AddTermsConditions.this, "Something Went Wrong!", Toast.LENGTH_SHORT).show();
        }
    }

    private void updateTerm() {
        // Unboxes the tag as an int. This runs only from the save click, after that click has
        // checked that the tag is non-null and positive. Clearing the tag afterward puts the
        // screen back in add mode.
        if (database.updateTerms((int) termInput.getTag(), termInput.getText().toString())) {
            termInput.setText("");
            termInput.setTag(null);
            loadTerms();
        } else {
            Toast.makeText(AddTermsConditions.this, "Something Went Wrong!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_terms_conditions);

        // Edge-to-edge drawing and the inset padding are applied only on API 35
        // (VANILLA_ICE_CREAM) and above. Earlier versions keep the default window fitting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
            EdgeToEdge.enable(this);
            ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.f9choose_from_gallery), AddTermsConditions::onApplyWindowInsets);
        }

        // The helper must exist before loadTerms runs at the end of onCreate and before any click
        // reaches the add, update or delete methods.
        database = new BillingDatabaseHelper(this);

        setupActionBar();

        termInput = findViewById(R.id.term_edit_text);
        saveButton = findViewById(R.id.btn_add_bank);
        recyclerView = findViewById(R.id.rv_institute);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(false);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateInput()) {
                    // A positive tag holds the id of the term being edited
                    if (termInput.getTag() != null && ((int) termInput.getTag()) > 0) {
                        updateTerm();
                    } else {
                        addTerm();
                    }
                }
            }
        });

        loadTerms();
    }

    private void setupActionBar() {
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowHomeEnabled(true);
        ab.setTitle("Terms & Condition");
        ab.setHomeButtonEnabled(true);
        ab.setDisplayShowTitleEnabled(true);
    }

    private void loadTerms() {
        // The empty list is replaced by the database result. A new adapter bound to the shared
        // listener is set on every call, so the whole list is redrawn after each change.
        List<TermsCondition> list = new ArrayList<>();
        list = database.getTermsConditions();
        TermsAdapter adapter = new TermsAdapter(AddTermsConditions.this, list, listener);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private boolean validateInput() {
        boolean validation = false;
        // Blocks the save when BillingHelpers.editTextLength reports zero, showing both a toast
        // and an inline error on the field.
        if (BillingHelpers.editTextLength(termInput) <= 0) {
            Toast.makeText(AddTermsConditions.this, "Please enter terms and conditions.", Toast.LENGTH_SHORT).show();
            termInput.setError("Please enter terms and conditions.");
        } else {
            validation = true;
        }
        return validation;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen, and the item is still passed to the superclass
        // afterward.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    public static WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        return applyWindowPadding(v, insets);
    }

    private static WindowInsetsCompat applyWindowPadding(View v, WindowInsetsCompat insets) {
        // Pads the view by the system bar sizes so content stays clear of the status and
        // navigation bars, then returns the insets as received.
        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        v.setPadding(systemBars.left,
                systemBars.top,
                systemBars.right,
                systemBars.bottom);
        return insets;
    }
}
