/*
 * Lists cheques from the local billing database in batches, with the same cursor-and-placeholder
 * scheme as the bank list. lastChequeId tracks the last loaded cheque, and a row with id -100 is
 * appended when a batch holds exactly 20. onResume clears the list and reloads the first batch
 * each time the screen is shown. The action button on a cheque opens the deposit screen, shows a
 * message for cheques tied to sale or purchase orders, or asks through a dialog to reset a
 * non-open cheque. The dialog reaches the database through the static getDatabase accessor.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy;

import androidx.core.graphics.Insets;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.ViewCompat;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvino.gstbilling.invoicemaker.billingbuddy.adapters.ChequeActionHandler;
import com.syvino.gstbilling.invoicemaker.billingbuddy.adapters.ChequeAdapter;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.ChequeModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.WeakHashMap;

import androidx.core.view.WindowCompat;

public class ViewChequeActivity extends AppCompatActivity {

    LinearLayoutManager layoutManager;
    RecyclerView recyclerView;
    ChequeAdapter adapter;
    List<ChequeModel> cheques;
    /**
     * Holds the cheque_id of the last row of the latest batch and is used as the cursor for
     * getChequesBefore. It is reset to 0 in onResume.
     */
    int lastChequeId = 0;
    private BillingDatabaseHelper database;

    private void setupActionBar() {
        ActionBar bar = getSupportActionBar();
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setDisplayShowHomeEnabled(true);
        bar.setTitle("View Cheque");
        bar.setHomeButtonEnabled(true);
        bar.setDisplayShowTitleEnabled(true);
    }

    // Pads the root view by the system bar insets
    public static WindowInsetsCompat applyWindowInsets(View view, WindowInsetsCompat insets) {
        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
        return insets;
    }

    ChequeActionHandler itemListener = new ChequeActionHandler() {

        @Override
        public void onChequeAction(int position, ChequeModel cheque, View view) {
          // A tap on the header/footer view appends the next batch rather than reloading from the
          // start.
          if (view.getId() == R.id.adapter_header_footer) {
                reloadCheques(ViewChequeActivity.this);
            } else if (view.getId() == R.id.action_button) {

              String message = "";
              // Only cheques with status OPEN can be deposited. Status and ref_obj must be
              // non-null, since equals is called on them.
              if(cheque.getStatus().equals("OPEN")){
                  // Open cheques linked to a SALEORDER or PURCHASEORDER are not deposited from
                  // here. The user just sees a toast taken from string resources.
                  if(cheque.getRef_obj().equals("SALEORDER")){
                      message = getString(R.string.cheque_marked_as_deposit_for_sale_order);
                      Toast.makeText(ViewChequeActivity.this, message, Toast.LENGTH_LONG).show();
                  }
                  else if(cheque.getRef_obj().equals("PURCHASEORDER")){
                      message = getString(R.string.cheque_marked_as_deposit_for_purchase_order);
                      Toast.makeText(ViewChequeActivity.this, message, Toast.LENGTH_LONG).show();
                  }
                  else{
                      // Any other open cheque goes to DepositeChequeActivity with its id under
                      // CHEQUE_ID.
                      Intent intent = new Intent(ViewChequeActivity.this, DepositeChequeActivity.class);
                      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                      intent.putExtra("CHEQUE_ID", cheque.getCheque_id());
                      startActivity(intent);
                  }
              }
              else{
                  // A cheque in any status other than OPEN gets the reset confirmation dialog
                  // instead.
                  showChequeActionDialog(cheque);
              }
            }
        }
    };


    /**
     * Builds a confirmation dialog from custom_alert_dialog. Because of setCancelable(false), back
     * presses and outside taps do not close it. Only the cross icon, the negative button or a
     * successful positive action do.
     */
    public void showChequeActionDialog(ChequeModel cheque) {

        // custom dialog
        final Dialog dialog = new Dialog(this, R.style.Theme_App_Dialog);
        dialog.setContentView(R.layout.custom_alert_dialog);

        ImageView btnCrossIcon = (ImageView) dialog.findViewById(R.id.btnCloseDialogIcon);
        Button btnActionNegativeButton = (Button) dialog.findViewById(R.id.btnActionNegative);
        Button btnActionPositiveButton = (Button) dialog.findViewById(R.id.btnActionPositive);

        dialog.setCancelable(false);

        dialog.show();

        btnCrossIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btnActionNegativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btnActionPositiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // On success the activity starts itself with FLAG_ACTIVITY_CLEAR_TOP. This
                // instance is already on top and SINGLE_TOP is not set, so Android finishes it and
                // builds a new one, which reloads the list. On failure the dialog stays open with
                // a toast.
                if(getDatabase(ViewChequeActivity.this).resetChequeStatus(cheque)){
                    Intent intent = new Intent(ViewChequeActivity.this, ViewChequeActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    dialog.dismiss();
                }
                else{
                    Toast.makeText(ViewChequeActivity.this, "Something Went Wrong!", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public static void reloadCheques(ViewChequeActivity viewChequeActivity) {
        viewChequeActivity.loadCheques();
    }

    /**
     * The first-batch branch runs whenever the list is empty, which is always the case right after
     * onResume clears it.
     */
    private void loadCheques() {
        List<ChequeModel> loadCheques = new ArrayList<>();
        if (cheques.size() > 0) {
            // With rows already shown, the next batch is requested relative to lastChequeId.
            loadCheques = database.getChequesBefore(lastChequeId);
        } else {
            loadCheques = database.getChequesBefore(0);
        }

        if(loadCheques.size() > 0){
            try{
                // The last cheque of the batch becomes the cursor for the following request.
                lastChequeId = loadCheques.get(loadCheques.size()-1).getCheque_id();
            }
            catch(Exception e){
                e.printStackTrace();
            }
        }

        // The -100 placeholder is removed before appending, so only the newest batch may end with
        // one.
        Iterator<ChequeModel> iterator = cheques.iterator();
        while(iterator.hasNext()){
            if(iterator.next().getCheque_id() == -100){ // Need to remove more button when next data appears
                iterator.remove();
            }
        }
        cheques.addAll(loadCheques);
        // With 25 cheques, the first load shows 20 rows plus a placeholder (21 items). Tapping it
        // removes the placeholder and adds 5 rows. Since 5 is not 20, no placeholder is added,
        // leaving 25.
        if(loadCheques.size() == 20){
            ChequeModel urSvc = new ChequeModel();
            urSvc.setCheque_id(-100);
            cheques.add(urSvc);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_cheque);

        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);

            EdgeToEdge.enable(this);

            View rootView = findViewById(R.id.root_main);
            ViewCompat.setOnApplyWindowInsetsListener(rootView, ViewChequeActivity::applyWindowInsets);
        }

        // The helper is created in onCreate, before onResume first calls loadCheques.
        database = new BillingDatabaseHelper(this);

        setupActionBar();

        cheques = new ArrayList<>();
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(false);
        // The adapter shares the cheques list, so the clears and appends in loadCheques show up
        // after notifyDataSetChanged.
        adapter = new ChequeAdapter(this, cheques, itemListener);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Static accessor that lets the anonymous listeners reach the private database field.
     */
    public static BillingDatabaseHelper getDatabase(ViewChequeActivity viewChequeActivity){
        return viewChequeActivity.database;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing the list and zeroing the cursor make every return to this screen start again
        // from the first batch.
        lastChequeId = 0;
        cheques.clear();
        loadCheques();
    }
}
