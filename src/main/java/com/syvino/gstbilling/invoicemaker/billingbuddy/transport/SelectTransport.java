/*
 * Lets the user export one sale invoice as an e-way bill JSON file. onCreate reads the sale id
 * from the intent. loadSaleData then pulls the sale bill, the company profile and the saved
 * transports from BillingDatabaseHelper, and lists any data problems in an error panel. The screen
 * switches between a transport-details form and a searchable transport list, tracked by
 * isSelectingTransport; picking a list row fills the transporter name and ID shown on the form.
 * Export runs checkExportValid, maps the mode text to a number, builds the JSON, saves the party
 * distance and opens the system save dialog, and the chosen file then receives the JSON through
 * writeJsonToUri.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.transport;

import androidx.core.graphics.Insets;

import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.ViewCompat;


import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvino.gstbilling.invoicemaker.billingbuddy.BillingDatabaseHelper;
import com.syvino.gstbilling.invoicemaker.billingbuddy.BillingHelpers;
import com.syvino.gstbilling.invoicemaker.billingbuddy.R;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Company;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.SaleBill;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.SalesBillItem;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.AppUtils;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.FormatUtils;

import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;


import androidx.core.view.WindowCompat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

/**
 * Keeps all form state in fields; the JSON built by the export button stays in ewayBillJson until
 * the save dialog returns, so the two steps share that field.
 */
public class SelectTransport extends AppCompatActivity {

    /**
     * True while the transport list replaces the details form; the toolbar home button reads it to
     * choose between going back to the form and closing the screen.
     */
    boolean isSelectingTransport = false;
    /**
     * Set when a list row is tapped; the export reads the transporter name and ID from the
     * on-screen TextViews rather than from this field.
     */
    TransportModel selectedTransport = null;
    RelativeLayout transportListLayout, transportDetailsLayout, selectTransportLayout, transportInfoLayout;
    EditText searchInput, transDocDateInput, distanceInput, transDocNoInput, vehicleNoInput;
    AutoCompleteTextView transModeInput, supplyTypeInput;
    Button addTransportButton, exportButton, cancelButton;
    TextView transporterNameText, transporterIdText, errorText;
    ImageView clearTransportButton;

    RecyclerView transportList;
    LinearLayout errorLayout;
    LinearLayoutManager layoutManager;
    /**
     * The same list object is handed to TransportSearchAdapter, so loadSaleData clears and refills
     * it in place instead of replacing it, keeping the adapter pointed at current data.
     */
    List<TransportModel> transports;
    TransportSearchAdapter transportAdapter;

    /**
     * Dropdown entries; the export button matches the chosen text against these exact strings to
     * pick transMode 1 to 4 in this order.
     */
    String[] transportModes = {"Road", "Rail", "Air", "Ship"};
    String[] supplyTypes = {"Regular", "ODC"};

    BillingDatabaseHelper database;
    /**
     * Read from the SALE_ID extra; onCreate treats zero or less as an invalid invoice.
     */
    int saleId = 0;
    SaleBill saleBill = null;
    Company company = null;
    /**
     * Built by buildEWayBillJson and read later by writeJsonToUri when the save dialog returns; it
     * stays null until the first export.
     */
    JSONObject ewayBillJson;
    /**
     * Both are filled by the first validation pass and then reused. A real sale invoice state is
     * re-read on every pass; otherwise, once supplyState is set, later passes do not re-read the
     * party state or recompute stateCode.
     */
    String supplyState = null;
    String stateCode = null;
    /**
     * Numeric mode written to the JSON: 1 Road, 2 Rail, 3 Air, 4 Ship. Starts at 1 and keeps its
     * last value when the mode text matches none of the four names.
     */
    int transMode = 1;

    ActionBar actionBar;

