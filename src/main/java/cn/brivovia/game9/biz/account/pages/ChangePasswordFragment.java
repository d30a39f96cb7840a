/*
 * Password-change page: it collects the current password and the new one typed twice, checks them
 * locally, and only when every check passes sends the current and new passwords to
 * AccountTasks.verifyAccount. The request carries a ChangePasswordCallback built from this page
 * and a loading dialog. Submission starts from the submit button or from Enter on the confirm
 * field. The header back button leaves the page, and the forgot-password link opens account page
 * 1041.
 */
package cn.brivovia.game9.biz.account.pages;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.brivovia.game9.R;
import cn.brivovia.game9.biz.account.common.AccountTasks;
import cn.brivovia.game9.biz.account.common.FragmentArgs;
import cn.brivovia.game9.biz.account.common.ViewUtils;
import cn.brivovia.game9.biz.account.login2.DeviceUtils;
import cn.brivovia.game9.biz.base.ui.SpinningDialog;
import cn.brivovia.game9.biz.home.ActivityLauncher;
import cn.brivovia.game9.biz.home.BaseTabView;

public class ChangePasswordFragment extends BaseTabView implements View.OnClickListener, View.OnKeyListener {

	private EditText confirmPasswordEdit;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is inflated only while rootView is still null, so a re-created view reuses
		// the tree inflated the first time.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.account_ucid_changepassword_page, container, false);
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews();
		// Runs after initViews, so the current-password field takes focus and raises the keyboard
		// once the page is wired up.
		ViewUtils.focusAndShowKeyboard((EditText) findView(R.id.account_ucidchangepassword_currentpassword_edittext));
	}

	private void initViews() {
		final TextView tvTitle = (TextView) findView(R.id.tvHeaderBarTitle);
		tvTitle.setText("修改密码");
		findView(R.id.hideBtn).setVisibility(View.INVISIBLE);
		findView(R.id.btnHeaderBarBack).setOnClickListener(this);
		findView(R.id.account_ucidchangepassword_submit_button).setOnClickListener(this);
		findView(R.id.account_changepassword_forgetpassword_textview).setOnClickListener(this);
		confirmPasswordEdit = (EditText) findView(R.id.account_ucidchangepassword_confirmpassword_edittext);
		confirmPasswordEdit.setOnKeyListener(this);
		confirmPasswordEdit.setOnKeyListener(new EnterKeyListener(this));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.account_changepassword_forgetpassword_textview:
			// Hides the keyboard for whichever view has focus, then passes the forgot-password
			// page address to page 1041 through FragmentArgs.data.
			ViewUtils.hideKeyboard(getActivity().getCurrentFocus());
			FragmentArgs args = new FragmentArgs();
			args.data = "https://passport.example/security/forgotpassword/index?appId=YOUR_APP_ID";
			ActivityLauncher.launchBaseAccountWithArgs(getActivity(), 1041, args);
			break;
		case R.id.btnHeaderBarBack:
			goBack();
			break;
		case R.id.account_ucidchangepassword_submit_button:
			submitChange();
			break;
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Only the first key-down of Enter counts, so holding the key does not submit again and
		// again; returning false leaves the event unconsumed.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0
				&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
			submitChange();
		}
		return false;
	}

	/*进行实际的密码修改*/
	final void submitChange() {
		String currentPasswordStr = ((EditText) findView(R.id.account_ucidchangepassword_currentpassword_edittext))
				.getText().toString();
		String newPasswordStr = ((EditText) findView(R.id.account_ucidchangepassword_newpassword_edittext))
				.getText().toString();
		String newrePasswordStr = ((EditText) findView(R.id.account_ucidchangepassword_confirmpassword_edittext))
				.getText().toString();
		// Checks run in order and the first failure shows its toast and skips the rest: empty
		// current password, new and confirm differing, then ViewUtils.isValidPassword on the new
		// password and then on the current one. For example, current "abc123" with new "abcdef"
		// and confirm "abcdeg" stops at the mismatch and sends nothing.
		boolean isParamValid = true;
		if (currentPasswordStr.length() == 0) {
			DeviceUtils.showToast("请输入当前密码");
			isParamValid = false;
		} else if (!newPasswordStr.equals(newrePasswordStr)) {
			DeviceUtils.showToast("新密码两次输入不一致");
			isParamValid = false;
		} else if (!ViewUtils.isValidPassword(newPasswordStr)) {
			DeviceUtils.showToast("新密码要求6~20位之间");
			isParamValid = false;
		} else if (!ViewUtils.isValidPassword(currentPasswordStr)) {
			DeviceUtils.showToast("旧密码要求6~20位之间");
			isParamValid = false;
		}
		if (isParamValid) {
			// The dialog is not shown here; it goes to the callback together with this page.
			SpinningDialog dialog = ViewUtils.createLoadingDialog(getActivity(), "正在提交请求...");
			AccountTasks.verifyAccount(currentPasswordStr, newPasswordStr, new ChangePasswordCallback(this, dialog));
		}
	}

	@Override
	public boolean shouldShowTitle() {
		return true;
	}
}
