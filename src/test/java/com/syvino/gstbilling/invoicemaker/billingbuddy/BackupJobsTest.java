/*
 * Drives backup and restore end to end under Robolectric: each test signs in, makes a backup from
 * a screen (the drawer export, the backup reminder, or the Drive switch in settings), changes the
 * data, restores, and checks that the change is gone. Local restores share restoreLocalFile, which
 * picks the restore dialog's local-file choice and answers the open-document request with a file
 * URI. Drive flows share chooseGoogleAccount to answer the account picker. Settings read through
 * db(), such as LAST_LOCAL_BACKUP_TIME and LAST_DRIVE_BACKUP_TIME, show that a backup ran, and
 * party counts show what a restore undid.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.syvino.gstbilling.invoicemaker.billingbuddy.drive.DriveServer;
import com.syvino.gstbilling.invoicemaker.billingbuddy.payment.SubscriptionActivity;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class BackupJobsTest extends AppTestBase {

    /** The drawer's export writes an encrypted copy; its restore brings that copy back. */
    @Test
    public void drawerExportThenRestoreBringsBackTheBackedUpData() throws Exception {
        signIn();
        StartActivity home = launch(StartActivity.class);
        home.findViewById(R.id.backupButton).performClick();
        // The export asks the system for a document to create. The test plays the document picker
        // by taking that pending request and answering it with a file URI under the app's external
        // files directory.
        ShadowActivity.IntentForResult create = Shadows.shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.intent.getAction());
        assertTrue(create.intent.getStringExtra(Intent.EXTRA_TITLE).endsWith(".bb"));
        File backup = new File(context().getExternalFilesDir(null), "export.bb");
        Shadows.shadowOf(home).receiveResult(create.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(backup)));
        assertTrue(backup.length() > 0);
        // Reading the bytes as ISO-8859-1 maps each byte to one char, so the check sees the raw
        // start of the file; an unencrypted SQLite database would begin with this header text.
        assertFalse("the backup is encrypted", new String(Files.readAllBytes(backup.toPath()), StandardCharsets.ISO_8859_1).startsWith("SQLite format 3"));
        assertNotEquals("", db().getSetting("LAST_LOCAL_BACKUP_TIME"));

        // A party added after the backup is the marker: a restore that really replaced the data
        // removes it, which the count below checks.
        assertTrue(saveParty("Added After Backup", "Gujarat") > 0);
        restoreLocalFile(home, backup);
        assertEquals(0, partyCount("Added After Backup"));
        // Also checks that the restore leaves exactly one company flagged as default.
        assertEquals(1, (int) queryDouble("SELECT COUNT(*) FROM company_tbl WHERE is_default = 1"));
    }

    /** A picked file that is not a backup is refused, and the data stays as it was. */
    @Test
    public void restoringAFileThatIsNotABackupKeepsTheData() throws Exception {
        signIn();
        assertTrue(saveParty("Kept Party", "Gujarat") > 0);
        StartActivity home = launch(StartActivity.class);
        File notBackup = new File(context().getExternalFilesDir(null), "notes.bb");
        // Plain text with the .bb suffix, so the name alone looks like a backup and only the
        // content can be rejected.
        Files.write(notBackup.toPath(), "not a backup".getBytes(StandardCharsets.UTF_8));
        restoreLocalFile(home, notBackup);
        assertTrue(ShadowToast.showedToast("Backup could not be restored!"));
        assertEquals(1, partyCount("Kept Party"));
    }

    /** The reminder's "Backup now" writes a file that the drawer's restore reads back. */
    @Test
    public void backupNowFromTheReminderWritesAFileThatRestores() throws Exception {
        signIn();
        Calendar installed = Calendar.getInstance();
        // Setting the install time ten days back makes the home screen show its backup reminder
        // dialog on launch; the pattern is the same one used for the other time settings in these
        // tests.
        installed.add(Calendar.DATE, -10);
        db().updateSetting("APP_INSTALL_TIME", new SimpleDateFormat("dd MMM yyyy hh:mm").format(installed.getTime()));
        StartActivity home = launch(StartActivity.class);
        // The reminder does not appear synchronously, so the loop is idled until a dialog exists
        // before it is read.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog reminder = ShadowDialog.getLatestDialog();
        reminder.findViewById(R.id.backupNowButton).performClick();
        // Backup now writes into the cache directory under today's date in dd-MM-yyyy with the .bb
        // suffix, then starts a send intent, as the next started intent confirms.
        File backup = new File(context().getCacheDir(), new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date()) + ".bb");
        assertTrue(backup.length() > 0);
        assertEquals(Intent.ACTION_SEND, nextStarted(home).getAction());

        assertTrue(saveParty("Added After Backup Now", "Gujarat") > 0);
        restoreLocalFile(home, backup);
        assertEquals(0, partyCount("Added After Backup Now"));
    }

    /**
     * Drive backup is behind the plan gate; once bought, turning it on uploads a
     * backup to Drive, which the restore dialog lists and restores.
     */
    @Test
    public void driveBackupIsUploadedListedAndRestored() throws Exception {
        signIn();
        Intent openSettings = drawerEntry(R.id.settingsButton);
        SettingsActivity settings = launch(SettingsActivity.class, openSettings);
        SwitchCompat backupSwitch = settings.findViewById(R.id.auto_backup_toggle);
        // Without a plan the click is refused: the switch stays off, the subscription screen opens
        // instead, and Drive holds no file yet.
        backupSwitch.performClick();
        assertFalse(backupSwitch.isChecked());
        Intent gate = nextStarted(settings);
        assertEquals(SubscriptionActivity.class.getName(), gate.getComponent().getClassName());
        assertTrue(DriveServer.fileNames().isEmpty());

        // buyPlanPaid completes a purchase on the gate's intent; settings is then relaunched so it
        // starts from the stored plan.
        buyPlanPaid(gate, 1);
        settings = launch(SettingsActivity.class, openSettings);
        settings.findViewById(R.id.auto_backup_toggle).performClick();
        // With a plan, switching on asks for an account. The upload runs after the answer without
        // blocking, so the test waits for LAST_DRIVE_BACKUP_TIME to be set.
        chooseGoogleAccount(settings);
        idleUntil(() -> !db().getSetting("LAST_DRIVE_BACKUP_TIME").isEmpty());
        assertEquals(1, DriveServer.fileNames().size());
        assertTrue(DriveServer.fileNames().get(0).endsWith(".bb"));
        assertEquals("true", db().getSetting("ENABLE_AUTO_BACKUP"));

        assertTrue(saveParty("Added After Drive Backup", "Gujarat") > 0);
        StartActivity home = launch(StartActivity.class);
        home.findViewById(R.id.restoreButton).performClick();
        // The restore dialog's Drive choice asks for the account again, then shows a list of Drive
        // backups, which the test waits for.
        ShadowDialog.getLatestDialog().findViewById(R.id.driveButton).performClick();
        chooseGoogleAccount(home);
        idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.backupRecycler) != null);
        RecyclerView backups = ShadowDialog.getLatestDialog().findViewById(R.id.backupRecycler);
        assertEquals(1, backups.getAdapter().getItemCount());
        // The menu button of the only row restores that upload. The restore finishes later, so the
        // test idles until the marker party is gone.
        rowView(backups, 0).findViewById(R.id.menu_button).performClick();
        idleUntil(() -> partyCount("Added After Drive Backup") == 0);
        assertEquals(0, partyCount("Added After Drive Backup"));
    }

    /** With a recent Drive backup, auto-backup turned back on is stored and shows on when reopened. */
    @Test
    public void autoBackupTurnedBackOnIsKept() throws Exception {
        signIn();
        buyPlanPaid(new Intent(context(), SubscriptionActivity.class), 1);
        // With a plan bought and a Drive backup time of now, the click alone stores
        // ENABLE_AUTO_BACKUP, with no account to choose.
        db().saveSetting("LAST_DRIVE_BACKUP_TIME", new SimpleDateFormat("dd MMM yyyy hh:mm").format(new Date()));
        Intent openSettings = drawerEntry(R.id.settingsButton);
        SettingsActivity settings = launch(SettingsActivity.class, openSettings);
        SwitchCompat backupSwitch = settings.findViewById(R.id.auto_backup_toggle);
        assertFalse(backupSwitch.isChecked());
        backupSwitch.performClick();
        assertEquals("true", db().getSetting("ENABLE_AUTO_BACKUP"));
        // A fresh launch shows the switch state read back from the stored setting, not from the
        // earlier activity.
        settings = launch(SettingsActivity.class, openSettings);
        assertTrue(((SwitchCompat) settings.findViewById(R.id.auto_backup_toggle)).isChecked());
    }

    /** The Google account chooser (the sign-in screen of the stand-in) answers with the user's account. */
    private static void chooseGoogleAccount(Activity activity) {
        // The account picker was started for a result; answering it with an account name and the
        // com.google type gives the app what a real pick returns.
        ShadowActivity.IntentForResult chooser = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        Intent account = new Intent()
                .putExtra(AccountManager.KEY_ACCOUNT_NAME, "user@example.com")
                .putExtra(AccountManager.KEY_ACCOUNT_TYPE, "com.google");
        Shadows.shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, account);
    }

    private static void restoreLocalFile(StartActivity home, File backup) {
        home.findViewById(R.id.restoreButton).performClick();
        // The latest dialog is the restore choice dialog just opened by the restore button.
        ShadowDialog.getLatestDialog().findViewById(R.id.localFileButton).performClick();
        ShadowActivity.IntentForResult open = Shadows.shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, open.intent.getAction());
        Shadows.shadowOf(home).receiveResult(open.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(backup)));
        // idle lets the restore and any toast finish before callers assert on the data.
        idle();
    }

    private static int partyCount(String name) {
        // Counts parties by exact name; queryDouble returns a double, so the count is cast to int.
        return (int) queryDouble("SELECT COUNT(*) FROM party_tbl WHERE party_name = ?", name);
    }
}
