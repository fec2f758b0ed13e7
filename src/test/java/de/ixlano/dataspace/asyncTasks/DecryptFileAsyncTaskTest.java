/*
 * Encrypts 5000 bytes into the temp file with one key, then runs
 * DecryptFileAsyncTask.doInBackground directly, on the test thread, with that key changed in its
 * first byte. It checks the result code, and that no file named after the node's file id is left
 * in the downloads of user 7.
 */
package de.ixlano.dataspace.asyncTasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Environment;

import de.ixlano.dataspace.activities.RootActivity;
import de.ixlano.dataspace.application.SspApp;
import de.ixlano.dataspace.util.SdCard;
import de.ixlano.dataspace.wswrapper.beans.Node;
import de.ixlano.dataspace.wswrapper.beans.User;

import eu.symevia.sds.crypto.Const;
import eu.symevia.sds.crypto.aes.FileCryptoUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class DecryptFileAsyncTaskTest {

    @Test
    public void otherKeyLeavesNoDownloadedFile() throws Exception {
        User user = new User();
        user.setUserNr(7);
        // The session user is set before the task is built. The check at the end looks in the
        // downloads of the same user number, 7.
        SspApp.i().setSessionUser(user);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats("/", 1000000, 1000000, 1000000);
        byte[] otk = new byte[Const.OTK_LENGTH];
        FileCryptoUtils.encryptFile(new ByteArrayInputStream(new byte[5000]), new FileOutputStream(SdCard.getTempFile()), otk, null);
        // The key changes only after the file is encrypted, so the task receives a key that
        // differs in one byte from the one the file was encrypted with.
        otk[0] = 1;
        Node node = new Node();
        node.setFileID(42);

        DecryptFileAsyncTask task = new DecryptFileAsyncTask(null, Robolectric.buildActivity(RootActivity.class).get(),
                node, otk);

        // 63 is the result this test requires for the mismatched key.
        assertEquals(63, (int) task.doInBackground());
        assertFalse(new File(SdCard.getDirDownloadsForUserId(7), "42").exists());
    }
}
