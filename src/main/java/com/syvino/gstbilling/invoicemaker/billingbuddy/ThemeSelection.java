/*
 * An activity that lets the user pick one of three invoice layouts and one of ten header colours,
 * rebuilding a preview each time either changes and saving the final pair. Three fields hold the
 * shared state: the zero-based layout index (currentIndex), the header colour (themeColor) and the
 * text colour (textColor). Arrow and swatch listeners change these fields and then call
 * selectTheme, which passes demo bill and company data to AllPrintUtility.SelectTheme. onCreate
 * wires every listener before highlightCurrentTheme restores the stored theme by replaying a
 * swatch click. showPdf loads a file into the PDF view, and this activity receives its
 * page-change, load and error callbacks.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy;

import com.github.barteksc.pdfviewer.source.FileSource;

import androidx.core.graphics.Insets;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import android.Manifest;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Company;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.SaleBill;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.ThemeSelect;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.AllPrintUtility;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.DemoData;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.PrintStatusCallback;

import java.io.File;
import java.util.List;

import androidx.core.view.WindowCompat;

/**
 * The activity itself implements the three PDFView listener interfaces, so showPdf can register it
 * with the configurator as this.
 */
public class ThemeSelection extends AppCompatActivity implements OnPageChangeListener, OnLoadCompleteListener, OnPageErrorListener {

