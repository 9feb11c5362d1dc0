/*
 * Lists the files in the app's internal Documents folder, newest first, and lets the user open,
 * share or delete each one. onCreate gives FileListAdapter the same list object held in the files
 * field, and loadFiles later clears and refills that list in place before notifying the adapter.
 * Row taps reach the listener, which acts on the id of the tapped view. PDFs open in the in-app
 * ViewPdf screen, other files go to an external Excel viewer through a FileProvider URI, sharing
 * goes through a system chooser, and deletion runs from a popup menu to a confirmation dialog and
 * then a reload.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import androidx.appcompat.widget.PopupMenu;

import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.ViewCompat;

import androidx.core.graphics.Insets;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvino.gstbilling.invoicemaker.billingbuddy.adapters.FileActionListener;
import com.syvino.gstbilling.invoicemaker.billingbuddy.adapters.FileListAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import androidx.core.view.WindowCompat;

public class FileGallery extends AppCompatActivity {

    RecyclerView recyclerView;
    /**
     * The adapter holds this same instance, so it must never be reassigned; loadFiles changes its
     * contents and then calls notifyDataSetChanged.
     */
    List<File> files;
    FileListAdapter adapter;
    /**
     * Points at the Documents subfolder of internal storage. It is never created here, so if it is
     * missing loadFiles leaves the list empty.
     */
    File documentsDir;

    /**
     * Receives row actions from FileListAdapter and picks the action by the clicked view's id; an
     * id matching none of the four branches does nothing. The delete_layout id only opens the
     * popup menu, and deletion waits for the later confirmation.
     */
    FileActionListener listener = new FileActionListener() {
        @Override
        public void onFileAction(int position, File file, View view) {
            if (view.getId() == R.id.pdf_layout) {
                openDocument(file);
            } else if (view.getId() == R.id.share_layout) {
                shareDocument(file);
            } else if (view.getId() == R.id.delete_layout){
                showPopupMenu(view, file);
            }else if (view.getId() == R.id.img_pdf){
                openPdfViewer(file);
            }
        }
    };

    /**
     * Has the signature of an insets listener and hands off to applyPadding. The insets come back
     * unconsumed, so child views still receive them.
     */
    public static WindowInsetsCompat applyInsets (View v, WindowInsetsCompat insets){
        return applyPadding(v, insets);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_gallery);
        // Edge-to-edge drawing is turned on only from API 35 up; older versions keep the window's
        // default fitting around the system bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
            EdgeToEdge.enable(this);
            View decor = findViewById(R.id.navigation_bar_container);
            InsetsDispatcher insetsDispatcher = new InsetsDispatcher(15);
            ViewCompat.setOnApplyWindowInsetsListener(decor, insetsDispatcher);
        }
        setupActionBar();

        // Created before the adapter so that the list and the adapter refer to the same object
        // from the start.
        files = new ArrayList<>();
        recyclerView = findViewById(R.id.recycler_view);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(false);

        documentsDir = new File(getFilesDir()+"/Documents");
        adapter = new FileListAdapter(this, files, listener);
        recyclerView.setAdapter(adapter);

        // The first fill runs after setAdapter, so notifyDataSetChanged already has an attached
        // adapter to refresh.
        loadFiles();

    }

    /**
     * Only action_delete is handled. Any other item returns false, which leaves it to the menu's
     * default handling.
     */
    private void showPopupMenu(View view, File file) {
        PopupMenu popup = new PopupMenu(view.getContext(), view);
        popup.getMenuInflater().inflate(R.menu.menu_item_popup, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                if(item.getItemId()==R.id.action_delete){
                    showDeleteDialog(file);
                    return true;
                }
                return false;
            }
        });
        popup.show();
    }

    /**
     * Files are deleted only from the positive button. The list reloads only when File.delete
     * returns true, so after a failed delete the row stays and no message is shown.
     */
    private void showDeleteDialog(File file) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        String title = getString(R.string.confirm_delete);
        builder.setTitle(title);
        builder.setMessage(getString(R.string.confirm_delete_xms));
        builder.setCancelable(true);
        builder.setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if(file.delete()){
                    loadFiles();
                }

                dialog.dismiss();

            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * When the folder exists and listFiles returns an array, the list is replaced by its children
     * sorted by last-modified time, newest first, and an empty folder clears the list. When the
     * folder is missing or listFiles returns null, the list and the adapter are left as they were.
     */
    private void loadFiles() {
        if(documentsDir.exists()){
            File[] files = documentsDir.listFiles();
            if(files!=null){
                if(files.length>0){
                    // newest first
                    Arrays.sort( files, new Comparator()
                    {
                        // Compares the timestamps with explicit branches, so no long difference is
                        // narrowed to an int. Example: times 2000 and 1000 give -1, so the 2000
                        // file sorts first. Equal times give 0, and because Arrays.sort on objects
                        // is stable those files keep their listing order.
                        public int compare(Object o1, Object o2) {

                            if (((File)o1).lastModified() > ((File)o2).lastModified()) {
                                return -1;
                            } else if (((File)o1).lastModified() < ((File)o2).lastModified()) {
                                return +1;
                            } else {
                                return 0;
                            }
                        }

                    });
                    // The list is cleared and refilled in place so that the adapter's reference
                    // stays valid.
                    this.files.clear();
                    for (File f : files){
                        this.files.add(f);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    this.files.clear();
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Requires a theme that provides a support action bar, because each of these calls goes
     * through getSupportActionBar.
     */
    private void setupActionBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("File Gallery");
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The Up arrow closes this screen. The call still falls through to the superclass, and the
        // superclass's result is returned.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sets the view's padding to the system-bar insets so content is not drawn under the status or
     * navigation bars. Earlier padding is replaced, not added to.
     */
    private static WindowInsetsCompat applyPadding(View view, WindowInsetsCompat insets) {
        Insets innerPadding = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(innerPadding.left, innerPadding.top, innerPadding.right, innerPadding.bottom);
        return insets;
    }

    /**
     * Chooses by file name. Names ending in .pdf go to the in-app viewer; the check is
     * case-sensitive, so .PDF does not match. Every other file is opened as an Excel file.
     */
    private void openDocument(File doc) {
        if(doc.getName().endsWith(".pdf")){
            openPdfViewer(doc);
        }else {
            PackageManager pm = getPackageManager();
            Intent excelIntent = new Intent(Intent.ACTION_VIEW);
            excelIntent.setType("application/vnd.ms-excel");
            // Looks up apps that handle the Excel MIME type before launching, so startActivity
            // runs only when at least one exists; otherwise the user sees a toast.
            List<ResolveInfo> activities = pm.queryIntentActivities(excelIntent, PackageManager.MATCH_DEFAULT_ONLY);
            if(activities.size()>0){
                Intent excelFile = new Intent();
                excelFile.setAction(Intent.ACTION_VIEW);
                // The authority is the package name plus .provider and must match the app's
                // declared FileProvider. The read-grant flag lets the external viewer read this
                // internal file.
                final Uri uri = FileProvider.getUriForFile(FileGallery.this, getApplicationContext().getPackageName() + ".provider", doc);
                excelFile.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                excelFile.setDataAndType(uri, "application/vnd.ms-excel");
                startActivity(excelFile);
            } else {
                Toast.makeText(FileGallery.this, "Download a XLS Viewer to see the generated Report.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Passes the file path in the FILE_URL extra. CLEAR_TOP means that if ViewPdf is already in
     * the task, the activities above it are closed before it is shown.
     */
    private void openPdfViewer(File doc) {
        Intent intent = null;
            intent = new Intent(FileGallery.this, ViewPdf.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("FILE_URL", doc.getPath());
        startActivity(intent);
    }

    /**
     * Shares the file as a FileProvider content URI with read permission granted. For PDFs, the
     * same promotional message goes into both the subject and the body, and it ends with a store
     * address built from getPackageName().
     */
    private void shareDocument(File doc) {
        String[] mimeTypes = {"application/msword","application/vnd.openxmlformats-officedocument.wordprocessingml.document" // .doc & .docx
                ,"application/vnd.ms-powerpoint","application/vnd.openxmlformats-officedocument.presentationml.presentation" // .ppt & .pptx
                ,"application/vnd.ms-excel","application/vnd.openxmlformats-officedocument.spreadsheetml.sheet" // .xls & .xlsx
                ,"text/plain"
                ,"application/pdf"
                ,"application/zip"};

        final Uri uri = FileProvider.getUriForFile(FileGallery.this, getPackageName() + ".provider", doc);
        Intent builder = new Intent(android.content.Intent.ACTION_SEND);
        builder.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The type first comes from the content resolver for the URI, and the setType call further
        // down replaces it.
        builder.setDataAndType(uri, FileGallery.this.getContentResolver().getType(uri));
        builder.putExtra(Intent.EXTRA_STREAM, uri);
        if(doc.getName()!=null){
            if(doc.getName().endsWith(".pdf")){
                builder.putExtra(Intent.EXTRA_SUBJECT, "Thank you for doing business with us!\n\nMake Invoice like this with Billing Buddy.\nDownload the Billing Buddy App NOW\nhttps://play.google.com/store/apps/details?id="+getPackageName());
                builder.putExtra(Intent.EXTRA_TEXT, "Thank you for doing business with us!\n\nMake Invoice like this with Billing Buddy.\nDownload the Billing Buddy App NOW\nhttps://play.google.com/store/apps/details?id="+getPackageName());
            }
        }

        // Joins the MIME list with | and then cuts off the trailing separator. Example:
        // {"text/plain","application/pdf"} becomes "text/plain|application/pdf|" and then
        // "text/plain|application/pdf". The array is never empty, so there is always a separator
        // to cut.
        String mimeTypesStr = "";
        for (int i=0; i<mimeTypes.length; i++){
            mimeTypesStr = mimeTypesStr + mimeTypes[i] + "|";
        }
        mimeTypesStr = mimeTypesStr.substring(0,mimeTypesStr.length()-1);

        builder.setType(mimeTypesStr);
        // Wrapped in a chooser so the user picks the target app on every share.
        startActivity(Intent.createChooser(builder,"Share Via"));
    }

}
