/*
 * Shows a form for one customer or supplier and writes it as a Party through
 * BillingDatabaseHelper. onCreate reads the optional PARTY_ID extra, sets up the spinners, state
 * suggestions, focus handling and delivery checkboxes, then loads the stored party when editing.
 * saveParty runs validateForm, builds a Party from the views, inserts or updates it and hands the
 * saved id back to the caller. deleteParty removes an edited party only after a usage check and a
 * confirmation. Spinner choices are stored as the option text itself, and indexOf maps that text
 * back to a position when loading.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy;

import androidx.core.graphics.Insets;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.ViewCompat;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Party;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.AppUtils;

import androidx.core.view.WindowCompat;

/**
 * Adds a party, or edits one when the intent carries PARTY_ID. A save returns result code 152 with
 * the party's id in the "ID" extra, which the party pickers of the editors read to select it.
 */
public class AddPartyActivity extends AppCompatActivity {

    /**
     * The result code every party picker checks for before reloading its parties.
     */
    public static final int RESULT_PARTY_SAVED = 152;

    // The same option texts the party import accepts, so typed and imported parties match.
    String[] gstTypeOptions = { "Unregistered/Consumer", "Registered - Regular", "Registered - Composite"};
    /**
     * Stored as the chosen text. A stored text not in this list loads back as None.
     */
    String[] openingBalanceOptions = { "None", "To Receive - Credit", "To Pay - Balance" };
    /**
     * Stored as the text, for example Net 30. Position 0 saves as an empty string, and an empty
     * string loads back onto position 0 through indexOf's fallback.
     */
    String[] paymentTermOptions = { "Payment Term", "Net 0", "Net 1", "Net 7", "Net 15", "Net 30", "Net 90" };

    Toolbar toolbar;
    RadioButton customerRadio, supplierRadio;
    EditText nameEdit, phoneEdit, gstinEdit, addressEdit, pincodeEdit, stationEdit, openingBalanceEdit;
    EditText deliveryAddressEdit, deliveryPincodeEdit;
    AutoCompleteTextView stateEdit, deliveryStateEdit;
    Spinner gstTypeSpinner, balanceTypeSpinner, paymentTermSpinner;
    CheckBox deliveryCheckBox, sameAsBillingCheckBox;
    LinearLayout deliveryLayout, deliveryFieldsLayout;
    Button saveButton, deleteButton;

    /**
     * Set only from the intent. It shows the delete button, while the load and update paths also
     * need partyId above zero.
     */
    boolean isEditMode = false;
    int partyId = 0;

    private BillingDatabaseHelper database;

    // Pads the root view by the system bar insets
    private static WindowInsetsCompat applyWindowInsets(View view, WindowInsetsCompat insets) {
        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
        return insets;
    }

