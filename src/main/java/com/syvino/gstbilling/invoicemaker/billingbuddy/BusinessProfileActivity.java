/*
 * Provides a form for creating a company profile or editing an existing one, with a logo picked
 * through an image-crop screen. The form is in edit mode when the intent carries the
 * DemoData.PREF_COMPANY_ID extra, and onCreate then sets the title and fills the fields from the
 * stored company. A picked logo is re-encoded as PNG, shrunk by compressImage and kept in
 * logoBytes until save. Saving validates name and phone, builds a Company from the fields and
 * passes it with companyId to saveCompany. On success it logs an analytics event when one is
 * available and returns to StartActivity.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy;

import androidx.activity.result.ActivityResultLauncher;

import androidx.core.view.WindowCompat;

import com.canhub.cropper.CropImageView;

import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.ViewCompat;

import androidx.core.graphics.Insets;

import com.canhub.cropper.CropImageContract;
import com.canhub.cropper.CropImageContractOptions;
import com.canhub.cropper.CropImageOptions;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;

import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.DemoData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class BusinessProfileActivity extends androidx.appcompat.app.AppCompatActivity implements AdapterView.OnItemSelectedListener  {

    Button saveButton;
    EditText nameEdit, contactEdit, phoneEdit, gstEdit, addressEdit, aboutEdit;
    EditText pincodeEdit, cityEdit, emailEdit;
    AutoCompleteTextView stateEdit;
    String emptyString = "";
    /**
     * True only when the intent carried a company id; it decides the action bar title and whether
     * fields are prefilled.
     */
    boolean isEditMode = false;
    /**
     * Id of the company being edited, 0 when creating. It is passed to saveCompany and picks the
     * analytics event name.
     */
    int companyId = 0;
    CheckBox defaultCheckBox;
    ImageView logoView, avatarView;

    /**
     * Logo bytes to save. They are set by the crop result or setLogoBitmap and stay null until one
     * of them runs, whatever logo populateFields displayed.
     */
    byte[] logoBytes;

    String[] stateNames;

    private BillingDatabaseHelper database;

    public static WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        return applySystemBarPadding(v, insets);
    }

    /**
     * Loads the company for companyId and copies it into the form; if none is found, the fields
     * are left as they are. Null text values become empty strings. A stored logo is decoded from
     * its bytes, with the default drawable as the fallback.
     */
    private void populateFields() {
        com.syvino.gstbilling.invoicemaker.billingbuddy.models.Company company = database.getCompany(companyId);
        if (company != null) {
            // company logo bitmap
            if(company.getCompany_logo() != null) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(company.getCompany_logo(), 0, company.getCompany_logo().length);
                logoView.setImageBitmap(bitmap);
            }else{
                logoView.setImageResource(R.drawable.default_company_logo);
            }
            if(company.getCompany_name() != null && !company.getCompany_name().toString().equals("")) {
                nameEdit.setText(company.getCompany_name());
            }else{
                nameEdit.setText("Your Company");
            }
            contactEdit.setText(company.getContact_person_name() != null ? company.getContact_person_name() : "");
            phoneEdit.setText(company.getCompany_number() != null ? company.getCompany_number() : "");
            emailEdit.setText(company.getCompany_email() != null ? company.getCompany_email() : "");
            gstEdit.setText(company.getGst_number() != null ? company.getGst_number() : "");
            addressEdit.setText(company.getCompany_address() != null ? company.getCompany_address() : "");
            stateEdit.setText(company.getCompany_state() != null ? company.getCompany_state() : "", false);
            cityEdit.setText(company.getCompany_city() != null ? company.getCompany_city() : "");
            pincodeEdit.setText(company.getCompany_pincode() != null ? company.getCompany_pincode() : "");
            aboutEdit.setText(company.getCompany_about() != null ? company.getCompany_about() : emptyString);
            // The box is ticked only for an is_default value of exactly 1.
            defaultCheckBox.setChecked(company.getIs_default() == 1 ? true : false);
        }
    }


    /**
     * Shrinks encoded image bytes until they are at most 500000 bytes. Each pass decodes the
     * image, scales both sides to 80 percent and re-encodes it as PNG, so a 1000 by 800 image
     * becomes 800 by 640, then 640 by 512, each pass keeping about 64 percent of the pixels. Input
     * already at or under the limit comes back unchanged. PNG is lossless, so quality has no
     * effect and only scaling reduces the size.
     */
    private byte[] compressImage(byte[] imageBytes) {
        // Define compression quality (0-100)
        int quality = 100;
        while (imageBytes.length > 500000) { // 500K
            // Convert bytes to bitmap
            Bitmap imageBitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(imageBitmap,
                    (int)(imageBitmap.getWidth() * 0.80),
                    (int)(imageBitmap.getHeight() * 0.80),
                    true);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            scaledBitmap.compress(Bitmap.CompressFormat.PNG, quality, outputStream);
            imageBytes = outputStream.toByteArray();
        }
        return imageBytes;


    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Must run after the intent is read, because the title depends on isEditMode.
     */
    private void setupActionBar() {
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        if(isEditMode) {
            actionBar.setTitle("Edit Company");
        }else {
            actionBar.setTitle("Create Company");
        }
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bussiness_details);

        // On API 35 and above the layout draws edge to edge, and the root view is padded by the
        // system bar insets.
        if (Build.VERSION.SDK_INT  >= 35) {
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
            EdgeToEdge.enable(this);
            View rootView = findViewById(R.id.main);
            ViewCompat.setOnApplyWindowInsetsListener(rootView, com.syvino.gstbilling.invoicemaker.billingbuddy.BusinessProfileActivity::onApplyWindowInsets);
        }

        stateNames = getResources().getStringArray(R.array.state_array);
        // create instance of database class for db operations
        database = new BillingDatabaseHelper(this);

        // getting company id
        Intent intent = getIntent();
        // The presence of the extra alone turns on edit mode. A missing value reads as 0, which
        // then skips populateFields below.
        if(intent.hasExtra(DemoData.PREF_COMPANY_ID)) {
            this.isEditMode = true;
            this.companyId = intent.getIntExtra(DemoData.PREF_COMPANY_ID, 0);
        }

        setupActionBar();

        // initialise view instances
        this.logoView    =  findViewById(R.id.logoView);
        this.nameEdit    =  findViewById(R.id.businessName);
        this.contactEdit    =  findViewById(R.id.contactPerson);
        this.phoneEdit    =  findViewById(R.id.business_phone);
        this.emailEdit    =  findViewById(R.id.businessEmail);
        this.gstEdit    =  findViewById(R.id.businessGstin);
        this.addressEdit    =  findViewById(R.id.businessAddress);
        this.stateEdit  =  findViewById(R.id.business_state);
        this.pincodeEdit    =  findViewById(R.id.business_pincode);
        this.cityEdit =  findViewById(R.id.business_city);
        this.aboutEdit  =  findViewById(R.id.businessAbout);
        this.defaultCheckBox =  findViewById(R.id.defaultCheckbox);
        this.saveButton =  findViewById(R.id.btnCreateCompany);


        stateEdit.setOnItemSelectedListener(this);
        // State dropdown backed by the state_array resource. The field's text is saved as it
        // stands, so text not in the list is accepted too.
        ArrayAdapter<String> categoryAdapter = new ArrayAdapter<>(this, R.layout.dropdown_item_layout,  getResources().getStringArray(R.array.state_array));
        categoryAdapter.setDropDownViewResource(R.layout.dropdown_view);
        stateEdit.setAdapter(categoryAdapter);

        // setting click listener on save button to create or edit operation
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is saved unless validateForm passes.
                if( validateForm() ) {

                    com.syvino.gstbilling.invoicemaker.billingbuddy.models.Company company = new com.syvino.gstbilling.invoicemaker.billingbuddy.models.Company();
                    company.setCompany_name(nameEdit.getText().toString());
                    company.setContact_person_name(contactEdit.getText().toString());
                    company.setCompany_logo(logoBytes);
                    company.setCompany_number(phoneEdit.getText().toString());
                    company.setCompany_email(emailEdit.getText().toString());
                    company.setGst_number(gstEdit.getText().toString());
                    company.setCompany_address(addressEdit.getText().toString());
                    company.setCompany_state(stateEdit.getText().toString());
                    company.setCompany_pincode(pincodeEdit.getText().toString());
                    company.setCompany_city(cityEdit.getText().toString());
                    company.setCompany_about(aboutEdit.getText().toString());
                    company.setIs_default(defaultCheckBox.isChecked() ? 1 : 0);


                    // saveCompany receives companyId, which is 0 for a new company.
                    if(database.saveCompany(company, companyId)) {

                        // Analytics is logged only when MainApplication.analytics is set; saving
                        // does not depend on it.
                        if (MainApplication.analytics != null) {
                            Bundle bundle = new Bundle();
                            bundle.putString("company", "value");

                            // The event name follows companyId: for example, 0 logs company_added
                            // and 5 logs company_edit.
                            String eventName = companyId > 0 ? "company_edit" : "company_added";
                            MainApplication.analytics.logEvent(eventName, bundle);
                        }
                        Intent intent = new Intent( BusinessProfileActivity.this, StartActivity.class );
                        // With FLAG_ACTIVITY_CLEAR_TOP, if a StartActivity is already in the task,
                        // the activities above it, this one included, are closed.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }else{
                        Toast.makeText( BusinessProfileActivity.this, "Error Occurred While Creating or Updating Company." , Toast.LENGTH_SHORT).show();
                    }

                }
            }
        });

        logoView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressLint("WrongConstant")
            public void onClick(View view) {
                openImagePicker();
            }
        });

        // Prefill happens only when editing a positive id; a create form starts empty.
        if (isEditMode && companyId > 0) {
            populateFields();
        }

    }

    /**
     * Name and phone are the only required fields. Each is trimmed, and the first empty one gets
     * an inline error and stops validation; other fields are not checked.
     */
    private boolean validateForm() {
        String name = BillingHelpers.getTrimmedText( nameEdit );
        String phone = BillingHelpers.getTrimmedText( phoneEdit );

        if( name.trim().length() <= 0 ) {
            nameEdit.setError("Input Correct Business Name \ud83d\ude15 ");
            return false;
        }else if( phone.trim().length() <= 0 ) {
            phoneEdit.setError("Input Correct Phone Number \ud83d\ude15 ");
            return false;
        }
        return true;
    }




    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private static WindowInsetsCompat applySystemBarPadding(View view, WindowInsetsCompat insets) {
        Insets systemBarInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(systemBarInsets.left, systemBarInsets.top, systemBarInsets.right, systemBarInsets.bottom);
        return insets;
    }

    /**
     * Requests a PNG crop of 250 by 250 with guidelines shown and zoom up to 3, and hands it to
     * the launcher registered below.
     */
    public void openImagePicker() {
        CropImageOptions options = new CropImageOptions();
        options.guidelines = CropImageView.Guidelines.ON;
        options.outputCompressFormat = Bitmap.CompressFormat.PNG; // Set output format
        options.outputRequestHeight = 250;
        options.outputRequestWidth = 250;
        options.maxZoom = 3;

        // Start picker
        imagePickerLauncher.launch(new CropImageContractOptions(null, options));
    }

    // Register activity result launcher
    private ActivityResultLauncher imagePickerLauncher = registerForActivityResult(new CropImageContract(), result -> {
        // Runs when the crop screen returns. The launcher is registered from a field initializer,
        // which runs during construction, before the activity starts, as registerForActivityResult
        // requires. A result with no error and a content Uri is loaded as a bitmap through the
        // content resolver.
        if (result.getError() == null && result.getUriContent() != null) {
            try {
                // Convert URI to Bitmap
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(
                        getContentResolver(),
                        result.getUriContent());

                // Convert Bitmap to byte array
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // The bitmap is re-encoded as PNG before compressImage scales it. The preview is
                // then decoded from the final bytes, so it shows exactly what will be saved.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                this.logoBytes = compressImage(stream.toByteArray());
                Bitmap compressBitmap = BitmapFactory.decodeByteArray(this.logoBytes, 0, this.logoBytes.length);
                logoView.setImageBitmap(compressBitmap);

            } catch (IOException e) {



                e.printStackTrace();
            }
        } else if (result.getError() != null) {
            // Use the error
            Throwable error = result.getError();
            // A crop error is only printed, and logoBytes keeps its earlier value. A result with
            // neither an error nor a Uri does nothing.
            error.printStackTrace();
        }
    });

    // Method to set the Bitmap
    public void setLogoBitmap(Bitmap bitmap) {
        // Stores a bitmap as full-quality PNG bytes without passing them through compressImage, so
        // no size limit applies here. Any exception clears logoBytes to null.
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            logoBytes = stream.toByteArray();
        } catch (Exception e) {
            logoBytes = null;
        }
    }

}
