/*
 * Keeps the nickname page's controls in step with the field on every text change. The confirm
 * button is enabled only when the trimmed text differs from the original nickname. The clear icon
 * is shown only when the trimmed text is non-empty.
 */
package cn.brivovia.game9.biz.account.pages;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

class NicknameTextWatcher implements TextWatcher {

	final NicknameModifyPage page;
	
	NicknameTextWatcher(NicknameModifyPage page) {
		this.page = page;
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String newNickname = page.nicknameEdit.getText().toString().trim();
		if(page.originalNickname.equals(newNickname)) {
			page.confirmButton.setEnabled(false);
		}else {
			page.confirmButton.setEnabled(true);
		}
		if(TextUtils.isEmpty(newNickname)) {
			page.clearImage.setVisibility(View.INVISIBLE);
		}else {
			// The visibility is set only when it actually changes.
			if(page.clearImage.getVisibility() != View.VISIBLE) {
				page.clearImage.setVisibility(View.VISIBLE);
			}
			
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

}
