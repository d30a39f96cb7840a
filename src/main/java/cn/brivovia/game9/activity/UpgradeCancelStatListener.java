/*
 * Records a stat when the normal upgrade dialog is cancelled, appending the tag given at
 * construction between backquotes; DialogManager passes the installed version name as that tag.
 */
package cn.brivovia.game9.activity;

import android.content.DialogInterface;

import cn.brivovia.game9.biz.stat.StatManager;

class UpgradeCancelStatListener
  implements DialogInterface.OnCancelListener
{
    final DialogManager dialogManager;
    final String tag;

    @Override
    public void onCancel(DialogInterface dialoginterface)
    {
        StatManager.getInstance().addStat((new StringBuilder("btn_cancel`zcgxdhk`")).append(tag).append("`").toString());
    }

    UpgradeCancelStatListener(DialogManager manager, String s)
    {
        dialogManager = manager;
        tag = s;
    }
}
