/*
 * Drives the app against the test server through key-pair creation, refresh and unlocking, and
 * through file uploads into the encrypted room Vault. Each test starts a server on the temporary
 * folder, logs in, and works the real views: menu quick actions, the password dialog, the
 * local-files drawer and the alerts that report results. The private helpers share no state; they
 * only find views, type into dialogs and read or close alerts. The key-pair test must create keys
 * before it refreshes, and the room test must create both users' keys before anything is uploaded,
 * because each later step depends on keys the server already holds.
 */
package de.ixlano.dataspace.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.ViewAnimator;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import de.ixlano.dataspace.AppSession;
import de.ixlano.dataspace.R;
import de.ixlano.dataspace.asyncTasks.SendGroupKeysAsyncTask;
import de.ixlano.dataspace.cryptoManagement.KeyPairManagement;
import de.ixlano.dataspace.database.DatabaseHelper;
import de.ixlano.dataspace.util.LocalFile;
import de.ixlano.dataspace.util.SdCard;
import eu.symevia.sds.crypto.x509.KeyCryptoUtils;
import de.ixlano.dataspace.wswrapper.beans.User;

/** J35-J39: keys, and files in the encrypted room "Vault" that both seeded users are members of. */
@RunWith(RobolectricTestRunner.class)
public class EncryptedRoomTest {

    /**
     * The server keeps its data under this folder, which is why a test can read an uploaded file's
     * stored bytes from it directly.
     */
    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    @After
    public void stopServer() {
        // Runs after every test so that the next test's startServer begins with a fresh server.
        AppSession.stopServer();
    }

    private static View tab(RootActivity root) {
        return AppSession.showCurrentTab(root);
    }

    private static ListView rooms(RootActivity root) {
        // The data-room tab shows one page at a time in a ViewAnimator, so the room list is
        // searched only in the page that is current.
        return (ListView) ((ViewAnimator) tab(root).findViewById(R.id.viewAnimator1)).getCurrentView()
                .findViewById(R.id.data_room_listView);
    }

    private static void menu(RootActivity root, String item) {
        tab(root).findViewById(R.id.title_bar_layout_menu_more).performClick();
        // The quick action is matched by its displayed text, so the key is turned into the
        // localized label first.
        AppSession.pickQuickAction(root, DatabaseHelper.getText(item));
    }

    /** The password dialog (key creation or unlocking) that is showing, or null. */
    private static Dialog keyDialog() {
        // The key-creation and unlock dialogs share the password field, so one search finds
        // either; dialogs that are no longer showing are skipped.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && d.findViewById(R.id.private_key_password) != null) return d;
        return null;
    }

    private static void type(Dialog dialog, String password, String again) {
        ((EditText) dialog.findViewById(R.id.private_key_password)).setText(password);
        ((EditText) dialog.findViewById(R.id.private_key_password_reenter)).setText(again);
        // OK is clicked in every case, so a test of a rejected password uses the same call as a
        // good one.
        dialog.findViewById(R.id.dialogButtonOk).performClick();
    }

    /** The next message and its text; it is closed as the user closes it. */
    private static String message() throws InterruptedException {
        AlertDialog alert = AppSession.awaitAlert();
        // The alert is dismissed before its text is read; the shadow keeps the message, so reading
        // it afterwards still works.
        alert.dismiss();
        return shadowOf(alert).getMessage().toString();
    }

    /** J37 as the app offers it to a user without keys: a refresh meets error 29 and opens the dialog. */
    private static void createKeys(RootActivity root, String password) throws InterruptedException {
        menu(root, "menu_refresh");
        // The dialog appears only after the refresh's server reply, so keyDialog is polled until
        // it returns a dialog.
        type(AppSession.awaitPosted(EncryptedRoomTest::keyDialog), password, password);
        assertEquals(DatabaseHelper.getText("keys_generation_successful"), message());
    }

    /** Puts the file into SSP/Documents and uploads it from the drawer into the room that is open. */
    private static void upload(RootActivity root, String name, byte[] content) throws Exception {
        // Writing the same name again overwrites the file, so the documents folder still holds one
        // entry on a repeated upload.
        Files.write(new File(SdCard.getDirDocuments(), name).toPath(), content);
        ListView drawer = (ListView) tab(root).findViewById(R.id.data_room_view_local_list);
        // The supplier returns null until the drawer lists exactly one file, so the wait ends only
        // once the file just written appears.
        AppSession.awaitPosted(() -> drawer.getAdapter().getCount() == 1 ? true : null);
        ((SlidingDrawer) tab(root).findViewById(R.id.slidingDrawer1)).open();
        // Runs the pending main-looper work so that the drawer is open before its row is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        AppSession.tapRow(drawer, name, true);
        AppSession.pickQuickAction(root, DatabaseHelper.getText("localalertsheet_upload"));
        ((ViewAnimator) tab(root).findViewById(R.id.viewAnimator1)).getCurrentView()
                .findViewById(R.id.upload_file_btn_upload).performClick();
    }

