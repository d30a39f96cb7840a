/*
 * Carries a toast's text and icon resource. When run, it shows an animated toast for the
 * application instance, passing null and zeros for the other AnimationsToastInfo arguments.
 */
package cn.brivovia.game9.biz.account.login2;

import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.base.ui.AnimationToastHelper;
import cn.brivovia.game9.model.pojo.AnimationsToastInfo;

final class ToastRunnable implements Runnable {
        final String text;
        final int iconRes;

        ToastRunnable(String text, int iconRes) {
            this.text = text;
            this.iconRes = iconRes;
        }

        @Override
        public void run() {
            AnimationToastHelper.show(new AnimationsToastInfo(this.text, null, 0, this.iconRes, 0), BrivoViaClientApplication.getInstance());
        }
    }
