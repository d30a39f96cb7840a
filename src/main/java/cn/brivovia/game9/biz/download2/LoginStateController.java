/*
 * Drives the user-center header: it inflates the header layout, fills it from the account
 * manager's cached UserCenterInfo, and routes taps on its entries to pages, to the login prompt or
 * to a check-in request. refreshUserInfo redraws the header from that data and is reached from
 * account and user-info events, from onRefreshSignal, from LoginRefreshCallback and after a failed
 * check-in. The check-in tap sends a request with this object as listener, so its result comes
 * back through onRequestFinished or onRequestError. The constructor binds every view field and
 * registers two event-center listeners, which unregisterListeners removes.
 */
package cn.brivovia.game9.biz.download2;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.brivovia.game9.R;
import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.account.AccountComponent;
import cn.brivovia.game9.biz.account.common.AccountStatus;
import cn.brivovia.game9.biz.account.login2.DeviceUtils;
import cn.brivovia.game9.biz.account.login2.LoginRequest;
import cn.brivovia.game9.biz.account.login2.ToastType;
import cn.brivovia.game9.biz.fragment.DialogManager;
import cn.brivovia.game9.biz.home.ActivityLauncher;
import cn.brivovia.game9.biz.stat.StatInfo;
import cn.brivovia.game9.biz.stat.StatManager;
import cn.brivovia.game9.biz.util.GameUtil;
import cn.brivovia.game9.lib.datadroid.requestmanager.Request;
import cn.brivovia.game9.model.parcel.usercenter.CheckInCombineInfo;
import cn.brivovia.game9.model.parcel.usercenter.UserCenterInfo;
import cn.brivovia.game9.model.parcel.usercenter.UserPrivilegeInfo;
import cn.brivovia.game9.model.parcel.usercenter.UserTaskInfo;
import cn.brivovia.game9.module.image.ImageLoader;
import cn.brivovia.game9.module.log.Logger;
import cn.brivovia.game9.module.message.EventType;
import cn.brivovia.game9.module.message.Message2;
import cn.brivovia.game9.module.message.MessageData;
import cn.brivovia.game9.module.message.MessageListener;
import cn.brivovia.game9.net.model.ResultState;
import cn.brivovia.game9.net.request.RequestFactory;

import org.json.JSONObject;

