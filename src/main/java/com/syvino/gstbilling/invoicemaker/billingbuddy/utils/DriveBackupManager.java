package com.syvino.gstbilling.invoicemaker.billingbuddy.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Pair;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.api.client.http.FileContent;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;

/**
 * Google Drive backup of the database. A backup is tryon_billing.db encrypted with
 * BackupCipherFactory, the same .bb format as "Backup now" (AppUtils.backupDatabase) and the
 * drawer's export, kept in the app's hidden appDataFolder on Drive. Every call runs on a
 * background thread and returns its Task; the listeners the callers add run on the main thread.
 */
public class DriveBackupManager {

    private static final String DB_NAME = "tryon_billing.db";
    private static final String MIME_TYPE = "application/octet-stream";
    private static final String APP_DATA_FOLDER = "appDataFolder";

    /** One thread for all managers, so uploads and downloads run one after another. */
    private static final Executor executor = Executors.newSingleThreadExecutor();

    private final Context context;
    private final Drive drive;

    public DriveBackupManager(Context context, Drive drive) {
        this.context = context;
        this.drive = drive;
    }

    /**
     * Encrypts the database into the cache folder and uploads it as a new file named like the
     * drawer's export (dd-MM-yyyy_HH-mm.bb). The task yields the new file's Drive id.
     */
    public Task<String> uploadBackup() {
        return run(() -> {
            String name = new SimpleDateFormat("dd-MM-yyyy_HH-mm", Locale.US).format(new Date()) + ".bb";
            java.io.File backup = new java.io.File(context.getCacheDir(), "drive_" + name);
            try {
                encrypt(context.getDatabasePath(DB_NAME), backup);
                File metadata = new File()
                        .setName(name)
                        .setMimeType(MIME_TYPE)
                        .setParents(Collections.singletonList(APP_DATA_FOLDER));
                Drive.Files.Create create = drive.files().create(metadata, new FileContent(MIME_TYPE, backup))
                        .setFields("id, name, createdTime");
                // One multipart request; the backup is small enough not to need a resumable upload.
                create.getMediaHttpUploader().setDirectUploadEnabled(true);
                return create.execute().getId();
            } finally {
                backup.delete();
            }
        });
    }

    /**
     * The backups in the appDataFolder, newest first, with the id, name, creation time (the
     * restore list shows it) and size of each.
     */
    public Task<FileList> listBackups() {
        return run(() -> drive.files().list()
                .setSpaces(APP_DATA_FOLDER)
                .setQ("mimeType = '" + MIME_TYPE + "' and trashed = false")
                .setOrderBy("createdTime desc")
                .setPageSize(1000)
                .setFields("files(id, name, createdTime, size)")
                .execute());
    }

    /**
     * Downloads the backup, still encrypted, into the cache folder. The task yields the file id
     * and the local path; BillingDatabaseHelper.importDatabase decrypts that file into the
     * database.
     */
    public Task<Pair<String, String>> restoreBackup(Context context, String fileId) {
        return run(() -> {
            java.io.File target = new java.io.File(context.getCacheDir(), "drive_restore.bb");
            download(fileId, target);
            return Pair.create(fileId, target.getPath());
        });
    }

    /**
     * Saves a copy of the backup, under its Drive name, in the app's Download folder on the
     * device's storage, from where it can be restored as a local file. The task yields true once
     * it is written.
     */
    public Task<Boolean> downloadBackup(String fileId) {
        return run(() -> {
            String name = drive.files().get(fileId).setFields("name").execute().getName();
            java.io.File directory = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            download(fileId, new java.io.File(directory, name));
            return true;
        });
    }

    /** Runs the call on the executor (what Tasks.call does); the task fails with what it throws. */
    private static <T> Task<T> run(Callable<T> call) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        executor.execute(() -> {
            try {
                source.setResult(call.call());
            } catch (Exception e) {
                source.setException(e);
            } catch (Throwable t) {
                // As Tasks.call does: an Error fails the task too, rather than leaving it pending.
                source.setException(new RuntimeException(t));
            }
        });
        return source.getTask();
    }

    private void download(String fileId, java.io.File target) throws Exception {
        try (OutputStream outputStream = new FileOutputStream(target)) {
            drive.files().get(fileId).executeMediaAndDownloadTo(outputStream);
        }
    }

    /** Closing the cipher stream writes the last block, so the file is complete only after it. */
    private static void encrypt(java.io.File source, java.io.File target) throws Exception {
        Cipher cipher = new BackupCipherFactory().createCipher();
        try (FileInputStream inputStream = new FileInputStream(source);
             CipherOutputStream cipherOutputStream = new CipherOutputStream(new FileOutputStream(target), cipher)) {
            byte[] buffer = new byte[1024];
            int read;
            while ((read = inputStream.read(buffer)) > 0) {
                cipherOutputStream.write(buffer, 0, read);
            }
        }
    }
}
