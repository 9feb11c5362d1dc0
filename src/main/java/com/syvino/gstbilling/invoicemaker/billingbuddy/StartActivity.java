/*
 * Runs the app's home screen. It fills a dashboard of money totals, low-stock products, expense
 * categories and parties from BillingDatabaseHelper, and builds a navigation drawer with a company
 * switcher and links to the other screens. It also backs up and restores the database, either as
 * encrypted local files picked through the document picker or through Google Drive after a Google
 * sign-in. onCreate creates the database helper and the PrintStatusCallback preferences, then the
 * lists, toolbar, drawer and adapters, and finally posts checkAutoBackup to the main thread.
 * onResume calls refreshHome, which refills the lists the adapters share, so the first dashboard
 * fill happens there and not in onCreate. Drive calls go through a DriveBackupManager field that
 * stays null until a sign-in result or a cached account builds it.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy;

import android.accounts.Account;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.Pair;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.card.MaterialCardView;
import com.google.gson.JsonObject;
import com.google.android.material.navigation.NavigationView;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.syvino.gstbilling.invoicemaker.billingbuddy.adapters.CompanyListAdapter;
import com.syvino.gstbilling.invoicemaker.billingbuddy.adapters.CompanyClickListener;
import com.syvino.gstbilling.invoicemaker.billingbuddy.adapters.PartyListAdapter;
import com.syvino.gstbilling.invoicemaker.billingbuddy.adapters.OnPartyClickListener;
import com.syvino.gstbilling.invoicemaker.billingbuddy.adapters.LocalBackupAdapter;
import com.syvino.gstbilling.invoicemaker.billingbuddy.adapters.LowStockProductAdapter;
import com.syvino.gstbilling.invoicemaker.billingbuddy.adapters.LowStockClickListener;
import com.syvino.gstbilling.invoicemaker.billingbuddy.adapters.ExpenseCategoryTotalAdapter;
import com.syvino.gstbilling.invoicemaker.billingbuddy.adapters.ExpenseClickListener;
import com.syvino.gstbilling.invoicemaker.billingbuddy.adapters.DriveBackupAdapter;
import com.syvino.gstbilling.invoicemaker.billingbuddy.adapters.DriveBackupClickListener;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.CommanResponse;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Company;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.ExpenseItem;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Party;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Product;
import com.syvino.gstbilling.invoicemaker.billingbuddy.network.ApiService;
import com.syvino.gstbilling.invoicemaker.billingbuddy.network.RetrofitClient;
import com.syvino.gstbilling.invoicemaker.billingbuddy.payment.SubscriptionActivity;
import com.syvino.gstbilling.invoicemaker.billingbuddy.policy.PrivacyAndTermsActivity;
import com.syvino.gstbilling.invoicemaker.billingbuddy.transport.ViewTransport;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.AppUtils;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.BackupCipherFactory;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.ByteEncoder;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.DemoData;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.DriveBackupManager;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.FormatUtils;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.PrintStatusCallback;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.ProgressDialogUtil;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.ResultCallback;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.ReviewHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Home activity. Its fields hold the views bound in onCreate and setupDrawer, the lists the
 * dashboard adapters display, and the plan flags that refreshDashboard recomputes on every resume.
 */
public class StartActivity extends AppCompatActivity {

    // company
    RelativeLayout companyHeader;
    /**
     * Drawer header views. setupDrawer binds and fills them, and refreshDashboard fills them again
     * on each refresh, checking them for null first.
     */
    CircleImageView companyLogoView;
    TextView companyNameText,companyEmailText;

    /**
     * Company list in the drawer. Choosing a row makes that company the default through
     * companyClickListener.
     */
    RecyclerView companyRecycler;
    CompanyListAdapter companyAdapter;
    /**
     * Created empty in onCreate before setupDrawer runs, because setupDrawer calls addAll on it.
     * The adapter keeps this same list object.
     */
    List<Company> companies;

    /**
     * Holds only the newest dialog from showLoadingDialog. Each call replaces it, so
     * dismissLoadingDialog can only close that latest one.
     */
    ProgressDialog loadingDialog;
    /**
     * The add button and the overlay change together. Opening the quick navigation dialog rotates
     * the button and hides the overlay, and closing it or refreshHome undoes both.
     */
    ImageView addButton;
    FrameLayout overlayLayout;

    /**
     * Request codes matched in onActivityResult for the request-code result path. The launchers
     * further down handle the same two flows through the Activity Result API.
     */
    private static final int BACKUP_REQUEST_CODE = 1000;
    private static final int RESTORE_REQUEST_CODE = 2000;
    private Toolbar toolbar;
    /**
     * Assigned in setupDrawer from the NavigationView.
     */
    private Menu navigationMenu;
    private RelativeLayout posLayout;
    Button trialButton;
    TextView trialDaysText;
    MaterialCardView calculatorCard;

    TextView privacyPolicyText,termsText;

    private ActionBar actionBar;
    /**
     * Created in onCreate before any other setup reads it. replaceDatabase closes and reopens it
     * around overwriting the database file.
     */
    private BillingDatabaseHelper database;

    // variable true if left sub menu is expanded
    private boolean drawerSectionExpanded=false;

    RelativeLayout dashboardLayout,planLayout;
    /**
     * The names do not match what refreshDashboard puts in these views. salesTotalText shows the
     * cash balance, purchaseTotalText the stock valuation, receivableText today's sale total, and
     * payableText the daily balance from getDailySalesBalance.
     */
    TextView salesTotalText, purchaseTotalText, receivableText
            , payableText, planText, partiesText, productsText
            ,expenseCardText, versionText;

    /**
     * productCardView, expenseCard and partyCard are hidden by refreshDashboard whenever their
     * list is empty.
     */
    CardView productCard, saleCard, productCardView, expenseCard
            , partyCard,trialCard;
    TextView privacyText;

    // BOOLEAN FOR POS SERVICE
    boolean posPlanActive=false,trialActive=false;
    // BOOLEAN FOR PREMIUM VERSION TRIAL
    public static boolean premiumTrialActive =false;

    // EXPENSE
    RecyclerView expenseRecycler;
    /**
     * Adapter over expenseItems. refreshDashboard clears and refills that list in place, then
     * notifies this adapter.
     */
    ExpenseCategoryTotalAdapter expenseAdapter;
    List<ExpenseItem> expenseItems;

