/*
 * Implements the feedback form. A content box and an email box, prefilled from the
 * "pref_key_feedback_email" preference, feed a submit button that is enabled only while the
 * content is non-empty. Submitting checks the network, the length limit and the email format, then
 * shows a spinning dialog and sends a report request with this fragment as listener. Both the
 * finish and the error callback for request type 1901 go to handleSubmitResult, which toasts the
 * result, dismisses the dialog and goes back on success. onDestroyView saves the email, hides the
 * keyboard and detaches the listeners.
 */
package cn.brivovia.game9.biz.about;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.brivovia.game9.R;
import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.base.ui.SpinningDialog;
import cn.brivovia.game9.biz.home.BaseFragment;
import cn.brivovia.game9.biz.stat.StatManager;
import cn.brivovia.game9.lib.net.NetworkState;
import cn.brivovia.game9.lib.net.NetworkMonitor;
import cn.brivovia.game9.lib.util.IoUtils;
import cn.brivovia.game9.lib.datadroid.requestmanager.Request;
import cn.brivovia.game9.module.message.EventType;
import cn.brivovia.game9.module.log.Logger;
import cn.brivovia.game9.net.request.RequestFactory;
import cn.brivovia.game9.net.operation.SubmitReportOperation;

public class FeedbackFragment extends BaseFragment implements
		TextWatcher, View.OnClickListener, cn.brivovia.game9.lib.datadroid.requestmanager.RequestListener {

	/**
	 * Refreshed from contentEdit on every text change and again when submit is clicked.
	 */
	private String content;
	private String email;

	private EditText contentEdit;
	private Button submitButton;
	private EditText emailEdit;
	private SpinningDialog loadingDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.feedback,
					container, false);

			initViews();
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	private void initViews() {

		View back = findView(R.id.btnHeaderBarBack);
		back.setOnClickListener(this);

		((TextView) findView(R.id.tvHeaderBarTitle))
				.setText("\u610f\u89c1\u53cd\u9988");

		submitButton = (Button) findView(R.id.btnFeedBackSubmit);
		submitButton.setOnClickListener(this);

		contentEdit = (EditText) findView(R.id.et_feedback_content);
		contentEdit.addTextChangedListener(this);

		emailEdit = (EditText) findView(R.id.et_feedback_email);
		emailEdit.setText(app.getPrefs().getString(
				"pref_key_feedback_email", ""));

		// Setting empty text after the watcher is added fires onTextChanged, which leaves the
		// submit button disabled until something is typed.
		contentEdit.requestFocus();
		contentEdit.setText("");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnHeaderBarBack:
			goBack();
			break;
		case R.id.btnFeedBackSubmit:
			// When offline, the click only shows a toast. It skips validation, submission and the
			// stat below.
			if (NetworkMonitor.getNetworkType() == NetworkState.UNAVAILABLE) {
				app.showAnimationsToast("\u7f51\u7edc\u5df2\u65ad\u5f00,\u53cd\u9988\u63d0\u4ea4\u5931\u8d25",
						null, 0, 0);
				break;
			}
			this.content = contentEdit.getText().toString();
			this.email = emailEdit.getText()
					.toString();

			// The limit counts Java chars, so 513 characters are rejected and 512 pass.
			if (content.length() > 512) {
				app.showAnimationsToast("\u6700\u591a\u53ef\u4ee5\u8f93\u5165512\u5b57", null, 0, 0);
			} else if (!"".equals(email) && IoUtils.isEmail(email)) {
				showProgress("\u6b63\u5728\u63d0\u4ea4\u53cd\u9988...");
				submitFeedback();
			} else if ("".equals(email)) {
				showProgress("\u6b63\u5728\u63d0\u4ea4\u53cd\u9988...");
				submitFeedback();
			} else {
				app.showAnimationsToast("\u8f93\u5165\u7684Email\u683c\u5f0f\u4e0d\u6b63\u786e", null, 0, 0);
			}
			// Recorded for every online click, whether validation passed or not.
			StatManager.getInstance().addStat("btn_commit`gd_sz_yjfk``");

			break;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Reads from the edit text rather than s. Empty content disables submit.
		content = contentEdit.getText().toString();
		if (content == null || "".equals(content)) {
			submitButton.setEnabled(false);
		} else {
			submitButton.setEnabled(true);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void onDestroyView() {
		// Saves the email on every view teardown, submitted or not, so the next visit prefills it.
		// commit writes synchronously.
		BrivoViaClientApplication.getInstance().getPrefs().edit()
				.putString("pref_key_feedback_email", emailEdit.getText().toString())
				.commit();
		InputMethodManager imm = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(contentEdit.getWindowToken(),0);

		contentEdit.removeTextChangedListener(this);
		submitButton.setOnClickListener(null);
		
		View back = findView(R.id.btnHeaderBarBack);
		back.setOnClickListener(null);
		
		super.onDestroyView();
	}

	public void showProgress(String message) {
		// The dialog is created lazily once and reused by later submits.
		if (loadingDialog == null) {
			loadingDialog = new SpinningDialog(getActivity());
		}
		loadingDialog.setMessage(message);
		loadingDialog.showIfHidden();
	}

	@Override
	public void goBack() {
		super.goBack();
		eventCenter.post(EventType.SLIDING_MENU_REBOUND, null, 3);
	}

	private void submitFeedback() {
		// Content and device model go through IoUtils.encode, while the email is passed unchanged.
		Request request = RequestFactory.createReportRequest(
				IoUtils.encode(content), email,
				IoUtils.encode(Build.MODEL));
		// The outcome comes back through onRequestFinished or onRequestError.
		app.getRequestSender().execute(request, this);
	}
	
	private void handleSubmitResult(Bundle data) {		
		boolean success = false;
		try {
			// A null bundle or a missing key counts as failure, so a failed request with no data
			// still shows the failure toast.
			success = (null != data) ? data.getBoolean(SubmitReportOperation.SUBMIT_REPORT_KEY, false) : false;
			if (success) {
				app.showAnimationsToast("\u53cd\u9988\u63d0\u4ea4\u6210\u529f", null ,0, 0);
				// The content is cleared before leaving the screen on success.
				contentEdit.setText("");
				goBack();
			} else {
				app.showAnimationsToast("\u53cd\u9988\u63d0\u4ea4\u5931\u8d25", null ,0, 0);
			}			
		} catch (Exception e) {
			Logger.error(e);
			app.showAnimationsToast("\u53cd\u9988\u63d0\u4ea4\u5931\u8d25", null ,0, 0);
		}
		// Always reached. loadingDialog is non-null here because showProgress runs before every
		// submitFeedback call.
		loadingDialog.dismissIfShowing();
	}
	
	// 1901: 提交反馈请求
	@Override
	public void onRequestFinished(Request request, Bundle outState) {
		// Results for any other request type are ignored.
		switch (request.getRequestType()) {
		case 1901: 
			handleSubmitResult(outState);
			break;			
		}
	}

	@Override
	public void onRequestError(Request request, Bundle outState,
			int statusCode, int subCode) {
		// Errors go to the same handler, which reports success only if the bundle carries true.
		switch (request.getRequestType()) {
		case 1901: 
			handleSubmitResult(outState);
			break;			

		}

	}
}
