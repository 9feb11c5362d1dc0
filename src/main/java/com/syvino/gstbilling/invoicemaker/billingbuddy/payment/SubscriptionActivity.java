/*
 * Runs a premium-plan checkout screen: the user picks a plan from a horizontal pager, can add a
 * printer, and pays through the PhonePe SDK. Selecting a plan or toggling the printer updates
 * planAmount, printerAdded and totalAmount through updateTotalPrice. Checkout then runs in a fixed
 * order: trackPlanClick, createOnlineOrder (server order), startPhonePePayment (gateway intent),
 * onActivityResult, checkPaymentStatus, and on success createOrderWithPaymentId, which closes the
 * screen. All of these steps read the same activity fields (selectedPlan, merchantTransactionId,
 * totalAmount, company), so those must not change between checkout and the status check. The menu
 * also offers order history and restoring a purchase from the server.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.payment;

import androidx.appcompat.app.AlertDialog;

import androidx.viewpager2.widget.CompositePageTransformer;
import androidx.viewpager2.widget.MarginPageTransformer;
import androidx.viewpager2.widget.ViewPager2.PageTransformer;

import androidx.core.graphics.Insets;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.phonepe.intent.sdk.api.B2BPGRequest;
import com.phonepe.intent.sdk.api.B2BPGRequestBuilder;
import com.phonepe.intent.sdk.api.PhonePe;
import com.phonepe.intent.sdk.api.PhonePeInitException;
import com.syvino.gstbilling.invoicemaker.billingbuddy.BillingHelpers;
import com.syvino.gstbilling.invoicemaker.billingbuddy.BillingDatabaseHelper;
import com.syvino.gstbilling.invoicemaker.billingbuddy.MainApplication;
import com.syvino.gstbilling.invoicemaker.billingbuddy.R;
import com.syvino.gstbilling.invoicemaker.billingbuddy.StartActivity;
import com.syvino.gstbilling.invoicemaker.billingbuddy.adapters.ProductClickListener;
import com.syvino.gstbilling.invoicemaker.billingbuddy.adapters.ProductListAdapter;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.CommanResponse;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Company;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.PGPaymentStatusResponse;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.SubscriptionPlan;
import com.syvino.gstbilling.invoicemaker.billingbuddy.network.ApiService;
import com.syvino.gstbilling.invoicemaker.billingbuddy.network.RetrofitClient;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.DemoData;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.FormatUtils;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.PrintStatusCallback;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.ProgressDialogUtil;

import androidx.core.content.ContextCompat;

import androidx.core.graphics.drawable.DrawableCompat;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import androidx.core.view.WindowCompat;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SubscriptionActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    Button titleSubtitleText;
    TextView printerPlanText;
    TextView printerPriceText;
    /**
     * "NONE" is the sentinel for no plan chosen; checkout, the status check and the final toast
     * all compare against this exact string.
     */
    String selectedPlan = "NONE";
    String selectedPlanLabel = "";
    boolean planAvailable = false;
    private BillingDatabaseHelper dataManager;
    PrintStatusCallback sessionHelper;

    // PhonePe
    private static int REQUEST_CODE_PHONEPE = 777;
    String merchantId = "YOUR_MERCHANT_ID";
    String saltKey = "YOUR_SALT_KEY";
    String payApiPath = "/pg/v1/pay";
    /**
     * Regenerated in createOnlineOrder before each order, so the server order, the payment payload
     * and the status query share one id, e.g. "BB" followed by the current epoch milliseconds.
     */
    String merchantTransactionId = "BB" + System.currentTimeMillis();

    /**
     * Price of the selected plan only; totalAmount is derived from it in updateTotalPrice and is
     * what gets paid.
     */
    double planAmount = 0;
    double totalAmount = 0;
    boolean printerAdded = false;

    android.app.AlertDialog alertDialog;
    boolean paymentInProgress = false;

    Company company;
    String deliveryAddress = "";

    // Plan-slider state variables
    List<SubscriptionPlan> planList;

    ViewPager2 plansPager;
    ProductListAdapter plansAdapter;

    CardView printerCard;
    Button printerToggleButton;
    RelativeLayout printerOverlay;
    EditText deliveryAddressInput;
    Button printerCloseButton;
    Button addressSubmitButton;

    TextView totalAmountText;
    Button checkoutButton;

    TextView titleBanner;
    TextView subtitleText;
    TextView headerText;
    CardView planCard;

    ObjectAnimator priceBlinkAnimator;

    /**
     * Toggles the tapped plan: if it was selected, it clears the plan fields; otherwise it maps
     * the plan title to a plan code and takes the plan's final price. Then it recomputes the total
     * and redraws the pager.
     */
    ProductClickListener planClickListener = new ProductClickListener() {
        @Override
        public void onProductClick(int position, SubscriptionPlan product, View view) {
            if (product.isSelected()) {
                // Deselect
                SubscriptionActivity.this.planAmount = 0;
                SubscriptionActivity.this.selectedPlan = "NONE";
                SubscriptionActivity.this.selectedPlanLabel = "";
                product.setSelected(false);
            } else {
                // Every selected plan shares this label; checkout shows it in the printer overlay
                // as "POS Plan + Printer".
                SubscriptionActivity.this.selectedPlanLabel = "POS Plan";
                if (product.getPlan().equals("1 Month Plan")) {
                    SubscriptionActivity.this.planAmount = product.getFinalPrice();
                    SubscriptionActivity.this.selectedPlan = "POS_MONTH";
                }

                // The title checks form one if/else chain ending in POS_YEAR, so any title other
                // than the 3-month, 6-month or lifetime ones, such as "1 Year Plan" in the list
                // built in onCreate, ends with POS_YEAR.
                if (product.getPlan().equals("3 Month Plan")) {
                    SubscriptionActivity.this.planAmount = product.getFinalPrice();
                    SubscriptionActivity.this.selectedPlan = "POS_3MONTH";
                } else if (product.getPlan().equals("6 Month Plan")) {
                    SubscriptionActivity.this.planAmount = product.getFinalPrice();
                    SubscriptionActivity.this.selectedPlan = "POS_6MONTH";
                } else if (product.getPlan().equals("Lifetime Plan")) {
                    SubscriptionActivity.this.planAmount = product.getFinalPrice();
                    SubscriptionActivity.this.selectedPlan = "POS_LIFETIME";
                } else {
                    SubscriptionActivity.this.planAmount = product.getFinalPrice();
                    SubscriptionActivity.this.selectedPlan = "POS_YEAR";
                }
                product.setSelected(true);
            }

            // The total must be refreshed before the redraw so the amount label matches the new
            // selection state.
            updateTotalPrice();
            SubscriptionActivity.this.plansAdapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131558490);

        // Inset handling is applied only on API level 35 and above; there the layout is drawn edge
        // to edge and the root view is padded by the system bars instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
            androidx.activity.EdgeToEdge.enable(this);
            View root = findViewById(R.id.root);
            ViewCompat.setOnApplyWindowInsetsListener(root, SubscriptionActivity::applyWindowInsets);
        }
        dataManager = new BillingDatabaseHelper(this);
        sessionHelper = new PrintStatusCallback(this);

        setupActionBar();

        // Initialize plan list
        planList = new ArrayList<>();
        // The plans are a fixed local list with three entries; the adapter and the click listener
        // work on these same objects, so setSelected changes are seen on the next redraw.
        planList.add(new SubscriptionPlan("3 Month Plan", "plan", 510.0d, 60.0d, 450.0d, false));
        planList.add(new SubscriptionPlan("1 Year Plan", "plan", 1200.0d, 200.0d, 1000.0d, false));
        planList.add(new SubscriptionPlan("Lifetime Plan", "plan", 6499.0d, 2000.0d, 4499.0d, false));

        // Bind Views
        totalAmountText = findViewById(R.id.totalAmountText);
        printerToggleButton = findViewById(R.id.viewPlansButton);
        checkoutButton = findViewById(R.id.checkoutButton);
        titleBanner = findViewById(R.id.titleBanner);

        printerOverlay = findViewById(R.id.printerOverlay);
        printerPlanText = findViewById(R.id.printerPlanText);
        printerPriceText = findViewById(R.id.printerPriceText);
        deliveryAddressInput = findViewById(R.id.deliveryAddressInput);
        printerCloseButton = findViewById(R.id.printerCloseButton);
        addressSubmitButton = findViewById(R.id.addressSubmitButton);

        // Initialize ViewPager2
        plansPager = findViewById(R.id.plansPager);
        plansAdapter = new ProductListAdapter(this, planList, planClickListener);
        plansPager.setAdapter(plansAdapter);
        plansPager.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);
        plansPager.setClipToPadding(false);
        plansPager.setClipChildren(false);
        // Padding is left unclipped and one neighbour page is kept on each side, so adjacent plans
        // stay visible beside the centred one.
        plansPager.setOffscreenPageLimit(1);

        // Add Page Transformer (For visual scaling effect)
        CompositePageTransformer compositePageTransformer = new CompositePageTransformer();
        compositePageTransformer.addTransformer(new MarginPageTransformer(40));
        compositePageTransformer.addTransformer(new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // r is 1 for the centred page and 0 one page away, so height scales from 1.0 down
                // to 0.85, e.g. position 0.5 gives 0.925.
                float r = 1 - Math.abs(position);
                page.setScaleY(0.85f + r * 0.15f);
            }
        });
        plansPager.setPageTransformer(compositePageTransformer);
        // Opens on index 2 without animation, which is the "Lifetime Plan" entry in the three-item
        // list.
        plansPager.setCurrentItem(2, false);

        // The SDK must be initialised before getImplicitIntent is called in startPhonePePayment.
        PhonePe.init(this);

        // Loaded once here; its name, phone and email go into both order requests and the payment
        // payload.
        company = dataManager.getCompany(0);

        printerToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button label is the toggle state: "Add" means no printer yet, so a tap adds
                // it, sets the label to "Remove" and tints the button red; otherwise it removes
                // the printer and tints it green.
                if (SubscriptionActivity.this.printerToggleButton.getText().equals("Add")) {
                    SubscriptionActivity.this.printerAdded = true;
                    SubscriptionActivity.this.printerToggleButton.setText("Remove");

                    Drawable bg = DrawableCompat.wrap(printerToggleButton.getBackground());
                    DrawableCompat.setTint(bg, ContextCompat.getColor(SubscriptionActivity.this, R.color.red));
                    printerToggleButton.setBackground(bg);

                } else {
                    SubscriptionActivity.this.printerAdded = false;
                    SubscriptionActivity.this.printerToggleButton.setText("Add");

                    Drawable bg = DrawableCompat.wrap(printerToggleButton.getBackground());
                    DrawableCompat.setTint(bg, ContextCompat.getColor(SubscriptionActivity.this, R.color.green));
                    printerToggleButton.setBackground(bg);
                }
                updateTotalPrice();
            }
        });

        checkoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With a printer the order needs a delivery address, so checkout opens the overlay
                // and the address submit button continues to trackPlanClick instead.
                if (printerAdded) {
                    printerOverlay.setVisibility(View.VISIBLE);

                    // A printer-only order has an empty label, so the overlay shows just
                    // "Printer"; with a plan it shows "POS Plan + Printer".
                    printerPlanText.setText(selectedPlanLabel.length() > 0 ? selectedPlanLabel + " + Printer" : "Printer");
                    printerPriceText.setText(FormatUtils.AMOUNT_FORMAT.format(totalAmount));

                } else {
                    if (selectedPlan.equals("NONE")) {
                        Toast.makeText(SubscriptionActivity.this, "Please add plan or printer for purchase.", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    trackPlanClick();
                }
            }
        });

        printerCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                printerOverlay.setVisibility(View.GONE);
            }
        });

        addressSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order only proceeds with a non-empty trimmed address, which is then sent as
                // delivery_address in createOnlineOrder.
                if (BillingHelpers.editTextLength(deliveryAddressInput) > 0) {
                    deliveryAddress = BillingHelpers.getTrimmedText(deliveryAddressInput);

                    trackPlanClick();
                } else {
                    Toast.makeText(SubscriptionActivity.this, "Please enter delivery address.", Toast.LENGTH_SHORT).show();
                    deliveryAddressInput.setError("Enter delivery address");
                    deliveryAddressInput.requestFocus();
                }
            }
        });

        // Sets the initial total (0 with no plan and no printer) before the user interacts.
        updateTotalPrice();
        startPriceBlinkAnimation();
    }

    /**
     * Enables the up arrow; its taps arrive in onOptionsItemSelected as android.R.id.home and
     * finish the screen.
     */
    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setTitle("View Premium");
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Shows a progress dialog, queries the server, and sets planAvailable to true only when a body
     * arrives with code "200"; a failure, a null body or any other code leaves it false. The
     * dialog is dismissed on every path.
     */
    private void checkPlanAvailability() {
        ProgressDialogUtil.show(this, "Loading. Please wait . . .");
        StartActivity.generateLicenseToken("CREATING_ONLINE_ORDER");
        MainApplication.loadCreateLogUrl("CREATING_ONLINE_ORDER");

        ApiService apiService = RetrofitClient.getClient(this).create(ApiService.class);
        apiService.checkPlanAvailability(DemoData.emptyValueB).enqueue(new Callback<CommanResponse>() {
            @Override
            public void onFailure(@NonNull Call<CommanResponse> call, @NonNull Throwable t) {
                if (ProgressDialogUtil.isShowing())
                    ProgressDialogUtil.dismiss();

                planAvailable = false;
            }

            @Override
            public void onResponse(@NonNull Call<CommanResponse> call, @NonNull Response<CommanResponse> response) {
                if (response.body() != null) {
                    if (response.body().getCode().equals("200")) {
                        if (ProgressDialogUtil.isShowing())
                            ProgressDialogUtil.dismiss();

                        planAvailable = true;
                    } else {
                        if (ProgressDialogUtil.isShowing())
                            ProgressDialogUtil.dismiss();

                        planAvailable = false;
                    }
                } else {
                    if (ProgressDialogUtil.isShowing())
                        ProgressDialogUtil.dismiss();

                    planAvailable = false;
                }
            }
        });
    }

    /**
     * Pads the root by the system bar insets so content is not drawn under the status or
     * navigation bar, and returns the insets unchanged so other listeners still see them.
     */
    private static WindowInsetsCompat applySystemBarPadding(View root, WindowInsetsCompat windowInsets) {
        Insets statusAndHome = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
        root.setPadding(statusAndHome.left, statusAndHome.top, statusAndHome.right, statusAndHome.bottom);
        return windowInsets;
    }

    /**
     * Public static form used as the method reference for the insets listener in onCreate.
     */
    public static WindowInsetsCompat applyWindowInsets(View root, WindowInsetsCompat windowInsets) {
        return applySystemBarPadding(root, windowInsets);
    }

    @SuppressLint("WrongConstant")
    private void startPriceBlinkAnimation() {
        // Animates the banner background from blue to red over 1000 ms, then back, forever.
        ObjectAnimator anim = ObjectAnimator.ofInt(
                titleBanner,
                "backgroundColor",
                Color.BLUE, Color.RED, Color.RED
        );
        anim.setDuration(1000);
        // The evaluator is needed because a plain int interpolation would blend the packed ARGB
        // values numerically and pass through unrelated colours.
        anim.setEvaluator(new ArgbEvaluator());
        anim.setRepeatMode(ValueAnimator.REVERSE);
        anim.setRepeatCount(ValueAnimator.INFINITE);
        anim.start();
        priceBlinkAnimator = anim;
    }

    @Override
    protected void onDestroy() {
        // The animator repeats indefinitely and holds the banner view, so it is cancelled here
        // when the screen is destroyed.
        if (priceBlinkAnimator != null) {
            priceBlinkAnimator.cancel();
            priceBlinkAnimator = null;
        }
        super.onDestroy();
    }


    /**
     * Logs an analytics event whose name is the plan code joined to a suffix, e.g.
     * "POS_YEARpremium_plan_click", when analytics is available, then always starts order
     * creation.
     */
    private void trackPlanClick() {
        if (MainApplication.analytics != null) {
            Bundle bgVal = new Bundle();
            bgVal.putString("plan", selectedPlan);
            MainApplication.analytics.logEvent(selectedPlan + "premium_plan_click", bgVal);
        }

        createOnlineOrder();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.subscription_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        // Each branch still falls through to the super call; the history branch also finishes this
        // screen after opening the history screen.
        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.action_order_history) {
            startActivity(new Intent(this, OrderHistory.class));
            finish();
        } else if (id == R.id.action_restore) {
            restorePurchase();
        }
        return super.onOptionsItemSelected(item);
    }

    private Intent buildPackageIntent(String uri) {
        String storeUrl = uri + "?id=" + getPackageName();
        Intent packageIntent = new Intent("android.intent.action.VIEW", Uri.parse(storeUrl));
        packageIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        return packageIntent;
    }

    /**
     * Asks the server for the user's active plan; on code "200" with data it stores the
     * subscription locally. A "404" reply means no active plan, and other codes, a null body or a
     * network failure each show their own toast.
     */
    private void restorePurchase() {
        ProgressDialogUtil.show(this, "Loading.. Please Wait..");
        StartActivity.generateLicenseToken("RESTORE_PURCHASE");
        MainApplication.loadLetMeInUrl("RESTORE_PURCHASE");

        ApiService apiService = RetrofitClient.getClient(this).create(ApiService.class);
        JsonObject jObj = new JsonObject();
        jObj.addProperty("action", "regi");
        jObj.addProperty("token", DemoData.emptyValueA);
        jObj.addProperty("ftoken", sessionHelper.getValue(DemoData.PREF_USER_ID));
        jObj.addProperty("cphoneemail", sessionHelper.getPhoneOrEmail());
        // Added as a JSON boolean rather than a string, so the request body carries from_restore:
        // true.
        jObj.add("from_restore", new JsonPrimitive(true));

        apiService.postRequest(DemoData.emptyValueB, jObj).enqueue(new Callback<CommanResponse>() {
            @Override
            public void onFailure(@NonNull Call<CommanResponse> call, @NonNull Throwable t) {
                if (ProgressDialogUtil.isShowing())
                    ProgressDialogUtil.dismiss();

                Toast.makeText(SubscriptionActivity.this, "Network Error. Please check your internet connection.", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(@NonNull Call<CommanResponse> call, @NonNull Response<CommanResponse> response) {
                if (response.body() != null) {
                    if (ProgressDialogUtil.isShowing())
                        ProgressDialogUtil.dismiss();

                    // A "200" reply with null data shows no toast at all.
                    if (response.body().getCode().equals("200")) {
                        if (response.body().getData() != null) {
                            dataManager.insertSubscriptionData(response.body().getData());

                            Toast.makeText(SubscriptionActivity.this, "Your premium plan restored successfully.", Toast.LENGTH_LONG).show();
                        }
                    } else if (response.body().getCode().equals("404")) {
                        Toast.makeText(SubscriptionActivity.this, "You did not have any active premium plan for restore.", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(SubscriptionActivity.this, "Something wents wrong while getting your active premium plan. Please try again later.", Toast.LENGTH_LONG).show();
                    }
                } else {
                    if (ProgressDialogUtil.isShowing())
                        ProgressDialogUtil.dismiss();

                    Toast.makeText(SubscriptionActivity.this, "Something wents wrong while setting up your login profile. Please try again later.", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Returns the lowercase hex SHA-256 of the UTF-8 bytes: 32 digest bytes become 64 characters,
     * each byte written as two digits by "%02x".
     */
    private String sha256Hex(String value) {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // Returns null when SHA-256 is not available; callers append "###1" directly, so the
            // result would then be the text "null###1".
            return null;
        }
        byte[] hashedBytes = md.digest(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : hashedBytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /**
     * Shows a dialog with no cancel path; its only button opens the store listing for this
     * package.
     */
    private void openUpdateRequiredDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(getString(R.string.title_critical_update));
        dialogBuilder.setMessage(getString(R.string.body_critical_update));
        dialogBuilder.setCancelable(false);

        dialogBuilder.setPositiveButton(getString(R.string.btn_label_update), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The market scheme needs a store app; if none handles it,
                // ActivityNotFoundException switches to the web listing URL.
                try {
                    Intent packageIntent = buildPackageIntent("market://details");
                    startActivity(packageIntent);
                } catch (ActivityNotFoundException e) {
                    Intent packageIntent = buildPackageIntent("https://play.google.com/store/apps/details");
                    startActivity(packageIntent);
                }
                dialog.dismiss();
            }
        });

        dialogBuilder.create().show();
    }

    /**
     * Total is the plan price plus a fixed 2700 when a printer is added, e.g. a 450 plan with a
     * printer gives 3150, and a printer alone gives 2700.
     */
    private void updateTotalPrice() {
        totalAmount = planAmount;
        if (printerAdded) {
            totalAmount = totalAmount + 2700;
        }
        totalAmountText.setText(FormatUtils.AMOUNT_FORMAT.format(totalAmount));
    }

    /**
     * Registers the order with the server and only starts payment after a "200" reply; a "303"
     * reply opens the update dialog, and every other outcome just dismisses the progress dialog.
     */
    private void createOnlineOrder() {
        // A fresh id per attempt, so a retried checkout does not reuse the earlier transaction id.
        merchantTransactionId = "BB" + System.currentTimeMillis();

        ProgressDialogUtil.show(this, "Loading. Please wait . . .");
        StartActivity.generateLicenseToken("CREATING_ONLINE_ORDER");
        MainApplication.loadCreateLogUrl("CREATING_ONLINE_ORDER");

        ApiService apiService = RetrofitClient.getClient(this).create(ApiService.class);
        JsonObject jObj = new JsonObject();
        jObj.addProperty("token", DemoData.emptyValueA);
        jObj.addProperty("ftoken", sessionHelper.getValue(DemoData.PREF_USER_ID));

        jObj.addProperty("cname", company.getCompany_name());
        jObj.addProperty("cphone", company.getCompany_number());
        jObj.addProperty("cemail", company.getCompany_email());
        jObj.addProperty("oid", merchantTransactionId);
        jObj.addProperty("plan", selectedPlan);
        jObj.addProperty("plan_amount", planAmount);
        jObj.addProperty("total_amount", totalAmount);
        jObj.addProperty("printer_added", printerAdded ? 1 : 0);
        jObj.addProperty("delivery_address", deliveryAddress);

        // A fixed version value is sent with the order; the server's "303" reply handled below
        // triggers the update dialog.
        jObj.addProperty("version", 39);

        apiService.postRequest(DemoData.emptyValueB, jObj).enqueue(new Callback<CommanResponse>() {
            @Override
            public void onFailure(@NonNull Call<CommanResponse> call, @NonNull Throwable t) {
                if (ProgressDialogUtil.isShowing())
                    ProgressDialogUtil.dismiss();
            }

            @Override
            public void onResponse(@NonNull Call<CommanResponse> call, @NonNull Response<CommanResponse> response) {
                if (response.body() != null) {
                    // Payment starts only after the server has the order, and it charges
                    // totalAmount with the same merchantTransactionId sent as oid.
                    if (response.body().getCode().equals("200")) {
                        if (ProgressDialogUtil.isShowing()) ProgressDialogUtil.dismiss();

                        SubscriptionActivity.this.startPhonePePayment(company.getCompany_name(), totalAmount, company.getCompany_email(), company.getCompany_number());
                    } else if (response.body().getCode().equals("303")) {

                        // The toast is shown before the blocking dialog so the user sees why an
                        // update is needed.
                        Toast.makeText(SubscriptionActivity.this, "App update is required. Because the subscription plan prices are changed.", Toast.LENGTH_LONG).show();

                        if (ProgressDialogUtil.isShowing())
                            ProgressDialogUtil.dismiss();

                        SubscriptionActivity.this.openUpdateRequiredDialog();
                    } else {
                        if (ProgressDialogUtil.isShowing()) ProgressDialogUtil.dismiss();
                    }
                } else {
                    if (ProgressDialogUtil.isShowing()) ProgressDialogUtil.dismiss();
                }
            }
        });
    }

    /**
     * Reports the gateway transaction id for an order whose payment was already confirmed; every
     * outcome, including failure or an error code, ends in showOrderPlacedAndFinish.
     */
    private void createOrderWithPaymentId(String prid) {
        ProgressDialogUtil.show(this, "Loading. Please wait . . .");
        StartActivity.generateLicenseToken("CREATING_ONLINE_ORDER");
        MainApplication.loadSomethingUrl("CREATING_ONLINE_ORDER");

        ApiService apiService = RetrofitClient.getClient(this).create(ApiService.class);
        JsonObject jObj = new JsonObject();
        jObj.addProperty("token", DemoData.emptyValueA);
        jObj.addProperty("ftoken", sessionHelper.getValue(DemoData.PREF_USER_ID));

        jObj.addProperty("cname", company.getCompany_name());
        jObj.addProperty("cphone", company.getCompany_number());
        jObj.addProperty("cemail", company.getCompany_email());
        jObj.addProperty("oid", merchantTransactionId);
        jObj.addProperty("prid", prid);
        jObj.addProperty("plan", selectedPlan);
        jObj.addProperty("pamount", totalAmount);

        apiService.postRequest(DemoData.emptyValueB, jObj).enqueue(new Callback<CommanResponse>() {
            @Override
            public void onFailure(@NonNull Call<CommanResponse> call, @NonNull Throwable t) {
                if (ProgressDialogUtil.isShowing())
                    ProgressDialogUtil.dismiss();

                // The payment has already succeeded at this point, so a failed report still closes
                // the screen with the success message.
                showOrderPlacedAndFinish();
            }

            @Override
            public void onResponse(@NonNull Call<CommanResponse> call, @NonNull Response<CommanResponse> response) {
                if (response.body() != null) {
                    if (response.body().getCode().equals("200")) {
                        if (ProgressDialogUtil.isShowing()) ProgressDialogUtil.dismiss();

                        showOrderPlacedAndFinish();
                    } else {
                        if (ProgressDialogUtil.isShowing()) ProgressDialogUtil.dismiss();

                        showOrderPlacedAndFinish();
                    }
                } else {
                    if (ProgressDialogUtil.isShowing()) ProgressDialogUtil.dismiss();

                    showOrderPlacedAndFinish();
                }
            }
        });
    }

    /**
     * Picks the message from selectedPlan: a plan purchase reads as premium, and a printer-only
     * order reads as an order placed.
     */
    private void showOrderPlacedAndFinish() {
        SubscriptionActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!selectedPlan.equals("NONE")) {
                    Toast.makeText(SubscriptionActivity.this, "You are Premium Now.!", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(SubscriptionActivity.this, "Your order place successfully.", Toast.LENGTH_LONG).show();
                }
            }
        });
        // Runs right after posting the toast, so the screen closes whether or not the toast has
        // appeared yet.
        finish();
    }

    /**
     * Queries the gateway for this transaction's status, signed with a checksum made from the
     * status path, merchantId and merchantTransactionId followed by saltKey, all hashed together
     * and then suffixed with "###1".
     */
    private void checkPaymentStatus() {
        String endPoint = "/pg/v1/status/" + this.merchantId + "/" + this.merchantTransactionId + this.saltKey;
        String checksumSHA256 = sha256Hex(endPoint) + "###1";

        ProgressDialogUtil.show(this, "Loading. Please wait . . .");
        RetrofitClient.getPaymentClient(this).create(ApiService.class).getPaymentStatus(this.merchantId, this.merchantTransactionId, checksumSHA256).enqueue(new Callback<PGPaymentStatusResponse>() {
            @Override
            public void onFailure(@NonNull Call<PGPaymentStatusResponse> call, @NonNull Throwable t) {
                if (ProgressDialogUtil.isShowing())
                    ProgressDialogUtil.dismiss();

                SubscriptionActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(SubscriptionActivity.this, "Error Occurred while processing payment. Please retry.", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(@NonNull Call<PGPaymentStatusResponse> call, @NonNull Response<PGPaymentStatusResponse> response) {
                if (response.body() != null) {
                    // Both the success flag and the "PAYMENT_SUCCESS" code are required; any other
                    // combination shows the retry toast.
                    if (response.body().getSuccess() && response.body().getCode().equals("PAYMENT_SUCCESS")) {
                        if (ProgressDialogUtil.isShowing()) ProgressDialogUtil.dismiss();

                        // Only a plan purchase is stored as a local subscription; a printer-only
                        // order skips this insert but is still reported to the server.
                        if (!SubscriptionActivity.this.selectedPlan.equals("NONE")) {
                            dataManager.insertSubscription(merchantTransactionId, response.body().getData().getTransactionId(), selectedPlan, totalAmount);
                        }

                        // The gateway's own transaction id is passed on as prid for the server
                        // order record.
                        SubscriptionActivity.this.createOrderWithPaymentId(response.body().getData().getTransactionId());
                    } else {
                        if (ProgressDialogUtil.isShowing()) ProgressDialogUtil.dismiss();

                        SubscriptionActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(SubscriptionActivity.this, "Error Occurred while processing payment. Please retry.", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } else {
                    if (ProgressDialogUtil.isShowing()) ProgressDialogUtil.dismiss();

                    SubscriptionActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(SubscriptionActivity.this, "Error Occurred while processing payment. Please retry.", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * Builds the pay-page request on a background thread and launches the SDK intent with
     * REQUEST_CODE_PHONEPE, so the result returns through onActivityResult.
     */
    public void startPhonePePayment(String nameOnCard, final double amount, String email, String phone) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject mainObj = new JSONObject();
                    mainObj.put("merchantId", merchantId);
                    mainObj.put("merchantTransactionId", merchantTransactionId);
                    mainObj.put("merchantUserId", "MUID123");
                    // Scales the rupee amount by 100, e.g. 3150.0 becomes 315000.0.
                    mainObj.put("amount", amount * 100.0);
                    mainObj.put("callbackUrl", "https://google.com");
                    mainObj.put("mobileNumber", phone);

                    JSONObject paymentInstrument = new JSONObject();
                    paymentInstrument.put("type", "PAY_PAGE");
                    mainObj.put("paymentInstrument", paymentInstrument);

                    // The request data is the Base64 of the JSON with no line breaks, and the
                    // checksum is computed over this exact encoded string.
                    String payload = Base64.encodeToString(mainObj.toString().getBytes(Charset.defaultCharset()), Base64.NO_WRAP);
                    // Checksum input order is payload, then the API path, then the salt key, and
                    // the same path is set as the request URL below.
                    String endPoint = payload + payApiPath + saltKey;
                    String checksumSHA256 = sha256Hex(endPoint) + "###1";

                    B2BPGRequest b2BPGRequest = new B2BPGRequestBuilder()
                            .setData(payload)
                            .setChecksum(checksumSHA256)
                            .setUrl(payApiPath)
                            .build();

                    try {
                        // An empty third argument is passed; the returned intent opens the
                        // gateway's payment flow.
                        Intent intent = PhonePe.getImplicitIntent(SubscriptionActivity.this, b2BPGRequest, "");
                        SubscriptionActivity.this.startActivityForResult(intent, REQUEST_CODE_PHONEPE);
                    } catch (PhonePeInitException phonePeInitException) {
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Every return from the payment flow triggers a status query, whatever the resultCode, so the
     * gateway's answer alone decides success.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_PHONEPE) {
            checkPaymentStatus();
        }
    }
}