    private static final String TAG = "ThemeSelection";
    PDFView pdfView;
    File pdfFile;
    String pdfName;
    /**
     * The last zero-based page reported by onPageChanged. showPdf reuses it as the default page,
     * so a reloaded file opens at the same page number.
     */
    Integer currentPage = 0;
    RelativeLayout themeGrey, themeGreen, themeLightBlue, themeOrange, themeRed, themeMint, themeGold, themeTeal, themeBlack, themeDefault;
    /**
     * onCreate hides every tick except defaultCheck, and each swatch handler shows its own tick
     * and hides the other nine, so one tick is visible at a time.
     */
    ImageView defaultCheck, orangeCheck, greyCheck, greenCheck, lightBlueCheck, redCheck, mintCheck, goldCheck, tealCheck, blackCheck;
    RelativeLayout previousArrow, nextArrow;
    Button cancelButton,saveButton;
    /**
     * The length of this array sets the upper bound for currentIndex (0 to 2), and loadSalePdf
     * chooses the file by that index.
     */
    String[] pdfFiles = {
            "SALE_INVOICE_1.pdf", "CREDIT_NOTE_1.pdf", "MONEY_IN_RECEIPT_1.pdf"
    };
    /**
     * Zero-based layout index. It is always passed on as currentIndex + 1, so the theme numbers
     * sent to the preview and the database run from 1 to 3.
     */
    int currentIndex = 0;
    /**
     * Starts as the default swatch colour. The switch in highlightCurrentTheme matches on the
     * exact string, so each swatch handler must assign the same literal that its case uses.
     */
    String themeColor = "#509AFF";
    String textColor = "#FFFFFF";
    /**
     * The preview is built from demo bill and company objects, so it does not depend on any real
     * invoice existing.
     */
    SaleBill saleBill = DemoData.demoBill();
    Company company = DemoData.demoCompany();
    AllPrintUtility printUtility;
    BillingDatabaseHelper databaseHelper;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_selection);

        // Edge-to-edge drawing and the inset padding listener are set up only on API 35 and above;
        // on older versions the window keeps its default fitting.
        if (Build.VERSION.SDK_INT >= 35) {
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
            EdgeToEdge.enable(this);
            View main = findViewById(R.id.main);
            ViewCompat.setOnApplyWindowInsetsListener(main, ThemeSelection::applyWindowInsets);
        }

        // Turns on the up button, and onOptionsItemSelected handles it through android.R.id.home.
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setTitle("Theme Selection");
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);

        // The helper must exist before printUtility, which takes it as an argument, and before
        // highlightCurrentTheme reads the stored theme at the end of onCreate.
        databaseHelper = new BillingDatabaseHelper(this);
        printUtility = new AllPrintUtility(this, databaseHelper, new PrintStatusCallback(this));

        pdfView = findViewById(R.id.pdfView);

        themeDefault = findViewById(R.id.themeDefault);
        themeOrange = findViewById(R.id.themeOrange);
        themeGrey = findViewById(R.id.themeGrey);
        themeGreen = findViewById(R.id.themeGreen);
        themeLightBlue = findViewById(R.id.themeLightBlue);
        themeRed = findViewById(R.id.themeRed);
        themeMint = findViewById(R.id.themeMint);
        themeGold = findViewById(R.id.themeGold);
        themeTeal = findViewById(R.id.themeTeal);
        themeBlack = findViewById(R.id.themeBlack);

        defaultCheck = findViewById(R.id.themeDefaultCheck);
        orangeCheck = findViewById(R.id.themeOrangeCheck);
        greyCheck = findViewById(R.id.themeGreyCheck);
        greenCheck = findViewById(R.id.themeGreenCheck);
        lightBlueCheck = findViewById(R.id.themeLightBlueCheck);
        redCheck = findViewById(R.id.themeRedCheck);
        mintCheck = findViewById(R.id.themeMintCheck);
        goldCheck = findViewById(R.id.themeGoldCheck);
        tealCheck = findViewById(R.id.themeTealCheck);
        blackCheck = findViewById(R.id.themeBlackCheck);

        previousArrow = findViewById(R.id.backPdfArrow);
        nextArrow = findViewById(R.id.onwardPdfArrow);

        cancelButton = findViewById(R.id.cancel_button);
        saveButton = findViewById(R.id.save_button);

        // The index starts at 0, so there is nothing to go back to yet. highlightCurrentTheme sets
        // both arrows again once the stored index is known.
        previousArrow.setVisibility(View.GONE);
        // defaultCheck is left visible because the initial themeColor is the default swatch
        // colour.
        orangeCheck.setVisibility(View.INVISIBLE);
        greyCheck.setVisibility(View.INVISIBLE);
        greenCheck.setVisibility(View.INVISIBLE);
        lightBlueCheck.setVisibility(View.INVISIBLE);
        redCheck.setVisibility(View.INVISIBLE);
        mintCheck.setVisibility(View.INVISIBLE);
        goldCheck.setVisibility(View.INVISIBLE);
        tealCheck.setVisibility(View.INVISIBLE);
        blackCheck.setVisibility(View.INVISIBLE);

        // The index moves down only while it is above 0, and the next arrow reappears because
        // there is now a later layout. The preview is rebuilt with the new layout and the current
        // colours. Example: from index 1 it becomes 0, theme 1 is previewed and this arrow hides.
        previousArrow.setOnClickListener(v -> {
            if (currentIndex > 0) {
                currentIndex--;
                nextArrow.setVisibility(View.VISIBLE);
                selectTheme(new ThemeSelect(currentIndex + 1, themeColor, textColor));
            }
            if (currentIndex == 0) {
                previousArrow.setVisibility(View.GONE);
            }
        });

        // Mirrors the previous arrow. Example: from index 1 it becomes 2, theme 3 is previewed,
        // and because 2 equals length - 1 the next arrow hides.
        nextArrow.setOnClickListener(v -> {
            if (currentIndex < pdfFiles.length - 1) {
                currentIndex++;
                previousArrow.setVisibility(View.VISIBLE);
                selectTheme(new ThemeSelect(currentIndex + 1, themeColor, textColor));
            }
            if (currentIndex == pdfFiles.length - 1) {
                nextArrow.setVisibility(View.GONE);
            }
        });

        // Each swatch handler follows the same three steps: set both colours, show only its own
        // tick, then rebuild the preview for the current layout. Because every handler sets
        // textColor to white, a stored text colour does not survive a swatch click.
        themeDefault.setOnClickListener(v -> {
            themeColor = "#509AFF";
            textColor = "#FFFFFF";
            defaultCheck.setVisibility(View.VISIBLE);
            orangeCheck.setVisibility(View.INVISIBLE);
            greyCheck.setVisibility(View.INVISIBLE);
            greenCheck.setVisibility(View.INVISIBLE);
            lightBlueCheck.setVisibility(View.INVISIBLE);
            redCheck.setVisibility(View.INVISIBLE);
            mintCheck.setVisibility(View.INVISIBLE);
            goldCheck.setVisibility(View.INVISIBLE);
            tealCheck.setVisibility(View.INVISIBLE);
            blackCheck.setVisibility(View.INVISIBLE);
            selectTheme(new ThemeSelect(currentIndex + 1, themeColor, textColor));
        });

        // The hex value here must stay identical to the matching case in highlightCurrentTheme, or
        // the stored orange theme would not be re-selected.
        themeOrange.setOnClickListener(v -> {
            themeColor = "#EA6A47";
            textColor = "#FFFFFF";
            defaultCheck.setVisibility(View.INVISIBLE);
            orangeCheck.setVisibility(View.VISIBLE);
            greyCheck.setVisibility(View.INVISIBLE);
            greenCheck.setVisibility(View.INVISIBLE);
            lightBlueCheck.setVisibility(View.INVISIBLE);
            redCheck.setVisibility(View.INVISIBLE);
            mintCheck.setVisibility(View.INVISIBLE);
            goldCheck.setVisibility(View.INVISIBLE);
            tealCheck.setVisibility(View.INVISIBLE);
            blackCheck.setVisibility(View.INVISIBLE);
            selectTheme(new ThemeSelect(currentIndex + 1, themeColor, textColor));
        });

        themeGrey.setOnClickListener(v -> {
            themeColor = "#7E909A";
            textColor = "#FFFFFF";
            defaultCheck.setVisibility(View.INVISIBLE);
            orangeCheck.setVisibility(View.INVISIBLE);
            greyCheck.setVisibility(View.VISIBLE);
            greenCheck.setVisibility(View.INVISIBLE);
            lightBlueCheck.setVisibility(View.INVISIBLE);
            redCheck.setVisibility(View.INVISIBLE);
            mintCheck.setVisibility(View.INVISIBLE);
            goldCheck.setVisibility(View.INVISIBLE);
            tealCheck.setVisibility(View.INVISIBLE);
            blackCheck.setVisibility(View.INVISIBLE);
            selectTheme(new ThemeSelect(currentIndex + 1, themeColor, textColor));
        });

        themeGreen.setOnClickListener(v -> {
            themeColor = "#B3C100";
            textColor = "#FFFFFF";
            defaultCheck.setVisibility(View.INVISIBLE);
            orangeCheck.setVisibility(View.INVISIBLE);
            greyCheck.setVisibility(View.INVISIBLE);
            greenCheck.setVisibility(View.VISIBLE);
            lightBlueCheck.setVisibility(View.INVISIBLE);
            redCheck.setVisibility(View.INVISIBLE);
            mintCheck.setVisibility(View.INVISIBLE);
            goldCheck.setVisibility(View.INVISIBLE);
            tealCheck.setVisibility(View.INVISIBLE);
            blackCheck.setVisibility(View.INVISIBLE);
            selectTheme(new ThemeSelect(currentIndex + 1, themeColor, textColor));
        });

        themeLightBlue.setOnClickListener(v -> {
            themeColor = "#4CB5F5";
            textColor = "#FFFFFF";
            defaultCheck.setVisibility(View.INVISIBLE);
            orangeCheck.setVisibility(View.INVISIBLE);
            greyCheck.setVisibility(View.INVISIBLE);
            greenCheck.setVisibility(View.INVISIBLE);
            lightBlueCheck.setVisibility(View.VISIBLE);
            redCheck.setVisibility(View.INVISIBLE);
            mintCheck.setVisibility(View.INVISIBLE);
            goldCheck.setVisibility(View.INVISIBLE);
            tealCheck.setVisibility(View.INVISIBLE);
            blackCheck.setVisibility(View.INVISIBLE);
            selectTheme(new ThemeSelect(currentIndex + 1, themeColor, textColor));
        });

        themeRed.setOnClickListener(v -> {
            themeColor = "#D32D41";
            textColor = "#FFFFFF";
            defaultCheck.setVisibility(View.INVISIBLE);
            orangeCheck.setVisibility(View.INVISIBLE);
            greyCheck.setVisibility(View.INVISIBLE);
            greenCheck.setVisibility(View.INVISIBLE);
            lightBlueCheck.setVisibility(View.INVISIBLE);
            redCheck.setVisibility(View.VISIBLE);
            mintCheck.setVisibility(View.INVISIBLE);
            goldCheck.setVisibility(View.INVISIBLE);
            tealCheck.setVisibility(View.INVISIBLE);
            blackCheck.setVisibility(View.INVISIBLE);
            selectTheme(new ThemeSelect(currentIndex + 1, themeColor, textColor));
        });

        themeMint.setOnClickListener(v -> {
            themeColor = "#6AB187";
            textColor = "#FFFFFF";
            defaultCheck.setVisibility(View.INVISIBLE);
            orangeCheck.setVisibility(View.INVISIBLE);
            greyCheck.setVisibility(View.INVISIBLE);
            greenCheck.setVisibility(View.INVISIBLE);
            lightBlueCheck.setVisibility(View.INVISIBLE);
            redCheck.setVisibility(View.INVISIBLE);
            mintCheck.setVisibility(View.VISIBLE);
            goldCheck.setVisibility(View.INVISIBLE);
            tealCheck.setVisibility(View.INVISIBLE);
            blackCheck.setVisibility(View.INVISIBLE);
            selectTheme(new ThemeSelect(currentIndex + 1, themeColor, textColor));
        });

        themeGold.setOnClickListener(v -> {
            themeColor = "#DBAE58";
            textColor = "#FFFFFF";
            defaultCheck.setVisibility(View.INVISIBLE);
            orangeCheck.setVisibility(View.INVISIBLE);
            greyCheck.setVisibility(View.INVISIBLE);
            greenCheck.setVisibility(View.INVISIBLE);
            lightBlueCheck.setVisibility(View.INVISIBLE);
            redCheck.setVisibility(View.INVISIBLE);
            mintCheck.setVisibility(View.INVISIBLE);
            goldCheck.setVisibility(View.VISIBLE);
            tealCheck.setVisibility(View.INVISIBLE);
            blackCheck.setVisibility(View.INVISIBLE);
            selectTheme(new ThemeSelect(currentIndex + 1, themeColor, textColor));
        });

        themeTeal.setOnClickListener(v -> {
            themeColor = "#488A99";
            textColor = "#FFFFFF";
            defaultCheck.setVisibility(View.INVISIBLE);
            orangeCheck.setVisibility(View.INVISIBLE);
            greyCheck.setVisibility(View.INVISIBLE);
            greenCheck.setVisibility(View.INVISIBLE);
            lightBlueCheck.setVisibility(View.INVISIBLE);
            redCheck.setVisibility(View.INVISIBLE);
            mintCheck.setVisibility(View.INVISIBLE);
            goldCheck.setVisibility(View.INVISIBLE);
            tealCheck.setVisibility(View.VISIBLE);
            blackCheck.setVisibility(View.INVISIBLE);
            selectTheme(new ThemeSelect(currentIndex + 1, themeColor, textColor));
        });

        // Black is the last case in the restore switch; a new swatch needs both a handler like
        // this one and a new case there.
        themeBlack.setOnClickListener(v -> {
            themeColor = "#000000";
            textColor = "#FFFFFF";
            defaultCheck.setVisibility(View.INVISIBLE);
            orangeCheck.setVisibility(View.INVISIBLE);
            greyCheck.setVisibility(View.INVISIBLE);
            greenCheck.setVisibility(View.INVISIBLE);
            lightBlueCheck.setVisibility(View.INVISIBLE);
            redCheck.setVisibility(View.INVISIBLE);
            mintCheck.setVisibility(View.INVISIBLE);
            goldCheck.setVisibility(View.INVISIBLE);
            tealCheck.setVisibility(View.INVISIBLE);
            blackCheck.setVisibility(View.VISIBLE);
            selectTheme(new ThemeSelect(currentIndex + 1, themeColor, textColor));
        });

        // Closes the screen without touching the database, so the previously stored theme stays in
        // effect.
        cancelButton.setOnClickListener(v -> {
            finish();
        });
        saveButton.setOnClickListener(v -> {
            // Stores the layout as a 1-based number, which is the form highlightCurrentTheme
            // converts back with getThemeNo() - 1.
            databaseHelper.saveInvoiceTheme(currentIndex + 1, themeColor, textColor);
            Toast.makeText(this, "Theme Selected Successfully.", Toast.LENGTH_SHORT).show();
            finish();
        });
        // This call must come after every listener is set, because it restores the selection by
        // firing a swatch's click handler.
        highlightCurrentTheme();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen. The item is still passed to the superclass so that
        // default handling runs.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    // Pads the root view by the system bar insets (type mask 7)
    static WindowInsetsCompat applyWindowInsets(View v, WindowInsetsCompat insets) {
        // The insets are returned unconsumed after padding, so child views can still read them.
        Insets sb = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        v.setPadding(sb.left, sb.top, sb.right, sb.bottom);
        return insets;
    }

    private void highlightCurrentTheme(){
        ThemeSelect currentTheme = databaseHelper.getTheme();
        // Stored theme numbers 1 to 3 map to indices 0 to 2. Example: stored 2 gives index 1,
        // which is neither end, so both arrows are shown.
        currentIndex = currentTheme.getThemeNo() - 1;
        themeColor = currentTheme.getThemeColor();
        textColor = currentTheme.getTextColor();
        if (currentIndex == 0) {
            previousArrow.setVisibility(View.GONE);
        } else {
            previousArrow.setVisibility(View.VISIBLE);
        }
        if (currentIndex == pdfFiles.length - 1) {
            nextArrow.setVisibility(View.GONE);
        } else {
            nextArrow.setVisibility(View.VISIBLE);
        }
        // performClick runs the matching swatch handler, which sets the ticks and builds the
        // preview once. If the stored colour matches no case, nothing is clicked: the default tick
        // stays shown, no preview is built, and themeColor keeps the stored value.
        switch (themeColor) {
            case "#509AFF":
                themeDefault.performClick();
                break;
            case "#EA6A47":
                themeOrange.performClick();
                break;
            case "#7E909A":
                themeGrey.performClick();
                break;
            case "#B3C100":
                themeGreen.performClick();
                break;
            case "#4CB5F5":
                themeLightBlue.performClick();
                break;
            case "#D32D41":
                themeRed.performClick();
                break;
            case "#6AB187":
                themeMint.performClick();
                break;
            case "#DBAE58":
                themeGold.performClick();
                break;
            case "#488A99":
                themeTeal.performClick();
                break;
            case "#000000":
                themeBlack.performClick();
                break;
        }
    }
    /**
     * Below API 29 the WRITE_EXTERNAL_STORAGE permission is requested through Dexter first, and
     * the preview is built only when every requested permission is granted; if it is denied
     * nothing happens. On API 29 and above the preview is built directly.
     */
    private void selectTheme(ThemeSelect themeSelect) {
        if (Build.VERSION.SDK_INT < 29) {
            Dexter.withContext(this)
                    .withPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .withListener(new MultiplePermissionsListener() {
                        @Override
                        public void onPermissionsChecked(MultiplePermissionsReport multiplePermissionsReport) {
                            if (multiplePermissionsReport.areAllPermissionsGranted()) {
                                printUtility.SelectTheme(ThemeSelection.this, saleBill, themeSelect, company);
                            }
                        }

                        @Override
                        public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken permissionToken) {
                            // Skips a custom rationale and lets the system permission dialog
                            // continue.
                            permissionToken.continuePermissionRequest();
                        }
                    }).check();
        }else{
            printUtility.SelectTheme(ThemeSelection.this, saleBill, themeSelect, company);
        }
    }

    private void showPdf(final File file) {
        // Work is posted to the UI thread because PDFView must be configured there, which lets
        // callers on other threads use this method. The file name is saved for the title that
        // onPageChanged builds.
        runOnUiThread(() -> {
            pdfName = file.getName();
            FileSource source = new FileSource(file);
            PDFView.Configurator configurator = pdfView.fromSource(source);
            // Opens at the page last reported for the previous file rather than at page 0.
            configurator.defaultPage(currentPage);
            configurator.onPageChange(this);
            configurator.enableAnnotationRendering(true);
            configurator.onLoad(this);
            configurator.scrollHandle(new DefaultScrollHandle(this));
            configurator.spacing(10);
            configurator.onPageError(this);
            configurator.load();
        });
    }

    private void loadSalePdf() {
        // Files are resolved under the Documents folder in the app's private files directory.
        File dir = new File(getFilesDir() + "/Documents");
        if (!dir.exists()) {
            finish();
        }
        // The layout index picks the file. Example: index 1 gives CREDIT_NOTE_1.pdf.
        pdfFile = new File(dir.getAbsolutePath(), pdfFiles[currentIndex]);
        showPdf(pdfFile);
    }

    @Override
    public void onPageChanged(int currentPage, int totalPages) {
        this.currentPage = currentPage;
        // PDFView reports zero-based pages, so 1 is added for display. Example: page 0 of a
        // three-page file shows the name followed by 1 / 3.
        setTitle(pdfName + " " + (currentPage + 1) + " / " + totalPages);
    }

    @Override
    public void onPageError(int page, Throwable t) {

    }

    @Override
    public void loadComplete(int nbPages) {
        pdfView.getDocumentMeta();
    }

    public  void loadThemePdf() {
        File dir = new File(getFilesDir() + "/Documents");
        if (!dir.exists()) {
            finish();
        }
        // Unlike loadSalePdf, this always loads the same fixed file whatever the current layout
        // index is.
        pdfFile = new File(dir.getAbsolutePath(), "THEME_SELECTION.pdf");
        showPdf(pdfFile);
    }
}
