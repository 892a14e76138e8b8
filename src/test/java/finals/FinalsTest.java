/*
 * Checks that settings written by saveProperties come back through loadProperties after the fields
 * have been changed in memory.
 */
package finals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import tools.Files;

import virtuoso.AES;

public class FinalsTest {

    @Test
    public void settingsSavedOnExitAreLoadedOnStart() {
        // Creates the home folder first, so saveProperties has a place to write.
        Files.createDirectory(Finals.homeDir);
        Finals.stWithWindows = false;
        Finals.userCARRE = AES.symmetricEncrypt("alice", "AES_PASSPHRASE_PLACEHOLDER");
        Finals.saveProperties();

        // Both fields are changed, so the assertions can only pass on values that were loaded.
        Finals.stWithWindows = true;
        Finals.userCARRE = "";
        Finals.loadProperties();
        assertFalse(Finals.stWithWindows);
        assertEquals("alice", AES.symmetricDecrypt(Finals.userCARRE, "AES_PASSPHRASE_PLACEHOLDER"));
    }
}
