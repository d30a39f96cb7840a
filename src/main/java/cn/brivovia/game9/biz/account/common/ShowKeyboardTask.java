/*
 * A TimerTask that toggles the soft keyboard through the application's input method service;
 * ViewUtils.scheduleShowKeyboard runs it.
 */
package cn.brivovia.game9.biz.account.common;

import android.view.inputmethod.InputMethodManager;

import cn.brivovia.game9.app.BrivoViaClientApplication;

import java.util.TimerTask;

final class ShowKeyboardTask extends TimerTask {
  @Override
  public void run() {
    InputMethodManager m = (InputMethodManager)BrivoViaClientApplication.getInstance().getSystemService("input_method");
    m.toggleSoftInput(0, 1);
  }
}
