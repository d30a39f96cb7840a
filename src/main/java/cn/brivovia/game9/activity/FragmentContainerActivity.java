/*
 * Hosts a stack of fragments chosen by intent extras, adding each new one in the container view
 * and tracking them in the fragments list, capped at 10. Each intent, the first at onReady and
 * later ones from onNewIntent, shows the fragment for its "type" extra with its "args" bundle; new
 * intents also go to SinaShare, as do activity results and Weibo responses. Back presses reach the
 * top fragment first and remove it when it does not consume them; when one or no fragment is left,
 * the activity finishes.
 */
package cn.brivovia.game9.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;

import java.util.ArrayList;

import cn.brivovia.game9.biz.home.BaseFragment;
import cn.brivovia.game9.biz.share3.SinaShare;

public class FragmentContainerActivity extends BaseStartupActivity implements IWeiboHandler.Response {
    /**
     * Created in onReady and set to null in onDestroy; showFragment and removeFragment use it
     * without a null check, so they need onReady to have run.
     */
    private ArrayList fragments;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A finishing activity ignores new intents.
        if (isFinishing()) {
            return;
        }
        handleIntent(intent);
        SinaShare.handleIntent(intent, this);
    }

    @Override
    protected void onActivityResult(int i, int j, Intent intent)  {
        super.onActivityResult(i, j, intent);
        SinaShare.onActivityResult(i, j, intent);
    }

    @Override
    protected void onReady() {
        fragments = new ArrayList(10);
        handleIntent(getIntent());
    }

    @Override
    public void onBackPressed() {
        BaseFragment basefragment;
        // With no tracked fragment, the activity just finishes.
        if (fragments == null || fragments.size() == 0) {
            if (!isFinishing()) {
                if (fragments != null) {
                    fragments.clear();
                }
                finish();
            }
            return;
        }
        basefragment = (BaseFragment)fragments.get(fragments.size() - 1);
        // The top fragment is removed only when it does not consume the press.
        if (!basefragment.onBackPressed())
            removeFragment(basefragment);

    }

    public void removeFragment(android.support.v4.app.Fragment fragment) {
        // The last fragment is never removed on its own: with one or none left, the whole activity
        // finishes instead.
        if (fragments.size() <= 1)
        {
            if (!isFinishing())
            {
                fragments.clear();
                finish();
            }
            return;
        } else
        {
            fragments.remove(fragment);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.remove(fragment);
            transaction.commit();
            return;
        }
    }

    @Override
    protected void onDestroy() {
        if (fragments != null) {
            fragments.clear();
            fragments = null;
        }
        super.onDestroy();
    }

    public void handleIntent(Intent intent) {
        if (intent != null) {
            // setIntent keeps getIntent in step with the latest intent; a missing "type" extra
            // gives 0.
            setIntent(intent);
            showFragment(intent.getIntExtra("type", 0), (Bundle)intent.getParcelableExtra("args"));
        }
    }

    private void showFragment(int i, Bundle bundle) {
        Fragment fragment = getDialogManager().getFragment(i, false);
        if (fragment != null) {
            // A BaseFragment receives the bundle through setBundleArguments, other fragments
            // through setArguments; a null bundle leaves the arguments unchanged.
            if (bundle != null)
                if (fragment instanceof BaseFragment)
                {
                    ((BaseFragment)fragment).setBundleArguments(bundle);

                } else
                {
                    fragment.setArguments(bundle);
                }
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // keep at most 10 fragments, dropping the oldest one
            if (fragments.size() >= 10)
            {
                // With 10 already tracked, the oldest is removed in the same transaction, so after
                // the add the count stays at 10.
                android.support.v4.app.Fragment fragment1 = (android.support.v4.app.Fragment)fragments.remove(0);
                transaction.remove(fragment1);
            }
            transaction.add(0x1020002, fragment);
            fragments.add(fragment);
            transaction.commit();
        }
    }

    @Override
    public boolean hasCachedItem(BaseFragment basefragment) {

        // False after onDestroy has cleared the list.
        return fragments != null && fragments.contains(basefragment);
    }

    @Override
    public void onResponse(BaseResponse baseresponse) {
        SinaShare.onWeiboResponse(baseresponse);
    }
}