    /**
     * Tapping a transport row returns to the form, with the transporter panel shown in place of
     * the select prompt.
     */
    TransportFilterClickListener transportClickListener = new TransportFilterClickListener() {
        @Override
        public void onItemClick(int position, TransportModel item, View view) {
            selectedTransport = item;
            transportDetailsLayout.setVisibility(View.VISIBLE);
            transportListLayout.setVisibility(View.GONE);
            selectTransportLayout.setVisibility(View.GONE);
            transportInfoLayout.setVisibility(View.VISIBLE);
            transporterNameText.setText(item.getTransport_name());
            transporterIdText.setText(item.getTransport_gst());
            // Emptying the search box fires the TextWatcher, which filters with an empty string,
            // so the list is unfiltered the next time it opens.
            searchInput.setText("");
            isSelectingTransport = false;

            // Replaces the Select Transport title that was set when the list opened.
            actionBar.setTitle("Create Bill");
        }
    };

    /**
     * Opens AddEditTransport; only a result code of 152 counts as a saved transport, and any other
     * result, including back, leaves the list as it is.
     */
    ActivityResultLauncher<Intent> addTransportLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == 152) {
                        // Reloads the transports, sale, company and stored distance and reruns the
                        // error panel before the adapter redraws from the refilled list.
                        SelectTransport.this.loadSaleData();
                        transportAdapter.refresh();
                    }
                }
            }
    );

    /**
     * Receives the file picked in the system save dialog. On cancel the result is not RESULT_OK
     * and nothing is written, though ewayBillJson and the saved distance remain.
     */
    ActivityResultLauncher<Intent> exportLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // writeJsonToUri shows the result toast itself, because it catches its own
                    // exceptions.
                    if (result.getResultCode() == RESULT_OK) {
                        // Get the Uri of the selected file
                        Uri uri = result.getData().getData();
                        // Write the JSON to the selected file
                        SelectTransport.this.writeJsonToUri(uri);
                    }
                }
            }
    );

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_transport_layout);
        // Edge-to-edge drawing and inset padding are set up only on API 35 and above; older
        // versions keep the default window fitting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
            EdgeToEdge.enable(this);
            View mainView = findViewById(R.id.mainView);
            ViewCompat.setOnApplyWindowInsetsListener(mainView, SelectTransport::applyWindowInsets);
        }

        setupActionBar();

        Intent intent = getIntent();
        if (intent.hasExtra("SALE_ID")) {
            saleId = intent.getIntExtra("SALE_ID", 0);
        }

        // finish() does not end onCreate, so the setup below still runs once before the screen
        // closes.
        if (saleId <= 0) {
            Toast.makeText(this.getApplicationContext(), "Invalid Sale Invoice.", Toast.LENGTH_SHORT).show();
            finish();
        }

        // Views must be bound before loadSaleData, which writes to distanceInput and the error
        // panel. initTransportList must run before setupClickListeners, because it binds
        // addTransportButton and creates the adapter that the listeners use.
        database = new BillingDatabaseHelper(this);
        initViews();
        initTransportList();
        setupClickListeners();
        loadSaleData();
    }

    private void setupActionBar() {
        // getSupportActionBar is used without a null check, so the activity theme must provide an
        // action bar.
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setTitle("Export E-Waybill JSON");
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
    }

    /**
     * Returns the insets unchanged, so child views still receive them after the root is padded.
     */
    public static WindowInsetsCompat applyWindowInsets(View v, WindowInsetsCompat insets) {
        // Pad the root view by the system bar insets
        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
        return insets;
    }

    private void setupClickListeners() {
        // Opening the list hides the form and refreshes the adapter so it reflects the current
        // transport data.
        selectTransportLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                transportDetailsLayout.setVisibility(View.GONE);
                transportListLayout.setVisibility(View.VISIBLE);
                isSelectingTransport = true;

                actionBar.setTitle("Select Transport");
                transportAdapter.refresh();
            }
        });

        // Only the displayed texts are cleared. Validation and the JSON read the transporter name
        // and ID from these TextViews, so a cleared transporter is left out of the export.
        clearTransportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                transporterNameText.setText("");
                transporterIdText.setText("");
                selectTransportLayout.setVisibility(View.VISIBLE);
                transportInfoLayout.setVisibility(View.GONE);
            }
        });

        addTransportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through addTransportLauncher, so a saved transport reloads this screen's
                // data.
                SelectTransport.this.openAddTransport();
            }
        });

        exportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation runs before the mode mapping, so an invalid form leaves transMode and
                // ewayBillJson untouched.
                if (SelectTransport.this.checkExportValid()) {
                    if (transModeInput.getText().toString().equals("Road")) {
                        transMode = 1;
                    } else if (transModeInput.getText().toString().equals("Rail")) {
                        transMode = 2;
                    } else if (transModeInput.getText().toString().equals("Air")) {
                        transMode = 3;
                    } else if (transModeInput.getText().toString().equals("Ship")) {
                        transMode = 4;
                    }
                    // buildEWayBillJson ends by opening the save dialog, so the file write happens
                    // later, in exportLauncher.
                    SelectTransport.this.buildEWayBillJson();
                }
            }
        });
    }

    private void initViews() {
        transportInfoLayout = this.findViewById(R.id.transportInfoLayout);
        selectTransportLayout = this.findViewById(R.id.selectTransportLayout);
        transportDetailsLayout = this.findViewById(R.id.transportDetailsLayout);
        clearTransportButton = this.findViewById(R.id.clearTransportButton);
        transporterNameText = this.findViewById(R.id.transporterNameText);
        transporterIdText = this.findViewById(R.id.transporterIdText);
        transDocDateInput = this.findViewById(R.id.transDocDateInput);
        distanceInput = this.findViewById(R.id.distanceInput);
        transDocNoInput = this.findViewById(R.id.transDocNoInput);
        vehicleNoInput = this.findViewById(R.id.vehicleNoInput);
        transModeInput = this.findViewById(R.id.transModeInput);
        supplyTypeInput = this.findViewById(R.id.supplyTypeInput);
        errorLayout = this.findViewById(R.id.errorLayout);
        errorText = this.findViewById(R.id.errorText);
        errorLayout.setVisibility(View.GONE);

        exportButton = this.findViewById(R.id.exportButton);
        cancelButton = this.findViewById(R.id.cancelButton);

        // Tapping the date field opens a picker seeded with its current text, or with today when
        // it is empty.
        transDocDateInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String docNo = "";
                if (BillingHelpers.editTextLength(transDocDateInput) > 0) {
                    docNo = transDocDateInput.getText().toString();
                }
                SelectTransport.this.showDatePicker(docNo);
            }
        });

        // Defaults the transport document date to today in dd/MM/yyyy, the same pattern that
        // showDatePicker parses and writes.
        Calendar calendar = Calendar.getInstance();
        Date current = calendar.getTime();
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        String currentDate = formatter.format(current);
        transDocDateInput.setText(currentDate);

        ArrayAdapter<String> transportModeAdapter = new ArrayAdapter<String>(this, R.layout.dropdown_item, transportModes);
        transportModeAdapter.setDropDownViewResource(R.layout.dropdown_list_item);
        transModeInput.setAdapter(transportModeAdapter);
        // Passing false to setText sets the default without running the dropdown filter, so the
        // popup does not open on start.
        transModeInput.setText(transportModes[0], false);

        ArrayAdapter<String> supplyTypeAdapter = new ArrayAdapter<String>(this, R.layout.dropdown_item, supplyTypes);
        supplyTypeAdapter.setDropDownViewResource(R.layout.dropdown_list_item);
        supplyTypeInput.setAdapter(supplyTypeAdapter);
        supplyTypeInput.setText(supplyTypes[0], false);
    }

    private void initTransportList() {
        transports = new ArrayList<>();
        transportListLayout = this.findViewById(R.id.transportListLayout);
        searchInput = this.findViewById(R.id.searchInput);
        addTransportButton = this.findViewById(R.id.addTransportButton);
        transportList = this.findViewById(R.id.transportList);

        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        transportList.setLayoutManager(layoutManager);
        transportList.setHasFixedSize(false);
        transportAdapter = new TransportSearchAdapter(this, transports, transportClickListener);
        transportList.setAdapter(transportAdapter);

        // Every keystroke re-filters the adapter with the whole search text.
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                transportAdapter.getFilter().filter(charSequence);
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Checks the company fields, then the sale and party fields, then the supply state, then the
     * form, and stops at the first failure with a toast. Returns true only when every check
     * passes; buildEWayBillJson relies on these checks before it trims and parses the same fields.
     */
    private boolean checkExportValid() {
        if (company == null) {
            Toast.makeText(this, "Your Company Details is Missing!", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (company.getCompany_name() == null || TextUtils.isEmpty(company.getCompany_name())) {
            Toast.makeText(this, "Your Company Name is Missing! Please update from company profile.", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (company.getGst_number() == null) {
            Toast.makeText(this, "Your Company GST Number is Missing! Please update from company profile.", Toast.LENGTH_SHORT).show();
            return false;
        }
        else if (company.getGst_number().trim().length() != 15) {
            Toast.makeText(this, "Your Company GST Number is Invalid! Please update from company profile.", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (company.getCompany_address() == null || TextUtils.isEmpty(company.getCompany_address())) {
            Toast.makeText(this, "Your Company Address is Missing! Please update from company profile.", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (company.getCompany_pincode() == null || TextUtils.isEmpty(company.getCompany_pincode())) {
            Toast.makeText(this, "Your Company Pincode is Missing! Please update from company profile.", Toast.LENGTH_SHORT).show();
            return false;
        }
        // "Select State" is the placeholder value and counts as no state.
        if (company.getCompany_state() == null || TextUtils.isEmpty(company.getCompany_state()) || company.getCompany_state().toString().equals("Select State")) {
            Toast.makeText(this, "Your Company State is Missing! Please update from company profile.", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (saleBill == null) {
            Toast.makeText(this, "Sale Invoice Data is Missing!", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (saleBill.getParty() == null) {
            Toast.makeText(this, "Party Details is Missing!", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (saleBill.getParty().getParty_name() == null || TextUtils.isEmpty(saleBill.getParty().getParty_name())) {
            Toast.makeText(this, "Party Name is Missing! Please update from Party Menu.", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (saleBill.getParty().getParty_address() == null || TextUtils.isEmpty(saleBill.getParty().getParty_address())) {
            Toast.makeText(this, "Party Address is Missing! Please update from Party Menu.", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (saleBill.getParty().getParty_pincode() == null || TextUtils.isEmpty(saleBill.getParty().getParty_pincode())) {
            Toast.makeText(this, "Party Pincode is Missing! Please update from Party Menu.", Toast.LENGTH_SHORT).show();
            return false;
        }
        // A state set on the sale invoice takes precedence over the party state and refreshes both
        // cached values on each pass.
        if (saleBill.getState() != null && !saleBill.getState().equals("Select State")) {
            supplyState = saleBill.getState();
            stateCode = AppUtils.getStateCodeForName(supplyState);
        }
        // The party state is used only when no supply state is cached yet, and stateCode is
        // also derived in that branch.
        if (supplyState == null) {
            if (saleBill.getParty().getParty_state() != null && !TextUtils.isEmpty(saleBill.getParty().getParty_state())) {
                supplyState = saleBill.getParty().getParty_state();
            } else {
                Toast.makeText(this, "Party State (State of Supply of Goods) is Missing! Please update from Sale Invoice or Party Menu.", Toast.LENGTH_SHORT).show();
                return false;
            }
            stateCode = AppUtils.getStateCodeForName(supplyState);
        }
        if (stateCode == null || TextUtils.isEmpty(stateCode)) {
            Toast.makeText(this, "Party State Code is Missing! Please update state from Sale Invoice or Party Menu.", Toast.LENGTH_SHORT).show();
            return false;
        }
        // Road needs at least one of a transporter ID or a vehicle number. Rail and Air need a
        // transport document number. Ship has no mode-specific check.
        if (transModeInput.getText().toString().equals("Road")) {
            if ((transporterIdText.getText() == null || TextUtils.isEmpty(transporterIdText.getText())) &&
                    (vehicleNoInput.getText() == null || TextUtils.isEmpty(vehicleNoInput.getText()))) {
                Toast.makeText(this, "Transport GST Number or Vehicle Number is Required. Please select Transport or Add Vehicle Number.", Toast.LENGTH_SHORT).show();
                return false;
            }
        } else if (transModeInput.getText().toString().equals("Rail") || transModeInput.getText().toString().equals("Air")) {
            if (transDocNoInput.getText() == null || TextUtils.isEmpty(transDocNoInput.getText())) {
                Toast.makeText(this, "Transporter Document Number is Required.", Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        if (distanceInput.getText() == null || TextUtils.isEmpty(distanceInput.getText())) {
            Toast.makeText(this, "Distance in KM is Required.", Toast.LENGTH_SHORT).show();
            return false;
        }
        int distance = Integer.parseInt(distanceInput.getText().toString());
        // Distances up to 4000 pass: 4000 is accepted and 4001 is rejected.
        if (distance > 4000) {
            Toast.makeText(this, "Distance in KM should be less than 4000 KM.", Toast.LENGTH_SHORT).show();
            return false;
        }

        // Every item needs an HSN code, since the JSON parses each one as an integer.
        for (SalesBillItem item : saleBill.getSalesBillItems()) {
            if (TextUtils.isEmpty(item.getHsn())) {
                Toast.makeText(this, "Product HSN code is missing. Please add HSN code in product.", Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }

    /**
     * Unlike checkExportValid, collects every problem into one bulleted message instead of
     * stopping at the first, and shows it in the error panel. It runs after each load and, like
     * checkExportValid, fills the cached supplyState and stateCode.
     */
    private void showValidationErrors() {
        String message = "";
        if (company == null) {
            message = "\u25ba Your Company Details is Missing.\n";
        } else {
        if (company.getCompany_name() == null || TextUtils.isEmpty(company.getCompany_name())) {
            message = message.concat("\u25ba Your Company Name is Missing.\n");
        }
        // Missing and wrong-length GSTINs share one message here, where checkExportValid reports
        // them separately.
        if (company.getGst_number() == null || company.getGst_number().trim().length() != 15) {
            message = message + "\u25ba Your Company GST Number is Missing or Invalid.\n";
        }
        if (company.getCompany_address() == null || TextUtils.isEmpty(company.getCompany_address())) {
            message = message + "\u25ba Your Company Address is Missing.\n";
        }
        if (company.getCompany_pincode() == null || TextUtils.isEmpty(company.getCompany_pincode())) {
            message = message + "\u25ba Your Company Pincode is Missing.\n";
        }
        if (company.getCompany_state() == null || TextUtils.isEmpty(company.getCompany_state()) || company.getCompany_state().toString().equals("Select State")) {
            message = message + "\u25ba Your Company State is Missing.\n";
        }
        }

        if (saleBill == null) {
            message = message + "\u25ba Sale Invoice Data is Missing.\n";
        } else {

        if (saleBill.getParty() == null) {
            message = message + "\u25ba Party Details is Missing.\n";
        } else {
        if (saleBill.getParty().getParty_name() == null || TextUtils.isEmpty(saleBill.getParty().getParty_name())) {
            message = message + "\u25ba Party Name is Missing.\n";
        }
        if (saleBill.getParty().getParty_address() == null || TextUtils.isEmpty(saleBill.getParty().getParty_address())) {
            message = message + "\u25ba Party Address is Missing.\n";
        }
        if (saleBill.getParty().getParty_pincode() == null || TextUtils.isEmpty(saleBill.getParty().getParty_pincode())) {
            message = message + "\u25ba Party Pincode is Missing.\n";
        }
        if (saleBill.getState() != null && !saleBill.getState().equals("Select State")) {
            supplyState = saleBill.getState();
            stateCode = AppUtils.getStateCodeForName(supplyState);
        }
        if (supplyState == null) {
            if (saleBill.getParty().getParty_state() != null && !TextUtils.isEmpty(saleBill.getParty().getParty_state())) {
                supplyState = saleBill.getParty().getParty_state();
            } else {
                message = message + "\u25ba Party State (State of Supply of Goods) is Missing.\n";
            }
            // The state code is looked up by state name here and checked only when the supply
            // state was not already cached.
            stateCode = AppUtils.getStateCodeForName(supplyState);
            if (stateCode == null || TextUtils.isEmpty(stateCode)) {
                message = message + "\u25ba Party State Code is Missing.\n";
            }
        }
        }

        // Only the first item without an HSN code adds a message, so several such items give one
        // line.
        for (SalesBillItem item : saleBill.getSalesBillItems()) {
            if (TextUtils.isEmpty(item.getHsn())) {
                message = message + "\u25ba Product HSN code is missing.\n";
                break;
            }
        }
        }

        // The panel is only shown here, never hidden; it starts hidden in initViews.
        if (message.length() > 0) {
            errorText.setText(message);
            errorLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Assumes checkExportValid has passed. Builds one bill inside billLists, writes the party's
     * distance back to the database and opens the save dialog; the JSON stays in ewayBillJson
     * until a file is chosen.
     */
    private void buildEWayBillJson() {
        // Parties without a GST number are sent as "URP".
        String toGstin = "URP";
        if (saleBill.getParty().getParty_gst_number() != null && !saleBill.getParty().getParty_gst_number().isEmpty()) {
            toGstin = saleBill.getParty().getParty_gst_number().trim();
        }
        ewayBillJson = new JSONObject();
        try {
            // Version
            ewayBillJson.put("version", "1.0.0421");
            // Bill Lists
            JSONArray billLists = new JSONArray();
            // First Bill
            JSONObject bill = new JSONObject();
            // Bill Details
            bill.put("userGstin", company.getGst_number().trim());
            // supplyType O, subSupplyType 1, docType INV and transType 1 are fixed and written for
            // every export.
            bill.put("supplyType", "O");
            bill.put("subSupplyType", 1);
            bill.put("docType", "INV");
            bill.put("docNo", String.valueOf(saleBill.getInvoice_no()));
            // Each dash in the stored invoice date becomes a slash.
            bill.put("docDate", saleBill.getInvoice_date().replace("-", "/"));
            bill.put("transType", 1);
            bill.put("fromGstin", company.getGst_number().trim());
            bill.put("fromTrdName", company.getCompany_name().trim());
            bill.put("fromAddr1", company.getCompany_address().trim());
            bill.put("fromAddr2", "");
            bill.put("fromPlace", (company.getCompany_city() != null ? company.getCompany_city().trim() : ""));
            bill.put("fromPincode", Integer.parseInt(company.getCompany_pincode().trim()));
            // The origin state code is the first two digits of the company GSTIN, so a GSTIN
            // starting with 27 gives 27. The same value is written as the actual origin state
            // code.
            bill.put("fromStateCode", Integer.parseInt(company.getGst_number().trim().substring(0, 2)));
            bill.put("actualFromStateCode", Integer.parseInt(company.getGst_number().trim().substring(0, 2)));

            // To Party Details
            bill.put("toGstin", toGstin);
            bill.put("toTrdName", saleBill.getParty().getParty_name().trim());
            bill.put("toAddr1", saleBill.getParty().getParty_address().trim());
            bill.put("toAddr2", "");
            bill.put("toPlace", (saleBill.getParty().getParty_station() != null ? saleBill.getParty().getParty_station().trim() : ""));
            bill.put("toPincode", Integer.parseInt(saleBill.getParty().getParty_pincode().trim()));
            // The destination state code comes from the stateCode filled during validation, so it
            // follows the sale invoice state or, failing that, the party state.
            bill.put("toStateCode", Integer.parseInt(stateCode));
            bill.put("actualToStateCode", Integer.parseInt(stateCode));
            // Total Amounts
            bill.put("totalValue", FormatUtils.roundTo(saleBill.getTaxable_amount(), 2));
            // Header amounts are rounded to two decimals with FormatUtils.roundTo; the cess,
            // non-advalorem and other values are sent as zero.
            bill.put("cgstValue", FormatUtils.roundTo(saleBill.getCgst_tax_amount(), 2));
            bill.put("sgstValue", FormatUtils.roundTo(saleBill.getSgst_tax_amount(), 2));
            bill.put("igstValue", FormatUtils.roundTo(saleBill.getIgst_tax_amount(), 2));
            bill.put("cessValue", 0);
            bill.put("TotNonAdvolVal", 0);
            bill.put("OthValue", 0);
            bill.put("totInvValue", FormatUtils.roundTo(saleBill.getTotal_amount(), 2));

            // Transport Details
            bill.put("transMode", transMode);
            // The distance is parsed again from the field, trimmed here, and written as an
            // integer.
            bill.put("transDistance", Integer.parseInt(distanceInput.getText().toString().trim()));
            // The transporter name and ID come from the on-screen text, so they are empty strings
            // when no transport is selected or it was cleared.
            bill.put("transporterName", transporterNameText.getText().toString().trim());
            bill.put("transporterId", transporterIdText.getText().toString().trim());
            bill.put("transDocNo", (transDocNoInput.getText() != null ? transDocNoInput.getText().toString().trim() : ""));
            bill.put("transDocDate", transDocDateInput.getText().toString());

            bill.put("vehicleNo", (vehicleNoInput.getText() != null ? vehicleNoInput.getText().toString().trim() : ""));
            // The vehicle type is written as R for every export.
            bill.put("vehicleType", "R");
            // Items Lists
            JSONArray itemList = new JSONArray();
            // Items are numbered from 1 in list order.
            int slno = 1;
            for (SalesBillItem item : saleBill.getSalesBillItems()) {
                JSONObject itemJson = new JSONObject();
                itemJson.put("itemNo", slno);
                itemJson.put("productName", item.getProduct_name());
                itemJson.put("productDesc", "");
                // HSN codes go out as integers.
                itemJson.put("hsnCode", Integer.parseInt(item.getHsn()));
                itemJson.put("quantity", item.getQty());
                itemJson.put("qtyUnit", item.getMeasurement());
                itemJson.put("taxableAmount", FormatUtils.roundTo(item.getTaxable_amount(), 2));
                itemJson.put("sgstRate", item.getSgstper());
                itemJson.put("cgstRate", item.getCsgtper());
                itemJson.put("igstRate", item.getIgstper());
                itemJson.put("cessRate", FormatUtils.roundTo(item.getCess_amount(), 2));
                itemJson.put("cessNonAdvol", 0.0);
                // The first item's HSN becomes the bill's mainHsnCode; with no items the key is
                // not written and itemList is empty.
                if (slno == 1) {
                    bill.put("mainHsnCode", Integer.parseInt(item.getHsn()));
                }
                itemList.put(itemJson);
                slno += 1;
            }
            // Add Items List
            bill.put("itemList", itemList);
            // Add First Bill
            billLists.put(bill);
            // Add Final Bill List
            ewayBillJson.put("billLists", billLists);
            // The distance is saved for the party before the save dialog opens, so it is kept even
            // if the user then cancels; loadSaleData fills it back into the form next time.
            database.updatePartyDistance(distanceInput.getText().toString().trim(), saleBill.getParty_id());
        } catch (JSONException ex) {
            // A JSONException is rethrown unchecked, so both the distance update and the save
            // dialog are skipped.
            throw new RuntimeException(ex);
        }
        this.launchCreateDocument();
    }

    /**
     * Replaces the transport list contents, re-reads the sale bill by saleId and the company with
     * id 0, and prefills the distance from the party's stored distance when there is one. It then
     * refreshes the error panel.
     */
    private void loadSaleData() {
        transports.clear();
        // Clearing and then adding keeps the list object that the adapter holds.
        transports.addAll(database.loadTransports());
        saleBill = database.getSaleBill(saleId);
        company = database.getCompany(0);
        if (saleBill != null && saleBill.getParty() != null && saleBill.getParty().getParty_distance() != null && !saleBill.getParty().getParty_distance().isEmpty()) {
            distanceInput.setText(saleBill.getParty().getParty_distance());
        }
        // Runs on every load, including the reload after a transport is added.
        this.showValidationErrors();
    }

    /**
     * Writes the JSON with the platform default charset. If no JSON was built, the file is created
     * empty. The result is shown with a toast, and failures are also printed.
     */
    private void writeJsonToUri(Uri uri) {
        // Write JSON data to the file
        try (OutputStream outputStream = getContentResolver().openOutputStream(uri)) {
            // try-with-resources closes the stream once the write finishes.
            if (ewayBillJson != null) {
                outputStream.write(ewayBillJson.toString().getBytes());
            }
            // The success toast also shows when ewayBillJson is null and nothing was written.
            Toast.makeText(SelectTransport.this, "JSON for E-WayBill is Exported.", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(SelectTransport.this, "JSON for E-WayBill could not be Exported.", Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // With the list open, home returns to the form rather than closing the screen.
            if (isSelectingTransport) {
                transportDetailsLayout.setVisibility(View.VISIBLE);
                transportListLayout.setVisibility(View.GONE);
                isSelectingTransport = false;

                actionBar.setTitle("Export E-Waybill JSON");
            } else {
                finish();
            }
        }
        // The super call runs for every item, including home after it has been handled here.
        return super.onOptionsItemSelected(item);
    }

    public void openAddTransport() {
        Intent intent = new Intent(this, AddEditTransport.class);
        addTransportLauncher.launch(intent);
    }

    /**
     * Suggests a file name built from the invoice number, so invoice 17 gives
     * SALE_INVOICE_17_EWAYBILL.json; the user may change it in the system dialog.
     */
    public void launchCreateDocument() {
        // Create an intent to launch CREATE_DOCUMENT action
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        // Add category to filter available apps to those capable of providing data
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Set the MIME type of the document
        intent.setType("application/json");
        // Set the title of the document
        intent.putExtra(Intent.EXTRA_TITLE, "SALE_INVOICE_" + saleBill.getInvoice_no() + "_EWAYBILL.json");
        // Start the activity and wait for the result
        exportLauncher.launch(intent);
    }

    @SuppressLint("WrongConstant")
    public void showDatePicker(String date) {
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR); // current year
        int month = c.get(Calendar.MONTH); // current month
        int day = c.get(Calendar.DAY_OF_MONTH); // current day

        // start from the given date if one is set, otherwise from the current date
        if (!date.equals("")) {
            String[] docDateData = date.split("/");
            //date is in dd/MM/yyyy format
            year = Integer.parseInt(docDateData[2].trim());
            // Calendar and DatePickerDialog use zero-based months, so March, written as 03,
            // becomes 2.
            month = Integer.parseInt(docDateData[1]) - 1;
            day = Integer.parseInt(docDateData[0].trim());
        }

        // date picker dialog
        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // Month and day are padded to two digits, so month index 2 and day 7 give
                        // 03 and 07, keeping the dd/MM/yyyy pattern.
                        String monthStr = "" + (monthOfYear + 1);
                        String dayStr = "" + dayOfMonth;
                        if (monthOfYear + 1 < 10) {
                            monthStr = "0" + (monthOfYear + 1);
                        }
                        if (dayOfMonth < 10) {
                            dayStr = "0" + dayOfMonth;
                        }
                        String dateChosen = BillingHelpers.concatValues(dayStr, "/", monthStr, "/", year);
                        transDocDateInput.setText(dateChosen);
                    }
                }, year, month, day);
        datePickerDialog.show();
    }
}