    /**
     * Hides the soft keyboard when a field loses focus to something that is not a text field, such
     * as the form background. Moving on to the next field keeps the keyboard open.
     */
    public static void hideKeyboard(View view, boolean hasFocus) {
        if (!hasFocus) {
            // The check is posted so it runs after the current focus change finishes, letting
            // findFocus report the view that focus settled on.
            view.post(new Runnable() {
                @Override
                public void run() {
                    View focused = view.getRootView().findFocus();
                    // Focus moving to another EditText keeps the keyboard open. This includes the
                    // AutoCompleteTextView state fields, which are EditText subclasses.
                    if (!(focused instanceof EditText)) {
                        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }
                    }
                }
            });
        }
    }

    private void setupActionBar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setTitle(isEditMode ? "Edit Party" : "Add Party");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_party);

        // Edge-to-edge drawing and the inset padding apply only on API 35 and later. Older
        // versions keep the default window fitting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
            EdgeToEdge.enable(this);
            View rootView = findViewById(R.id.root_main);
            ViewCompat.setOnApplyWindowInsetsListener(rootView, AddPartyActivity::applyWindowInsets);
        }

        database = new BillingDatabaseHelper(this);

        // Only the party list's edit button passes PARTY_ID; the pickers open a blank party.
        Intent intent = getIntent();
        if (intent.hasExtra("PARTY_ID")) {
            isEditMode = true;
            partyId = intent.getIntExtra("PARTY_ID", 0);
        }

        // Runs after the extra is read, because the title is chosen from isEditMode.
        setupActionBar();

        customerRadio = findViewById(R.id.customerRadio);
        supplierRadio = findViewById(R.id.supplierRadio);
        nameEdit = findViewById(R.id.partyNameEdit);
        phoneEdit = findViewById(R.id.partyPhoneEdit);
        gstTypeSpinner = findViewById(R.id.gstTypeSpinner);
        gstinEdit = findViewById(R.id.partyGstinEdit);
        addressEdit = findViewById(R.id.partyAddressEdit);
        stateEdit = findViewById(R.id.partyStateEdit);
        pincodeEdit = findViewById(R.id.partyPincodeEdit);
        deliveryCheckBox = findViewById(R.id.deliveryAddressCheckBox);
        deliveryLayout = findViewById(R.id.deliveryLayout);
        sameAsBillingCheckBox = findViewById(R.id.sameAsBillingCheckBox);
        deliveryFieldsLayout = findViewById(R.id.deliveryFieldsLayout);
        deliveryAddressEdit = findViewById(R.id.deliveryAddressEdit);
        deliveryStateEdit = findViewById(R.id.deliveryStateEdit);
        deliveryPincodeEdit = findViewById(R.id.deliveryPincodeEdit);
        openingBalanceEdit = findViewById(R.id.openingBalanceEdit);
        balanceTypeSpinner = findViewById(R.id.balanceTypeSpinner);
        paymentTermSpinner = findViewById(R.id.paymentTermSpinner);
        stationEdit = findViewById(R.id.partyStationEdit);
        saveButton = findViewById(R.id.saveButton);
        deleteButton = findViewById(R.id.deleteButton);

        // Each spinner starts on position 0, which is the value a new party is saved with unless
        // changed.
        gstTypeSpinner.setAdapter(spinnerAdapter(gstTypeOptions));
        balanceTypeSpinner.setAdapter(spinnerAdapter(openingBalanceOptions));
        paymentTermSpinner.setAdapter(spinnerAdapter(paymentTermOptions));

        // Both state fields suggest names from the same resource array, but any typed text is
        // accepted and saved as is.
        String[] stateNames = getResources().getStringArray(R.array.states_array);
        stateEdit.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, stateNames));
        deliveryStateEdit.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, stateNames));

        // One listener instance serves every text field on the form.
        AddPartyFocusListener focusListener = new AddPartyFocusListener();
        for (EditText edit : new EditText[]{nameEdit, phoneEdit, gstinEdit, addressEdit, stateEdit, pincodeEdit,
                deliveryAddressEdit, deliveryStateEdit, deliveryPincodeEdit, openingBalanceEdit, stationEdit}) {
            edit.setOnFocusChangeListener(focusListener);
        }

        deliveryCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecking only hides the delivery section and its fields keep their text.
                // saveParty decides from the checkbox what to store.
                deliveryLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });
        sameAsBillingCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Hiding the delivery fields does not clear them. saveParty copies the billing
                // values instead while this box and the delivery box are both checked.
                deliveryFieldsLayout.setVisibility(isChecked ? View.GONE : View.VISIBLE);
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveParty();
            }
        });

        // Delete is offered only when editing, since a new party has no row to remove.
        deleteButton.setVisibility(isEditMode ? View.VISIBLE : View.GONE);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteParty();
            }
        });

        if (isEditMode && partyId > 0) {
            populateFields();
        }
    }

    private ArrayAdapter<String> spinnerAdapter(String[] options) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, options);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    /**
     * Null fields show as empty text. A stored option text that is not in the list leaves the
     * spinner on its first entry.
     */
    private void populateFields() {
        Party party = database.loadParty(partyId);
        // A loaded party with id zero or less is treated as no row. The form then stays blank,
        // apart from the edit title and the delete button.
        if (party.getParty_id() <= 0) {
            return;
        }
        // Any type other than the exact text Supplier, including null, selects Customer.
        if ("Supplier".equals(party.getParty_type())) {
            supplierRadio.setChecked(true);
        } else {
            customerRadio.setChecked(true);
        }
        nameEdit.setText(party.getParty_name() != null ? party.getParty_name() : "");
        phoneEdit.setText(party.getParty_phone() != null ? party.getParty_phone() : "");
        // indexOf falls back to position 0, so an unknown or null GST type shows as
        // Unregistered/Consumer.
        gstTypeSpinner.setSelection(indexOf(gstTypeOptions, party.getParty_gst_type()));
        gstinEdit.setText(party.getParty_gst_number() != null ? party.getParty_gst_number() : "");
        addressEdit.setText(party.getParty_address() != null ? party.getParty_address() : "");
        // The false argument sets the text without filtering, so the suggestion dropdown does not
        // open while loading.
        stateEdit.setText(party.getParty_state() != null ? party.getParty_state() : "", false);
        pincodeEdit.setText(party.getParty_pincode() != null ? party.getParty_pincode() : "");
        deliveryCheckBox.setChecked(party.getHas_delivery_address() == 1);
        // Visibility is also set directly, because setChecked fires the listener only when the
        // checked state actually changes.
        deliveryLayout.setVisibility(party.getHas_delivery_address() == 1 ? View.VISIBLE : View.GONE);
        sameAsBillingCheckBox.setChecked(party.getSame_as_billing() == 1);
        deliveryFieldsLayout.setVisibility(party.getSame_as_billing() == 1 ? View.GONE : View.VISIBLE);
        deliveryAddressEdit.setText(party.getParty_delivery_address() != null ? party.getParty_delivery_address() : "");
        deliveryStateEdit.setText(party.getParty_delivery_state() != null ? party.getParty_delivery_state() : "", false);
        deliveryPincodeEdit.setText(party.getParty_delivery_pincode() != null ? party.getParty_delivery_pincode() : "");
        // A balance of zero leaves the field empty. A stored 2500 shows as 2500.0.
        openingBalanceEdit.setText(party.getParty_opening_bal() > 0 ? String.valueOf(party.getParty_opening_bal()) : "");
        balanceTypeSpinner.setSelection(indexOf(openingBalanceOptions, party.getParty_open_bal_type()));
        paymentTermSpinner.setSelection(indexOf(paymentTermOptions, party.getParty_payment_term()));
        stationEdit.setText(party.getParty_station() != null ? party.getParty_station() : "");
    }

    /**
     * Returns 0 both for a value not in the list and for null, since equals(null) is false.
     */
    private static int indexOf(String[] options, String value) {
        for (int i = 0; i < options.length; i++) {
            if (options[i].equals(value)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * A name is required, and a GSTIN, when given, must be valid, as the party import demands.
     * Checks stop at the first failure.
     */
    private boolean validateForm() {
        String name = BillingHelpers.getTrimmedText(nameEdit);
        // Upper-casing before the check lets a GSTIN typed in lower case pass. saveParty stores
        // the same upper-cased form.
        String gstin = BillingHelpers.getTrimmedText(gstinEdit).toUpperCase();
        String balance = BillingHelpers.getTrimmedText(openingBalanceEdit);
        if (name.length() <= 0) {
            nameEdit.setError("Input Correct Party Name \uD83D\uDE15 ");
            nameEdit.requestFocus();
            return false;
        } else if (gstin.length() > 0 && !AppUtils.isValidGstin(gstin)) {
            gstinEdit.setError("Invalid GSTIN Number.");
            gstinEdit.requestFocus();
            return false;
        } else if (balance.length() > 0) {
            try {
                Double.parseDouble(balance);
            } catch (NumberFormatException e) {
                openingBalanceEdit.setError("Input Correct Opening Balance \uD83D\uDE15 ");
                openingBalanceEdit.requestFocus();
                return false;
            }
        }
        return true;
    }

    private void saveParty() {
        if (!validateForm()) {
            return;
        }
        Party party = new Party();
        // Stored as the text Supplier or Customer, which populateFields compares against when
        // loading.
        party.setParty_type(supplierRadio.isChecked() ? "Supplier" : "Customer");
        party.setParty_name(BillingHelpers.getTrimmedText(nameEdit));
        party.setParty_phone(BillingHelpers.getTrimmedText(phoneEdit));
        // The position indexes the same array the adapter was built from, so the stored text is
        // the option shown.
        party.setParty_gst_type(gstTypeOptions[gstTypeSpinner.getSelectedItemPosition()]);
        party.setParty_gst_number(BillingHelpers.getTrimmedText(gstinEdit).toUpperCase());
        party.setParty_address(BillingHelpers.getTrimmedText(addressEdit));
        party.setParty_state(BillingHelpers.getTrimmedText(stateEdit));
        party.setParty_pincode(BillingHelpers.getTrimmedText(pincodeEdit));
        party.setHas_delivery_address(deliveryCheckBox.isChecked() ? 1 : 0);
        // Same-as-billing counts only when a delivery address is enabled. With the delivery box
        // unchecked, this saves 0 even if the inner box is ticked.
        party.setSame_as_billing(deliveryCheckBox.isChecked() && sameAsBillingCheckBox.isChecked() ? 1 : 0);
        // "Same as billing" copies the billing address, state and pincode, as the import does.
        if (party.getHas_delivery_address() == 1 && party.getSame_as_billing() == 1) {
            party.setParty_delivery_address(party.getParty_address());
            party.setParty_delivery_state(party.getParty_state());
            party.setParty_delivery_pincode(party.getParty_pincode());
        } else if (party.getHas_delivery_address() == 1) {
            party.setParty_delivery_address(BillingHelpers.getTrimmedText(deliveryAddressEdit));
            party.setParty_delivery_state(BillingHelpers.getTrimmedText(deliveryStateEdit));
            party.setParty_delivery_pincode(BillingHelpers.getTrimmedText(deliveryPincodeEdit));
        } else {
            // Without a delivery address the delivery values are cleared, whatever text the hidden
            // fields still hold.
            party.setParty_delivery_address("");
            party.setParty_delivery_state("");
            party.setParty_delivery_pincode("");
        }
        String balance = BillingHelpers.getTrimmedText(openingBalanceEdit);
        // validateForm has already rejected a non-numeric balance, so this parse does not throw.
        party.setParty_opening_bal(balance.length() > 0 ? Double.parseDouble(balance) : 0);
        // The type is stored even with no balance, for example To Pay - Balance with 0.
        party.setParty_open_bal_type(openingBalanceOptions[balanceTypeSpinner.getSelectedItemPosition()]);
        // The "Payment Term" prompt means no term.
        party.setParty_payment_term(paymentTermSpinner.getSelectedItemPosition() > 0 ? paymentTermOptions[paymentTermSpinner.getSelectedItemPosition()] : "");
        party.setParty_station(BillingHelpers.getTrimmedText(stationEdit));

        // Stays 0 on failure. Any id not above zero counts as a failed save.
        int savedId = 0;
        if (isEditMode && partyId > 0) {
            party.setParty_id(partyId);
            if (database.updateParty(party)) {
                savedId = partyId;
            }
        } else {
            long newId = database.insertParty(party);
            if (newId > 0) {
                // The long row id is narrowed to int to fit the ID extra the pickers read.
                savedId = (int) newId;
            }
        }

        // setResult must come before finish for the code and extra to reach the caller.
        if (savedId > 0) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("ID", savedId);
            setResult(RESULT_PARTY_SAVED, returnIntent);
            finish();
        } else {
            Toast.makeText(AddPartyActivity.this, "Error Occurred While Saving Party.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only a party that no bill, payment or expense uses can be deleted.
     */
    private void deleteParty() {
        // The usage check runs before the dialog, so a party in use never reaches the
        // confirmation.
        if (!database.isPartyUnused(partyId)) {
            Toast.makeText(AddPartyActivity.this, "This party is used in transactions and cannot be deleted.", Toast.LENGTH_SHORT).show();
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(AddPartyActivity.this);
        builder.setTitle("Delete Party");
        builder.setMessage("Do you want to delete this party?");
        builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // After deleting, the screen finishes without setResult. The caller receives
                // RESULT_CANCELED rather than 152 and so does not treat it as a save.
                database.deleteParty(partyId);
                finish();
            }
        });
        // A null listener makes Cancel simply close the dialog.
        builder.setNegativeButton("Cancel", null);
        builder.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Leaving through the home button ends without a result, so the caller sees
        // RESULT_CANCELED.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
