/*
 * Lists the companies stored in the local billing database, with a popup menu on each row to edit,
 * make current or delete. The list is filled once in onCreate and refilled from the database after
 * a successful delete. The add button applies the company limit: a first company can always be
 * created, more need a subscription with expiry days above 0, and at most 5 are allowed. Making a
 * company current launches StartActivity.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy;

import androidx.core.view.WindowCompat;

import androidx.core.graphics.Insets;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import androidx.appcompat.widget.PopupMenu;

import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.ViewCompat;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvino.gstbilling.invoicemaker.billingbuddy.adapters.CompanyAdapter;
import com.syvino.gstbilling.invoicemaker.billingbuddy.adapters.CompanyMenuClickListener;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Company;
import com.syvino.gstbilling.invoicemaker.billingbuddy.payment.SubscriptionActivity;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.DemoData;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

import android.view.MenuInflater;

import android.view.Menu;


public class ViewCompanyActivity extends AppCompatActivity {

    LinearLayoutManager layoutManager;
    RecyclerView recyclerView;
    CompanyAdapter adapter;
    Button addCompanyButton;
    List<Company> companies;
    private BillingDatabaseHelper database;
    /**
     * Set once in onCreate from getSubscriptionExpiryDays. Any value above 0 counts as premium for
     * the add-button rules.
     */
    boolean multiCompanyAllowed = false;

    private void setupActionBar() {
        ActionBar bar = getSupportActionBar();
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setDisplayShowHomeEnabled(true);
        bar.setTitle("Company List");
        bar.setHomeButtonEnabled(true);
        bar.setDisplayShowTitleEnabled(true);
    }

    // Pads the root view by the system bar insets
    public static WindowInsetsCompat applyWindowInsets(View view, WindowInsetsCompat insets) {
        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
        return insets;
    }

    /**
     * Only taps on the item_action view open the menu, and other taps are ignored.
     */
    CompanyMenuClickListener itemListener = new CompanyMenuClickListener() {
        @Override
        public void onItemClick(int position, Company company, View view) {
            if(view.getId() == R.id.item_action){
                showCompanyMenuFor(ViewCompanyActivity.this,view,company);
            }
        }
    };

    /**
     * Static wrapper that lets the listener call the private menu method on the given instance.
     */
    public static void showCompanyMenuFor(ViewCompanyActivity viewCompanyActivity, View target , Company company) {
        viewCompanyActivity.showCompanyMenu(target,company);
    }

    private void showCompanyMenu(View target , Company company) {
        // The popup is anchored to the tapped view and uses that view's context.
        PopupMenu popup = new PopupMenu(target.getContext(), target);
        MenuInflater inflater = popup.getMenuInflater();
        Menu shareMenu = popup.getMenu();
        inflater.inflate(R.menu.menu_company_options, shareMenu);

        // A company with is_default equal to 1 hides the make-current option. Any other value
        // shows it.
        if(company.getIs_default() == 1){
            shareMenu.findItem(R.id.menuMakeCurrentCompany).setVisible(false);
        }
        else{
            shareMenu.findItem(R.id.menuMakeCurrentCompany).setVisible(true);
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                int itemId = item.getItemId();

                if(itemId == R.id.menuEditCompany){
                    Intent intent = new Intent(ViewCompanyActivity.this, BusinessProfileActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // The company id travels under DemoData.PREF_COMPANY_ID. The add button opens
                    // the same screen without it.
                    intent.putExtra(DemoData.PREF_COMPANY_ID, company.getCompany_id());
                    startActivity(intent);
                    return true;
                }
                else if(itemId == R.id.menuMakeCurrentCompany){

                    // On success StartActivity is launched with FLAG_ACTIVITY_CLEAR_TOP, which
                    // clears any activities above it if it is already in the task. On failure a
                    // toast is shown and the list is left as is.
                    if(getDatabase(ViewCompanyActivity.this).setDefaultCompany(company.getCompany_id()) == true){
                        Intent intent = new Intent(ViewCompanyActivity.this, StartActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                    else{
                        Toast.makeText(ViewCompanyActivity.this, "Something wents wrong while setting current company. Please try again.", Toast.LENGTH_SHORT).show();
                    }
                    // Returning true marks the click as handled whether or not the change
                    // succeeded.
                    return true;
                }
                else if(itemId == R.id.menuDeleteCompany){

                    // Delete asks for confirmation first. The dialog is cancelable, so back or an
                    // outside tap closes it without deleting.
                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(ViewCompanyActivity.this);
                    builder.setTitle(getString(R.string.confirm));
                    builder.setMessage(getString(R.string.confirm_delete_company));
                    builder.setCancelable(true);

                    builder.setPositiveButton(getString(R.string.yes), (dialog, which) -> {
                        // After a successful delete the whole list is reloaded from the database
                        // rather than dropping one row, so it matches storage exactly.
                        if(getDatabase(ViewCompanyActivity.this).deleteCompanyData(company.getCompany_id())){
                            companies.clear();
                            companies.addAll(getDatabase(ViewCompanyActivity.this).getCompanies());
                            adapter.notifyDataSetChanged();
                            dialog.dismiss();
                        }
                        else{
                            Toast.makeText(ViewCompanyActivity.this, "Something wents wrong while setting current company. Please try again.", Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton(getString(R.string.close), (dialog, which) -> {
                        dialog.dismiss();
                    });

                    builder.create().show();

                    return true;
                }

                // Unknown item ids return false and are left for other handlers.
                return false;
            }
        });
        popup.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_view_company_list);

        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);

            EdgeToEdge.enable(this);

            View rootView = findViewById(R.id.root_main);
            ViewCompat.setOnApplyWindowInsetsListener(rootView, ViewCompanyActivity::applyWindowInsets);
        }

        setupActionBar();

        // The database helper is created before getCompanies and getSubscriptionExpiryDays are
        // read below.
        database = new BillingDatabaseHelper(this);
        companies = new ArrayList<>();
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        addCompanyButton = (Button)findViewById(R.id.addButton);

        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(false);
        adapter = new CompanyAdapter(this, companies, itemListener);
        recyclerView.setAdapter(adapter);

        // Companies are read only here and after a delete, and this activity has no onResume
        // reload, so the list reflects the last of those loads.
        companies.addAll(database.getCompanies());

        // The flag is computed once, so a subscription change takes effect only when this activity
        // is created again.
        multiCompanyAllowed = database.getSubscriptionExpiryDays() > 0;

        addCompanyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Worked cases: 0 companies opens the profile screen even without premium, 3 with
                // premium also opens it, and 5 with premium shows the limit toast. 2 without
                // premium goes to SubscriptionActivity, and a premium count above 5 also falls to
                // that last branch.
                if(companies.size() == 0){
                    Intent intent = new Intent(ViewCompanyActivity.this, BusinessProfileActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                else if(multiCompanyAllowed == true && companies.size() < 5){
                    Intent intent = new Intent(ViewCompanyActivity.this, BusinessProfileActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                else if(multiCompanyAllowed == true && companies.size() == 5){
                    Toast.makeText(ViewCompanyActivity.this, "Maximum 5 companies are allowed only.", Toast.LENGTH_LONG).show();
                }
                else{
                    Toast.makeText(ViewCompanyActivity.this, "You need to purchase Premium to create multiple company.", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(ViewCompanyActivity.this, SubscriptionActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }
        });

        // Needed because companies was filled after the adapter had already been attached.
        adapter.notifyDataSetChanged();
    }

    public static BillingDatabaseHelper getDatabase(ViewCompanyActivity viewCompanyActivity){
        return viewCompanyActivity.database;
    }
}
