/*
 * Orders files by last-modified time, oldest first, so after sorting the newest file is last;
 * QuickDownloadTask treats that file as the deciding one.
 */
package cn.brivovia.game9.biz.pullup;

import java.io.File;
import java.util.Comparator;

class FileModifiedComparator implements Comparator
{
    final QuickDownloadManager manager;

    public FileModifiedComparator(QuickDownloadManager manager)
    {
        this.manager = manager;
    }

    @Override
    public int compare(Object f0, Object f1)
    {
        return compareByModified((File)f0, (File)f1);
    }

    public int compareByModified(File f0, File f1)
    {
        long m0 = f0.lastModified();
        long m1 = f1.lastModified();
        // Compares the values rather than subtracting them, so the int result cannot overflow.
        return m0 > m1 ? 1 : (m0 < m1 ? -1 : 0);
    }
}
