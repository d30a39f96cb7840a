/*
 * A Runnable that shows a SpinningDialog when it runs; ViewUtils.openDialog posts it.
 */
package cn.brivovia.game9.biz.account.common;

import cn.brivovia.game9.biz.base.ui.SpinningDialog;

final class DialogOpenTask implements Runnable {
  final SpinningDialog dialog;
  
  DialogOpenTask(SpinningDialog dialog) {
    this.dialog = dialog;
  }
  
  @Override
  public void run() {
    this.dialog.showIfHidden();
  }
}
