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
        return (getLastModified(item1) > getLastModified(item2)) ? -1 : 1;
    }

    private long getLastModified(InstalledGameItem installedGameItem)
    {
        return Build.VERSION.SDK_INT >= 9 ? installedGameItem.info.lastUpdateTime
                : new File(installedGameItem.info.sourceDir).lastModified();
    }
}
