/*
 * Edits the user's nickname. The field starts with the current name, and NicknameTextWatcher
 * enables the header's hideBtn as a confirm button only when the trimmed text differs from it. A
 * tap on that button checks a weighted length of 2 to 20 before sending a request. The reply for
 * request type 10016 closes the loading dialog and shows the server message, leaving the page on
 * success. Both result callbacks act only while the page is visible.
 */
package cn.brivovia.game9.biz.account.pages;

import java.lang.Character.UnicodeBlock;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.brivovia.game9.R;
import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.account.common.ViewUtils;
import cn.brivovia.game9.biz.account.login2.DeviceUtils;
import cn.brivovia.game9.biz.account.login2.ToastType;
import cn.brivovia.game9.biz.base.ui.SpinningDialog;
import cn.brivovia.game9.biz.home.BaseTabView;
import cn.brivovia.game9.lib.datadroid.requestmanager.Request;
import cn.brivovia.game9.lib.datadroid.requestmanager.RequestListener;
import cn.brivovia.game9.model.parcel.usercenter.UserCenterInfo;
import cn.brivovia.game9.net.request.RequestFactory;
import cn.brivovia.game9.net.model.ResultState;

public class NicknameModifyPage extends BaseTabView implements OnClickListener, RequestListener {

	EditText nicknameEdit;
	Button confirmButton;
	ImageView clearImage;
	private SpinningDialog progressDialog;
	
	/**
	 * Set only when user info exists, in the same branch that attaches the text watcher, which
	 * compares the field against it.
	 */
	String originalNickname;
	
	
	@Override
	public boolean shouldShowTitle() {
		return true;
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.account_nickname_modify_page, container, false);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }
	
	/**
     * 初始化view结束后执行
     *
     * @param view
     * @param savedInstanceState
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        TextView title = (TextView)findView(R.id.tvHeaderBarTitle);
        title.setText("修改昵称");
        findView(R.id.btnHeaderBarBack).setOnClickListener(this);
        findView(R.id.hideBtn).setOnClickListener(this);
        
        
        clearImage = (ImageView) findView(R.id.img_cancel);
        clearImage.setOnClickListener(this);
        
        
        
        // The header's hideBtn doubles as the confirm button; it starts disabled so an unchanged
        // name cannot be submitted.
        confirmButton = (Button) findView(R.id.hideBtn);
        confirmButton.setText("完成");
        confirmButton.setVisibility(View.VISIBLE);
        confirmButton.setEnabled(false);
        nicknameEdit = (EditText) findView(R.id.et_nickname);
        UserCenterInfo info = app.getAccountManager().getUserCenterInfo();
        if(info != null) {
        	originalNickname = info.userInfo.userName;
        	nicknameEdit.setText(originalNickname);
        	
        	nicknameEdit.addTextChangedListener(new NicknameTextWatcher(this));
        	ViewUtils.focusAndShowKeyboard(nicknameEdit);
        }
    }
    
    
    /**
     * Weighted length: characters in the blocks listed in isCjkChar count 2 and all others count
     * 1; for example "ab中" gives 1 + 1 + 2 = 4.
     */
    protected int getNicknameLength(String nickname) {
    	int length = 0;
    	for(int i = 0; i < nickname.length(); i++) {
    		if(isCjkChar(nickname.charAt(i))) {
    			length += 2;
    		}else {
    			length += 1;
    		}
    	}
    	return length;
    }
    
    /**
     * Besides CJK ideographs, general punctuation, CJK symbols and halfwidth/fullwidth forms also
     * count as wide.
     */
    protected static boolean isCjkChar( char c ) {  

    	UnicodeBlock ub = UnicodeBlock.of( c );  
    	if ( ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
       	  	|| ub == UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
       	 	|| ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
       	  	|| ub == UnicodeBlock.GENERAL_PUNCTUATION
       	  	|| ub == UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
       	  	|| ub == UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS ) {  
    	        
    			return true;  
	  	}else {
	      	return false;  
    	}  
   	}  

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnHeaderBarBack:
			goBack();
			break;
			
		case R.id.hideBtn: {
			ViewUtils.hideKeyboard(nicknameEdit);
			// Validation uses the trimmed text, so leading and trailing spaces neither count
			// toward the length nor reach the request.
			String newNickname = nicknameEdit.getText().toString().trim();
			if(TextUtils.isEmpty(newNickname)) {
				DeviceUtils.showToast("昵称不能为空");
				break;
			}
			
			// The bounds are in weighted units: one CJK character (2) passes the minimum, one
			// Latin letter (1) fails it, and eleven CJK characters (22) exceed the maximum.
			if(getNicknameLength(newNickname) < 2) {
				DeviceUtils.showToast("昵称长度在2~20个字符之间");
				break;
			}
			
			if(getNicknameLength(newNickname) > 20) {
				DeviceUtils.showToast("昵称太长咯~换个试试");
				break;
			}
			
			
			// The request is sent before the loading dialog opens; the dialog is closed in
			// onRequestFinished or onRequestError.
			Request request = RequestFactory.createCombineGroupRequest(newNickname);
			BrivoViaClientApplication.getInstance().getRequestSender().execute(request, this);
			
			progressDialog = ViewUtils.createLoadingDialog(getActivity(), getActivity().getResources().getString(R.string.dialog_modify_name_tips));
	        ViewUtils.openDialog(progressDialog);
			
			break;
		}
		
		
		case R.id.img_cancel:
			nicknameEdit.setText("");
			break;

		default:
			break;
		}
		
	}

	@Override
	public void onRequestFinished(Request request, Bundle resultData) {
		if(isVisible()) {
			
			switch (request.getRequestType()) {
			case 10016: {
				if (progressDialog != null) {
		            ViewUtils.closeDialog(progressDialog);
		            progressDialog = null;
		        }
				// The Bundle needs ResultState's class loader before getParcelable can unmarshal
				// that type.
				ClassLoader loader = ResultState.class.getClassLoader();
				resultData.setClassLoader(loader);
				ResultState result = (ResultState) resultData.getParcelable("result_state_info");
				if(result != null) {
					// Code 2000000 shows the server message as a success and leaves the page; any
					// other code shows it as an error; a missing result gives the generic failure
					// toast.
					if(result.code == 2000000) {
						DeviceUtils.showToastWithType(result.msg, ToastType.SUCCESS);
						goBack();
					}else {
						DeviceUtils.showToastWithType(result.msg, ToastType.ERROR);
					}
					
				}else {
					DeviceUtils.showToastWithType("修改失败，请稍后再试", ToastType.ERROR);
				}
			}
				break;

			}
		}
	}

	/**
	 * Hides the keyboard opened by focusAndShowKeyboard when the page goes to the background.
	 */
	@Override
	public void onPause() {
		super.onPause();
		ViewUtils.hideKeyboard(nicknameEdit);
	}
	
	/**
	 * On a failed 10016 request the loading dialog is closed and the generic failure toast is
	 * shown.
	 */
	@Override
	public void onRequestError(Request request, Bundle resultData, int statusCode, int errorType) {
		if(isVisible()) {
			
			switch (request.getRequestType()) {
			case 10016:
				if (progressDialog != null) {
		            ViewUtils.closeDialog(progressDialog);
		            progressDialog = null;
		        }
				DeviceUtils.showToastWithType("修改失败，请稍后再试", ToastType.ERROR);
				break;

			}
		}
	}


}
