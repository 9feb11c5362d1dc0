/*
 * Activity for creating a transport record or editing and deleting an existing one, chosen by
 * whether the launching intent carries the transport id extra. onCreate reads that extra before
 * setupActionBar so that the title matches the mode. It then wires both buttons and, in edit mode,
 * calls fillFields, which loads the record and labels the buttons EDIT and DELETE. Each button
 * acts on its current label: EDIT switches to SAVE and CANCEL, SAVE runs validateInput and then
 * updates or inserts through DatabaseHelper, and DELETE asks for confirmation. A successful save
 * or delete finishes the activity, with result code 151 after an update and 152, plus the new id,
 * after an insert.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.transport;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import androidx.core.graphics.Insets;

import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.ViewCompat;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.syvino.gstbilling.invoicemaker.billingbuddy.BillingHelpers;
import com.syvino.gstbilling.invoicemaker.billingbuddy.DatabaseHelper;
import com.syvino.gstbilling.invoicemaker.billingbuddy.R;
import com.syvino.gstbilling.invoicemaker.billingbuddy.reports.ReportDispatcher;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.AppUtils;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.DemoData;

import androidx.core.view.WindowCompat;

public class AddEditTransport extends AppCompatActivity {
    RelativeLayout detailsLayout;
    EditText nameEdit, gstEdit, mobileEdit, addressEdit;

    Button editButton, deleteButton;

    /**
     * True when the intent carried a transport id; drives the action bar title and, together with
     * transportId, whether saving updates or inserts.
     */
    boolean isEditMode = false;
    /**
     * Id of the record being edited, where 0 means none. An intent extra of 0 still sets edit
     * mode, but with transportId at 0 the save path inserts a new record and fillFields is not
     * called.
     */
    int transportId = 0;

    private DatabaseHelper database;

    // Pads the view by the insets of type mask 7
    public static WindowInsetsCompat applySystemBarInsets(View view, WindowInsetsCompat insets) {
        // The insets are returned unchanged so that the caller can pass them on.
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
        return insets;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131558430);

        // Edge-to-edge layout is turned on only from API level 35; below that the window keeps its
        // default system-bar fitting and no insets listener is set.
        if (Build.VERSION.SDK_INT >= 35) {
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
            EdgeToEdge.enable(this);
            View view = findViewById(R.id.main_layout);
            ViewCompat.setOnApplyWindowInsetsListener(view, new ReportDispatcher(5));
        }

        Intent intent = getIntent();
        // The presence of the extra, not its value, selects edit mode; a missing extra leaves the
        // defaults for creating a new transport.
        if (intent.hasExtra(DemoData.PREF_TRANSPORT_ID)) {
            isEditMode = true;
            transportId = intent.getIntExtra(DemoData.PREF_TRANSPORT_ID, 0);
        }

        // Must run after the intent is read, because the title depends on isEditMode.
        setupActionBar();

        database = new DatabaseHelper(AddEditTransport.this);

        detailsLayout = findViewById(R.id.transport_details_layout);

        nameEdit = findViewById(R.id.party_name_edit);
        gstEdit = findViewById(R.id.party_gst_Edit);
        // AllCaps upper-cases GSTIN characters as they are typed or pasted.
        gstEdit.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        mobileEdit = findViewById(R.id.party_mobile_edit);
        addressEdit = findViewById(R.id.party_address_edit);

        deleteButton = findViewById(R.id.delete_button);
        editButton = findViewById(R.id.edit_button);

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's label is its state: EDIT, which only fillFields sets, switches to
                // the input form, and any other label is treated as a save request.
                if (editButton.getText().equals("EDIT")) {
                    // Hides the details layout and relabels the buttons, so the next tap on this
                    // button saves and a tap on the other one cancels.
                    detailsLayout.setVisibility(View.GONE);
                    editButton.setText("SAVE");
                    deleteButton.setText("CANCEL");

                } else if (validateInput()) {
                    //Save or Update Transport Details

                    TransportModel transportModel = new TransportModel();
                    // Name, mobile and address are stored as typed; only the GSTIN is trimmed,
                    // matching the text validateInput checked.
                    transportModel.setTransport_name(nameEdit.getText().toString());
                    transportModel.setTransport_gst(gstEdit.getText().toString().trim());
                    transportModel.setTransport_mobile(mobileEdit.getText().toString());
                    transportModel.setTransport_address(addressEdit.getText().toString());

                    // Updates only when an existing id is known; otherwise it inserts, as in
                    // create mode.
                    if (isEditMode && transportId > 0) {
                        transportModel.setTransport_id(transportId);

                        boolean updated = database.updateTransport(transportModel);

                        if (updated) {
                            Intent resultIntent = new Intent();
                            // Result code 151 marks an update; no extras are sent.
                            setResult(151, resultIntent);
                            finish();
                        } else {
                            Toast.makeText(AddEditTransport.this, "Error Occurred While Updating Transport Details.", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // saveTransport's long result is narrowed to int, and any value of zero or
                        // below is treated as failure.
                        int id = (int) database.saveTransport(transportModel);

                        if (id > 0) {
                            Intent resultIntent = new Intent();
                            resultIntent.putExtra("ID", id);
                            // Result code 152 marks a new record, with its id under the ID extra.
                            setResult(152, resultIntent);
                            finish();
                        } else {
                            Toast.makeText(AddEditTransport.this, "Error Occurred While Creating Transport Details.", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // DELETE appears only after fillFields has loaded a record; with any other label,
                // such as CANCEL, the activity closes without saving.
                if (deleteButton.getText().equals("DELETE")) {
                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(AddEditTransport.this);
                    builder.setTitle(getString(2131951769));
                    builder.setMessage(getString(2131951774));
                    builder.setCancelable(true);

                    builder.setPositiveButton(getString(2131951961), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Deletes by the id taken from the intent; on a false return the
                            // activity stays open and no message is shown.
                            boolean ret = database.deleteTransport(transportId);
                            if (ret) {
                                finish();
                                dialog.dismiss();
                            }
                        }
                    });

                    builder.setNegativeButton(getString(2131951687), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    builder.create().show();
                } else {
                    finish();
                }
            }
        });

        // Fields are filled last, after the views and listeners exist, and only for a positive id.
        if (isEditMode && transportId > 0) {
            fillFields();
        }
    }

    private void fillFields() {
        // When the lookup returns null, the form stays empty and the buttons keep the labels from
        // the layout.
        TransportModel transportModel = database.getTransport(transportId);

        if (transportModel != null) {
            nameEdit.setText(transportModel.getTransport_name() != null ? transportModel.getTransport_name() : "");
            addressEdit.setText(transportModel.getTransport_address() != null ? transportModel.getTransport_address() : "");
            gstEdit.setText(transportModel.getTransport_gst() != null ? transportModel.getTransport_gst() : "");
            mobileEdit.setText(transportModel.getTransport_mobile() != null ? transportModel.getTransport_mobile() : "");

            // Shows the details layout and sets the view-state labels that the two click handlers
            // test for.
            detailsLayout.setVisibility(View.VISIBLE);
            editButton.setText("EDIT");
            deleteButton.setText("DELETE");
        }
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        // The same isEditMode flag read in onCreate picks the title, so an intent with the id
        // extra always shows the edit title even if no record is found.
        if (isEditMode) {
            actionBar.setTitle("Edit Transport");
        } else {
            actionBar.setTitle("Create Transport");
        }

        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
    }

    private boolean validateInput() {
        // Checks stop at the first failing field, which gets the error and focus, so only one
        // error shows at a time; mobile and address are not checked.
        if (BillingHelpers.editTextLength(nameEdit) <= 0) {
            nameEdit.setError("Input Correct Transport Name 😕 ");
            nameEdit.requestFocus();
            return false;
        }

        // An empty GSTIN fails here, before the format check runs.
        if (BillingHelpers.editTextLength(gstEdit) <= 0) {
            gstEdit.setError("Input Correct Transport GSTIN Number 😕 ");
            gstEdit.requestFocus();
            return false;
        }

        // The format check uses the trimmed text, and the save path stores the trimmed text.
        if (!AppUtils.isValidGstin(gstEdit.getText().toString().trim())) {
            gstEdit.setError("Input Correct Transport GSTIN Number 😕 ");
            gstEdit.requestFocus();
            return false;
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the activity without saving; the event still goes to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
