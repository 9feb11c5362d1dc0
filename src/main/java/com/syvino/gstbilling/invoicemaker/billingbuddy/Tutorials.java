/*
 * Shows a vertical list of tutorials fetched from a remote API. onCreate builds the list, binds a
 * TutorialAdapter to the shared tutorials list and, only when AppUtils reports a network, calls
 * fetchTutorials once. fetchTutorials shows the loading layout and posts a JSON request through
 * Retrofit. The callback then either replaces the list contents and notifies the adapter, or shows
 * a toast. With no network the request is never sent and the list stays empty.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy;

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
import com.syvino.gstbilling.invoicemaker.billingbuddy.adapters.TutorialAdapter;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.TutorialResponse;
import com.syvino.gstbilling.invoicemaker.billingbuddy.network.ApiService;
import com.syvino.gstbilling.invoicemaker.billingbuddy.network.RetrofitClient;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.AppUtils;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.DemoData;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Tutorials extends AppCompatActivity {

    LinearLayoutManager layoutManager;

    RecyclerView recyclerView;
    LinearLayout loadingLayout;
    TutorialAdapter adapter;
    /**
     * This is the same list instance the adapter receives in onCreate. The callback changes it in
     * place and then notifies the adapter, so it must not be reassigned after the adapter is
     * built.
     */
    List<com.syvino.gstbilling.invoicemaker.billingbuddy.models.Tutorials> tutorials;

    private void setupActionBar() {

        // getSupportActionBar returns null when the theme has no action bar, so this relies on the
        // activity theme providing one.
        ActionBar bar = getSupportActionBar();
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setDisplayShowHomeEnabled(true);
        bar.setTitle("Tutorials");
        bar.setHomeButtonEnabled(true);
        bar.setDisplayShowTitleEnabled(true);
    }

    // Pads the root view by the system bar insets
    public static WindowInsetsCompat applyWindowInsets(View view, WindowInsetsCompat insets) {
        // Reads the combined status and navigation bar insets and applies them as padding on all
        // four sides. The same insets object is returned unchanged.
        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
        return insets;
    }

    private void fetchTutorials() {
        // Shown before the request starts. Every callback path below hides it.
        loadingLayout.setVisibility(View.VISIBLE);
        // Both calls receive the same event name before the request object is built.
        StartActivity.generateLicenseToken("GET_TUTORIALS_EVENT");
        MainApplication.loadHowToUrl("GET_TUTORIALS_EVENT");

        // A new ApiService proxy is created on each fetch from the client that RetrofitClient
        // returns for this context.
        ApiService apiService = RetrofitClient.getClient(this).create(ApiService.class);
        JsonObject request = new JsonObject();
        // The body carries a single token property taken from DemoData. A second DemoData value
        // goes as the first argument of fetchTutorials.
        request.addProperty("token", DemoData.emptyValueA);
        Call<TutorialResponse> call = apiService.fetchTutorials(DemoData.emptyValueB, request);
        // enqueue runs the request in the background. On Android, Retrofit delivers onResponse and
        // onFailure on the main thread, so views and the list are touched directly.
        call.enqueue(new Callback<TutorialResponse>() {
            @Override
            public void onResponse(Call<TutorialResponse> call, Response<TutorialResponse> response) {
                // Retrofit only parses a body for successful HTTP codes, so non-2xx responses also
                // land in the generic message branch below.
                if(response.body() != null){
                    // The API status is a string compared with "200", separate from the HTTP
                    // status, and getCode must not be null here.
                    if(response.body().getCode().equals("200")){
                        loadingLayout.setVisibility(View.GONE);

                        // Only a non-null, non-empty list replaces the current contents. Clearing
                        // first keeps rows from doubling if the fetch runs again.
                        if(response.body().getTutorials() != null && !response.body().getTutorials().isEmpty()){
                            tutorials.clear();
                            tutorials.addAll(response.body().getTutorials());
                            adapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(Tutorials.this, "Unable to get categories.", Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        loadingLayout.setVisibility(View.GONE);
                        // Any other API code shows the server's own message text.
                        Toast.makeText(Tutorials.this, response.body().getMsg(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    loadingLayout.setVisibility(View.GONE);
                    Toast.makeText(Tutorials.this, "Something Went Wrong While Fetching Tutorial Videos. Please Try Again Later.", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<TutorialResponse> call, Throwable t) {
                // Reached on transport errors such as no connection or a timeout, or when the body
                // cannot be converted.
                loadingLayout.setVisibility(View.GONE);
                Toast.makeText(Tutorials.this, "Something Went Wrong While Fetching Tutorial Videos. Please Try Again Later.", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes this screen, but super is still called and its result returned.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_tutorials);

        // Edge-to-edge drawing and inset padding are set up only on API 35 and above. Older
        // versions keep the default window fitting.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);

            EdgeToEdge.enable(this);

            View rootView = findViewById(R.id.root_main);
            ViewCompat.setOnApplyWindowInsetsListener(rootView, Tutorials::applyWindowInsets);
        }

        setupActionBar();

        // The list is created before the adapter so that both share one instance.
        tutorials = new ArrayList<>();
        recyclerView = (RecyclerView) findViewById(R.id.tutorialRecyclerView);
        loadingLayout = (LinearLayout) findViewById(R.id.loadingLayout);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // setHasFixedSize(true) tells RecyclerView that adapter changes do not alter its own size.
        recyclerView.setHasFixedSize(true);
        adapter = new TutorialAdapter(tutorials, this);
        recyclerView.setAdapter(adapter);

        if(AppUtils.isNetworkAvailable(this)){
            fetchTutorials();
        }
    }
}
