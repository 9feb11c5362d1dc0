/*
 * Activity listing all stored transports. Its add button opens AddEditTransport in create mode,
 * and a row icon opens it in edit mode with that transport's id. The list is reloaded from
 * DatabaseHelper in onResume rather than onCreate, so it is built on first show and rebuilt
 * whenever the user returns, such as after saving or deleting in AddEditTransport. Each reload
 * builds a fresh TransportListAdapter around the newly loaded list.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.transport;

import androidx.core.graphics.Insets;

import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.ViewCompat;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvino.gstbilling.invoicemaker.billingbuddy.DatabaseHelper;
import com.syvino.gstbilling.invoicemaker.billingbuddy.R;
import com.syvino.gstbilling.invoicemaker.billingbuddy.reports.ReportDispatcher;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.DemoData;

import java.util.ArrayList;
import java.util.List;

import androidx.core.view.WindowCompat;

public class ViewTransport extends AppCompatActivity {
    private DatabaseHelper database;

    /**
     * Replaced on each reload by the list that loadTransports gets from the database.
     */
    List<TransportModel> transports;

    RecyclerView recyclerView;
    Button addButton;

    LinearLayoutManager layoutManager;

    // Pads the view by the insets of type mask 7
    public static WindowInsetsCompat applySystemBarInsets(View view, WindowInsetsCompat insets) {
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
        return insets;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131558505);

        // Edge-to-edge handling applies only from API level 35.
        if (Build.VERSION.SDK_INT >= 35) {
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
            EdgeToEdge.enable(this);
            View view = findViewById(R.id.main_layout);
            ViewCompat.setOnApplyWindowInsetsListener(view, new ReportDispatcher(7));
        }

        setupActionBar();

        database = new DatabaseHelper(ViewTransport.this);
        transports = new ArrayList<>();
        recyclerView = findViewById(R.id.recycleView);
        addButton = findViewById(R.id.add_button);

        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(false);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No id extra is added, so AddEditTransport starts in create mode; CLEAR_TOP
                // closes any activities above an existing AddEditTransport in the task.
                Intent intent = new Intent(ViewTransport.this, AddEditTransport.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setTitle("Transport List");
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the list; the event still reaches the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void loadTransports() {
        transports.clear();

        transports = database.loadTransports();

        // A new adapter wraps the freshly loaded list instead of the old adapter being notified;
        // the notify call after setAdapter asks for a full bind.
        TransportListAdapter listAdapter = new TransportListAdapter(this, transports, clickListener);
        recyclerView.setAdapter(listAdapter);
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Field initializers run when the activity is constructed, before onCreate, so this listener
     * already exists when onResume calls loadTransports.
     */
    TransportClickListener clickListener = new TransportClickListener() {
        @Override
        public void onItemClick(int pos, TransportModel transportModel, View view) {
            // Acts only when the reported view is the row icon, then passes the record's id so
            // that AddEditTransport opens in edit mode.
            if (view.getId() == R.id.view_edit_delete_icon) {
                Intent intent = new Intent(ViewTransport.this, AddEditTransport.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra(DemoData.PREF_TRANSPORT_ID, transportModel.getTransport_id());
                startActivity(intent);
            }
        }
    };
    @Override
    public void onResume() {
        super.onResume();
        // Reloading here keeps the list current after returning from AddEditTransport.
        loadTransports();
    }
}