public class LoginStateController implements View.OnClickListener,
        cn.brivovia.game9.lib.datadroid.requestmanager.RequestListener, MessageListener {

    /**
     * Used for inflating, string lookups, toasts and launching activities; showCheckInToast skips
     * its work when this is null.
     */
    private Context context;

    /**
     * Root of the inflated header; callers obtain it through getHeaderView and attach it
     * themselves.
     */
    private View headerView;

    private ImageView vipIcon;
    private TextView nameText;
    private TextView levelNameText;
    private TextView coinsText;
    private TextView uPointText;
    private ProgressBar expProgressBar;
    private View myTaskView;
    private View privilegeEntry;
    private View detailView;
    private View tipsView;
    private View privilegesView;

    /**
     * Red dots on the task and level entries; refreshUserInfo shows them only while the static
     * redPointClicked flag of the matching info class is false, and a tap on the entry hides them
     * and sets that flag.
     */
    private ImageView taskRedPoint;

    private ImageView levelRedPoint;

    private TextView levelDescText;

    private ImageView avatarImage;

    /**
     * Package-private because HitAreaExpander reads it to widen its touch area; its label and
     * clickability also mark a check-in request in progress.
     */
    TextView signButton;

    private TextView taskDescText;

    /**
     * Application singleton that supplies the account manager, the event center and resources.
     */
    private BrivoViaClientApplication app;

    public LoginStateController(Context context) {
        this.context = context;
        this.app = BrivoViaClientApplication.getInstance();
        LayoutInflater inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent, so the XML layout parameters of the root are not applied
        // until a caller adds the view to a container.
        this.headerView = inflater.inflate(R.layout.user_center_header, null);
        // The six info entries, the sign button, the privilege entry and the task entry all share
        // this object as click listener, and onClick tells them apart by view id.
        this.headerView.findViewById(R.id.user_info).setOnClickListener(this);
        this.headerView.findViewById(R.id.user_info_gift).setOnClickListener(this);
        this.headerView.findViewById(R.id.user_info_posts).setOnClickListener(this);
        this.headerView.findViewById(R.id.user_info_notifications).setOnClickListener(this);
        this.headerView.findViewById(R.id.user_info_collect).setOnClickListener(this);
        this.headerView.findViewById(R.id.user_info_follow).setOnClickListener(this);

        this.nameText = (TextView) this.headerView.findViewById(R.id.user_info_name);
        this.tipsView = this.headerView.findViewById(R.id.user_info_tips);
        this.avatarImage = (ImageView) this.headerView.findViewById(R.id.user_info_img);
        this.detailView = this.headerView.findViewById(R.id.user_detail_info);
        this.vipIcon = (ImageView) this.headerView.findViewById(R.id.vip_icon);
        this.levelNameText = (TextView) this.headerView.findViewById(R.id.level_name);
        this.expProgressBar = (ProgressBar) this.headerView.findViewById(R.id.exp_pb);
        this.coinsText =  (TextView) this.headerView.findViewById(R.id.user_coins);
        this.uPointText = (TextView) this.headerView.findViewById(R.id.user_u_point);

        this.signButton = (TextView) this.headerView.findViewById(R.id.sign_btn);
        this.signButton.setOnClickListener(this);
        this.privilegesView = this.headerView.findViewById(R.id.user_privileges_tasks);
        this.privilegeEntry = this.headerView.findViewById(R.id.lv_privilege);
        this.levelDescText = (TextView) this.headerView.findViewById(R.id.lv_desc);
        this.taskDescText = (TextView) this.headerView.findViewById(R.id.my_task_desc);
        this.levelRedPoint = (ImageView) this.headerView.findViewById(R.id.lv_red_point);
        this.taskRedPoint = (ImageView) this.headerView.findViewById(R.id.my_task_red_point);
        this.myTaskView = this.headerView.findViewById(R.id.my_task);


        this.privilegeEntry.setOnClickListener(this);
        this.myTaskView.setOnClickListener(this);

        // Balanced by unregisterListeners, which removes exactly these two registrations; both
        // event types call back into this object's views.
        app.getEventCenter().addListener(EventType.ACCOUNT_STATUS_CHANGE, this);
        app.getEventCenter().addListener(EventType.GET_USER_INFO_COMPLETE, this);


        // Posted instead of run now so the sign button has been laid out and getHitRect returns
        // real bounds; detailView only serves as the queue.
        this.detailView.post(new HitAreaExpander(this));
    }

    /**
     * The signal argument is ignored; any signal triggers a full redraw from cached account data.
     */
    public void onRefreshSignal(Object signal) {
        refreshUserInfo();
    }

    public void unregisterListeners() {
        app.getEventCenter().removeListener(EventType.ACCOUNT_STATUS_CHANGE, this);
        app.getEventCenter().removeListener(EventType.GET_USER_INFO_COMPLETE, this);
    }

    @Override
    public void onRequestFinished(Request request, Bundle resultData) {
        // Only request type 10013 is handled, and its handling reports a check-in result; other
        // types are ignored.
        switch (request.getRequestType()) {
            case 10013:
                String resultStr;
                // A Bundle needs the class loader of the parcelable's class before getParcelable,
                // otherwise unmarshalling a custom Parcelable can fail to find the class.
                resultData.setClassLoader(ResultState.class.getClassLoader());
                ResultState resultState = (ResultState) resultData.getParcelable("result_state_info");
                if (resultState != null) {
                    // Only code 2000000 takes the success path; any other code redraws the header,
                    // which re-enables the sign button, and shows the server's message as an error
                    // toast.
                    if (resultState.code == 2000000) {
                        resultData.setClassLoader(CheckInCombineInfo.class.getClassLoader());
                        CheckInCombineInfo info = (CheckInCombineInfo) resultData.getParcelable("checkin_info");

                        // On success the header is not redrawn here, so the sign button keeps the
                        // in-progress label and stays unclickable until refreshUserInfo runs by
                        // another path, such as a GET_USER_INFO_COMPLETE event; the toast needs
                        // both info and checkInInfo.
                        if (info != null && info.checkInInfo != null) {
                            showCheckInToast(info.checkInInfo.rewardCoin, info.checkInInfo.checkInDays, info.checkInInfo.nextRewardCoin);
                        }
                    } else {
                        refreshUserInfo();
                        resultStr = resultState.msg;
                        DeviceUtils.showToastWithType(resultStr, ToastType.ERROR);
                    }
                } else {
                    // A missing result state is handled like a failed code, but with a fixed
                    // message.
                    refreshUserInfo();
                    resultStr = "签到失败，请稍后再试";
                    DeviceUtils.showToastWithType(resultStr, ToastType.ERROR);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestError(Request request, Bundle resultData, int statusCode, int errorType) {
        switch (request.getRequestType()) {
            case 10013:
                // Errors for 10013 redraw the header so the sign button leaves its in-progress
                // state, then show the same fixed failure toast.
                refreshUserInfo();
                String resultStr = "签到失败，请稍后再试";
                DeviceUtils.showToastWithType(resultStr, ToastType.ERROR);
                break;
            default:
                break;
        }
    }

    /**
     * Builds a centered short toast from toast_checkin: the first text formats the coins just
     * earned, the second formats checkInDays then nextRewardCoin in that order; for coin 10, days
     * 3 and next 15 the texts receive 10, then 3 and 15.
     */
    public void showCheckInToast(int coin, int checkInDays, int nextRewardCoin) {
        if (context != null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View toastView = inflater.inflate(R.layout.toast_checkin, null);
            TextView coinsTv = (TextView) toastView.findViewById(R.id.tv_coins);
            coinsTv.setText(String.format(context.getResources().getString(R.string.toast_checkin_success_tips), coin));

            TextView checkinedDaysTv = (TextView) toastView.findViewById(R.id.tv_tips);
            checkinedDaysTv.setText(String.format(context.getResources().getString(R.string.toast_checkin_success_tips1), checkInDays, nextRewardCoin));

            // A Toast created with its constructor has no view of its own, so setView must run
            // before show.
            Toast checkinToast = new Toast(context);
            checkinToast.setDuration(Toast.LENGTH_SHORT);
            checkinToast.setGravity(Gravity.CENTER, 0, 0);
            checkinToast.setView(toastView);
            checkinToast.show();
        }
    }

    /**
     * Redraws the header from the cached UserCenterInfo; when logged out it shows the default
     * avatar and tips and hides the details, and when logged in with no cached info it leaves the
     * header unchanged.
     */
    final void refreshUserInfo() {
        if (app.getAccountManager().isLoggedIn()) {
            UserCenterInfo userInfo = app.getAccountManager().getUserCenterInfo();
            if (null != userInfo) {
                // The nested info objects are read without null checks, so a cached UserCenterInfo
                // is expected to have all of them filled.
                String headImageUrl = userInfo.userInfo.getUserAvatarUrl();
                // The same pixel size is passed for width and height, so the avatar is requested
                // as a square.
                int userHeadJustifiedSideLength = BrivoViaClientApplication.getInstance().getResources().
                        getDimensionPixelSize(R.dimen.user_info_img_scale);
                // An empty avatar URL shows the default drawable directly; otherwise the same
                // drawable is also passed to the loader.
                if (TextUtils.isEmpty(headImageUrl)) {
                    this.avatarImage.setImageResource(R.drawable.profiles_icon_default);
                } else {
                    ImageLoader.loadImage(this.avatarImage, headImageUrl, userHeadJustifiedSideLength, userHeadJustifiedSideLength,
                            0.0F, R.drawable.profiles_icon_default);
                }
                this.detailView.setVisibility(View.VISIBLE);
                // tipsView becomes INVISIBLE and keeps its space, while privilegesView is hidden
                // with GONE in the logged-out branch and frees its space.
                this.tipsView.setVisibility(View.INVISIBLE);
                this.privilegesView.setVisibility(View.VISIBLE);
                String name = userInfo.userInfo.userName;
                // An empty server-side name falls back to the account component's nickname.
                if (TextUtils.isEmpty(name)){
                    name = AccountComponent.getInstance().getNickname();
                }
                this.nameText.setText(name);
                // For example, level 5 is shown as Lv5.
                this.levelNameText.setText(String.format("Lv%d",  userInfo.userLevelInfo.level));
                this.expProgressBar.setProgress(userInfo.userLevelInfo.levelUpProgress);
                this.coinsText.setText(String.format(app.getResources().getString(R.string.user_coins), userInfo.userCoinInfo.coin));
                this.uPointText.setText(String.format(app.getResources().getString(R.string.user_u_point),
                        TextUtils.isEmpty(userInfo.userUPointInfo.uPoint) ? "0" : userInfo.userUPointInfo.uPoint));
                // Re-enables the button that onClick disables while a check-in request is pending.
                signButton.setClickable(true);
                // When checkIn is false the button gets the grey style, and a tap opens the
                // check-in page; when it is true it gets the green style, and a tap sends the
                // check-in request.
                if (!userInfo.userCheckInfo.checkIn) {
                    signButton.setText("已签到");
                    signButton.setBackgroundResource(R.drawable.text_bg_grey_selector);
                } else {
                    signButton.setText("签到");
                    signButton.setBackgroundResource(R.drawable.text_bg_green_selector);
                }
                // Level 1 clears the description and leaves the level dot as it was; otherwise a
                // positive unGetPrivilege count is formatted into the description, so 2 yields
                // user_ungotten_privileges filled with 2.
                if (userInfo.userLevelInfo.level == 1) {
                    levelDescText.setText("");
                } else if (userInfo.userPrivilegeInfo.unGetPrivilege > 0) {
                    // This branch only shows the dot, and only while the static flag is unset, so
                    // after a tap on the level entry sets the flag, later redraws no longer show
                    // it.
                    if (!UserPrivilegeInfo.redPointClicked) {
                        levelRedPoint.setVisibility(View.VISIBLE);
                    }
                    levelDescText.setText(
                            String.format(app.getResources().getString(R.string.user_ungotten_privileges), userInfo.userPrivilegeInfo.unGetPrivilege));
                } else {
                    levelRedPoint.setVisibility(View.INVISIBLE);
                    levelDescText.setText(
                            String.format(app.getResources().getString(R.string.user_privileges)));
                }
                // Tasks follow the same pattern: a positive incompleteCount shows the count and,
                // unless already tapped, the dot; zero or less hides the dot and shows the no-task
                // text.
                if (userInfo.userTaskInfo.incompleteCount > 0) {
                    if (!UserTaskInfo.redPointClicked) {
                        taskRedPoint.setVisibility(View.VISIBLE);
                    }
                    taskDescText.setText(String.format(app.getResources().getString(R.string.user_uncompleted_tasks), userInfo.userTaskInfo.incompleteCount));
                } else {
                    taskRedPoint.setVisibility(View.INVISIBLE);
                    taskDescText.setText(app.getResources().getString(R.string.user_no_task));
                }

                // Only member status 1 shows the VIP icon; any other value removes it from the
                // layout.
                if (userInfo.userMemberInfo.status == 1) {
                    vipIcon.setVisibility(View.VISIBLE);
                } else {
                    vipIcon.setVisibility(View.GONE);
                }
            }
        } else {
            this.avatarImage.setImageResource(R.drawable.profiles_icon_default);
            this.detailView.setVisibility(View.INVISIBLE);
            this.tipsView.setVisibility(View.VISIBLE);
            this.privilegesView.setVisibility(View.GONE);
        }
    }

    public View getHeaderView() {
        return headerView;
    }

    /**
     * Reached directly when logged in or from GiftLoginCallback after a login. JSONObject.put can
     * throw JSONException, which is caught and logged, and the stat is recorded either way.
     */
    final void openMyGift() {
        try {
            JSONObject param = new JSONObject();
            param.put("tabIndex", 4);
            GameUtil.switchToPage("gift", param, null);
        } catch (Exception e) {
            Logger.error("UserInfo#UserInfo onClick my_gift_lv cause exception: " + e.toString());
        }

//-------------------------------------统计代码-------------------------------------//
        StatManager.getInstance().addStat("btn_mygifts`wdyx``");
    }

    final void openMyActivities() {
        // Logger's debug flag selects the test host instead of the production host for the forum
        // page.
        String url = Logger.isDebug() ? "http://space-test.example/space/viewActivities?pageType=forum" : "http://space.example/space/viewactivities";
        GameUtil.switchToPage("forum", null, url);
        //-------------------------------------统计代码-------------------------------------//
        StatManager.getInstance().addStat("btn_myactivities`wdyx``");
    }

    final void openMessages() {
        // Uses the same debug-based host choice as openMyActivities, for the message page.
        String url = Logger.isDebug() ? "http://space-test.example/message/index?pageType=forum" : "http://space.example/message/index";
        GameUtil.switchToPage("forum", null, url);
        //-------------------------------------统计代码-------------------------------------//
        StatManager.getInstance().addStat("btn_notifications`wdyx``");
    }

    final void openFollowList() {
        // Opens the followed-games list as a sub activity, which is why it needs context, unlike
        // the forum pages.
        ActivityLauncher.launchSubActivity(context, DialogManager.PAGE_INTERESTED_GAMES);
        //-------------------------------------统计代码-------------------------------------//
        StatManager.getInstance().addStat("btn_myconcern`wdyx``");
    }

    /**
     * A relative path is handed to the browser page; any exception from switchToPage is logged and
     * swallowed, and the stat is recorded by onClick, not here.
     */
    private void openPrivilegePage() {
        try {
            GameUtil.switchToPage("browser", null,
                                  "/user/task/privilege.html");
        } catch (Exception e) {
            Logger.error("UserInfo#UserInfo onClick lv_privilege cause exception: " + e.toString());
        }
    }

    /**
     * Same handling as openPrivilegePage, for the task page.
     */
    private void openMyTasks() {
        try {
            GameUtil.switchToPage("browser", null,
                                  "/user/task/myTask.html");
        } catch (Exception e) {
            Logger.error("UserInfo#UserInfo onClick my_task cause exception: " + e.toString());
        }
    }

    @Override
    public void onMessage(Message2 message) {
        // The payload is cast to MessageData and its first item is compared with the AccountStatus
        // constants; any other status is ignored.
        if (message.type == EventType.ACCOUNT_STATUS_CHANGE) {
            MessageData messagePackage = (MessageData) message.payload;
            if (messagePackage.first == AccountStatus.LOGINED
                    || messagePackage.first == AccountStatus.UNLOGINED
                    || messagePackage.first == AccountStatus.UPDATE_NICKNAME) {
                refreshUserInfo();
            }
            if (messagePackage.first == AccountStatus.LOGINED) {
                // After a login, posts TAB_USERCENTER_REDPOINT_STATE with no payload, the same
                // event the level and task taps post after clearing a dot.
                BrivoViaClientApplication.getInstance().getEventCenter().post(EventType.TAB_USERCENTER_REDPOINT_STATE, (Object) null);
            }
        } else if (message.type == EventType.GET_USER_INFO_COMPLETE) {
            refreshUserInfo();
        }
    }

    @Override
    public void onClick(View view) {

        // Read once before the switch; only the sign, privilege and task cases use it, and each
        // skips its userInfo-dependent steps when it is null.
        UserCenterInfo userInfo = app.getAccountManager().getUserCenterInfo();

        switch (view.getId()) {
            case R.id.user_info:
                // When logged in, opens the account page with code 1033 and records the user's
                // ucid in the stat; when logged out, pulls the login prompt with a callback that
                // redraws the header on success.
                if (app.getAccountManager().isLoggedIn()) {
                    ActivityLauncher.launchBaseAccount(context, 1033);
                    //-------------------------------------统计代码-------------------------------------//
                    StatManager.getInstance().addStat(String.format("btn_zone`wdyx_zhzl`%d`",
                            BrivoViaClientApplication.getInstance().getAccountManager().getUcid()));

                } else {
                    AccountComponent.getInstance().pullLogin(new LoginRefreshCallback(this, buildLoginAction()));
                }
                break;
            case R.id.sign_btn:
                // With no cached info, a tap on the sign button does nothing.
                if (null != userInfo) {
                    if (!userInfo.userCheckInfo.checkIn) {
                        try {
                            GameUtil.switchToPage("browser", null,
                                                  "/user/task/checkIn.html");
                        } catch (Exception e) {
                            Logger.error("UserInfo#UserInfo onClick sign_btn cause exception: " + e.toString());
                        }

                        //----------------------------  统计代码  ----------------------------//
                        StatManager.getInstance().addStat("btn_register`wdyx_qd`1`");

                    } else {
                        // Marks the request as pending: the in-progress label and
                        // setClickable(false) block a second request until refreshUserInfo
                        // re-enables the button.
                        signButton.setText("签到中");
                        signButton.setClickable(false);
                        // This object is the listener, so the result arrives in onRequestFinished
                        // or onRequestError.
                        BrivoViaClientApplication.getInstance().getRequestSender().execute(RequestFactory.createSerialCombineRequest(), this);
                        //----------------------------  统计代码  ----------------------------//
                        StatManager.getInstance().addStat("btn_register`wdyx_qd`0`");

                    }
                }

                break;
            case R.id.user_info_gift:
                // Each login-gated entry from here on either opens its page or pulls the login
                // prompt with its own callback class, which wraps a fresh request from
                // buildLoginAction.
                if (app.getAccountManager().isLoggedIn()) {
                    openMyGift();
                } else {
                    AccountComponent.getInstance().pullLogin(new GiftLoginCallback(this, buildLoginAction()));
                }
                break;
            case R.id.user_info_posts:
                if (app.getAccountManager().isLoggedIn()) {
                    openMyActivities();
                } else {
                    AccountComponent.getInstance().pullLogin(new LoginSuccessCallback(this, buildLoginAction()));
                }
                break;
            case R.id.user_info_notifications:
                if (app.getAccountManager().isLoggedIn()) {
                    openMessages();
                } else {
                    AccountComponent.getInstance().pullLogin(new LogoutCallback(this, buildLoginAction()));
                }
                break;
            case R.id.user_info_follow:
                if (app.getAccountManager().isLoggedIn()) {
                    openFollowList();
                } else {
                    AccountComponent.getInstance().pullLogin(new AccountChangeCallback(this, buildLoginAction()));
                }
                break;
            case R.id.user_info_collect:
                // Favorites open without a login check.
                ActivityLauncher.launchSubActivity(context, 1010);
                //----------------------------  统计代码  ----------------------------//
                StatManager.getInstance().addStat("btn_favoritefolder`wdyx``");
                break;
            case R.id.lv_privilege:
                if (null != userInfo) {
                    // Sets the shared static flag so refreshUserInfo stops showing the dot, hides
                    // the dot now and posts the red-dot state event.
                    UserPrivilegeInfo.redPointClicked = true;
                    levelRedPoint.setVisibility(View.INVISIBLE);
                    BrivoViaClientApplication.getInstance().getEventCenter().post(EventType.TAB_USERCENTER_REDPOINT_STATE, (Object) null);
                }
                // The page opens even when userInfo is null; only the dot handling depends on it.
                openPrivilegePage();
                //----------------------------  统计代码  ----------------------------//
                StatManager.getInstance().addStat("detail_grade`wdyx_djtq``");
                break;

            case R.id.my_task:
                if (null != userInfo) {
                    // Mirrors the privilege case, using the task flag and the task dot.
                    UserTaskInfo.redPointClicked = true;
                    taskRedPoint.setVisibility(View.INVISIBLE);
                    BrivoViaClientApplication.getInstance().getEventCenter().post(EventType.TAB_USERCENTER_REDPOINT_STATE, (Object) null);
                }
                openMyTasks();
                //----------------------------  统计代码  ----------------------------//
                StatManager.getInstance().addStat("detail_task`wdyx_wdrw``");
                break;
            default:
                break;
        }
    }

    /**
     * Builds the request passed to the login prompt: type 1, the login string as action name, an
     * empty token, a fixed password field and a StatInfo tagged in extra1. Each call also records
     * a stat, so every login prompt started from onClick counts once.
     */
    private LoginRequest buildLoginAction() {
        LoginRequest request;
        request = new LoginRequest(1);
        request.setActionName(context.getString(R.string.login));
        request.setToken("");
        request.setPassword("floatview");
        StatInfo statInfo = new StatInfo();
        statInfo.extra1 = "wdyx_dltc";
        request.setStatInfo(statInfo);
        //----------------------------  统计代码  ----------------------------//
        StatManager.getInstance().addStat("btn_signin`wdyx_dltc``");
        return request;
    }
}