    /** The name clash (13) dialog of an upload into an encrypted room: resend the keys. */
    private static void resendKeysOnClash() throws InterruptedException {
        AlertDialog clash = AppSession.awaitAlert();
        // The clash is recognized by its title, the text for error code 13.
        assertEquals(DatabaseHelper.getTextFromErrorCode(13), shadowOf(clash).getTitle().toString());
        assertEquals(DatabaseHelper.getText("resend_keys"), clash.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // Pressing the positive button starts the resend, whose outcome arrives as the next alert.
        clash.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void keyPairIsCreatedWhenTheServerHasNoneAndFetchedOnRefresh() throws Exception {
        // The plain user starts without keys, so this refresh should open the key-creation dialog.
        RootActivity root = AppSession.login(AppSession.startServer(data.getRoot()), AppSession.USER, AppSession.USER_PASS);
        menu(root, "menu_refresh");
        Dialog dialog = AppSession.awaitPosted(EncryptedRoomTest::keyDialog);
        assertEquals(DatabaseHelper.getText("keys_generation_popup_keys_not_found"),
                ((TextView) dialog.findViewById(R.id.private_key_title_message)).getText().toString());

        // too weak: the field says why and OK does nothing
        type(dialog, "secret", "secret");
        assertEquals(DatabaseHelper.getText("password_creation_rules"),
                ((EditText) dialog.findViewById(R.id.private_key_password)).getError().toString());
        // The same dialog is still the one showing, which shows that OK did not close it after the
        // field error.
        assertEquals(dialog, keyDialog());
        type(dialog, "Secret-pw1", "Secret-pw2");
        // Two different passwords give the message for error 68.
        assertEquals(DatabaseHelper.getTextFromErrorCode(68), message());
        // After a mismatch the first password field is emptied, so the user has to type it again.
        assertEquals("", ((EditText) dialog.findViewById(R.id.private_key_password)).getText().toString());

        type(dialog, "Secret-pw1", "Secret-pw1");
        assertEquals(DatabaseHelper.getText("keys_generation_successful"), message());
        // Both keys are kept so that they can be compared with what the next refresh fetches.
        Key pub = KeyPairManagement.getPubKey(), pvt = KeyPairManagement.getPvtKey();

        // J39: a refresh fetches the stored keys: the certificate the server signed for the user's
        // public key and the private key that only the password opens
        KeyPairManagement.setPvtKeyEncrypted(null);
        menu(root, "menu_refresh");
        // The encrypted private key was set to null just before, so this wait ends only once the
        // refresh has stored it again.
        AppSession.awaitPosted(() -> KeyPairManagement.getPvtKeyEncrypted());
        // The certificate is held as PEM text; its bytes are parsed as X.509.
        X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(KeyPairManagement.getCertificateEncrypted().getBytes()));
        assertEquals("CN=stubserver CA", cert.getIssuerX500Principal().getName());
        assertEquals("CN=" + AppSession.USER, cert.getSubjectX500Principal().getName());
        assertEquals(pub, cert.getPublicKey());
        assertEquals(pub, KeyPairManagement.getPubKey());
        // Decrypting the fetched private key with the creation password must give back the very
        // key that was created.
        assertEquals(pvt, KeyPairManagement.decryptPrivateKey(KeyPairManagement.getPvtKeyEncrypted(), "Secret-pw1"));
        // The server already holds keys, so the refresh does not open the password dialog again.
        assertNull(keyDialog());

        // the request names the user's address twice: as its subject and as its e-mail alternative name
        String request = new String(KeyCryptoUtils.generateCertRequest(KeyCryptoUtils.generateKeyPair(1024),
                "CN=" + AppSession.USER).getEncoded(), StandardCharsets.ISO_8859_1);
        // The encoded request is read byte-for-char as ISO-8859-1; the first and last positions of
        // the address differ only if it occurs at least twice.
        assertNotEquals(request.indexOf(AppSession.USER), request.lastIndexOf(AppSession.USER));
    }

    @Test
    public void encryptedFileOpensDecryptedForEveryMemberWithKeys() throws Exception {
        String url = AppSession.startServer(data.getRoot());
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000); // room for downloads
        RootActivity user = AppSession.login(url, AppSession.USER, AppSession.USER_PASS);
        createKeys(user, "User-pass1");
        // The user logs out so that the admin can log in next within the same session.
        menu(user, "menu_logout");

        // J35: the admin uploads into Vault; the file is encrypted and its key sent to both members
        RootActivity admin = AppSession.loginAgain(AppSession.ADMIN, AppSession.ADMIN_PASS);
        createKeys(admin, "Admin-pass1");
        AppSession.tapRow(rooms(admin), "Vault", false);
        byte[] plan = new byte[5000];
        // A fixed seed gives the same 5000 bytes on every run.
        new Random(7).nextBytes(plan);
        upload(admin, "plan.bin", plan);
        assertEquals(DatabaseHelper.getText("file_uploaded_successfully"), message());
        // The first file the server stores is kept as files/1 under its data folder.
        byte[] stored = Files.readAllBytes(new File(data.getRoot(), "files/1").toPath());
        // 5000 is not a multiple of the 16-byte AES block, so padding raises it to 313 blocks, 313
        // × 16 = 5008 bytes.
        assertEquals(5008, stored.length); // AES-CBC with its padding
        // ISO-8859-1 maps each byte to one char, so this substring check is a byte search for the
        // first 32 plaintext bytes in the stored data.
        assertFalse(new String(stored, "ISO-8859-1").contains(new String(plan, 0, 32, "ISO-8859-1")));

        // J36: the same name again; the clash dialog resends the keys (the admin's private key is
        // still in memory from its creation)
        upload(admin, "plan.bin", plan);
        resendKeysOnClash();
        assertEquals(DatabaseHelper.getText("file_uploaded_successfully"), message());
        menu(admin, "menu_logout");

        // the user has not unlocked the private key yet: resending needs it (error 77)
        user = AppSession.loginAgain(AppSession.USER, AppSession.USER_PASS);
        // The user's own private key is still locked in this new login, so the resend below cannot
        // use it.
        AppSession.tapRow(rooms(user), "Vault", false);
        upload(user, "plan.bin", plan);
        resendKeysOnClash();
        // The resend fails with the message for error 77, because it needs the user's unlocked
        // private key.
        assertEquals(DatabaseHelper.getTextFromErrorCode(77), message());

        // J38: the password unlocks the private key, then the file is downloaded and decrypted
        AppSession.tapRow(rooms(user), "plan.bin", false);
        // Tapping the encrypted file shows the unlock dialog at once, so no wait is needed here.
        Dialog unlock = keyDialog();
        // OK with an empty password gives error 81.
        unlock.findViewById(R.id.dialogButtonOk).performClick();
        assertEquals(DatabaseHelper.getTextFromErrorCode(81), message());
        // The unlock dialog checks only the first field, so the repeat field is left empty.
        type(unlock, "Wrong-pass1", "");
        assertEquals(DatabaseHelper.getTextFromErrorCode(82), message());
        // After the wrong password the file is tapped again, and the dialog showing then is used.
        AppSession.tapRow(rooms(user), "plan.bin", false);
        type(keyDialog(), "User-pass1", "");
        // user is reassigned above, so the lambda needs this effectively final copy.
        RootActivity member = user;
        Intent view = AppSession.awaitPosted(() -> shadowOf(member).getNextStartedActivity());
        // The decrypted download is named by the server's file id 1, the same id as the stored
        // files/1.
        assertEquals(new File(SdCard.getDirDownloadsForUserId(1002), "1").getPath(), view.getData().getPath());
        // The opened file's bytes match the original plaintext, so it was decrypted on download.
        assertArrayEquals(plan, Files.readAllBytes(new File(view.getData().getPath()).toPath()));
    }

