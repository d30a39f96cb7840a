/*
 * Pairs installed game info with a hidden flag, false by default, and a sortTime that stays null
 * until it is set.
 */
package cn.brivovia.game9.lib.util;

import cn.brivovia.game9.model.pojo.InstalledGameInfo;

public class InstalledGameItem
{
    public boolean hidden;
    public InstalledGameInfo info;
    public Long sortTime;

    public InstalledGameItem(InstalledGameInfo gameInfo)
    {
        hidden = false;
        info = gameInfo;
    }
}
