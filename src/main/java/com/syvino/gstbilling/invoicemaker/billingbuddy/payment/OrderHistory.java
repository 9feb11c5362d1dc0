/*
 * Shows the user's order history. On every resume it reloads saved orders from the local database
 * into one list, then, if a network is available, fetches history from the server and merges the
 * reply into that same list. The adapter is built once over that list, so every change is made in
 * place and followed by notifyDataSetChanged. The latest request is remembered so that replies
 * from older requests are ignored.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.payment;

import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.syvino.gstbilling.invoicemaker.billingbuddy.DatabaseHelper;
import com.syvino.gstbilling.invoicemaker.billingbuddy.MainApplication;
import com.syvino.gstbilling.invoicemaker.billingbuddy.R;
import com.syvino.gstbilling.invoicemaker.billingbuddy.StartActivity;
import com.syvino.gstbilling.invoicemaker.billingbuddy.adapters.OrderHistoryAdapter;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.OrderHistoryResponse;
import com.syvino.gstbilling.invoicemaker.billingbuddy.network.ApiService;
import com.syvino.gstbilling.invoicemaker.billingbuddy.network.RetrofitClient;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.AppUtils;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.DemoData;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.PrintStatusCallback;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrderHistory extends AppCompatActivity {

    List<com.syvino.gstbilling.invoicemaker.billingbuddy.models.OrderHistory> histories;

    // Entry point for the window insets listener
    public static WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsets) {
        return applyPadding(view, windowInsets);
    }

    private static WindowInsetsCompat applyPadding(View view, WindowInsetsCompat windowInsets) {
        // Only the system-bar insets are used. With the window drawing edge to edge, padding the
        // root by them keeps content off the bars; for example, a 24px top inset becomes 24px of
        // top padding.
        Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(insets.left, insets.top, insets.right, insets.bottom);
        // The insets are returned unconsumed, so child views still receive them.
        return windowInsets;
    }

    private void fetchOrderHistory() {
        // The loader is hidden in every callback path for the current request. A stale reply
        // returns early and leaves the loader to the newer request.
        loader.setVisibility(View.VISIBLE);
        StartActivity.generateLicenseToken("GET_HISTORY");
        MainApplication.loadMetaLogUrl("GET_HISTORY");
        ApiService apiService = RetrofitClient.getClient(OrderHistory.this).create(ApiService.class);
        JsonObject payload = new JsonObject();
        // The payload has two keys, "token" and "ftoken". The "ftoken" value is read from
        // PrintStatusCallback under the PREF_USER_ID key.
        payload.addProperty("token", DemoData.emptyValueA);
        payload.addProperty("ftoken", tokenGenerator.getString
                (DemoData.PREF_USER_ID));
        // The endpoint is supplied per call through @Url from DemoData.emptyValueB.
        Call<OrderHistoryResponse> call = apiService.fetchOrderHistory(DemoData.emptyValueB, payload);
        // The call is stored before enqueue so the callbacks can check by identity whether they
        // belong to the newest request. This matters because onResume can start another fetch
        // before this one finishes.
        historyCall = call;
        call.enqueue(new Callback<OrderHistoryResponse>() {
            @Override
            public void onFailure(Call<OrderHistoryResponse> call, Throwable e) {
                if (call != historyCall) {
                    return;
                }
                loader.setVisibility(View.GONE);
                Toast.makeText(OrderHistory.this,
                        "Something Went Wrong While Fetching Your Order History. Please Try Again Later.",
                        Toast.LENGTH_LONG).show();
            }

            @Override
            public void onResponse(Call<OrderHistoryResponse> call, Response<OrderHistoryResponse> response) {
                if (call != historyCall) {
                    return;
                }
                // Only a non-null body with code "200" counts as success. Any other code, or a
                // missing body, hides the loader and shows the same short message.
                if (response.body() != null) {
                    if (response.body().getCode().equals("200")) {
                        loader.setVisibility(View.GONE);
                        // An empty or null list only shows the message, and the locally loaded
                        // rows stay on screen.
                        if (response.body().getOrderHistories() != null && !response.body().getOrderHistories().isEmpty()) {
                            mergeHistories(response.body().getOrderHistories());
                        } else {
                            Toast.makeText(OrderHistory.this,
                                    "Unable to get order history online.",
                                   Toast.LENGTH_SHORT).show();                        }
                    } else {
                        loader.setVisibility(View.GONE);
                        Toast.makeText(OrderHistory.this,
                                "Unable to get order history online.",
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    loader.setVisibility(View.GONE);
                    Toast.makeText(OrderHistory.this,
                            "Unable to get order history online.",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private DatabaseHelper db;

    private Call<OrderHistoryResponse> historyCall;

    RecyclerView recyclerView;
    OrderHistoryAdapter adapter;
    LinearLayoutManager layoutManager;
    LinearLayout loader;
    PrintStatusCallback tokenGenerator;

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setTitle("Order History");
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_history);
        // Edge-to-edge drawing and the insets listener are set up only on API 35 and above. Older
        // versions keep the default window fitting and get no padding.
        if (Build.VERSION.SDK_INT >= 35) {
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
            EdgeToEdge.enable(this);
            ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), OrderHistory::onApplyWindowInsets);
        }
        db = new DatabaseHelper(this);
        tokenGenerator = new PrintStatusCallback(this);
        setupActionBar();

        histories = new ArrayList<>();

        loader = findViewById(R.id.loaderHistory);

        recyclerView = findViewById(R.id.historyRecyclerView);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(false);
        adapter = new OrderHistoryAdapter(this, histories);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up button finishes the activity, but the event still goes to super, and its return
        // value is passed back.
        if (item.getItemId() == android.R.id.home) {
            finish();  // Close current activity and go back to previous screen
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is cleared first so each resume rebuilds it from the database instead of
        // appending a second copy of the previous load.
        histories.clear();
        loadOrders();
    }

    private void loadOrders() {
        List<com.syvino.gstbilling.invoicemaker.billingbuddy.models.OrderHistory> localHis = new ArrayList<>();
        localHis = db.getOrderHistory();
        histories.addAll(localHis);
        adapter.notifyDataSetChanged();
        // Without a network, only the local rows are shown and the loader never becomes visible.
        if (AppUtils.isNetworkAvailable(OrderHistory.this)) {
            fetchOrderHistory();
        }
    }

    private void mergeHistories(List<com.syvino.gstbilling.invoicemaker.billingbuddy.models.OrderHistory> onlineHis) {
        // For each online order, every local row with an equal order id takes the online total
        // amount and printer flag.
        for (com.syvino.gstbilling.invoicemaker.billingbuddy.models.OrderHistory onHis : onlineHis) {
            for (com.syvino.gstbilling.invoicemaker.billingbuddy.models.OrderHistory loHis : histories) {
                if (loHis.getOrder_id().equals(onHis.getOrder_id())) {
                    // Update fields
                    loHis.setTotal_amount(onHis.getTotal_amount());
                    loHis.setPrinter_added(onHis.getPrinter_added());
                }
            }
            // Appending depends only on the plan name, not on whether a local match was found. For
            // example, with online orders A (plan NONE) and B (any other plan) against local A,
            // local A is updated and online A is also appended, while B is not added.
            if (onHis.getPlan_name().equals("NONE")) {
                // The add happens after the inner loop has finished, so it does not disturb that
                // loop's iteration over histories.
                histories.add(onHis);
            }
        }
        adapter.notifyDataSetChanged();
    }

}
