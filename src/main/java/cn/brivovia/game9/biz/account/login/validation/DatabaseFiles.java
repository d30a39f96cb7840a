/*
 * File helpers for the account store: making a path's parent folders, and overwriting a file with
 * UTF-8 text after making them.
 */
package cn.brivovia.game9.biz.account.login.validation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Files under the account store: the folders of a database path and text written whole.
 */
public class DatabaseFiles {

    /**
     * Makes the folders of the path so a database can be created there.
     */
    public static boolean prepareFile(String path) {
        File parent = new File(path).getParentFile();
        // A bare name like "a.db" has no parent and returns true. Otherwise the result is true
        // when the folder exists or mkdirs creates it.
        return parent == null || parent.isDirectory() || parent.mkdirs();
    }

    /**
     * Replaces the file's content with the UTF-8 text.
     */
    public static boolean writeFile(String path, String text) {
        // The result of prepareFile is not checked; a folder that cannot be made shows up as the
        // open below failing.
        prepareFile(path);
        OutputStream out = null;
        try {
            // Opened without append, so any old content is truncated before the new text is
            // written.
            out = new FileOutputStream(path);
            out.write(text.getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // written or failed above
                }
            }
        }
    }
}
