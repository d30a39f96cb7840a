package cn.brivovia.game9.biz.page;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import cn.brivovia.game9.R;
import cn.brivovia.game9.activity.BaseStartupActivity;
import cn.brivovia.game9.biz.home.BaseFragment;

/**
 * Shows page fragments in flContentContainer and remembers the last type shown. getContext() must
 * be a BaseStartupActivity, or the casts throw ClassCastException.
 */
public abstract class PageContainerLayout extends LinearLayout {
    private int currentType;

    public PageContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The fragment comes from the activity's page factory by type. A non-null bundle is applied to
     * it before it is placed.
     */
    public Fragment switchFragment(int type, Bundle bundle) {
        FragmentTransaction transaction = ((BaseStartupActivity) getContext()).getSupportFragmentManager().beginTransaction();
        BaseFragment fragment = ((BaseStartupActivity) getContext()).getDialogManager().getFragment(type, true);
        if (bundle != null) {
            fragment.setBundleArguments(bundle);
        }
        // the fragment is tagged with its type in the content container
        transaction.replace(R.id.flContentContainer, fragment, String.valueOf(type));
        this.currentType = type;
        transaction.commitAllowingStateLoss();
        return fragment;
    }

    protected BaseFragment getFragment(int type) {
        return ((BaseStartupActivity) getContext()).getDialogManager().getFragment(type, true);
    }

    /** The page of the type if it was shown before, else null. */
    public BaseFragment findFragment(int type) {
        return ((BaseStartupActivity) getContext()).getDialogManager().findDialog(String.valueOf(type));
    }

    /**
     * Asks the factory again for currentType, which is 0 until the first switch.
     */
    public BaseFragment getCurrentFragment() {
        return getFragment(currentType);
    }

    public int getCurrentFragmentType() {
        return currentType;
    }
}
