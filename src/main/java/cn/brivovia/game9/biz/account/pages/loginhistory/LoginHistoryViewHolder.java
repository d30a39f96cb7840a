/*
 * Caches the six child views of one login-history row, so a recycled row can be rebound without
 * repeating findViewById; LoginHistoryAdapter stores it as the row view's tag.
 */
package cn.brivovia.game9.biz.account.pages.loginhistory;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 登录历史ListView中Item的ViewHolder
 */
public final class LoginHistoryViewHolder {

    public  ImageView selectedImage;
    public  TextView accountName;
    public  TextView lastLoginGame;
    public  ImageView clearImage;
    public  LinearLayout clearLayout;
    public  LinearLayout contentLayout;

}
