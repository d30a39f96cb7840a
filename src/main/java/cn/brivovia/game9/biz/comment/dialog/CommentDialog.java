/*
 * Collects a star rating and optional text for one game, validates them, sends an add-comment
 * request and, when it succeeds, stores the comment locally and closes the page. The game comes
 * from the "parameter" argument read in onCreateView, and onPause and the result handler both
 * depend on it. Unsent input survives between instances in the static commentDrafts map: onPause
 * writes an entry per game, onCreateView restores it, and a successful send removes it. Whether
 * Send is enabled comes from two listeners, the text watcher and the rating listener. The request
 * result returns through onRequestFinished or onRequestError, and both close the spinner opened by
 * submitComment.
 */
package cn.brivovia.game9.biz.comment.dialog;

import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.brivovia.game9.R;
import cn.brivovia.game9.biz.base.ui.SpinningDialog;
import cn.brivovia.game9.biz.comment.CommentParameter;
import cn.brivovia.game9.biz.home.BaseFragment;
import cn.brivovia.game9.biz.stat.StatManager;
import cn.brivovia.game9.biz.util.GameViewUtils;
import cn.brivovia.game9.lib.datadroid.requestmanager.Request;
import cn.brivovia.game9.lib.net.NetworkMonitor;
import cn.brivovia.game9.lib.net.NetworkState;
import cn.brivovia.game9.lib.util.IoUtils;
import cn.brivovia.game9.model.data.ServiceLocator;
import cn.brivovia.game9.model.db.CommentDao;
import cn.brivovia.game9.model.pojo.UpdateInfo;
import cn.brivovia.game9.module.log.Logger;
import cn.brivovia.game9.net.operation.CommentResultCodes;
import cn.brivovia.game9.net.request.RequestFactory;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentDialog extends BaseFragment implements
		TextWatcher, View.OnClickListener, RatingBar.OnRatingBarChangeListener,
		cn.brivovia.game9.lib.datadroid.requestmanager.RequestListener {
	private TextView cancelButton;
	private TextView sendButton;
	private TextView tipText;
	private TextView rateText;
	private EditText editText;
	private RatingBar ratingBar;
	private CommentDao commentService;
	private SpinningDialog progressDialog;
	
	private CommentParameter parameter;
	/**
	 * Set only when the user touches the stars. A rating restored with setRating leaves it false,
	 * so submitComment then requires both a rating and more than two characters of text.
	 */
	private boolean ratingChosen = false;
	/**
	 * Static, so drafts outlive this fragment. Keys are gameId strings and values are UpdateInfo
	 * records, with the text in fileName, the rating in state and the numeric id in versionCode.
	 */
	private static HashMap commentDrafts = new HashMap();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Views are inflated and wired only the first time, so a view reused on return is not
		// reset and listeners are not added twice.
		if(rootView == null) {
			rootView = inflater.inflate(R.layout.comment_dialog_page, null);
			sendButton = (TextView) findView(R.id.comment_dialog_send);
			cancelButton = (TextView) findView(R.id.comment_dialog_cancel);
			editText = (EditText) findView(R.id.comment_dialog_edittext);
			tipText = (TextView)findView(R.id.comment_dialog_tip_tv);
			ratingBar = (RatingBar)findView(R.id.game_detail_rating_score);
			rateText = (TextView)findView(R.id.rate_text);
			cancelButton.setOnClickListener(this);
			sendButton.setOnClickListener(this);
			// Send starts greyed out and unclickable until a rating or enough text enables it.
			sendButton.setTextColor(getResources().getColor(R.color.comment_dialog_btn_color_disabled));
			sendButton.setClickable(false);
			editText.addTextChangedListener(this);
			ratingBar.setOnRatingBarChangeListener(this);
			commentService = (CommentDao) ServiceLocator.get(CommentDao.class);
			parameter = getArguments().getParcelable("parameter");
			// Without a parameter there is no game to comment on, so the page closes at once.
			// onPause checks for the same null.
			if (parameter == null) {
				goBack();
				return super.onCreateView(inflater, container, savedInstanceState);
			}
			// A draft in memory takes priority, restoring both text and rating. Otherwise only the
			// rating of the last stored comment is restored. gameId must be numeric text here
			// because Integer.parseInt parses it.
			if (commentDrafts.containsKey(parameter.gameId)) {
				UpdateInfo ui = (UpdateInfo)commentDrafts.get(parameter.gameId);
				editText.setText(ui.fileName);
				editText.setSelection(ui.fileName.length());
				ratingBar.setRating(ui.state);
			}
			else {
				UpdateInfo ui = commentService.getLatestComment(Integer.parseInt(parameter.gameId));
				if (ui != null) {
					ratingBar.setRating(ui.state);
				}
			}
			IoUtils.showSoftInput(app);
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onPause() {
	    super.onPause();
	    // Nothing is saved when onCreateView bailed out without a parameter.
	    if (parameter == null) {
	    	return;
	    }
	    if (commentDrafts.containsKey(parameter.gameId)) {
	    	commentDrafts.remove(parameter.gameId);
	    }
	    // Any older draft for this game is replaced by the current text and the rating truncated
	    // to an int, for example 3.5 stars stored as 3.
	    final String editContent = editText.getText().toString();
	    UpdateInfo ui = new UpdateInfo();
	    ui.fileName = editContent;
	    ui.versionCode = Integer.parseInt(parameter.gameId);
	    ui.state = (int)ratingBar.getRating();
	    commentDrafts.put(parameter.gameId, ui);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.comment_dialog_cancel: {
				IoUtils.hideSoftInput(app, editText.getWindowToken());
				goBack();
				break;
			}
			case R.id.comment_dialog_send: {
				IoUtils.hideSoftInput(app, editText.getWindowToken());
				StatManager.getInstance().addStat("btn_send", parameter.statInfo.a1, parameter.gameId,"");
				submitComment();
				break;
			}
		}
	}
	
	@Override
	public void onTextChanged(CharSequence s, int arg1, int arg2,
			int arg3) {
		// Once the user has rated, any text keeps Send enabled. Without a rating, Send is enabled
		// only when the text is longer than two characters.
		if (ratingChosen) {
			sendButton.setTextColor(getResources().getColor(R.color.comment_dialog_btn_color));
			sendButton.setClickable(true);
		}
		else {
			if (s != null && s.length() > 2) {
				sendButton.setTextColor(getResources().getColor(R.color.comment_dialog_btn_color));
				sendButton.setClickable(true);
			} else {
				sendButton.setTextColor(getResources().getColor(R.color.comment_dialog_btn_color_disabled));
				sendButton.setClickable(false);
			}
		}
		
		// Past 200 characters the tip shows how far over the text is. For example, 205 characters
		// shows "-5".
		if (s != null && s.length() > 200) {
			int diff = (s.length() - 200);
			final StringBuffer sb = new StringBuffer().append("-").append(diff);
			tipText.setVisibility(View.VISIBLE);
			tipText.setText(sb.toString());
		} else {
			tipText.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
			int arg3) {
	}
	
	@Override
	public void afterTextChanged(Editable arg0) {
	}
	
	private void submitComment() {
		if (NetworkMonitor.getNetworkType() == NetworkState.UNAVAILABLE) {
			app.showAnimationsToast("网络已断开,评论提交失败", null, 0, 0);
			return;
		}
		final String editContent = editText.getText().toString();
		// With a user-chosen rating, empty text is accepted as rating-only, 1 or 2 characters are
		// rejected and more than 200 are rejected. For example, "ab" is refused but "" is sent.
		if (ratingChosen) {
			if (editContent == null || editContent.length() <= 2) {
				if (editContent != null && editContent.length() == 0) {
					// 只评分时允许不填评论
				}
				else {
					app.showAnimationsToast("评论字符太少哦~", null, 0, 0);
					return;
				}
			} else if (editContent.length() > 200) {
				app.showAnimationsToast("文字太多啦,精简一些吧", null, 0, 0);
				return;
			}
		}
		else {
			// Without a user-chosen rating, the stars must read at least 1 and the text must have
			// 3 to 200 characters.
			final int rating = (int)ratingBar.getRating();
			if (rating < 1) {
				app.showAnimationsToast("先打分再发布哦~", null, 0, 0);
				return;
			}
			if (editContent == null || editContent.length() <= 2) {
				app.showAnimationsToast("评论字符太少哦~", null, 0, 0);
				return;
			} else if (editContent.length() > 200) {
				app.showAnimationsToast("文字太多啦,精简一些吧", null, 0, 0);
				return;
			}
			
		}
		
		// The spinner stays up until handleCommentResult or onRequestError dismisses it.
		showProgress("正在提交评论...");
		sendCommentRequest();
	}
	
    public void showProgress(String msg) {
	    if (this.progressDialog == null) {
		    this.progressDialog = new SpinningDialog(this.getActivity());
	    }
		this.progressDialog.setMessage(msg);
	    this.progressDialog.show();
    }
    
	private void sendCommentRequest() {
		String content = editText.getText().toString();
		// The grade is the rating truncated to an integer string, so 4.5 stars sends "4".
		String grade = "" + (int)ratingBar.getRating();
		app.getRequestSender().execute(
				RequestFactory.createAddCommentScoreRequest(
						parameter.gameId, grade, content,
						parameter.gameVersion, "1"), this);
	}
	
	private void handleCommentResult(Bundle result) {
		String msg = result.getString(CommentResultCodes.KEY_MESSAGE);
		// A result with no code reads as -1.
		int errorCode = result.getInt(CommentResultCodes.KEY_CODE,-1);
		final String editContent = editText.getText().toString();
		try {
			if(CommentResultCodes.CODE_SUCCESS == errorCode){
				// The draft is dropped so that the page does not reopen with text that was already
				// posted.
				if (commentDrafts.containsKey(parameter.gameId)) {
					commentDrafts.remove(parameter.gameId);
				}
				// Empty text means a rating-only post. The callback data below is written only for
				// text comments.
				if(TextUtils.isEmpty(editText.getText())){//仅评分
					app.showAnimationsToast("评分已发布成功", null, 0, 0);
					StatManager.getInstance().addStat("btn_scorecommentsend", "zq_xq-yxpl", parameter.gameId+ "", "1");
				}else{
					StatManager.getInstance().addStat("btn_scorecommentsend", "zq_xq-yxpl", parameter.gameId+ "", "2");
					app.showAnimationsToast("评分评论发布成功", null, 0, 0);
					// A summary of the new comment is written into this fragment's own arguments
					// under "callbackParam", with "callback_event_type" set to "comment_added".
					JSONObject callbackParam = new JSONObject();
					try {
						callbackParam.put("comment", editContent);
						callbackParam.put("modelType", Build.MODEL);
						callbackParam.put("gameId", parameter.gameId);
						callbackParam.put("nickName", "");
						Date d = new Date();
						callbackParam.put("createTime", GameViewUtils.getDateFormat("yyyy-MM-dd HH:mm:ss").format(d));
						getArguments().putString("callbackParam", callbackParam.toString());
						getArguments().putString("callback_event_type", "comment_added");
					} catch (JSONException e) {
						Logger.warn(e);
					}
				}
				
				// Stores the sent comment with the current time in fileSize. onCreateView reads
				// the rating back through getLatestComment when there is no draft.
				final UpdateInfo ui = new UpdateInfo();
				ui.versionCode = Integer.parseInt(parameter.gameId);
				ui.fileName = editContent;
				ui.state = (int)ratingBar.getRating();
				ui.fileSize = System.currentTimeMillis();
				commentService.saveComment(ui);
				goBack();
				editText.setText("");
			} else {
				// The server's own message is shown only for codes above 5000400. Every other
				// failure shows a generic failure toast.
				if(errorCode > 5000400){
					app.showAnimationsToast(msg, null, 0, 0);
				} else{
					app.showAnimationsToast("发布失败", null, 0, 0);
				}
			}
		} catch (Exception e) {
			Logger.error(e);
		}
		// Runs after the try block, so the spinner closes even when handling throws.
		progressDialog.dismissIfShowing();
	}

	@Override
	public void onRequestFinished(Request resultObj, Bundle resultData) {
		// Only request type 1801 is handled. Other results are ignored.
		switch (resultObj.getRequestType()) {
		case 1801:
			handleCommentResult(resultData);
			break;
		}
	}
	
	@Override
	public void onRequestError(Request resultObj, Bundle resultData, int statusCode,
			int arg2) {
		app.showAnimationsToast("发布失败", null, 0, 0);
		progressDialog.dismissIfShowing();
	}

	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating,
			boolean fromUser) {
		// Only a user touch enables Send and marks the rating as chosen. Programmatic changes
		// update just the label.
		if (fromUser) {
			sendButton.setTextColor(getResources().getColor(R.color.comment_dialog_btn_color));
			sendButton.setClickable(true);
			ratingChosen = true;
		}
		// The rating is truncated to pick the label, so 2.5 stars shows the label for 2.
		int intRating = (int)rating;
		if (intRating == 1) {
			rateText.setText("比较失望");
		}
		else if (intRating == 2) {
			rateText.setText("一般而已");
		}
		else if (intRating == 3) {
			rateText.setText("值得一玩");
		}
		else if (intRating == 4) {
			rateText.setText("优秀之作");
		}
		else if (intRating == 5) {
			rateText.setText("强烈推荐");
		}
		// At zero stars the prompt returns and Send is greyed, but its clickable flag is left as
		// it was.
		if (intRating == 0) {
			rateText.setText("点击星星评分");
			sendButton.setTextColor(getResources().getColor(R.color.comment_dialog_btn_color_disabled));
		}
	}
}
