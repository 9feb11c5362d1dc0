/*
 * Lists unit conversions in an ExpandableListView and lets the user add units through
 * AddUnitsActivity and add or edit conversions in a dialog. onResume refills unitList with a
 * "Select Unit" placeholder at index 0 followed by all stored units, then builds two label lists
 * in the same order. The dialog spinners show those labels, so a spinner position is also an index
 * into unitList. Saving a dialog writes a UnitConvo through the database helper and reloads the
 * conversions. The row listener chooses edit unit, add conversion or edit conversion by the id of
 * the tapped view.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy;

import androidx.core.graphics.Insets;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.ViewCompat;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.toptoche.searchablespinnerlibrary.SearchableSpinner;
import com.syvino.gstbilling.invoicemaker.billingbuddy.adapters.UnitConvoAdapter;
import com.syvino.gstbilling.invoicemaker.billingbuddy.adapters.UnitConvoClickListener;
import com.syvino.gstbilling.invoicemaker.billingbuddy.adapters.UnitsAdapter;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.ConvoModel;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.UnitConvo;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.UnitConvoModel;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Units;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

import androidx.core.view.WindowCompat;

public class ViewUnitsActivity extends AppCompatActivity {

    int offset = 0;
    RecyclerView recyclerView;
    Button addButton;
    LinearLayoutManager layoutManager;
    List<Units> units;
    UnitsAdapter adapter;
    private BillingDatabaseHelper database;

    ExpandableListView convoList;
    UnitConvoAdapter convoListAdapter;
    /**
     * Backing list for the conversion adapter. loadConversions clears and refills it in place.
     */
    List<UnitConvoModel> convoModels;
    /**
     * Labels that run parallel to unitList. Index 0 holds the placeholder text, and each later
     * entry describes the unit at the same index: primary labels read "1 Name (short)" and
     * secondary labels read "Name (short)".
     */
    ArrayList<String> primaryUnitNames, secondaryUnitNames;

    /**
     * Chooses the action by the tapped view's id. groupPosition and childPosition are not read
     * here.
     */
    UnitConvoClickListener convoClickListener = new UnitConvoClickListener() {
        @Override
        public void onConvoAction(int groupPosition, int childPosition, UnitConvoModel units, ConvoModel child, View view) {
            int id = view.getId();
            if (id == R.id.editUnitBtn){
                Intent intent = new Intent(ViewUnitsActivity.this, AddUnitsActivity.class);

                intent.putExtra("UNIT_ID", units.getUnit_id());
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
            else if (id == R.id.addUnitConvoBtn){
                // Copies the group's id and names into a Units object for the add dialog, which
                // reads only its id.
                Units unit = new Units();
                unit.setUnit_id(units.getUnit_id());
                unit.setUnit_name(units.getUnit_name());
                unit.setUnit_short_name(units.getUnit_short_name());

                showAddConversionDialog(unit);
            }
            else if (id == R.id.editUnitConvoBtn){
                // Only a child that has a stored conversion id and both unit ids set is editable.
                // Any other tap does nothing.
                if (child != null && child.getUnit_convo_id() > 0){
                    if (child.getSecond_unit() > 0 && child.getPrimary_unit() > 0){
                        showEditConversionDialog(child);
                    }
                }
            }
        }
    };

    /**
     * Delegates to the private padding helper and returns the insets unchanged, so they keep
     * propagating.
     */
    public static WindowInsetsCompat applyWindowInsets(View view, WindowInsetsCompat windowInsets) {
        return applySystemBarPadding(view, windowInsets);
    }

    // pads the view by the system bar insets
    private static WindowInsetsCompat applySystemBarPadding(View view, WindowInsetsCompat windowInsets) {
        Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(insets.left, insets.top, insets.right, insets.bottom);
        return windowInsets;
    }

    private void showAddConversionDialog(Units unitModel){

        Dialog dialog = new Dialog(this, 2132017456);
        dialog.setContentView(R.layout.add_unit_convo_dialog);

        SearchableSpinner primary = dialog.findViewById(R.id.primary_unit_name);
        SearchableSpinner secondary = dialog.findViewById(R.id.secondary_unit_name);
        EditText conversionRate = dialog.findViewById(R.id.unit_convo_rate);
        Button btnAdd = dialog.findViewById(R.id.btnDailogOk);
        Button btnCancel = dialog.findViewById(R.id.btnDialogCancel);

        ArrayAdapter primaryAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, primaryUnitNames);
        ArrayAdapter secondaryAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, secondaryUnitNames);

        primaryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        secondaryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Index of the tapped unit in unitList. The loop keeps scanning after a match, so if ids
        // repeat, the last match wins.
        int position = -1;

        for (int i = 0; i < unitList.size(); i++){
            if (unitList.get(i).getUnit_id() == unitModel.getUnit_id()){
                position = i;
            }
        }

        primary.setAdapter(primaryAdapter);
        secondary.setAdapter(secondaryAdapter);

        primary.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Preselects the tapped unit as the primary unit. If it is not found, position 1, the
        // first real unit, is chosen instead. The secondary spinner is not preselected.
        if (position != -1) {
            primary.setSelection(position);
        }
        else {
            primary.setSelection(1);
        }

        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean isError = false;
                // Validations
                if (primary.getSelectedItemPosition() == 0) {
                    isError = true;
                    Toast.makeText(ViewUnitsActivity.this, "Please Select Primary Units First", Toast.LENGTH_SHORT).show();
                }

                if (secondary.getSelectedItemPosition() == 0) {
                    isError =true;
                    Toast.makeText(ViewUnitsActivity.this, "Please Select Secondary Units!", Toast.LENGTH_SHORT).show();
                }

                // Only emptiness is checked here. The text is then parsed with Double.parseDouble.
                if(BillingHelpers.editTextLength(conversionRate) <= 0) {
                    isError = true;
                    conversionRate.setError("Input Correct Product Name \uD83D\uDE15 ");
                }

                if(!isError){
                    UnitConvo unit = new UnitConvo();
                    // Spinner positions map directly to unitList indexes because the labels were
                    // built in the same order.
                    unit.setPrimary_unit(unitList.get(primary.getSelectedItemPosition()).getUnit_id());
                    unit.setSecond_unit(unitList.get(secondary.getSelectedItemPosition()).getUnit_id());
                    unit.setConvo_rate(Double.parseDouble(conversionRate.getText().toString()));

                    // A positive return counts as success and reloads the list. The dialog is
                    // dismissed in either case.
                    if(database.insertUnitConversion(unit) > 0){
                        loadConversions();
                    }
                    else
                        Toast.makeText(ViewUnitsActivity.this, "Something Wents Wrong!", Toast.LENGTH_SHORT).show();

                    dialog.dismiss();
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // The dialog is not cancelable, so back and outside taps are ignored. It closes only
        // through its two buttons.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Uses the same layout and checks as the add dialog, but it is prefilled from the tapped
     * conversion and saves through updateUnitConversion.
     */
    private void showEditConversionDialog(ConvoModel convoModel){

        Dialog dialog = new Dialog(this, 2132017456);
        dialog.setContentView(R.layout.add_unit_convo_dialog);

        SearchableSpinner primary = dialog.findViewById(R.id.primary_unit_name);
        SearchableSpinner secondary = dialog.findViewById(R.id.secondary_unit_name);
        EditText conversionRate = dialog.findViewById(R.id.unit_convo_rate);
        Button btnAdd = dialog.findViewById(R.id.btnDailogOk);
        Button btnCancel = dialog.findViewById(R.id.btnDialogCancel);

        conversionRate.setText(String.valueOf(convoModel.getConvo_rate()));

        ArrayAdapter primaryAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, primaryUnitNames);
        ArrayAdapter secondaryAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, secondaryUnitNames);

        primaryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        secondaryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        int position = -1;
        int secPosition = -1;

        // Finds the positions of both stored unit ids in one pass. An id missing from unitList
        // leaves -1, and the spinner then falls back to position 1.
        for (int i = 0; i < unitList.size(); i++){
            if (unitList.get(i).getUnit_id() == convoModel.getPrimary_unit()){
                position = i;
            }

            if (unitList.get(i).getUnit_id() == convoModel.getSecond_unit()){
                secPosition = i;
            }
        }

        primary.setAdapter(primaryAdapter);
        secondary.setAdapter(secondaryAdapter);

        primary.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        if (position != -1) {
            primary.setSelection(position);
        }
        else {
            primary.setSelection(1);
        }

        if (secPosition != -1) {
            secondary.setSelection(secPosition);
        }
        else {
            secondary.setSelection(1);
        }

        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean isError = false;
                // Validations
                if (primary.getSelectedItemPosition() == 0) {
                    isError = true;
                    Toast.makeText(ViewUnitsActivity.this, "Please Select Primary Units First", Toast.LENGTH_SHORT).show();
                }

                if (secondary.getSelectedItemPosition() == 0) {
                    isError =true;
                    Toast.makeText(ViewUnitsActivity.this, "Please Select Secondary Units!", Toast.LENGTH_SHORT).show();
                }

                if(BillingHelpers.editTextLength(conversionRate) <= 0) {
                    isError = true;
                    conversionRate.setError("Input Correct Product Name \uD83D\uDE15 ");
                }
                if(!isError){
                    UnitConvo unit = new UnitConvo();
                    // Carries the tapped conversion's id into the update, along with the newly
                    // chosen units and rate.
                    unit.setUnit_convo_id(convoModel.getUnit_convo_id());
                    unit.setPrimary_unit(unitList.get(primary.getSelectedItemPosition()).getUnit_id());
                    unit.setSecond_unit(unitList.get(secondary.getSelectedItemPosition()).getUnit_id());
                    unit.setConvo_rate(Double.parseDouble(conversionRate.getText().toString()));

                    if(database.updateUnitConversion(unit) > 0){
                        loadConversions();
                    }
                    else
                        Toast.makeText(ViewUnitsActivity.this, "Something Wents Wrong!", Toast.LENGTH_SHORT).show();

                    dialog.dismiss();
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * The units behind both spinners, with the placeholder at 0. It is declared here but used by
     * the dialogs above and filled in onResume.
     */
    List<Units> unitList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_units);

        // Only from API 35: draws edge to edge and installs the insets listener on the top layout.
        if (Build.VERSION.SDK_INT >= 35) {
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
            EdgeToEdge.enable(this);
            View view = findViewById(R.id.more_top_lay);
            WindowInsetsListener listener = new WindowInsetsListener(20);
            ViewCompat.setOnApplyWindowInsetsListener(view, listener);
        }

        database = new BillingDatabaseHelper(this);
        unitList = new ArrayList<>();
        convoModels = new ArrayList<>();

        convoList = findViewById(R.id.unit_convo_list);
        addButton = findViewById(R.id.addSalesButton);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //starting the activity
                Intent intent = new Intent(ViewUnitsActivity.this, AddUnitsActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // loadUnitNames only appends, so clearing first keeps the placeholder and the units from
        // doubling on each resume.
        unitList.clear();
        loadConversions();
        // Rebuilds both label lists from the refreshed unitList, so units added in
        // AddUnitsActivity appear in the dialogs after returning.
        loadUnitNames();
    }

    private void loadUnitNames() {
        Units unit = new Units();
        // Id -1 marks the placeholder. The label loop checks for it to give it plain text instead
        // of the "1 Name (short)" form.
        unit.setUnit_id(-1);
        unit.setUnit_name("Select Unit");

        unitList.add(unit);
        unitList.addAll(database.loadUnits());

        primaryUnitNames = new ArrayList<>();
        secondaryUnitNames = new ArrayList<>();

        for (int i = 0; i < unitList.size(); i++){
            if (unitList.get(i).getUnit_id() == -1){
                primaryUnitNames.add(unitList.get(i).getUnit_name());
                secondaryUnitNames.add(unitList.get(i).getUnit_name());
            }
            else {
                primaryUnitNames.add("1 " + unitList.get(i).getUnit_name() + " (" + unitList.get(i).getUnit_short_name() + ")");
                secondaryUnitNames.add(unitList.get(i).getUnit_name() + " (" + unitList.get(i).getUnit_short_name() + ")");
            }
        }
    }

    private void loadConversions(){
        convoModels.clear();
        convoModels.addAll(database.getAllUnitConversions());

        // When the database returns no conversions, no new adapter is set and the list view keeps
        // whatever adapter it had.
        if (convoModels.size() > 0) {

            // Each reload builds a new adapter rather than notifying the previous one.
            convoListAdapter = new UnitConvoAdapter(convoModels, this, convoClickListener);
            convoList.setAdapter(convoListAdapter);
        }
    }


}
