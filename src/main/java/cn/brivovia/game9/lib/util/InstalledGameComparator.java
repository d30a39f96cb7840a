/*
 * Orders installed games with hidden items first. Within the same hidden state, positive sortTime
 * values come first from largest to smallest, then items with no sortTime, then zero and negative
 * values. Two items that both lack a sortTime, or are both at zero, are ordered by last-modified
 * time, newest first.
 */
package cn.brivovia.game9.lib.util;

import android.os.Build;

import java.io.File;
import java.util.Comparator;

final class InstalledGameComparator implements Comparator
{
    public int compare(Object first, Object second)
    {
        return compareInstalled((InstalledGameItem) first, (InstalledGameItem) second);
    }

    public int compareInstalled(InstalledGameItem item1, InstalledGameItem item2)
    {
        if ((item1.hidden) && (!item2.hidden))
        {
            return -1;
        }
        else
        {
            if ((!item1.hidden) && (item2.hidden))
            {
                return 1;
            }
            else if ((item1.sortTime == null) && (item2.sortTime != null))
            {
                return (item2.sortTime <= 0L) ? -1 : 1;
            }
            else
            {
                if ((item1.sortTime != null) && (item2.sortTime == null))
                {
                    return (item1.sortTime > 0L) ? -1 : 1;
                }
                else if ((item1.sortTime != null) && (item2.sortTime != null))
                {
                    // This branch covers every pair except a positive first value against a
                    // non-positive second, which returns -1 below.
                    if ((item1.sortTime <= 0L) || (item2.sortTime > 0L))
                    {
                        if ((item1.sortTime <= 0L) && (item2.sortTime > 0L))
                        {
                            return 1;
                        }
                        else if ((item1.sortTime.longValue() == 0L) && (item2.sortTime.longValue() == 0L))
                        {
                            if (getLastModified(item1) == getLastModified(item2))
                            {
                                return 0;
                            }
                            else if (getLastModified(item1) < getLastModified(item2))
                            {
                                return 1;
                            }
                            else
                            {
                                return -1;
                            }
                        }
                        else if (item1.sortTime.longValue() == item2.sortTime.longValue())
                        {
                            return 0;
                        }
                        else if (item1.sortTime < item2.sortTime)
                        {
                            return 1;
                        }
                        else
                        {
                            return -1;
                        }
                    }
                    else
                    {
                        return -1;
                    }
                }
                else if (getLastModified(item1) == getLastModified(item2))
                {
                    return 0;
                }
                else if (getLastModified(item1) < getLastModified(item2))
                {
                    return 1;
                }
                else
                {
                    return -1;
                }
            }
        }
    }

    private long getLastModified(InstalledGameItem installedGameItem)
    {
        // From SDK 9 on, the item's recorded lastUpdateTime is used. Older devices fall back to
        // the modification time of the file at sourceDir.
        return Build.VERSION.SDK_INT >= 9 ? installedGameItem.info.lastUpdateTime
                : new File(installedGameItem.info.sourceDir).lastModified();
    }
}
