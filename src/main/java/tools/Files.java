package tools;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Small helpers for the application's files and folders.
 */
public class Files {

    /**
     * Makes the folder with any missing parents. A failure is only logged, so callers need no
     * extra catch.
     */
    public static boolean createDirectory(String path) {
        File dir = new File(path);
        if (dir.isDirectory() || dir.mkdirs()) {
            return true;
        }
        Logger.getLogger(Files.class.getName()).log(Level.SEVERE, "Could not create folder: " + path);
        return false;
    }

    /**
     * True for an existing file or folder.
     */
    public static boolean existsFile(String path) {
        return new File(path).exists();
    }
}