    @Test
    public void keysThatCannotBeSentNameEveryChosenUserInTheErrors() throws Exception {
        RootActivity admin = AppSession.login(AppSession.startServer(data.getRoot()), AppSession.ADMIN, AppSession.ADMIN_PASS);
        // Both users are marked as chosen, and neither has keys yet.
        List<User> chosen = new ArrayList<>(); // neither has keys yet: both fail with error 29
        for (String name : new String[] {AppSession.ADMIN, AppSession.USER}) {
            User recipient = new User();
            recipient.setUsername(name);
            recipient.setSelectedByUser(true);
            chosen.add(recipient);
        }
        // The task runs without the upload screen, so only its error popup is checked.
        new SendGroupKeysAsyncTask(new LocalFile(), admin, chosen).execute();
        // The supplier returns null until a multiple-error popup is showing, then returns that
        // popup's text.
        String errors = AppSession.awaitPosted(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs())
                if (d.isShowing() && d.findViewById(R.id.popup_multiple_error_text_view) != null)
                    return ((TextView) d.findViewById(R.id.popup_multiple_error_text_view)).getText().toString();
            return null;
        });
        // The error text is the assertion message, so a failure shows what was listed.
        assertTrue(errors, errors.contains(AppSession.ADMIN) && errors.contains(AppSession.USER));
    }
}
