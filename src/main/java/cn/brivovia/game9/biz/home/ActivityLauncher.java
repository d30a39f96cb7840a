/*
 * Starts the app's activities from anywhere, including non-activity code. Every launcher builds an
 * Intent on the application context and puts the request code under "type" and an optional bundle
 * under "args". It then hands the Intent to dispatchIntent. dispatchIntent starts it from the live
 * SubActivity, else from the live MainActivity, and falls back to the application context with a
 * new-task flag when neither exists. Only launchWebDialog can route a launch through a fragment so
 * that a result comes back.
 */
package cn.brivovia.game9.biz.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.brivovia.game9.activity.BaseAccountActivity;
import cn.brivovia.game9.activity.DialogAccountActivity;
import cn.brivovia.game9.activity.MainActivity;
import cn.brivovia.game9.activity.SlideImageActivity;
import cn.brivovia.game9.activity.SubActivity;
import cn.brivovia.game9.activity.WebDialogActivity;
import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.account.common.FragmentArgs;
import cn.brivovia.game9.biz.base.browser.BrowserTab;

/**
 * 用于统一管理Activity的启动。
 */
public class ActivityLauncher {
    /**
     * 启动MainActivity，并关闭当前的SubActivity
     */
    public static void launchMain(Bundle extra) {
        Context context = BrivoViaClientApplication.getInstance();
        Intent intent = new Intent(context, MainActivity.class);
        // SINGLE_TOP reuses an existing MainActivity at the top of the stack rather than stacking
        // another copy; the "request" extra tells it this is a return-to-main request.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("request", "request_to_main");
        if (extra != null) {
            intent.putExtra("to_main_args", extra);
        }
        // Dispatch happens before finishing SubActivity, so the still-live SubActivity can serve
        // as the launching context.
        dispatchIntent(intent);
        Activity activity = SubActivity.getInstance();
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * 启动 SlideImageActivity
     *
     * @param requestCode id标识
     * @param launchBundle 传递参数。不用则传null
     */
    public static void launchSlideImage(Context context, int requestCode, Bundle launchBundle) {
        Context context1 = BrivoViaClientApplication.getInstance();
        Intent intent = new Intent(context1, SlideImageActivity.class);
        intent.putExtra("type", requestCode);
        if (launchBundle != null) {
            intent.putExtra("args", launchBundle);
        }
        dispatchIntent(intent);
    }

    /**
     * 启动WebDialogActivity
     * @param launchTab 若其所属Fragment存在，则由该Fragment启动并接收结果
     * @param requestCode id标识
     * @param launchBundle 传递参数。不用则传null
     * @param intentFlag 接收结果时使用的请求码
     */
    public static void launchWebDialog(BrowserTab launchTab, int requestCode, Bundle launchBundle, int intentFlag) {
        Context context = BrivoViaClientApplication.getInstance();
        Intent intent = new Intent(context, WebDialogActivity.class);
        intent.putExtra("type", requestCode);
        if (launchBundle != null) {
            intent.putExtra("args", launchBundle);
        }
        // With an owner fragment, the result for intentFlag is delivered to that fragment's
        // onActivityResult. Without one, the dialog is started with no result channel.
        if (launchTab.getOwnerFragment() != null) {
            launchTab.getOwnerFragment().startActivityForResult(intent, intentFlag);
        } else {
            dispatchIntent(intent);
        }
    }

    /**
     * 启动BaseAccountActivity
     *
     * @param requestCode id标识
     */
    public static void launchBaseAccount(Context context, int requestCode) {
        launchBaseAccountWithArgs(context, requestCode, (FragmentArgs) null);
    }

    /**
     * 启动BaseAccountActivity
     *
     * @param requestCode id标识
     * @param bundle      传递参数
     */
    public static void launchBaseAccountWithArgs(Context context, int requestCode,
                                                 FragmentArgs bundle) {
        Context context1 = BrivoViaClientApplication.getInstance();
        Intent intent = new Intent(context1, BaseAccountActivity.class);
        intent.putExtra("type", requestCode);
        if (bundle != null) {
            intent.putExtra("args", bundle);
        }
        // CLEAR_TOP removes any activities above an existing BaseAccountActivity in the task
        // rather than adding another copy on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        dispatchIntent(intent);
    }

    /**
     * 启动DialogAccountActivity
     *
     * @param requestCode id标识
     */
    public static void launchDialogAccount(Context context, int requestCode) {
        launchDialogAccountWithArgs(context, requestCode, (FragmentArgs) null);
    }

    /**
     * 启动DialogAccountActivity
     *
     * @param requestCode id标识
     * @param bundle      传递参数
     */
    public static void launchDialogAccountWithArgs(Context context, int requestCode,
                                                   FragmentArgs bundle) {
        Context context1 = BrivoViaClientApplication.getInstance();
        Intent intent = new Intent(context1, DialogAccountActivity.class);
        intent.putExtra("type", requestCode);
        if (bundle != null) {
            intent.putExtra("args", bundle);
        }
        // setFlags replaces any earlier flags, but dispatchIntent's NEW_TASK is added afterwards
        // with addFlags, so both survive.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        dispatchIntent(intent);
    }

    public static void launchWebDialogDefault(Context context) {
        Context context1 = BrivoViaClientApplication.getInstance();
        Intent intent = new Intent(context1, WebDialogActivity.class);
        intent.putExtra("type", 1001);
        dispatchIntent(intent);
    }

    /**
     * 启动SubActivity
     *
     * @param requestCode id标识
     */
    public static void launchSubActivity(Context context, int requestCode) {
        launchSubActivityWithBundle(context, requestCode, (Bundle) null);
    }

    /**
     * 启动SubActivity
     *
     * @param requestCode id标识
     * @param cls         参数的键
     * @param className   参数的值
     */
    public static void launchSubActivityWithExtra(Context context, int requestCode, String cls,
                                                  String className) {
        // Wraps a single string pair into the bundle that ends up under "args"; for example key
        // "cls" with the target class name.
        Bundle bundle = new Bundle();
        bundle.putString(cls, className);
        launchSubActivityWithBundle(context, requestCode, bundle);
    }

    /**
     * 启动SubActivity
     *
     * @param requestCode id标识
     * @param bundle      传递参数
     */
    public static void launchSubActivityWithBundle(Context context, int requestCode, Bundle bundle) {
        Context context1 = BrivoViaClientApplication.getInstance();
        Intent intent = new Intent(context1, SubActivity.class);
        intent.putExtra("type", requestCode);
        if (bundle != null) {
            intent.putExtra("args", bundle);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        dispatchIntent(intent);
    }

    /**
     * Prefers an activity context so the new activity joins the current task. Starting from the
     * application context requires FLAG_ACTIVITY_NEW_TASK, or Android throws.
     */
    private static void dispatchIntent(Intent intent) {
        Activity activity = SubActivity.getInstance();
        if (activity == null) {
            activity = MainActivity.getInstance();
        }
        if (activity == null) {
            Context context = BrivoViaClientApplication.getInstance();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            activity.startActivity(intent);
        }
    }
}