    /**
     * Reacts only to clicks on the row container view. It opens the expense screen with the
     * category id as the EXPENSE_CATEGORY_ID extra.
     */
    ExpenseClickListener expenseClickListener=new ExpenseClickListener() {
        @Override
        public void onItemClick(int position, ExpenseItem item, View v) {
            // Clicks on any other child view that the adapter forwards are ignored.
            if(v.getId()==R.id.expenseItemContainer)
            {
                Intent i= new Intent(StartActivity.this, AddExpenseActivity.class);
                i.putExtra("EXPENSE_CATEGORY_ID", item.getItem_id());
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        }
    };


    // PRODUCT
    RecyclerView productRecycler;
    /**
     * Adapter over lowStockProducts. Like the other dashboard adapters, it must keep the same list
     * object that refreshDashboard refills.
     */
    LowStockProductAdapter productAdapter;
    List<Product> lowStockProducts;
    /**
     * Opens the product editor for the tapped low-stock product, passing its id as PRODUCT_ID.
     * Only clicks on the row's layout_linear view count.
     */
    LowStockClickListener productClickListener=new LowStockClickListener() {
        @Override
        public void onProductSelected(int position, Product product, View v) {
            if(v.getId()==R.id.layout_linear)
            {
                Intent i= new Intent(StartActivity.this, AddProductActivity.class);
                i.putExtra("PRODUCT_ID", product.getProduct_id());
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        }
    };


    // PARTY
    RecyclerView partyRecycler;
    /**
     * Adapter over parties. It is created in onCreate after the party recycler's decoration is
     * added.
     */
    PartyListAdapter partyAdapter;
    List<Party> parties;
    /**
     * Opens the transaction screen for the tapped party, passing PARTY_ID. Only clicks on the
     * party_row view count.
     */
    OnPartyClickListener partyClickListener=new OnPartyClickListener() {
        @Override
        public void onPartyAction(int position, Party party, View v) {

            if(v.getId()==R.id.party_row)
            {
                Intent i= new Intent(StartActivity.this, PartyTransactionActivity.class);
                i.putExtra("PARTY_ID", party.getParty_id());
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        }
    };

    /**
     * Switches the default company. The database update runs synchronously on the main thread, so
     * the loading dialog is shown and dismissed within this one call.
     */
    CompanyClickListener companyClickListener=new CompanyClickListener() {
        @Override
        public void onCompanyClick(int position, Company company, View v) {

            if(v.getId()==R.id.company_row_layout)
            {
                // make the selected company the default one
                showLoadingDialog("Please wait, Loading Company");

                // setDefaultCompany returns whether the switch worked. On failure the current
                // screen stays as it is and only a toast is shown.
                if(database.setDefaultCompany(company.getCompany_id()))
                {
                    dismissLoadingDialog();
                    // restart the activity to show the default company details
                    Intent intent=new Intent(StartActivity.this, StartActivity.class);
                    // FLAG_ACTIVITY_CLEAR_TOP on this activity's own class clears anything stacked
                    // above it before the new start, so the home screen is shown again for the new
                    // default company.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                else
                {
                    dismissLoadingDialog();
                    Toast.makeText(StartActivity.this, "Something wents wrong while setting current company. Please try again.",Toast.LENGTH_SHORT).show();
                }
            }
        }
    };



    /**
     * Shows the review prompt and records when and how often it was asked.
     */
    private void askForReview(){
        // The review request is posted to the UI thread. The bookkeeping below runs at once on the
        // calling thread, so the count and time are recorded even before the prompt appears.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ReviewHelper reviewHelper = new ReviewHelper(StartActivity.this);
                reviewHelper.requestReview();
            }
        });


        Calendar calendar = Calendar.getInstance();

        // This pattern must stay the same as the one checkAutoBackup passes to
        // FormatUtils.daysSince when it reads LAST_REVIEW_TIME. Otherwise the days-since value is
        // computed from a string it cannot match.
        SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy hh:mm");
        String _today = formatter.format(calendar.getTime());
        preferences.putString("LAST_REVIEW_TIME",_today);

        // checkAutoBackup stops asking once this count reaches 20. For example, a stored 19
        // becomes 20 here, and the next check's condition "< 20" is false.
        int reviewAskCount = preferences.getInt("REVIEW_ASK_COUNT");
        preferences.putInt("REVIEW_ASK_COUNT",(reviewAskCount+1));

    }


    /**
     * Called from onResume and after a database restore. It recomputes the dashboard, resets the
     * add button and overlay, and reapplies the calculator setting.
     */
    private void refreshHome()
    {
        // refresh company details and all details after switching the company
        refreshDashboard();

        // Undoes the add button's click handler, which hid the overlay and rotated the button when
        // the quick navigation dialog opened. The dialog's own buttons do not always reset the
        // rotation, so this catches it on return.
        overlayLayout.setVisibility(View.VISIBLE);
        AppUtils.collapseRotation45(addButton);

        // Only the exact setting value "true" shows the calculator card. Any other stored value
        // hides it.
        String enable_calculator = database.getSetting("ENABLE_CALCULATOR_BILLING");
        if (enable_calculator.equals("true")) {
            calculatorCard.setVisibility(View.VISIBLE);
        } else {
            calculatorCard.setVisibility(View.GONE);
        }
    }



    // DRIVE BACKUP AND RESTORE VARIABLES
    private DriveBackupManager driveBackupManager;
    /**
     * Cached sign-in result read by checkAutoBackup through GoogleSignIn.getLastSignedInAccount.
     * It decides whether a sign-in screen is needed before an upload.
     */
    GoogleSignInAccount signedInAccount;
    /**
     * Set by showDriveBackups from the Drive listing. showDriveBackupPicker's adapter shares this
     * same list, so onDownloadResult can remove an entry and notify fileAdapter.
     */
    List<File> driveBackupFiles;
    private int REQUEST_UNUSED_CODE = 5010;
    /**
     * Both launchers use the same sign-in intent. What happens after sign-in depends on the
     * launcher: the backup one uploads at once, and the restore one lists the stored backups.
     */
    private void launchDriveSignIn(boolean forBackup) {
        GoogleSignInClient client = buildDriveSignInClient();

        if(forBackup)
        {
            driveSignInBackupLauncher.launch(client.getSignInIntent());
        }
        else
        {
            driveSignInRestoreLauncher.launch(client.getSignInIntent());
        }
    }
    /**
     * Entry point from the restore dialog's Drive button. It always takes the restore path.
     */
    public void launchRestoreSignIn() {
        launchDriveSignIn(false);
    }
    /**
     * The two Drive scopes requested here are the same two that every GoogleAccountCredential in
     * this class asks for. Changing one set without the other would leave the credential asking
     * for scopes the user never granted.
     */
    private GoogleSignInClient buildDriveSignInClient() {
        // default sign in options extended with the drive scopes
        GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestScopes(new Scope("https://www.googleapis.com/auth/drive.appdata"),
                        new Scope("https://www.googleapis.com/auth/drive.file"))
                .build();

        // GoogleSignIn.getClient ties the client to this activity and these options. The client is
        // rebuilt on every call and not kept.
        return GoogleSignIn.getClient(this, signInOptions);
    }

    // drive sign in launcher
    ActivityResultLauncher<Intent> driveSignInBackupLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                // Registered as a field initializer, which runs while the activity is constructed.
                // registerForActivityResult must be called before the activity is started, and
                // this satisfies that rule.
                @Override
                public void onActivityResult(ActivityResult result) {
                    // A cancelled or failed sign-in returns without a result, so nothing is built
                    // and no dialog is left open.
                    if (result.getResultCode() == RESULT_OK) {
                        Intent data = result.getData();
                        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                        try {
                            // getResult throws ApiException when the sign-in Task failed. That
                            // skips the Drive setup below.
                            GoogleSignInAccount account = task.getResult(ApiException.class);

                            // Setup Drive service using account
                            ArrayList<String> scopes = new ArrayList<>();
                            scopes.add("https://www.googleapis.com/auth/drive.appdata");
                            scopes.add("https://www.googleapis.com/auth/drive.file");

                            // The credential uses the signed-in account's Android Account, so
                            // Drive requests are made as that user with the two listed scopes.
                            GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(StartActivity.this, scopes);
                            credential.setSelectedAccount(account.getAccount());

                            // The root URL comes from the system property billing.drive.url and
                            // falls back to Drive.DEFAULT_ROOT_URL when the property is unset.
                            Drive driveService = new Drive.Builder(
                                    new NetHttpTransport(),
                                    new GsonFactory(),
                                    credential
                            ).setRootUrl(System.getProperty("billing.drive.url", Drive.DEFAULT_ROOT_URL)).setApplicationName("Billing Buddy")
                                    .build();
                            // Replaces any earlier manager. uploadDriveBackup, listDriveBackups,
                            // restoreDriveBackup and downloadDriveBackup all read this field and
                            // do nothing while it is null.
                            driveBackupManager = new DriveBackupManager(StartActivity.this, driveService);

                            // enable auto backup
                            database.updateSetting("ENABLE_AUTO_BACKUP", "true");

                            // start backup process
                            uploadDriveBackup();

                        } catch (ApiException e) {
                            // Only printed. No loading dialog has been shown yet on this path, so
                            // there is nothing to dismiss.
                            e.printStackTrace();
                        }
                    }
                }
            }
    );
    /**
     * Same Drive setup as the backup launcher, but it ends by listing the stored backups instead
     * of uploading.
     */
    ActivityResultLauncher<Intent> driveSignInRestoreLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // Like the backup launcher, a non-OK result leaves driveBackupManager
                    // unchanged.
                    if (result.getResultCode() == RESULT_OK) {
                        Intent data = result.getData();
                        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                        try {
                            GoogleSignInAccount account = task.getResult(ApiException.class);

                            // Setup Drive service using account
                            ArrayList<String> scopes = new ArrayList<>();
                            scopes.add("https://www.googleapis.com/auth/drive.appdata");
                            scopes.add("https://www.googleapis.com/auth/drive.file");

                            GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(StartActivity.this, scopes);
                            credential.setSelectedAccount(account.getAccount());

                            Drive driveService = new Drive.Builder(
                                    new NetHttpTransport(),
                                    new GsonFactory(),
                                    credential
                            ).setRootUrl(System.getProperty("billing.drive.url", Drive.DEFAULT_ROOT_URL)).setApplicationName("Billing Buddy")
                                    .build();
                            // After this assignment, picking an item in the backup picker can call
                            // restoreDriveBackup and downloadDriveBackup against this account.
                            driveBackupManager = new DriveBackupManager(StartActivity.this, driveService);


                            // enable auto backup
                            database.updateSetting("ENABLE_AUTO_BACKUP", "true");

                            // list the backups stored on drive
                            listDriveBackups();

                        } catch (ApiException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
    );

    // backup and restore launchers
    ActivityResultLauncher<Intent> exportBackupLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                // Result of the ACTION_CREATE_DOCUMENT picker started by launchExportPicker.
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == RESULT_OK) {
                        // The inner getData is the document URI the user created. exportBackupTo
                        // writes the encrypted database copy to it.
                        Uri uri = result.getData().getData();
                        exportBackupTo(uri);
                    }
                }
            }
    );
    /**
     * Result of the ACTION_OPEN_DOCUMENT picker started by openBackupFilePicker.
     */
    ActivityResultLauncher<Intent> importBackupLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == RESULT_OK) {
                        try
                        {
                            Uri uri = result.getData().getData();
                            // The opened stream is handed to restoreDatabase, and
                            // writeDecryptedStream closes it after reading it to the end.
                            InputStream inputStream = getContentResolver().openInputStream(uri);
                            restoreDatabase(inputStream);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
    );

    /**
     * Opens the system picker for a backup file to restore. Its result goes to
     * importBackupLauncher.
     */
    public void openBackupFilePicker()
    {
        final String[] extensions = new String[]{"application/octet-stream"};
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*"); 		// set MIME type to filter
        intent.putExtra(Intent.EXTRA_MIME_TYPES, extensions); 	// set supported MIME types
        importBackupLauncher.launch(intent);
    }


    // LOCAL BACKUP AND RESTORE
    private void exportBackupTo(Uri uri) {
        try {
            // The database is first encrypted into the cache as shop_billing.db, and then that
            // encrypted copy is streamed to the chosen URI. The user's file therefore holds
            // ciphertext from BackupCipherFactory's encrypt cipher, and restoreDatabase reverses
            // it with the matching decrypt cipher.
            java.io.File cacheDir = getCacheDir();
            java.io.File cacheFile = copyFileIfExists(getApplicationContext().getDatabasePath("tryon_billing.db").toString(), cacheDir.getPath()+"/shop_billing.db");
            InputStream inputStream = getContentResolver().openInputStream(Uri.fromFile(cacheFile ));
            OutputStream outputStream = getContentResolver().openOutputStream(uri);

            // copy stream to target
            if (!copyStream(inputStream, outputStream)) {
                throw new IOException("Backup could not be written");
            }

            // get current time
            Calendar calendar = Calendar.getInstance();
            // LAST_LOCAL_BACKUP_TIME is read back in checkAutoBackup's manual-backup branch with
            // this same pattern.
            SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy hh:mm");
            String _today = formatter.format(calendar.getTime());

            // update last local backup time in the database
            database.updateSetting("LAST_LOCAL_BACKUP_TIME", _today);
            Toast.makeText(StartActivity.this, "Backup has been saved!", Toast.LENGTH_SHORT).show();

        } catch (Exception e) {
            // Any failure, from encryption through opening the streams to the copy, ends here. In
            // that case the stored backup time is not updated.
            e.printStackTrace();
            Toast.makeText(StartActivity.this, "Backup could not be saved!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Decrypts a backup stream into a temporary file and swaps it in as the live database.
     * Failures from any step, including the IllegalStateException from writeDecryptedStream, are
     * caught below and shown as a toast.
     */
    private void restoreDatabase(InputStream inputStream) {
        long startTime = System.currentTimeMillis();

        try {
            // Step 1: Prepare paths
            java.io.File cacheDir = getCacheDir();
            // The temporary file lives in the app's cache directory under a fixed name.
            // replaceDatabase deletes it after copying.
            String tempPath = cacheDir.getPath().toString()+"/newbackup.db";

            // Step 2: Stream the backup input through the cipher into a temporary file
            java.io.File tempFile = new java.io.File(tempPath);
            // Any leftover file from an earlier restore is removed first, so that the decrypted
            // output starts from an empty file.
            if (tempFile.exists()) tempFile.delete();
            tempFile.createNewFile();
            // Consumes and closes inputStream. If decryption fails, it throws before
            // replaceDatabase runs, so the live database is not touched.
            writeDecryptedStream(inputStream, tempFile);

            // Step 3: Replace actual DB file with decrypted file
            replaceDatabase(StartActivity.this, tempFile, "tryon_billing.db");

            // Step 4: Open and close the new DB
            database.getWritableDatabase().close();

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(StartActivity.this, "Backup could not be restored!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Closes the helper before overwriting the file, so no open connection keeps using the old
     * database while its bytes are replaced. The target path comes from getDatabasePath for
     * dbName.
     */
    public void replaceDatabase(Context context, java.io.File decryptedFile, String dbName) throws IOException {
        // Step 1: Close existing DB connection
        database.close();

        // Step 2: Get target DB path
        java.io.File dbFile = new java.io.File(context.getDatabasePath(dbName).getPath());

        // Step 3: Overwrite existing DB with decrypted contents
        if (decryptedFile.exists()) {
            // With deleteOriginalFile set to true, copyFileChannel deletes the decrypted temp file
            // in its finally block, whether or not the copy succeeded.
            if (!copyFileChannel(decryptedFile, dbFile, true)) { // deletes the decrypted file
                throw new IOException("Database file could not be replaced");
            }

            // Step 4: Reopen database
            database.getWritableDatabase().close();

            // Step 5: Notify user
            Toast.makeText(this, "Database has been restored!", Toast.LENGTH_SHORT).show();
            refreshHome();
        }
    }


    /**
     * Reads the input in 1024-byte chunks and writes each through a CipherOutputStream built on
     * the decrypt cipher. The loop stops at the first read that returns 0 or -1.
     */
    private void writeDecryptedStream(InputStream inputStream, java.io.File outputFile) {
        try {

            BackupCipherFactory cipherFactory=new BackupCipherFactory();
            Cipher cipher = cipherFactory.getDecryptCipher();
            FileOutputStream fileOutputStream = new FileOutputStream(outputFile);
            CipherOutputStream cipherOutStream = new CipherOutputStream(fileOutputStream, cipher);

            // 1024 bytes per read. For example, a 2500-byte backup takes three reads of 1024, 1024
            // and 452 bytes before read returns -1.
            byte[] buffer = new byte[1024];
            int read;
            while ((read = inputStream.read(buffer)) > 0) {
                cipherOutStream.write(buffer, 0, read);
            }

            // After the flush, the output of cipher.doFinal is written straight to the file
            // stream, and then the file stream and the input stream are closed.
            cipherOutStream.flush();
            fileOutputStream.write(cipher.doFinal());
            fileOutputStream.close();
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            // Every exception is rethrown as an unchecked IllegalStateException carrying the
            // cause. restoreDatabase catches Exception, so the failure reaches its toast.
            throw new IllegalStateException("Backup file could not be read", e);
        }
    }


    /**
     * Encrypts the source into the destination and returns the destination file, or returns null
     * when the source file does not exist.
     */
    public java.io.File copyFileIfExists(String _source, String _destination) throws IOException {
        java.io.File source = new java.io.File(_source);
        java.io.File destination = new java.io.File(_destination);

        if (source.exists()) {
            encryptFile(source, destination, false);
            return destination;
        }

        return null;
    }


    /**
     * Streams the source file through BackupCipherFactory's encrypt cipher into the target.
     * Closing the CipherOutputStream finishes the cipher and writes its last block.
     */
    public static boolean encryptFile(java.io.File sourceFile, java.io.File targetFile, boolean deleteOriginalFile) throws IOException {


        FileInputStream inputStream = new FileInputStream(sourceFile);
        FileOutputStream outputStream = new FileOutputStream(targetFile);

        try {
            BackupCipherFactory cipherFactory=new BackupCipherFactory();
            Cipher cipher = cipherFactory.getEncryptCipher();
            CipherOutputStream cipherOutputStream = new CipherOutputStream(outputStream, cipher);

            // Same 1024-byte chunking as writeDecryptedStream, so a file is read in
            // ceil(size/1024) passes. For example, 3000 bytes take 3 passes.
            byte[] buffer = new byte[1024];
            int read;
            while ((read = inputStream.read(buffer)) > 0) {
                cipherOutputStream.write(buffer, 0, read);
            }

            cipherOutputStream.flush();
            cipherOutputStream.close();
            inputStream.close();

            return true;

        } catch (Exception e) {
            // Any exception during encryption is reported only as false. The finally block still
            // runs.
            return false;
        } finally {
            // The source is deleted only when deleteOriginalFile is true. copyFileIfExists passes
            // false, so the live database file is never removed by the export.
            if(deleteOriginalFile)
                sourceFile.delete();
            inputStream.close();
            outputStream.close();
        }
    }


    /**
     * Copies the whole source into the target with a single FileChannel.transferTo from position 0
     * for the source's size. It returns true when the call completes and false on any exception.
     */
    public static boolean copyFileChannel(java.io.File sourceFile, java.io.File targetFile, boolean deleteOriginalFile) throws IOException {
        //Input file
        FileInputStream inputStream = new FileInputStream(sourceFile);
        //Output file
        FileOutputStream outputStream = new FileOutputStream(targetFile);
        FileChannel inChannel = null, outChannel = null;
        try {
            //The source file transfer to the destination file
            inChannel = inputStream.getChannel();
            outChannel = outputStream.getChannel();
            long size = inChannel.size();
            // The number of bytes transferTo returns is not checked. The method returns true as
            // soon as the call comes back.
            inChannel.transferTo(0, size, outChannel);
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            if (inChannel != null) {
                inChannel.close();
            }
            if (outChannel != null) {
                outChannel.close();
            }
            // The source is deleted when the flag is set, whether the copy succeeded or not.
            // replaceDatabase relies on this to remove the decrypted temp file.
            if(deleteOriginalFile)
                sourceFile.delete();
        }

    }


    /**
     * Plain chunked copy. The return inside try still runs the finally block, so both streams are
     * closed after a success as well as after a failure.
     */
    public static boolean copyStream(InputStream inputStream, OutputStream outputStream) {
        try {
            byte[] buffer = new byte[1024];
            int read;
            while ((read = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, read);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try
            {
                if (inputStream != null)  inputStream.close();
                if (outputStream != null) outputStream.close();
            }
            catch (Exception ex) {}
        }
        return false;
    }


    // DRIVE BACKUP AND RESTORE METHODS ____________

    private void uploadDriveBackup() {
        // The dialog is shown before the manager is checked. The success listener and
        // onBackupError are what dismiss it.
        showLoadingDialog("Wait while loading...");
        if (driveBackupManager != null) {
            // uploadBackup returns a Task. Its success listener stores LAST_DRIVE_BACKUP_TIME, and
            // checkAutoBackup compares that value against AUTO_BACKUP_DAYS on a later start.
            driveBackupManager.uploadBackup()
                    .addOnSuccessListener(new OnSuccessListener<String>() {
                        @Override
                        public void onSuccess(String fileId) {
                            Toast.makeText(StartActivity.this, "Backup Stored", Toast.LENGTH_SHORT).show();

                            // update last drive backup time in the database
                            Calendar calendar = Calendar.getInstance();
                            SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy hh:mm");
                            String _today = formatter.format(calendar.getTime());
                            // This time is stored with saveSetting, while the other backup times
                            // in this class use updateSetting. The pattern matches the one
                            // checkAutoBackup parses with.
                            database.saveSetting("LAST_DRIVE_BACKUP_TIME",_today);

                            dismissLoadingDialog();
                        }
                    })
                    .addOnFailureListener(error -> onBackupError(error));
        }
    }
    /**
     * Lists the backups on Drive and shows the picker when at least one exists. List failures are
     * only printed, because no dialog was shown.
     */
    private void listDriveBackups() {


        if (driveBackupManager != null) {
            driveBackupManager.listBackups()
                    .addOnSuccessListener(backupFiles -> showDriveBackups((FileList) backupFiles))
                    .addOnFailureListener(error -> printStackTraceOf(error));
        }
    }
    /**
     * Unlike the upload, the loading dialog is shown only after a manager is known to exist.
     * restoreFromPair or onRestoreError then takes over.
     */
    private void restoreDriveBackup(String fileId) {


        if (driveBackupManager != null) {
            showLoadingDialog("Please wait while we restore your backup for you..!");
            driveBackupManager.restoreBackup(StartActivity.this,fileId)
                    .addOnSuccessListener(result -> restoreFromPair((Pair) result))
                    .addOnFailureListener(error -> onRestoreError(error));
        }
    }
    /**
     * On a true result, onDownloadResult removes the file from the picker's list.
     */
    private void downloadDriveBackup(File file, String fileId) {
        final AtomicBoolean downloadSuccess = new AtomicBoolean(false);
        if (driveBackupManager != null) {
            driveBackupManager.downloadBackup(fileId)
                    .addOnSuccessListener(result -> onDownloadResult(downloadSuccess, file, (Boolean) result))
                    .addOnFailureListener(error -> printStackTraceOf(error));
        }
    }
    private void onDownloadResult(AtomicBoolean downloadSuccess, File driveFile, Boolean result) {

        // The flag records the result. Only the list update below acts on it.
        downloadSuccess.set(result);

        if (result) {
            // Both fields are set only after showDriveBackups and showDriveBackupPicker have run,
            // so a result that arrives before the picker exists changes nothing.
            if (driveBackupFiles != null && fileAdapter != null) {
                // Removes the entry from the shared list, and the notify redraws the open picker
                // without it.
                driveBackupFiles.remove(driveFile);
                fileAdapter.notifyDataSetChanged();
            }
        }
    }
    // DRIVE BACKUP AND RESTORE LISTENER CALLBACKS___________
    private void onBackupError(Exception _error) {

        // Closes the dialog opened by uploadDriveBackup, then tells the user the upload failed.
        dismissLoadingDialog();
        Toast.makeText(StartActivity.this, "Backup failed. Please try again.", Toast.LENGTH_LONG).show();
    }
    private void onRestoreError(Exception _error) {

        // Closes the dialog opened by restoreDriveBackup. No message is shown here.
        dismissLoadingDialog();
    }







    /**
     * Imports the database file returned by the drive restore.
     */
    private void restoreFromPair(Pair result) {
        // Only the second element of the pair is used. A null value means importDatabase is not
        // called.
        String restoredDatabase = (String) result.second;


        if (restoredDatabase != null) {
            // importDatabase reports back through restoreCallback.
            database.importDatabase(restoredDatabase, restoreCallback);
        }


    }
    /**
     * Both outcomes dismiss the loading dialog that restoreDriveBackup opened. onFailure also
     * calls refreshHome.
     */
    ResultCallback restoreCallback = new ResultCallback() {
        @Override
        public void onSuccess() {
            dismissLoadingDialog();
        }

        @Override
        public void onFailure() {
            dismissLoadingDialog();

            refreshHome();

        }
    };


    // Dialog for loading operation
    private void showLoadingDialog(String _msg) {
        // A new non-cancellable ProgressDialog on each call. The user cannot close it, so every
        // path that shows it needs a matching dismissLoadingDialog.
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setTitle("Loading");
        loadingDialog.setMessage(_msg);
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }
    private void dismissLoadingDialog() {

        // Safe to call when no dialog was ever shown or the current one is already closed.
        if (loadingDialog != null && loadingDialog.isShowing())
        {
            loadingDialog.dismiss();
        }
    }

    // helper accessor for stack trace printing
    private static void printStackTraceOf(Exception _ex) {
        // Shared printer used as the failure listener for the Drive list and download Tasks.
        _ex.printStackTrace();
    }

    // drive task callbacks (WindowInsetsListener and StartActivityCallback kinds)
    public static void logException(Exception _ex) {
        // Static wrappers that forward an exception to printStackTraceOf.
        printStackTraceOf(_ex);
    }

    public static void logDriveError(Exception _ex) {
        printStackTraceOf(_ex);
    }

    /**
     * Static bridges that call this activity's private Drive callbacks on the given instance.
     */
    public static void onBackupErrorFor(StartActivity activity, Exception _error) {
        activity.onBackupError(_error);
    }

    public static void onRestoreErrorFor(StartActivity activity, Exception _error) {
        activity.onRestoreError(_error);
    }

    /**
     * Forwards a Drive restore result to the instance's restoreFromPair.
     */
    public static void restoreFromPairFor(StartActivity activity, Pair result) {
        activity.restoreFromPair(result);
    }

    /**
     * Forwards a Drive file listing to the instance's showDriveBackups.
     */
    public static void showDriveBackupsFor(StartActivity activity, FileList backupFiles) {
        activity.showDriveBackups(backupFiles);
    }




    /**
     * Method that creates the time based license token sent with the trial request.
     */
    public static void generateLicenseToken(String from) {

        // Builds a token from a fixed prefix and the current time, encodes it and stores it in the
        // static DemoData.emptyValueA. startPremiumTrial sends that field as the request's token
        // property.
        Date d = new Date();

        //set date format
        DateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm");
        // The fixed Asia/Kolkata zone makes the token the same whatever zone the device is set to.
        df.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));

        // concat prefix with the current time
        String licenseTokenString = "OmTaQvTyExHQ" + df.format(d) + ":00";

        // encode and store the license token
        ByteEncoder encoder = new ByteEncoder();
        try {
            // If encoding throws, the exception is printed and DemoData.emptyValueA keeps whatever
            // value it held before.
            DemoData.emptyValueA = BackupCipherFactory.toTokenString(encoder.encode(licenseTokenString));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }




    /**
     * Method that check and auto backup app data.
     * If last auto backup time is greater than settings backup days then
     * start auto backup, otherwise remind about local backup or ask for a review.
     */
    PrintStatusCallback preferences;
    /**
     * Called once per activity creation, on the main thread. It goes down exactly one branch: the
     * Drive auto backup when ENABLE_AUTO_BACKUP is "true", otherwise the local backup reminder. In
     * either branch, when nothing is due, it may ask for a review.
     */
    private void checkAutoBackup() {


        // Each Drive sign-in path in this class sets ENABLE_AUTO_BACKUP to "true", so once a user
        // has signed in, later starts take this branch.
        if (database.getSetting("ENABLE_AUTO_BACKUP").equals("true")) {
            // call the storing method
            String _lastAutoBackupDate = database.getSetting("LAST_DRIVE_BACKUP_TIME");

            // An empty value or "NONE" means there has never been a Drive backup, so one is
            // started at once without checking the day interval.
            if (_lastAutoBackupDate.equals("") || _lastAutoBackupDate.equals("NONE")) {
                // A null account means no cached sign-in. The backup launcher then shows the
                // sign-in screen, and its callback builds the manager and uploads.
                signedInAccount = GoogleSignIn.getLastSignedInAccount(StartActivity.this);
                if(signedInAccount==null)
                {
                    // start drive sign in for backup
                    launchDriveSignIn(true);
                }
                else
                {
                    // With a cached account, the Drive service is built here directly, without
                    // opening the sign-in screen.
                    ArrayList<String> scopes = new ArrayList<>();
                    scopes.add("https://www.googleapis.com/auth/drive.appdata");
                    scopes.add("https://www.googleapis.com/auth/drive.file");

                    GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(StartActivity.this, scopes);
                    credential.setSelectedAccount(signedInAccount.getAccount());

                    Drive driveService = new Drive.Builder(
                            new NetHttpTransport(),
                            new GsonFactory(),
                            credential
                    ).setRootUrl(System.getProperty("billing.drive.url", Drive.DEFAULT_ROOT_URL)).setApplicationName("BillingBuddy")
                            .build();
                    driveBackupManager = new DriveBackupManager(StartActivity.this, driveService);

                    // start backup process
                    uploadDriveBackup();
                }
            } else {
                // Example: with AUTO_BACKUP_DAYS at "7", a last backup 8 days ago gives 8 >= 7 and
                // starts an upload, while 5 days ago falls through to the review check. parseInt
                // throws NumberFormatException if the setting is not a whole number.
                int _autoBackupDays = Integer.parseInt(database.getSetting("AUTO_BACKUP_DAYS"));
                long _daysFromLastBackup = FormatUtils.daysSince(_lastAutoBackupDate, "dd MMM yyyy hh:mm");

                if (_daysFromLastBackup >= _autoBackupDays) {
                    // read the last signed in google account
                    GoogleSignInAccount lastAccount = GoogleSignIn.getLastSignedInAccount(StartActivity.this);
                    signedInAccount = lastAccount;
                    if (signedInAccount == null) {
                        // start drive sign in for backup
                        launchDriveSignIn(true);
                    } else {
                        ArrayList<String> scopes = new ArrayList<>();
                        scopes.add("https://www.googleapis.com/auth/drive.appdata");
                        scopes.add("https://www.googleapis.com/auth/drive.file");

                        GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(StartActivity.this, scopes);
                        credential.setSelectedAccount(signedInAccount.getAccount());

                        Drive driveService = new Drive.Builder(
                                new NetHttpTransport(),
                                new GsonFactory(),
                                credential
                        ).setRootUrl(System.getProperty("billing.drive.url", Drive.DEFAULT_ROOT_URL)).setApplicationName("Billing Buddy")
                                .build();
                        driveBackupManager = new DriveBackupManager(StartActivity.this, driveService);

                        // start backup process
                        uploadDriveBackup();
                    }
                } else {
                    // check for review asking or not
                    database.loadSalesTotals();

                    // A review is asked for only when the POS plan is active,
                    // DemoData.defaultValue parses to at least 2, and fewer than 20 asks have been
                    // recorded.
                    if((posPlanActive && Integer.parseInt(DemoData.defaultValue) >=2 ) && preferences.getInt("REVIEW_ASK_COUNT") < 20 ) {
                        String lastTrack = preferences.getString("LAST_REVIEW_TIME", null);

                        // With no recorded review time, the first ask happens at once. After that,
                        // asks are spaced at least 2 days apart.
                        if(lastTrack==null || lastTrack.isEmpty())
                        {
                            askForReview();
                        }
                        else
                        {
                            // Example: a review last asked 1 day ago gives 1 and no prompt, while
                            // 2 days ago gives 2 >= 2 and prompts again.
                            long _daysFromLastReview = FormatUtils.daysSince(lastTrack, "dd MMM yyyy hh:mm");
                            if(_daysFromLastReview>=2)
                            {
                                askForReview();
                            }
                        }
                    }
                }
            }
        }
        else
        {
            // Manual mode. APP_INSTALL_TIME is used as the starting point when neither a local
            // backup nor a reminder has been recorded yet.
            String _lastBackupDate = database.getSetting("LAST_LOCAL_BACKUP_TIME");
            String _appInstallDate = database.getSetting("APP_INSTALL_TIME");
            // The same day threshold is compared against either the install time or the last local
            // backup, depending on the branch below.
            int _autoBackupDays = Integer.parseInt(database.getSetting("MANUAL_BACKUP_DAYS"));


            // No local backup yet. Whether to remind depends on the "Remind later" time that
            // showBackupReminder stores in the preferences.
            if (_lastBackupDate.equals("") || _lastBackupDate.equals("NONE"))
            {
                String _lastReminderDate = preferences.getString("SET_LAST_BACKUP_REMINDER", "");

                // Neither a backup nor a snooze exists. Example: with MANUAL_BACKUP_DAYS at 7, an
                // install 10 days ago gives 10 >= 7 and shows the reminder.
                if (_lastReminderDate.equals("") || _lastReminderDate.equals("NONE"))
                {
                    // no backup and no reminder yet, count from the app install time
                    long _daysFromLastBackup = FormatUtils.daysSince(_appInstallDate, "dd MMM yyyy hh:mm");

                    if (_daysFromLastBackup >= _autoBackupDays) {
                        // An empty last-backup time means showBackupReminder does not fill in its
                        // last-backup line.
                        showBackupReminder("");
                    }
                    else
                    {
                        // check for review asking or not
                        database.loadSalesTotals();

                        if((posPlanActive && Integer.parseInt(DemoData.defaultValue) >=2 ) && preferences.getInt("REVIEW_ASK_COUNT") < 20 ) {
                            String lastTrack = preferences.getString("LAST_REVIEW_TIME", null);

                            if(lastTrack==null || lastTrack.isEmpty())
                            {
                                askForReview();
                            }
                            else
                            {
                                long _daysFromLastReview = FormatUtils.daysSince(lastTrack, "dd MMM yyyy hh:mm");
                                if(_daysFromLastReview>=2)
                                {
                                    askForReview();
                                }
                            }
                        }
                    }
                }
                else
                {
                    // After a snooze, the reminder comes back after a fixed 3 days rather than
                    // after MANUAL_BACKUP_DAYS. For example, a snooze 2 days ago gives 2 < 3 and
                    // no reminder.
                    long _daysFromLastBackup = FormatUtils.daysSince(_lastReminderDate, "dd MMM yyyy hh:mm");

                    if (_daysFromLastBackup >= 3) {
                        showBackupReminder(_lastBackupDate);
                    }
                    else
                    {
                        // check for review asking or not
                        database.loadSalesTotals();

                        if((posPlanActive && Integer.parseInt(DemoData.defaultValue) >=2 ) && preferences.getInt("REVIEW_ASK_COUNT") < 20 ) {
                            String lastTrack = preferences.getString("LAST_REVIEW_TIME", null);

                            if(lastTrack==null || lastTrack.isEmpty())
                            {
                                askForReview();
                            }
                            else
                            {
                                long _daysFromLastReview = FormatUtils.daysSince(lastTrack, "dd MMM yyyy hh:mm");
                                if(_daysFromLastReview>=2)
                                {
                                    askForReview();
                                }
                            }
                        }
                    }
                }
            }
            else
            {
                // A local backup exists. Example: with MANUAL_BACKUP_DAYS at 7, a backup 7 days
                // ago gives 7 >= 7 and shows the reminder with that time.
                long _daysFromLastBackup = FormatUtils.daysSince(_lastBackupDate, "dd MMM yyyy hh:mm");

                if (_daysFromLastBackup >= _autoBackupDays) {
                    showBackupReminder(_lastBackupDate);
                }
                else
                {
                    // check for review asking or not
                    database.loadSalesTotals();

                    if((posPlanActive && Integer.parseInt(DemoData.defaultValue) >=2 ) && preferences.getInt("REVIEW_ASK_COUNT") < 20 ) {
                        String lastTrack = preferences.getString("LAST_REVIEW_TIME", null);

                        if(lastTrack==null || lastTrack.isEmpty())
                        {
                            askForReview();
                        }
                        else
                        {
                            long _daysFromLastReview = FormatUtils.daysSince(lastTrack, "dd MMM yyyy hh:mm");
                            if(_daysFromLastReview>=2)
                            {
                                askForReview();
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Method to get device screen width
     */
    public static int getScreenWidth() {
        // Uses the system Resources, so the width is that of the whole display in pixels, not of
        // this window.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /**
     * Method that sets up the navigation drawer: company list and header,
     * expandable sections and the menu actions.
     */
    private void setupDrawer() {

        // Fixes the drawer's width at 74% of the display width. Example: 1080 px times 0.74 is
        // 799.2, and the int cast gives 799 px.
        NavigationView navigationView = findViewById(R.id.navigationView);
        ViewGroup.LayoutParams layoutParams = navigationView.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.width = (int) (getScreenWidth() * 0.74);
        navigationView.setLayoutParams(layoutParams);

        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        // The toggle needs the toolbar field, which setupToolbar sets. onCreate therefore calls
        // setupToolbar before this method.
        ActionBarDrawerToggle appDrawerToggle = new ActionBarDrawerToggle(
                StartActivity.this, drawerLayout, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };

        drawerLayout.setDrawerListener(appDrawerToggle);
        // Brings the toolbar's drawer icon into line with the drawer's current open or closed
        // state.
        appDrawerToggle.syncState();
        navigationMenu = navigationView.getMenu();

        companyLogoView = findViewById(R.id.companyLogoView);
        companyNameText = findViewById(R.id.companyNameText);
        companyEmailText = findViewById(R.id.companyEmailText);
        companyHeader= findViewById(R.id.companyHeader);
        ImageView arrowImage = drawerLayout.findViewById(R.id.arrowIcon);
        LinearLayout otherHeader = drawerLayout.findViewById(R.id.otherHeader);
        LinearLayout companyHeaderSub = drawerLayout.findViewById(R.id.companyHeaderSub);

        LinearLayout otherSubMenu = drawerLayout.findViewById(R.id.otherSubMenu);
        LinearLayout purchaseSubMenu = drawerLayout.findViewById(R.id.purchaseSubMenu);
        LinearLayout saleSubMenu = drawerLayout.findViewById(R.id.saleSubMenu);
        LinearLayout stockSubMenu = drawerLayout.findViewById(R.id.stockSubMenu);

        View createCompanyButton = drawerLayout.findViewById(R.id.createCompanyButton);


        companyRecycler= drawerLayout.findViewById(R.id.companyRecycler);
        LinearLayoutManager layoutManager2=new LinearLayoutManager(StartActivity.this, RecyclerView.VERTICAL, false);

        // Appends the companies from the database to the list created in onCreate. This happens
        // only here, once per activity instance.
        companies.addAll(database.getCompanies());

        companyRecycler.setLayoutManager(layoutManager2);
        companyRecycler.setHasFixedSize(false);
        companyAdapter=new CompanyListAdapter(StartActivity.this, companies, companyClickListener);
        companyRecycler.setAdapter(companyAdapter);

        // hide all sub menus first
        otherSubMenu.setVisibility(View.GONE);
        purchaseSubMenu.setVisibility(View.GONE);
        saleSubMenu.setVisibility(View.GONE);
        stockSubMenu.setVisibility(View.GONE);

        // get default company and inflate
        Company company=null;
        // Takes the first company whose is_default is 1. If none has it, the header views keep
        // their layout defaults.
        for (Company acm: companies)
        {
            if(acm.getIs_default()==1)
            {
                company=acm;
                break;
            }
        }

        if(company!=null)
        {
            if(company.getCompany_logo()!=null)
            {
                // The logo is stored as encoded image bytes and decoded here in full.
                // refreshDashboard repeats the same decoding.
                Bitmap bitmap= BitmapFactory.decodeByteArray(company.getCompany_logo(), 0, company.getCompany_logo().length);
                companyLogoView.setImageBitmap(bitmap);
            }
            else
            {
                companyLogoView.setImageResource(R.drawable.ic_round_business_24);
            }

            if(company.getCompany_name()!=null && !company.getCompany_name().toString().equals(""))
            {
                companyNameText.setText(company.getCompany_name());
            }
            else
            {
                companyNameText.setText("Your Company");
            }

            // Falls back from the email to the company number, and then to a placeholder text.
            if(company.getCompany_email()!=null && !company.getCompany_email().toString().equals(""))
            {
                companyEmailText.setText(company.getCompany_email());
            }
            else if(company.getCompany_number()!=null && !company.getCompany_number().toString().equals(""))
            {
                companyEmailText.setText(company.getCompany_number());
            }
            else
            {
                companyEmailText.setText("yourcompany@email.com");
            }
        }


        companyHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // toggleFlipRotation flips the arrow and returns the new state. true swaps the
                // other header for the company list.
                boolean value= AppUtils.toggleFlipRotation(arrowImage);

                if(value)
                {
                    otherHeader.setVisibility(View.GONE);
                    companyHeaderSub.setVisibility(View.VISIBLE);
                }
                else
                {
                    otherHeader.setVisibility(View.VISIBLE);
                    companyHeaderSub.setVisibility(View.GONE);
                }
            }
        });

        createCompanyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawers();
                // Analytics may be null. Every event in this class is logged only after this
                // check.
                if (MainApplication.analytics != null) {

                    Bundle params = new Bundle();
                    params.putString("manage_company", "click");
                    MainApplication.analytics.logEvent("manage_company", params);

                }

                Intent i=new Intent(StartActivity.this, ViewCompanyActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });


        // close button
        View closeButton= drawerLayout.findViewById(R.id.drawerCloseButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawers();
            }
        });

        // purchase sub menu
        drawerLayout.findViewById(R.id.purchaseTask).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Tapping the row passes its icon view to toggleFlipRotation, so the arrow rotates
                // the same way as when the icon itself is tapped. Both handlers show or hide the
                // same sub menu.
                boolean value =AppUtils.toggleFlipRotation(drawerLayout.findViewById(R.id.purchaseTaskIcon));
                drawerSectionExpanded=value;

                if(value)
                {
                    purchaseSubMenu.setVisibility(View.VISIBLE);
                }
                else
                {
                    purchaseSubMenu.setVisibility(View.GONE);
                }
            }
        });
        drawerLayout.findViewById(R.id.purchaseTaskIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The icon's own handler rotates the tapped view directly and keeps the sub menu
                // in line with the returned state.
                boolean value =AppUtils.toggleFlipRotation(view);
                drawerSectionExpanded=value;

                if(value)
                {
                    purchaseSubMenu.setVisibility(View.VISIBLE);
                }
                else
                {
                    purchaseSubMenu.setVisibility(View.GONE);
                }
            }
        });

        // sales sub menu
        drawerLayout.findViewById(R.id.saleTask).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Same pairing of row and icon as the purchase section, using salesTaskIcon.
                boolean value =AppUtils.toggleFlipRotation(drawerLayout.findViewById(R.id.salesTaskIcon));
                drawerSectionExpanded=value;

                if(value)
                {
                    saleSubMenu.setVisibility(View.VISIBLE);
                }
                else
                {
                    saleSubMenu.setVisibility(View.GONE);
                }
            }
        });
        drawerLayout.findViewById(R.id.salesTaskIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                boolean value =AppUtils.toggleFlipRotation(view);
                drawerSectionExpanded=value;

                if(value)
                {
                    saleSubMenu.setVisibility(View.VISIBLE);
                }
                else
                {
                    saleSubMenu.setVisibility(View.GONE);
                }
            }
        });

        // stock sub menu
        drawerLayout.findViewById(R.id.stockTask).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Same pairing of row and icon, for the stock section.
                boolean value =AppUtils.toggleFlipRotation(drawerLayout.findViewById(R.id.stockTaskIcon));
                drawerSectionExpanded=value;

                if(value)
                {
                    stockSubMenu.setVisibility(View.VISIBLE);
                }
                else
                {
                    stockSubMenu.setVisibility(View.GONE);
                }
            }
        });
        drawerLayout.findViewById(R.id.stockTaskIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                boolean value =AppUtils.toggleFlipRotation(view);
                drawerSectionExpanded=value;

                if(value)
                {
                    stockSubMenu.setVisibility(View.VISIBLE);
                }
                else
                {
                    stockSubMenu.setVisibility(View.GONE);
                }
            }
        });

        // other sub menu
        drawerLayout.findViewById(R.id.otherTask).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Same pairing of row and icon, for the other section.
                boolean value =AppUtils.toggleFlipRotation(drawerLayout.findViewById(R.id.otherTaskIcon));
                drawerSectionExpanded=value;

                if(value)
                {
                    otherSubMenu.setVisibility(View.VISIBLE);
                }
                else
                {
                    otherSubMenu.setVisibility(View.GONE);
                }
            }
        });
        drawerLayout.findViewById(R.id.otherTaskIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                boolean value =AppUtils.toggleFlipRotation(view);
                drawerSectionExpanded=value;

                if(value)
                {
                    otherSubMenu.setVisibility(View.VISIBLE);
                }
                else
                {
                    otherSubMenu.setVisibility(View.GONE);
                }
            }
        });
        // product btn
        drawerLayout.findViewById(R.id.productButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Each navigation button closes the drawer before starting its screen. All of them
                // use FLAG_ACTIVITY_CLEAR_TOP.
                drawerLayout.closeDrawers();

                Intent intent = new
                        Intent(StartActivity.this, ProductListActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        // party btn
        drawerLayout.findViewById(R.id.partyButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                drawerLayout.closeDrawers();

                Intent intent = new
                        Intent(StartActivity.this, PartyListActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        // sale btn
        drawerLayout.findViewById(R.id.saleButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                drawerLayout.closeDrawers();

                Intent intent = new
                        Intent(StartActivity.this, SaleListActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        // money in btn
        drawerLayout.findViewById(R.id.moneyInButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                drawerLayout.closeDrawers();

                // The money-in button opens ViewMoneyInOut without extras. The money-out button
                // opens the same class with MONEYOUT set to true.
                Intent intent = new
                        Intent(StartActivity.this, ViewMoneyInOut.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        // sale return btn
        drawerLayout.findViewById(R.id.saleReturnButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                drawerLayout.closeDrawers();

                Intent intent = new
                        Intent(StartActivity.this, ViewSaleReturnList.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        // estimate
        drawerLayout.findViewById(R.id.estimateButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                drawerLayout.closeDrawers();

                Intent intent = new
                        Intent(StartActivity.this, ViewEstimateList.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        // sale order
        drawerLayout.findViewById(R.id.saleOrderButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                drawerLayout.closeDrawers();

                Intent intent = new
                        Intent(StartActivity.this, ViewSaleOrderList.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        // delivery challan list
        drawerLayout.findViewById(R.id.deliveryChallanButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                drawerLayout.closeDrawers();

                Intent intent = new
                        Intent(StartActivity.this, ViewDeliveryChallanList.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        // purchase btn
        drawerLayout.findViewById(R.id.purchaseButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                drawerLayout.closeDrawers();

                Intent intent = new
                        Intent(StartActivity.this, PurchaseListActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        // money out btn
        drawerLayout.findViewById(R.id.moneyOutButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                drawerLayout.closeDrawers();

                Intent intent = new
                        Intent(StartActivity.this, ViewMoneyInOut.class);
                // The only difference from the money-in button is this extra.
                intent.putExtra("MONEYOUT", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        // purchase return btn
        drawerLayout.findViewById(R.id.purchaseReturnButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                drawerLayout.closeDrawers();

                Intent intent = new
                        Intent(StartActivity.this, ViewPurchaseReturnList.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        // purchase order btn
        drawerLayout.findViewById(R.id.purchaseOrderButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                drawerLayout.closeDrawers();

                Intent intent = new
                        Intent(StartActivity.this, ViewPurchaseOrderList.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        // EXPENSES btn
        drawerLayout.findViewById(R.id.expenseButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                drawerLayout.closeDrawers();

                Intent intent = new
                        Intent(StartActivity.this, ExpenseListActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        // CASH-IN-HAND btn
        drawerLayout.findViewById(R.id.cashInHandButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                drawerLayout.closeDrawers();

                Intent intent = new
                        Intent(StartActivity.this, CashInHandActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        // BANK btn
        drawerLayout.findViewById(R.id.bankButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                drawerLayout.closeDrawers();

                Intent intent = new
                        Intent(StartActivity.this, ViewBankAccount.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        // CHEQUES btn
        drawerLayout.findViewById(R.id.chequeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                drawerLayout.closeDrawers();

                Intent intent = new
                        Intent(StartActivity.this, ViewChequeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        // SUBSCRIPTION btn
        drawerLayout.findViewById(R.id.subscriptionButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                drawerLayout.closeDrawers();

                Intent intent = new
                        Intent(StartActivity.this, SubscriptionActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });


        // reports btn
        drawerLayout.findViewById(R.id.reportButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                drawerLayout.closeDrawers();

                Intent intent = new
                        Intent(StartActivity.this, Reports.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        // BACKUP AND RESTORE BUTTON
        drawerLayout.findViewById(R.id.backupButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // start on-clicked action
                launchExportPicker(database);
            }
        });
        drawerLayout.findViewById(R.id.restoreButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // start on-clicked action
                showRestoreDialog(database);
            }
        });


        // TRANSPORT BUTTON
        drawerLayout.findViewById(R.id.transportButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // start on-clicked action

                Intent intent=new Intent(StartActivity.this, ViewTransport.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

            }
        });

        // GALLERY BUTTON
        drawerLayout.findViewById(R.id.emailButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // start on-clicked action

                Intent intent=new Intent(StartActivity.this, FileGallery.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

            }
        });

        // Settings BUTTON
        drawerLayout.findViewById(R.id.settingsButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // start on-clicked action

                Intent intent=new Intent(StartActivity.this, SettingsActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

            }
        });

        // VIDEO TUTORIALS BUTTON
        drawerLayout.findViewById(R.id.videosButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // start on-clicked action

                Intent intent=new Intent(StartActivity.this, Tutorials.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

            }
        });


        // SUPPORT BUTTON
        drawerLayout.findViewById(R.id.supportButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // start on-clicked action

                String[] items = {"Email", "Message", "WhatsApp", "Call"};
                AlertDialog.Builder builder = new AlertDialog.Builder(StartActivity.this);

                DialogInterface.OnClickListener onClickListener=new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if(which==0)
                        {
                            if (MainApplication.analytics != null) {

                                Bundle params = new Bundle();
                                params.putString("via", "email");
                                MainApplication.analytics.logEvent("support_click", params);

                            }

                            // The ACTION_SENDTO mailto selector limits the chooser to email apps,
                            // while the ACTION_SEND intent carries the recipient and subject.
                            Intent emailSelectorIntent = new Intent(Intent.ACTION_SENDTO);
                            emailSelectorIntent.setData(Uri.parse("mailto:"));

                            Intent emailIntent = new Intent(Intent.ACTION_SEND);
                            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
                            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Support: Regarding Billing Buddy App");
                            emailIntent.setSelector(emailSelectorIntent);

                            startActivity(Intent.createChooser(emailIntent, "Send email..."));

                        }
                        else if(which==1)
                        {
                            if (MainApplication.analytics != null) {

                                Bundle params = new Bundle();
                                params.putString("via", "sms");
                                MainApplication.analytics.logEvent("support_click", params);

                            }

                            // ACTION_SENDTO with an sms: URI opens a messaging app addressed to
                            // the support number.
                            Intent smsIntent = new Intent(Intent.ACTION_SENDTO);
                            smsIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            smsIntent.setType("vnd.android-dir/mms-sms");
                            smsIntent.setData(Uri.parse("sms:915550100100"));

                            startActivity(smsIntent);
                        }
                        else if(which==2)
                        {
                            if (MainApplication.analytics != null) {

                                Bundle params = new Bundle();
                                params.putString("via", "whatsapp");
                                MainApplication.analytics.logEvent("support_click", params);

                            }

                            // Opens a chat link in whatever app handles the URL. The message text
                            // is part of the URL's query.
                            Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse("https://api.whatsapp.com/send?phone="+"915550100100&text=Support: Regarding Billing Buddy App"));
                            startActivity(intent);
                        }
                        else if(which==3)
                        {
                            if (MainApplication.analytics != null) {

                                Bundle params = new Bundle();
                                params.putString("via", "call");
                                MainApplication.analytics.logEvent("support_click", params);

                            }

                            // ACTION_VIEW with a tel: URI opens the dialer with the number filled
                            // in. It does not place the call, so no call permission is needed.
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("tel:05550100100"));

                            startActivity(intent);
                        }
                    }
                };
                // add a list
                builder.setItems(items, onClickListener);


                // create and show the alert dialog
                builder.create().show();

            }
        });

        // SHARE BUTTON
        drawerLayout.findViewById(R.id.shareButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (MainApplication.analytics != null) {
                    Bundle params = new Bundle();
                    params.putString("share", "billingbuddy4.8");
                    MainApplication.analytics.logEvent("share_app_click", params);
                }
                shareApp();
            }
        });

        // RATE US BUTTON
        drawerLayout.findViewById(R.id.rateUsButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (MainApplication.analytics != null) {

                    Bundle params = new Bundle();
                    params.putString("rateus_version", "4.8");
                    MainApplication.analytics.logEvent("rate_us_click", params);

                }

                // Tries the market: scheme first. When no app handles it, the
                // ActivityNotFoundException falls back to the web store page.
                try {
                    Intent intent = buildStoreIntent("market://details");
                    startActivity(intent);
                } catch (ActivityNotFoundException anfe) {
                    Intent intent = buildStoreIntent("https://play.google.com/store/apps/details");
                    startActivity(intent);
                }
            }
        });

        // set version
        versionText= drawerLayout.findViewById(R.id.versionText);
        versionText.setText("App Version 4.8");

    }


    /**
     * Appends "?id=" and this app's package name to the given prefix. The flags keep the store
     * page out of this app's back stack and open it in a separate task.
     */
    private Intent buildStoreIntent(String uriPrefix) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriPrefix + "?id=" + getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        return intent;
    }


    /**
     * Method that sets up the toolbar and the POS shortcut.
     */
    private void setupToolbar() {


        // Must run before setupDrawer, because the drawer toggle there takes this toolbar.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayUseLogoEnabled(true);
        AppUtils.setStatusBarColor(StartActivity.this, R.color.primaryColor);

        posLayout = findViewById(R.id.posLayout);
        posLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // POS opens with an active POS plan, or with the static premiumTrialActive flag
                // together with the preferences saying the trial was started and is still running.
                // premiumTrialActive is set only by startPremiumTrial's successful response.
                if(posPlanActive || (premiumTrialActive && preferences.hasStartedTrial() && preferences.isTrialRunning())) {
                    Intent i = new Intent(StartActivity.this, POSOrderActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                }
                else
                {
                    // Without access, a toast is shown and the subscription screen opens instead.
                    Toast.makeText(StartActivity.this, "You need to purchase Premium to access POS (Point of Sale).",Toast.LENGTH_LONG).show();

                    Intent intent = new Intent(StartActivity.this, SubscriptionActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }
        });

    }


    /**
     * Reloads the dashboard totals, lists, plan status and company details.
     */
    private void refreshDashboard()
    {
        // get date today
        Calendar c = Calendar.getInstance();
        // Today's date as dd-MM-yyyy in the device locale is the argument for both daily totals
        // below.
        Date currentApplicationLocal =  c.getTime();
        SimpleDateFormat format1 = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        String formattedCurrentDate = format1.format(currentApplicationLocal);

        // update view for subscription plan active days
        int possiblePlanDays= database.getSubscriptionRemainingDays();
        // Recomputed on every refresh, so a subscription that ends while the app is open takes
        // effect on the next resume.
        posPlanActive = possiblePlanDays>0;

        double cashInHandAmount = database.getCashBalance();
        double stockValue = database.getStockValuation();
        double totalSaleAmount = database.getTotalSaleSince(formattedCurrentDate);
        double totalPurchaseAmount = database.getDailySalesBalance(formattedCurrentDate);

        int possibleTrialDays= database.getSubscriptionExpiryDays();
        trialActive = possibleTrialDays>0;

        // The plan row appears only while trialActive is true. Inside it, an active POS plan
        // replaces the Basic text. With trialActive false the row is hidden even when the POS plan
        // is active.
        if(trialActive)
        {
            planText.setText("Basic Plan (left: "+possibleTrialDays+" days)");
            planLayout.setVisibility(View.VISIBLE);

            if(posPlanActive)
            {
                // A remaining value of exactly 9333 is shown as "POS Plan" without a day count.
                // Any other positive value shows the number of days left.
                if(possiblePlanDays == 9333)
                {
                    planText.setText("POS Plan");
                }
                else
                    planText.setText("POS Plan (left: "+possiblePlanDays+" days)");
                planLayout.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            planLayout.setVisibility(View.GONE);
        }

        salesTotalText.setText(FormatUtils.currencyFormat.format(cashInHandAmount));
        purchaseTotalText.setText(FormatUtils.currencyFormat.format(stockValue));

        receivableText.setText((FormatUtils.currencyFormat.format(totalSaleAmount)));
        payableText.setText(( FormatUtils.currencyFormat.format(totalPurchaseAmount)));

        // add product and expense items data
        lowStockProducts.clear();
        lowStockProducts.addAll(database.getLowStockProducts());
        productAdapter.notifyDataSetChanged();
        expenseItems.clear();
        expenseItems.addAll(database.getExpenseItems());
        expenseAdapter.notifyDataSetChanged();

        // An empty list hides its whole card rather than showing an empty card.
        if(lowStockProducts.size()<=0)
        {
            productCardView.setVisibility(View.GONE);
        }
        else
        {
            productCardView.setVisibility(View.VISIBLE);
        }

        if(expenseItems.size()<=0)
        {
            expenseCard.setVisibility(View.GONE);
        }
        else
        {
            expenseCard.setVisibility(View.VISIBLE);
        }

        // add party items data
        parties.clear();
        parties.addAll(database.listParties(0,false,""));

        if(parties.size()<=0)
        {
            partyCard.setVisibility(View.GONE);
        }
        else
        {
            partyCard.setVisibility(View.VISIBLE);
        }

        partyAdapter.notifyDataSetChanged();

        // company
        Company company=database.getCompany(0);

        if(company!=null && companyLogoView!=null &&
                companyNameText!=null && companyEmailText!=null)
        {
            if (company.getCompany_logo() != null) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(company.getCompany_logo(), 0, company.getCompany_logo().length);
                companyLogoView.setImageBitmap(bitmap);
            } else {
                companyLogoView.setImageResource(R.drawable.ic_round_business_24);
            }

            if (company.getCompany_name() != null && !company.getCompany_name().toString().equals("")) {
                companyNameText.setText(company.getCompany_name());
            } else {
                companyNameText.setText("Your Company");
            }

            if (company.getCompany_email() != null && !company.getCompany_email().toString().equals("")) {
                companyEmailText.setText(company.getCompany_email());
            } else if (company.getCompany_number() != null && !company.getCompany_number().toString().equals("")) {
                companyEmailText.setText(company.getCompany_number());
            } else {
                companyEmailText.setText("yourcompany@email.com");
            }
        }




    }




    /**
     * The request-code result path for the same four flows the launchers handle: 1010 and 2020 are
     * the backup and restore sign-ins, and the two constants are the local export and import.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Mirrors driveSignInBackupLauncher: build the Drive service, turn on auto backup, upload.
        if (requestCode == 1010) {
            if (resultCode == RESULT_OK) {
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                try {
                    GoogleSignInAccount account = task.getResult(ApiException.class);

                    // Setup Drive service using account
                    ArrayList<String> scopes = new ArrayList<>();
                    scopes.add("https://www.googleapis.com/auth/drive.appdata");
                    scopes.add("https://www.googleapis.com/auth/drive.file");

                    GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(StartActivity.this, scopes);
                    credential.setSelectedAccount(account.getAccount());

                    Drive driveService = new Drive.Builder(
                            new NetHttpTransport(),
                            new GsonFactory(),
                            credential
                    ).setRootUrl(System.getProperty("billing.drive.url", Drive.DEFAULT_ROOT_URL)).setApplicationName("Billing Buddy")
                            .build();
                    driveBackupManager = new DriveBackupManager(StartActivity.this, driveService);

                    // enable auto backup
                    database.updateSetting("ENABLE_AUTO_BACKUP", "true");

                    // start backup process
                    uploadDriveBackup();

                } catch (ApiException e) {
                    e.printStackTrace();
                }
            }
        }
        else if (requestCode == 2020) {
            if (resultCode == RESULT_OK) {
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                try {
                    GoogleSignInAccount account = task.getResult(ApiException.class);

                    // Setup Drive service using account
                    ArrayList<String> scopes = new ArrayList<>();
                    scopes.add("https://www.googleapis.com/auth/drive.appdata");
                    scopes.add("https://www.googleapis.com/auth/drive.file");

                    GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(StartActivity.this, scopes);
                    credential.setSelectedAccount(account.getAccount());

                    Drive driveService = new Drive.Builder(
                            new NetHttpTransport(),
                            new GsonFactory(),
                            credential
                    ).setRootUrl(System.getProperty("billing.drive.url", Drive.DEFAULT_ROOT_URL)).setApplicationName("Billing Buddy")
                            .build();
                    driveBackupManager = new DriveBackupManager(StartActivity.this, driveService);

                    // enable auto backup
                    database.updateSetting("ENABLE_AUTO_BACKUP", "true");

                    // list the backups stored on drive
                    listDriveBackups();

                } catch (ApiException e) {
                    e.printStackTrace();
                }
            }
        }

        else if (requestCode == BACKUP_REQUEST_CODE && resultCode == RESULT_OK) {
            // The document URI from the create-document picker is passed to the same export used
            // by exportBackupLauncher.
            Uri uri = data.getData();
            exportBackupTo(uri);
        }

        else if (requestCode == RESTORE_REQUEST_CODE && resultCode == RESULT_OK) {

            try {
                // As in importBackupLauncher, the opened stream is consumed and closed by
                // restoreDatabase.
                Uri uri = data.getData();
                InputStream inputStream = getContentResolver().openInputStream(uri);
                restoreDatabase(inputStream);

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Sets up the layout, toolbar, drawer and dashboard views and
     * starts the backup check.
     *
     * @param savedInstanceState A mapping from String keys to various Parcelable values.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.r_activity_start);

        // VANILLA_ICE_CREAM is API level 35. Only from there does the layout draw edge to edge,
        // with the content and the navigation view padded by the system bar insets.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
            EdgeToEdge.enable(this);

            View contentLayout = findViewById(R.id.contentLayout);
            // Both listeners call applyInsetsPadding, which pads the view by the system bar
            // insets.
            ViewCompat.setOnApplyWindowInsetsListener(contentLayout, (v, insets) -> applyInsetsPadding(v, insets));

            View drawerLayout=findViewById(R.id.navigationView);
            ViewCompat.setOnApplyWindowInsetsListener(drawerLayout, (v, insets) -> applyInsetsPadding(v, insets));
        }

        // start database
        database = new BillingDatabaseHelper(StartActivity.this);
        // start preferences
        preferences = new PrintStatusCallback(StartActivity.this);

        // With no company, or a company id of zero or less, the company screen is started.
        // onCreate still runs to the end behind it.
        Company company = database.getCompany(0);
        if(company==null || company.getCompany_id()<=0)
        {
            Intent i=new Intent(StartActivity.this, ViewCompanyActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }


        // Must exist before setupDrawer and the adapters, which use these list objects directly.
        lowStockProducts=new ArrayList<>();
        expenseItems=new ArrayList<>();
        parties=new ArrayList<>();
        companies=new ArrayList<>();

        // CHECK FOR POS SERVICE VALIDITY
        posPlanActive = database.getSubscriptionRemainingDays() > 0;
        // CHECK FOR BASIC PLAN VALIDITY
        trialActive = database.getSubscriptionExpiryDays() > 0;

        // add the logic for showing and managing top toolbar
        setupToolbar();

        // add the logic for showing custom navigation drawer on left side
        setupDrawer();


        // dashboard
        productCard=findViewById(R.id.productCard);
        saleCard=findViewById(R.id.saleCard);
        productCardView=findViewById(R.id.productCardView);
        expenseCard=findViewById(R.id.expenseCard);
        partyCard=findViewById(R.id.partyCard);
        dashboardLayout=findViewById(R.id.dashboardLayout);
        planLayout=findViewById(R.id.planLayout);
        salesTotalText =findViewById(R.id.salesTotalText);
        purchaseTotalText=findViewById(R.id.purchaseTotalText);
        receivableText=findViewById(R.id.receivableText);
        payableText=findViewById(R.id.payableText);
        partiesText =findViewById(R.id.partiesText);
        productsText=findViewById(R.id.productsText);
        expenseCardText =findViewById(R.id.expenseCardText);
        planText=findViewById(R.id.planText);

        trialCard =findViewById(R.id.trialCard);
        trialButton =findViewById(R.id.trialButton);
        privacyText =findViewById(R.id.privacyText);
        trialDaysText =findViewById(R.id.trialDaysText);
        privacyPolicyText=(TextView) findViewById(R.id.privacyPolicyText);
        privacyPolicyText.setText(Html.fromHtml(String.format(getString(R.string.privacy_policy_detail_msg))));

        // calculator billing
        calculatorCard=findViewById(R.id.calculatorCard);

        calculatorCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i= new Intent(StartActivity.this, CalculatorBilling.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });

        privacyPolicyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(StartActivity.this, PrivacyAndTermsActivity.class);
                intent.putExtra("loadPolicy",true);
                startActivity(intent);
            }
        });

        termsText =(TextView) findViewById(R.id.termsText);
        termsText.setText(Html.fromHtml(String.format(getString(R.string.terms_condition_detail_msg))));
        termsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(StartActivity.this, PrivacyAndTermsActivity.class);
                intent.putExtra("loadPolicy",false);
                startActivity(intent);
            }
        });

        // check whether to display or not premium trial card
        if(!posPlanActive || !trialActive)
        {
            // check for premium trial if not used
            if (!preferences.hasStartedTrial()) {
                // show card and let user use premium trial version
                trialCard.setVisibility(View.VISIBLE);
            }
            else
            {
                // Reached when either plan is inactive and the trial was already started. The
                // server is asked again on each creation, and its answer refreshes the stored days
                // left and the trial views.
                startPremiumTrial();
            }

        }


        // start premium version trial if click
        trialButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try
                {
                    // Any exception thrown while building the request is printed. The network
                    // result itself arrives later in the Retrofit callback.
                    startPremiumTrial();
                }
                catch(Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        });


        partiesText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new
                        Intent(StartActivity.this, PartyListActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        productsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new
                        Intent(StartActivity.this, ProductListActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        expenseCardText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new
                        Intent(StartActivity.this, ExpenseListActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });


        expenseRecycler= findViewById(R.id.expenseRecycler);
        LinearLayoutManager layoutManager=new LinearLayoutManager(StartActivity.this, RecyclerView.VERTICAL, false);

        expenseRecycler.setLayoutManager(layoutManager);
        expenseRecycler.setHasFixedSize(false);
        expenseAdapter=new ExpenseCategoryTotalAdapter(StartActivity.this, expenseItems, expenseClickListener);
        expenseRecycler.setAdapter(expenseAdapter);

        // Skips the divider under the last row by giving it empty offsets. Example: with 3 items,
        // positions 0 and 1 get dividers and position 2 gets none. A holder with no position
        // yields -1, which matches only when the item count is 0.
        expenseRecycler.addItemDecoration(new DividerItemDecoration(expenseRecycler.getContext(), layoutManager.getOrientation()) {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

                // hide last divider
                RecyclerView.ViewHolder holder = parent.getChildViewHolder(view);
                int position = holder != null ? holder.getAdapterPosition() : -1;
                if (position == (state.getItemCount() - 1)) {
                    outRect.setEmpty(); // No divider after the last item
                } else {
                    super.getItemOffsets(outRect, view, parent, state);
                }
            }
        });


        productRecycler= findViewById(R.id.productRecycler);
        LinearLayoutManager layoutManager2=new LinearLayoutManager(StartActivity.this, RecyclerView.VERTICAL, false);

        productRecycler.setLayoutManager(layoutManager2);
        productRecycler.setHasFixedSize(false);
        productAdapter=new LowStockProductAdapter(StartActivity.this, lowStockProducts, productClickListener);
        productRecycler.setAdapter(productAdapter);

        // Same last-divider rule as the expense list.
        productRecycler.addItemDecoration(new DividerItemDecoration(productRecycler.getContext(), layoutManager2.getOrientation()) {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

                // hide last divider
                RecyclerView.ViewHolder holder = parent.getChildViewHolder(view);
                int position = holder != null ? holder.getAdapterPosition() : -1;
                if (position == (state.getItemCount() - 1)) {
                    outRect.setEmpty(); // No divider after the last item
                } else {
                    super.getItemOffsets(outRect, view, parent, state);
                }
            }
        });

        partyRecycler= findViewById(R.id.partyRecycler);
        LinearLayoutManager layoutManager3=new LinearLayoutManager(StartActivity.this, RecyclerView.VERTICAL, false);

        partyRecycler.setLayoutManager(layoutManager3);
        partyRecycler.setHasFixedSize(false);

        // Same last-divider rule as the expense list.
        partyRecycler.addItemDecoration(new DividerItemDecoration(partyRecycler.getContext(), layoutManager3.getOrientation()) {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

                // hide last divider
                RecyclerView.ViewHolder holder = parent.getChildViewHolder(view);
                int position = holder != null ? holder.getAdapterPosition() : -1;
                if (position == (state.getItemCount() - 1)) {
                    outRect.setEmpty(); // No divider after the last item
                } else {
                    super.getItemOffsets(outRect, view, parent, state);
                }
            }
        });

        partyAdapter=new PartyListAdapter(StartActivity.this, parties, partyClickListener);
        partyRecycler.setAdapter(partyAdapter);



        addButton= findViewById(R.id.addButton);
        overlayLayout= findViewById(R.id.overlayLayout);

        addButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Rotates the add button, opens the quick navigation dialog and hides the
                        // overlay. The dialog's close button, or refreshHome on return, brings the
                        // overlay back.
                        AppUtils.toggleRotation45(v);
                        showQuickNavDialog();
                        overlayLayout.setVisibility(View.GONE);
                    }
                }
        );




        // A one-off background thread posts the check back to the main looper, so checkAutoBackup
        // runs on the main thread as a later message rather than inside onCreate. shutdown lets
        // the already-submitted task finish before the thread ends.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());

        // post the auto backup check to the main thread
        executor.execute(() -> scheduleAutoBackupCheck(handler));
        executor.shutdown();


    }

    /**
     * The check touches views, dialogs and result launchers, so it is posted through the
     * main-thread handler instead of running on the executor thread.
     */
    private void scheduleAutoBackupCheck(Handler handler) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                runAutoBackupCheck();
            }
        });
    }

    /**
     * Thin step between the posted Runnable and checkAutoBackup.
     */
    private void runAutoBackupCheck() {
        // check for backup
        checkAutoBackup();
    }

    /**
     * Refreshes the home screen when the activity resumes.
     */
    @Override
    public void onResume() {
        // refreshHome runs on every resume, including the first one after onCreate, which is when
        // the dashboard is first filled.
        super.onResume();

        refreshHome();
    }

    // pads the view by the system bar insets
    private static WindowInsetsCompat applyInsetsPadding(View view, WindowInsetsCompat windowInsets) {
        // Pads the view by the system bar insets on all four sides. The insets are returned
        // unchanged, so child views still receive them.
        Insets systemBars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
        return windowInsets;
    }

    // insets handlers of the content and drawer layouts (WindowInsetsListener kinds 3 and 4)
    public static WindowInsetsCompat applyInsetsPaddingCompat(View view, WindowInsetsCompat windowInsets) {
        // Static wrappers that forward to applyInsetsPadding.
        return applyInsetsPadding(view, windowInsets);
    }

    public static WindowInsetsCompat applyInsetsPaddingDefault(View view, WindowInsetsCompat windowInsets) {
        return applyInsetsPadding(view, windowInsets);
    }



    public void launchExportPicker(DatabaseHelper database) {
        // ACTION_CREATE_DOCUMENT lets the user choose where the file goes. The type matches the
        // filter in openBackupFilePicker.
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("application/octet-stream");

        // name the backup after the current date and time
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy_HH-mm");
        String timestamp = sdf.format(new Date());
        String customName = timestamp + ".bb";

        intent.putExtra(Intent.EXTRA_TITLE, customName);
        exportBackupLauncher.launch(intent);
    }

    public void showRestoreDialog(DatabaseHelper database) {
        // Not cancellable, so only the close button dismisses it. Picking a source does not close
        // it.
        Dialog dialog = new Dialog(StartActivity.this, R.style.AppTheme);
        dialog.setContentView(R.layout.r_dialog_restore);

        ImageView closeButton = dialog.findViewById(R.id.closeButton);
        Button localFileButton = dialog.findViewById(R.id.localFileButton);
        Button driveButton = dialog.findViewById(R.id.driveButton);

        dialog.setCancelable(false);
        dialog.show();

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();
            }
        });

        // A local file goes through openBackupFilePicker and importBackupLauncher into
        // restoreDatabase.
        localFileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // initiate local file restore

                openBackupFilePicker();


            }
        });

        // Drive goes through the sign-in restore launcher, then listDriveBackups and the backup
        // picker.
        driveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // initiate cloud restore
                launchRestoreSignIn();


            }
        });

    }


    /**
     * Writes the banner image into the cache images folder once and reuses it on later shares.
     * Write failures are ignored, and the share intent is sent either way.
     */
    public void shareApp() {
        java.io.File cacheFile = new java.io.File(getCacheDir(), "images");
        cacheFile.mkdirs();
        java.io.File savedFile = new java.io.File(cacheFile + "/" + "BillingBuddyBannerShare" + ".jpg");

        // An existing file is kept, so the bitmap is decoded and compressed only on the first
        // share.
        if (!savedFile.exists()) {
            Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.appimage);
            try {
                FileOutputStream out = new FileOutputStream(savedFile);

                bm.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                out.close();
            } catch (IOException ignored) {
            }


        }
        sendShareIntent();
    }

    public void sendShareIntent() {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        getPackageManager();
        java.io.File cacheFile = new java.io.File(getCacheDir(), "images");
        java.io.File savedFile = new java.io.File(cacheFile, "BillingBuddyBannerShare.jpg");

        // The authority must be the package name plus ".provider", and the images folder must be
        // covered by that provider's path configuration. If not, getUriForFile throws
        // IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", savedFile);
        // Grants the receiving app read access to the content URI for the image.
        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        String shareBody = "Now it's easy to Manage your business using Billing Buddy. Download it now and do business with us on Billing Buddy : https://play.google.com/store/apps/details?id=com.example.gstbilling.invoicemaker.billingbuddy";
        i.putExtra(Intent.EXTRA_TEXT, shareBody);
        i.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(i);
    }


    /**
     * Shows the quick navigation dialog opened by the add button.
     */
    public void showQuickNavDialog(){
        // Declare and init quick navigation dialog
        final Dialog dialog = new Dialog(StartActivity.this, R.style.QuickNavTheme);
        // Full-screen quick navigation dialog opened by the add button. Its rows start the same
        // list screens as the drawer.
        dialog.setContentView(R.layout.r_dialog_quick_nav);

        // init dialog component
        ImageView closeButton = dialog.findViewById(R.id.closeButton);

        LinearLayout saleTask = dialog.findViewById(R.id.newSaleTask);
        LinearLayout moneyInTask = dialog.findViewById(R.id.moneyInButton);
        LinearLayout saleReturn = dialog.findViewById(R.id.saleReturn);
        LinearLayout saleOrderTask = dialog.findViewById(R.id.saleOrderButton);
        LinearLayout estimateTask = dialog.findViewById(R.id.estimateTask);
        LinearLayout estimateTask2 = dialog.findViewById(R.id.estimateTask2);
        LinearLayout challanTask = dialog.findViewById(R.id.challanTask);
        LinearLayout purchaseTask = dialog.findViewById(R.id.newPurchaseTask);
        LinearLayout moneyOutTask = dialog.findViewById(R.id.moneyOutButton);
        LinearLayout purchaseReturn = dialog.findViewById(R.id.purchaseReturn);
        LinearLayout purchaseOrderTask = dialog.findViewById(R.id.purchaseOrderButton);
        LinearLayout expenseTask = dialog.findViewById(R.id.expenseTask);
        LinearLayout otherHeader = dialog.findViewById(R.id.otherLayout);


        // Rotates the dialog's close icon 45 degrees when the dialog opens.
        AppUtils.toggleRotation45(closeButton);

        // prevent dialog box from getting dismiss when click outside the dialog which is default
        dialog.setCancelable(false);
        // show the dialog
        dialog.show();

        // close button
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // close the dialog
                dialog.dismiss();
                // Closing restores the overlay and rotates the add button back, undoing what the
                // add button's click did.
                overlayLayout.setVisibility(View.VISIBLE);
                AppUtils.toggleRotation45(addButton);

            }
        });

        // sale
        saleTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // start intent
                Intent intent = new
                        Intent(StartActivity.this, SaleListActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

                // close dialog box
                dialog.dismiss();
                // Task rows dismiss the dialog and show the overlay, but leave the add button
                // rotated. refreshHome's collapseRotation45 resets it when this screen resumes.
                overlayLayout.setVisibility(View.VISIBLE);
            }
        });

        // money in
        moneyInTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // start intent
                Intent intent = new
                        Intent(StartActivity.this, ViewMoneyInOut.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // This row does not reset the overlay itself. refreshHome shows it again when the
                // screen resumes.
                startActivity(intent);

                // close dialog box
                dialog.dismiss();
            }
        });

        // sale return
        saleReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // start intent
                Intent intent = new
                        Intent(StartActivity.this, ViewSaleReturnList.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

                // close dialog box
                dialog.dismiss();
                overlayLayout.setVisibility(View.VISIBLE);
            }
        });

        // sale order
        saleOrderTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // start intent
                Intent intent = new
                        Intent(StartActivity.this, ViewSaleOrderList.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

                // close dialog box
                dialog.dismiss();
                overlayLayout.setVisibility(View.VISIBLE);
            }
        });

        // estimate
        estimateTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // start intent
                Intent intent = new
                        Intent(StartActivity.this, ViewEstimateList.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

                // close dialog box
                dialog.dismiss();
                overlayLayout.setVisibility(View.VISIBLE);
            }
        });

        // A second entry that opens the same estimate list as estimateTask.
        estimateTask2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // start intent
                Intent intent = new
                        Intent(StartActivity.this, ViewEstimateList.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

                // close dialog box
                dialog.dismiss();
                overlayLayout.setVisibility(View.VISIBLE);
            }
        });

        // delivery challan
        challanTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // start intent
                Intent intent = new
                        Intent(StartActivity.this, ViewDeliveryChallanList.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

                // close dialog box
                dialog.dismiss();
                overlayLayout.setVisibility(View.VISIBLE);
            }
        });

        // purchase
        purchaseTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // start intent
                Intent intent = new
                        Intent(StartActivity.this, PurchaseListActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

                // close dialog box
                dialog.dismiss();
                overlayLayout.setVisibility(View.VISIBLE);
            }
        });


        // money out
        moneyOutTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // start intent
                Intent intent = new
                        Intent(StartActivity.this, ViewMoneyInOut.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Same screen as moneyInTask. The MONEYOUT extra is the only difference.
                intent.putExtra("MONEYOUT",true);
                startActivity(intent);

                // close dialog box
                dialog.dismiss();
                overlayLayout.setVisibility(View.VISIBLE);
            }
        });

        // purchase return
        purchaseReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // start intent
                Intent intent = new
                        Intent(StartActivity.this, ViewPurchaseReturnList.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

                // close dialog box
                dialog.dismiss();
                overlayLayout.setVisibility(View.VISIBLE);
            }
        });

        // purchase order
        purchaseOrderTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // start intent
                Intent intent = new
                        Intent(StartActivity.this, ViewPurchaseOrderList.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

                // close dialog box
                dialog.dismiss();
                overlayLayout.setVisibility(View.VISIBLE);
            }
        });

        // expense
        expenseTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // start intent
                Intent intent = new
                        Intent(StartActivity.this, ExpenseListActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

                // close dialog box
                dialog.dismiss();
                overlayLayout.setVisibility(View.VISIBLE);
            }
        });

    }


    /**
     * Lists the Drive backups in a dialog. The adapter is stored in fileAdapter so that
     * onDownloadResult can notify it after removing an item.
     */
    public void showDriveBackupPicker() {
        // dialog listing the backups found on drive
        final Dialog dialog = new Dialog(StartActivity.this, R.style.AppTheme);
        dialog.setContentView(R.layout.r_dialog_drive_backup_picker);

        // init dialog component
        RecyclerView backupRecycler= dialog.findViewById(R.id.backupRecycler);
        ImageView closeButton = dialog.findViewById(R.id.closeButton);

        // Shares driveBackupFiles with the adapter. showDriveBackups sets that list before posting
        // this method.
        fileAdapter = new DriveBackupAdapter(this, driveBackupFiles, driveFileClickListener);
        LinearLayoutManager layoutManager=new LinearLayoutManager(StartActivity.this, RecyclerView.VERTICAL, false);
        backupRecycler.setLayoutManager(layoutManager);
        backupRecycler.setHasFixedSize(false);
        backupRecycler.setAdapter(fileAdapter);

        // prevent dialog box from getting dismiss when click outside the dialog which is default
        dialog.setCancelable(false);
        // show the dialog
        dialog.show();

        // close button
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // close the dialog
                dialog.dismiss();
            }
        });


    }




    /**
     * Offers three choices: back up now, pick a location, or snooze. An empty lastBackupTime
     * leaves the last-backup line alone.
     */
    public void showBackupReminder(String lastBackupTime) {
        final Dialog dialog = new Dialog(StartActivity.this, R.style.AppTheme);
        dialog.setContentView(R.layout.r_dialog_auto_backup);

        // Initialize all dialog views
        TextView lastBackupText = dialog.findViewById(R.id.lastBackupText);
        Button backupNowButton = dialog.findViewById(R.id.backupNowButton);
        Button selectLocationButton = dialog.findViewById(R.id.selectLocationButton);
        Button remindLaterButton = dialog.findViewById(R.id.remindLaterButton);

        // The last-backup line is filled in only for a non-empty time.
        if (!lastBackupTime.equals("")) {
            lastBackupText.setVisibility(View.VISIBLE);
            lastBackupText.setText("Last backup: " + lastBackupTime);
        }

        // Show the dialog
        dialog.setCancelable(false);
        dialog.show();


        // Handle button clicks
        backupNowButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Create a backup file name with today's date
                Date todayDate = Calendar.getInstance().getTime();
                // The file name carries only the date, as in dd-MM-yyyy.bb, so two backups on the
                // same day use the same name.
                String fileDate = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(todayDate);
                fileDate = fileDate + ".bb";

                java.io.File directory = getCacheDir();
                boolean dirExists = false;
                // The cache directory usually exists already. mkdirs only runs when it does not,
                // and the backup is skipped if it cannot be created.
                if (directory.exists()) {
                    dirExists = true;
                } else {
                    dirExists = directory.mkdirs();
                }

                if (dirExists) {
                    String backupFilePath = directory + java.io.File.separator + fileDate;
                    // AppUtils.backupDatabase writes the backup to this path in the cache
                    // directory.
                    AppUtils.backupDatabase(StartActivity.this, backupFilePath, database);
                }

                dialog.dismiss();
            }
        });

        selectLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same picker flow as the drawer's backup button. The result is handled by
                // exportBackupLauncher.
                launchExportPicker(database);
                dialog.dismiss();
            }
        });

        remindLaterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Calendar calendar = Calendar.getInstance();

                SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy hh:mm");
                String _today = formatter.format(calendar.getTime());
                // checkAutoBackup reads this time as SET_LAST_BACKUP_REMINDER and waits 3 days
                // from it before reminding again, when no local backup exists yet.
                preferences.putString("SET_LAST_BACKUP_REMINDER",_today);

                dialog.dismiss();
            }
        });

    }


    // drive backup file picker items
    LocalBackupAdapter localBackupAdapter;
    DriveBackupAdapter fileAdapter;
    /**
     * Picks the action by the id of the tapped view: menu_button restores the chosen file, and
     * delete_button calls downloadDriveBackup.
     */
    DriveBackupClickListener driveFileClickListener=new DriveBackupClickListener() {
        @Override
        public void onDriveItemSelected(int position, File file, View v) {

            if(v.getId()==R.id.menu_button)
            {
                //  restore the selected backup
                restoreDriveBackup(file.getId());
            }
            else if(v.getId()==R.id.delete_button)
            {
                //  download the selected backup
                downloadDriveBackup(file, file.getId());

            }
        }
    };


    private void showDriveBackups(FileList backupFiles) {
        // A null list, a null file list or zero files gives the "No Backup Found" toast instead of
        // the picker.
        if (backupFiles != null && backupFiles.getFiles() != null && backupFiles.getFiles().size()>0) {
            driveBackupFiles=backupFiles.getFiles();

            // The picker is posted to the UI thread because it creates and shows a dialog.
            runOnUiThread(() -> showDriveBackupPicker());
        }
        else
        {
            Toast.makeText(StartActivity.this, "No Backup Found On Your Google Drive.",Toast.LENGTH_SHORT).show();

        }
    }




    // Method that start trial of new premium version
    private void startPremiumTrial() {


        // A static ProgressDialogUtil dialog. Every branch of both Retrofit callbacks closes it
        // when it is still showing.
        ProgressDialogUtil.show(StartActivity.this,"Please wait while we are setting up premium version trial for you.");

        // Generate the license token
        generateLicenseToken("START_PREMIUM_TRIAL");
        MainApplication.loadLetMeInUrl("START_PREMIUM_TRIAL");


        // Create an instance of the ApiService interface
        ApiService apiService = RetrofitClient.getClient(StartActivity.this).create(ApiService.class);

        // Create JSON object
        JsonObject jsonObject = new JsonObject();
        // The payload holds the action, the fresh token, the stored user id and the contact info
        // from the preferences.
        jsonObject.addProperty("action", "regi");
        jsonObject.addProperty("token",  DemoData.emptyValueA);
        jsonObject.addProperty("ftoken", preferences.getValue(DemoData.PREF_USER_ID));
        jsonObject.addProperty("cphoneemail", preferences.getContactInfo());

        // Make the API request
        Call<CommanResponse> call = apiService.submitRequest(DemoData.emptyValueB, jsonObject);

        // Enqueue the request
        call.enqueue(new Callback<CommanResponse>() {

            @Override
            public void onResponse(Call<CommanResponse> call, Response<CommanResponse> response) {

                // A null body, such as a non-2xx response, gets the generic error toast and leaves
                // the trial preferences unchanged.
                if(response.body()!=null)
                {
                    if (ProgressDialogUtil.isShowing()) {
                        ProgressDialogUtil.dismiss();
                    }
                    String responseCode = response.body().getCode();

                    // "200" with days left above zero starts or continues the trial. "200" with
                    // zero or fewer days, and "301", both mark the trial as no longer running with
                    // 0 days. Any other code changes nothing but shows a toast.
                    if (responseCode.equals("200")) {
                        int remainingDays =response.body().getDays_left();
                        // parse the response
                        if (remainingDays > 0) {
                            // Static, so the flag outlives this instance. setupToolbar's POS check
                            // reads it together with the preference flags set below.
                            premiumTrialActive = true;
                            // premium version trial started
                            // save to preference
                            preferences.putBoolean(DemoData.PREF_TRIAL_ACTIVATED, true);
                            preferences.putBoolean(DemoData.PREF_TRIAL_RUNNING, true);
                            preferences.putInt(DemoData.PREF_TRIAL_DAYS_LEFT, response.body().getDays_left());

                            trialDaysText.setVisibility(View.VISIBLE);
                            // Example: days_left 5 stores PREF_TRIAL_DAYS_LEFT as 5 and formats
                            // trial_remaining_days with the text "5".
                            trialDaysText.setText(String.format(getString(R.string.trial_remaining_days),(""+response.body().getDays_left())));

                            trialCard.setVisibility(View.GONE);

                        } else {
                            preferences.putBoolean(DemoData.PREF_TRIAL_RUNNING, false);
                            preferences.putInt(DemoData.PREF_TRIAL_DAYS_LEFT, 0);
                            trialCard.setVisibility(View.GONE);
                            trialDaysText.setVisibility(View.GONE);

                            Toast.makeText(StartActivity.this, "Your trial period is finished. Please purchase premium version if you liked the app.",Toast.LENGTH_LONG).show();
                        }
                    }
                    else if (responseCode.equals("301")) {
                        preferences.putBoolean(DemoData.PREF_TRIAL_RUNNING, false);
                        preferences.putInt(DemoData.PREF_TRIAL_DAYS_LEFT, 0);
                        Toast.makeText(StartActivity.this, "Your trial period is finished. Please purchase premium version if you liked the app.",Toast.LENGTH_LONG).show();

                        trialCard.setVisibility(View.GONE);
                        trialDaysText.setVisibility(View.GONE);
                    }
                    else
                    {
                        Toast.makeText(StartActivity.this, "Something wents wrong while checking/starting trial. Please try again later.",Toast.LENGTH_LONG).show();
                    }
                }
                else
                {
                    if (ProgressDialogUtil.isShowing()) {
                        ProgressDialogUtil.dismiss();
                    }
                    Toast.makeText(StartActivity.this, "Something wents wrong while checking/starting trial. Please try again later.",Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<CommanResponse> call, Throwable t) {
                // A network failure closes the dialog and leaves every trial preference and view
                // as it was.
                if (ProgressDialogUtil.isShowing()) {
                    ProgressDialogUtil.dismiss();
                }
                Toast.makeText(StartActivity.this, "Network Error. Please check your internet connection.",Toast.LENGTH_SHORT).show();
            }
        });
    }





}
