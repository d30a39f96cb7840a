/*
 * Cancel listener for the forced upgrade dialog; onCancel is empty, so cancelling just closes it
 * and records no stat.
 */
package cn.brivovia.game9.activity;

import android.content.DialogInterface;

class UpgradeCancelListener
  implements DialogInterface.OnCancelListener
{
    final DialogManager dialogManager;

    @Override
    public void onCancel(DialogInterface dialoginterface)
    {
    }

    UpgradeCancelListener(DialogManager manager)
    {
        dialogManager = manager;
    }
}
