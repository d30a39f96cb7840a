/*
 * A Runnable that dismisses a SpinningDialog when it runs; ViewUtils.closeDialog posts it.
 */
package cn.brivovia.game9.biz.account.common;

import cn.brivovia.game9.biz.base.ui.SpinningDialog;

final class DialogCloseTask implements Runnable {
  final SpinningDialog dialog;
  
  DialogCloseTask(SpinningDialog dialog) {
    this.dialog = dialog;
  }
  
  @Override
  public void run() {
    this.dialog.dismissIfShowing();
  }
}
