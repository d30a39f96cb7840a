/*
 * UI helpers for the account screens: building the loading dialog, spinning views, showing and
 * hiding the soft keyboard, and posting dialog show and dismiss calls. It also holds the password
 * length check.
 */
package cn.brivovia.game9.biz.account.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.brivovia.game9.R;
import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.base.ui.SpinningDialog;
import cn.brivovia.game9.lib.thread.ThreadPools;

import java.util.Timer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ViewUtils {

    /**
     * Builds the loading dialog: it inflates the dialog layout, starts the progress animation on
     * the image and puts msg in the tip text. It then sets only the inner
     * account_loading_dialog_view layout as the dialog's content, filling the window.
     */
    public static SpinningDialog createLoadingDialog(Context context, String msg) {

        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.account_loading_dialog, null);
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.account_loading_dialog_view);
        ImageView spaceshipImage = (ImageView) v.findViewById(R.id.img);
        TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);
        // 加载动画
        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(context, R.anim.account_progress_round);
        // 使用ImageView显示动画
        spaceshipImage.startAnimation(hyperspaceJumpAnimation);
        tipTextView.setText(msg);

        // 创建自定义样式dialog
        SpinningDialog loadingDialog = new SpinningDialog(context, R.style.account_loading_dialog);
        loadingDialog.setCancelable(false); // 不可以用"返回键"取消
        // The content is the inner layout found by id, not the inflated root v.
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));// 设置布局
        return loadingDialog;

    }

    public static void startRotateAnimation(View v) {
        // One full turn from 0 to 360 degrees around the view's own centre (0.5, 0.5 of its width
        // and height).
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1500);
        rotateAnimation.setStartOffset(-1);
        // The linear interpolator keeps the speed constant, so each 1500 ms turn runs evenly into
        // the next.
        rotateAnimation.setRepeatCount(-1);// 无限循环
        rotateAnimation.setInterpolator(new LinearInterpolator());
        v.setAnimation(rotateAnimation);
        rotateAnimation.start();
    }

    /**
     * Cancels whatever animation is attached; a view with none is left alone.
     */
    public static void stopAnimation(View v) {
        Animation a = v.getAnimation();
        if (a != null)
            a.cancel();
    }

    public static void scheduleShowKeyboard() {
        // 定时器，200ms之后打开软键盘
        ShowKeyboardTask showKeyboardTask = new ShowKeyboardTask();
        // Each call makes a new Timer, so the keyboard task runs on that timer's thread, not the
        // caller's.
        Timer timer = new Timer();
        timer.schedule(showKeyboardTask, 200);
    }

    /**
     * Focus is cleared first, so the following requestFocus takes effect afresh even if the field
     * already had focus. Only after that is the keyboard asked to show.
     */
    public static void focusAndShowKeyboard(EditText editText) {
        editText.clearFocus();
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        ViewUtils.showKeyboard(editText);

    }


    public static void hideKeyboard(View v) {
        // Without a window token, for example before the view is attached, there is nothing to
        // hide from, so the call is skipped.
        if (v != null && v.getWindowToken() != null) {
            InputMethodManager imm = (InputMethodManager) BrivoViaClientApplication
                    .getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    public static void showKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) BrivoViaClientApplication
                .getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, 0);
    }

    /**
     * The dialog is not shown directly; a DialogOpenTask goes to ThreadPools.post, and
     * showIfHidden runs when that posted task runs.
     */
    public static void openDialog(SpinningDialog spinningDialog) {
        ThreadPools.post(new DialogOpenTask(spinningDialog));
    }

    /**
     * The counterpart of openDialog: a DialogCloseTask is posted, and dismissIfShowing runs when
     * it runs.
     */
    public static void closeDialog(SpinningDialog spinningDialog) {
        ThreadPools.post(new DialogCloseTask(spinningDialog));
    }

    /**
     * A null password throws NullPointerException at the String copy. Otherwise the length must be
     * 6 to 20 characters: "abc123" passes with 6, "abc12" fails with 5.
     */
    public static Boolean isValidPassword(String password) {
        String input = new String(password);
        Pattern pattern = Pattern.compile("^.{6,20}$");
        Matcher matcher = pattern.matcher(input);
        return matcher.find();
    }

}
