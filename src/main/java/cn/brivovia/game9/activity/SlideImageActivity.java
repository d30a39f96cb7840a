package cn.brivovia.game9.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import cn.brivovia.game9.biz.home.BaseFragment;

/**
 * 图片浏览Activity
 * 
 */

public class SlideImageActivity extends BaseStartupActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		handleIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		handleIntent(intent);
	}

	/**
	 * 切换Fragment
	 * 
	 * @param intent Intent
	 */
	public void handleIntent(Intent intent) {
		if (intent != null) {
			setIntent(intent);

			int fragmentType = intent.getIntExtra("type", 0);
			// Arguments come from the "args" Parcelable extra, not from the whole extras bundle as
			// in BaseAccountActivity.
			Bundle args = intent.getParcelableExtra("args");

			showFragment(fragmentType, args);
		}
	}

	@Override
	public void onBackPressed() {
		// When the back stack holds 1 entry or less the activity finishes instead of using the default back handling.
		if (getSupportFragmentManager().getBackStackEntryCount() <= 1) {
			finish();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * 按类型显示Fragment
	 * 
	 * @param fragmentType
	 * @param fragmentArgs
	 */
	private void showFragment(int fragmentType, Bundle fragmentArgs) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		Fragment fragment = null;
		// isPopup is always false, so the dialog manager is always asked.
		boolean isPopup = false;
		if (!isPopup) {
			fragment = getDialogManager().getFragment(fragmentType, false);
		}
		if (fragment != null) {
			if (fragmentArgs != null) {
				if (fragment instanceof BaseFragment) {
					((BaseFragment) fragment).setBundleArguments(fragmentArgs);
				} else {
					fragment.setArguments(fragmentArgs);
				}
			}
			// Added without a tag or back-stack name. When no fragment is returned,
			// transaction.commit() still runs with nothing added.
			transaction.replace(android.R.id.content, fragment);
		}
		transaction.commit();
	}
}
