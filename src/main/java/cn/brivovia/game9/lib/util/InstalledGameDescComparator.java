/*
 * Orders installed games by last-modified time, newest first, ignoring the hidden flag and
 * sortTime. For example, times 2000 and 1000 give -1, placing the 2000 item first.
 */
package cn.brivovia.game9.lib.util;

import android.os.Build;

import java.io.File;
import java.util.Comparator;

final class InstalledGameDescComparator implements Comparator
{
    public int compare(Object first, Object second)
    {
        return compareInstalled((InstalledGameItem) first, (InstalledGameItem) second);
    }

    public int compareInstalled(InstalledGameItem item1, InstalledGameItem item2)
    {
        long modified1 = getLastModified(item1);
        long modified2 = getLastModified(item2);
        return (modified1 > modified2) ? -1 : ((modified1 == modified2) ? 0 : 1);
    }

    private long getLastModified(InstalledGameItem installedGameItem)
    {
        // Uses the same time source as InstalledGameComparator: lastUpdateTime from SDK 9 on,
        // otherwise the file time of sourceDir.
        return Build.VERSION.SDK_INT >= 9 ? installedGameItem.info.lastUpdateTime
                : new File(installedGameItem.info.sourceDir).lastModified();
    }
}
