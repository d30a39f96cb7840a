/*
 * Ticket login page. The user enters or picks a phone number. If a ticket for that number is
 * stored locally, the page submits it, plus an optional captcha, through
 * AccountTasks.loginByUserInfo with a TicketLoginCallback. Without a stored ticket it opens dialog
 * page 1044 instead. The phone field is prefilled once from AccountState.sessionKey, otherwise
 * from the first stored history account. A drop-down history list, built on demand from the
 * account history store, shows past numbers and lets them be removed. Whether the captcha section
 * is shown decides whether login() demands a captcha.
 */
package cn.brivovia.game9.biz.account.pages.smscode;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.brivovia.game9.R;
import cn.brivovia.game9.biz.account.AccountComponent;
import cn.brivovia.game9.biz.account.common.AccountStatus;
import cn.brivovia.game9.biz.account.common.AccountTasks;
import cn.brivovia.game9.biz.account.common.AccountUtils;
import cn.brivovia.game9.biz.account.common.FragmentArgs;
import cn.brivovia.game9.biz.account.common.TaskListener;
import cn.brivovia.game9.biz.account.common.ViewUtils;
import cn.brivovia.game9.biz.account.login.LoginFacade;
import cn.brivovia.game9.biz.account.login2.DeviceUtils;
import cn.brivovia.game9.biz.account.login2.FlagStore;
import cn.brivovia.game9.biz.account.login2.LoginRequest;
import cn.brivovia.game9.biz.account.login.item.Account;
import cn.brivovia.game9.biz.account.database.StoreProvider;
import cn.brivovia.game9.biz.account.db.history.AccountHistoryDao;
import cn.brivovia.game9.biz.account.login.util.StringUtils;
import cn.brivovia.game9.biz.account.pages.loginhistory.LoginHistoryAdapter;
import cn.brivovia.game9.biz.account.pages.garnisher.LoginButtonGarnisher;
import cn.brivovia.game9.biz.account.request.AccountState;
import cn.brivovia.game9.biz.account.request.UserInfo2;
import cn.brivovia.game9.biz.base.ui.MessageBox;
import cn.brivovia.game9.biz.base.ui.SpinningDialog;
import cn.brivovia.game9.biz.home.ActivityLauncher;
import cn.brivovia.game9.biz.home.BaseTabView;
import cn.brivovia.game9.lib.thread.ThreadPools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class TicketLoginFragment extends BaseTabView implements View.OnClickListener{
    
    MessageBox smartLoginView;
    
    /** 展开历史账号按钮 */
    ImageView historyArrow = null;
    
    /** 历史账号下拉列表 */
    ListView historyList = null;
    
    /** 上一个被选中登陆的手机号 */
    private String lastPhone = "";

    /** 手机号输入框*/  
    EditText phoneEdit = null;
    /**
     * Hidden during view setup. Its isShown() state decides whether login() requires a captcha and
     * whether a sign-in click is tracked.
     */
    LinearLayout captchaLayout;
    EditText captchaEdit; 
    
    /** 历史登录帐号列表的Adapter */
    LoginHistoryAdapter historyAdapter = null;
    
    /** 历史帐号列表 */
    ArrayList historyItems = null;
    
    /** 下拉列表 是否展开 */
    static boolean historyOpen = false;
    
    /** The delete (0) and pick (1) codes the history list reports. */
    private final static int[] emptyIntArray = new int[] {0, 1};

    /**
     * Inflates the layout only on the first call and remembers its layout params. Later calls
     * reuse the same root view and put those params back before handing over to the superclass.
     */
    @Override
    public View onCreateView(LayoutInflater itemMap, ViewGroup itemId, Bundle mail) {
        if(rootView == null){
            rootView = itemMap.inflate(R.layout.account_ticket_login_dialog_page, itemId, false);
            layoutParams = rootView.getLayoutParams();
        }else{
            if(layoutParams != null){
                rootView.setLayoutParams(layoutParams);
            }
        }
        return super.onCreateView(itemMap, itemId, mail);
    }

    @Override
    public void onViewCreated(View view, Bundle outState) {
        super.onViewCreated(view, outState);
        initViews();
    }

    /**
     * Every control is looked up with findView, so this runs after the view exists. It wires
     * listeners, prefills the phone field and posts the keyboard task last.
     */
    private void initViews() {
        
        //dialog_title 和 dialog_content 和 close按钮
        if(LoginFacade.isLoginStarted()){
            // Title and info text come from the current login request's action name and token, and
            // only while a login is started.
            LoginRequest loginRequest = LoginFacade.getCurrentLogin();
            if(loginRequest != null){
                ((TextView)findView(R.id.account_dialog_title)).setText(loginRequest.getActionName());
                ((TextView)findView(R.id.account_login_info)).setText(loginRequest.getToken());
            }
        }
        
        findView(R.id.account_dialog_close).setOnClickListener(this);
        findView(R.id.btn_signup).setOnClickListener(this);
        findView(R.id.account_ticketlogin_login_button).setOnClickListener(this);
        findView(R.id.account_ticket_login_linearlayout).setOnClickListener(this);
        
        historyArrow = (ImageView)findView(R.id.account_ticketlogin_historylist_imageView);
        historyArrow.setOnClickListener(this);
        // The arrow stays hidden unless at least two history accounts are loaded below.
        historyArrow.setVisibility(View.GONE);
        phoneEdit = (EditText)findView(R.id.account_ticketlogin_phonenum_edittext);
        
        historyList = (ListView)this.findView(R.id.account_ticket_login_history_listview);

        // A number in AccountState.sessionKey wins over history and is cleared after use, so it
        // prefills only once. In that case historyItems stays null until the list is first opened.
        if(StringUtils.isNotEmpty(AccountState.sessionKey)) {
            phoneEdit.setText(AccountState.sessionKey);
            AccountState.sessionKey = "";
        }else{
            // 获取存储历史账号信息至phoneEdit中
            historyItems = loadHistory();
            if(historyItems != null && historyItems.size()>0) {
                lastPhone = ((Account)historyItems.get(0)).getAccount();
                phoneEdit.setText(lastPhone);                      
                if(historyItems.size() == 1) {
                    //只记录一个登录历史，不显示下拉按钮
                }else if(historyItems.size() == 2){
                    //只记录两个登录历史，显示下拉按钮并将列表高度缩为三分之二
                    historyArrow.setVisibility(View.VISIBLE);
                    ViewGroup.LayoutParams params = historyList.getLayoutParams();
                    // Integer arithmetic: a 300 px list becomes 300*2/3 = 200 px.
                    params.height = params.height*2/3;
                    historyList.setLayoutParams(params);
                }else{
                    //大于2个帐号的 显示下拉按钮
                    historyArrow.setVisibility(View.VISIBLE);
                }           
            }
        }
        // Enter in the phone or captcha field runs the same login() as the login button.
        phoneEdit.setOnKeyListener(new PhoneEnterListener(this));
        
        captchaLayout = (LinearLayout)findView(R.id.account_section_captcha_linearlayout);
        // Starts hidden, so a first login() never asks for a captcha.
        captchaLayout.setVisibility(View.GONE);
        captchaEdit = (EditText)findView(R.id.account_captcha_edittext);
        captchaEdit.setOnKeyListener(new CaptchaEnterListener(this));
        captchaEdit.setOnKeyListener(new CaptchaEnterConsumer(this));
        
        initSmartLogin();
        
        // Posted after the prefill above, so the keyboard opens only when no number was filled in.
        ThreadPools.post(new ShowKeyboardTask(this));
    }

    /**
     * 初始化快捷登录按钮
     */
    private void initSmartLogin() {
        TextView smartLoginButton = (TextView) this.findView(R.id.account_smarticonlogin_textview);
        LoginButtonGarnisher loginButtonGarnisher = new LoginButtonGarnisher(smartLoginButton);
        loginButtonGarnisher.showUcLogin(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            
            case R.id.account_dialog_close:
                goBack();
                // After closing, UNLOGINED is reported only when the app's account manager shows
                // no logged-in user.
                if(! app.getAccountManager().isLoggedIn()){
                    AccountComponent.getInstance().onStateChanged(AccountStatus.UNLOGINED);
                }
                break;
                
            case R.id.btn_signup:
                ActivityLauncher.launchDialogAccount(getActivity(), 1047);
                AccountComponent.getInstance().trackEvent("btn_signup`" + LoginFacade.getLoginSourceName() + "``");
                break;
                
            case R.id.account_ticketlogin_login_button:
                // Sign-in is tracked only while the captcha section is hidden and no one is logged
                // in. Clicks with the captcha visible still log in but are not counted.
                if(!(captchaLayout.isShown()) && !AccountComponent.getInstance().isLogined()){
                    AccountComponent.getInstance().trackEvent("btn_signin`" + LoginFacade.getLoginSourceName() + "``");
                }
                login();
                break;

            case R.id.account_ticket_login_linearlayout:
                hideHistory();
                break;
            
            case R.id.account_ticketlogin_historylist_imageView:
                toggleHistory(v);
                break;
            
        }
        
    }
    
    /**
     * Checks run in order: empty number, then AccountUtils.isValidPhone, then a stored-ticket
     * lookup. Only with a ticket does a login request start. Otherwise page 1044 opens, unless SMS
     * login is disabled.
     */
    final void login(){

        String phonenum = phoneEdit.getText().toString().trim();
        
        // 手机号为空或格式不正确时，系统提示
        if( StringUtils.isEmpty(phonenum)) {
            DeviceUtils.showToast("");
        } else if (!AccountUtils.isValidPhone(phonenum)) {
            DeviceUtils.showToast("手机号码不正确");
        } else {
            // Tickets are looked up per phone number in the account history store.
            String ticket = StoreProvider.getUserSession().getTicket(phonenum);
            if(StringUtils.isNotEmpty(ticket)){
                String captcha = captchaEdit == null ? "" : captchaEdit.getText().toString();
                // An empty captcha blocks the request only while the captcha section is shown.
                // When it is hidden, the empty string is sent.
                if(captchaLayout.isShown() && StringUtils.isEmpty(captcha)){
                    DeviceUtils.showToast("");
                }else{
                    // The phone number goes in as user name and the ticket as access token, and
                    // the captcha text goes through setAvatarUrl. The remaining fields are fixed
                    // values.
                    UserInfo2 loginBean = new UserInfo2();
                    loginBean.setUserName(phonenum);
                    loginBean.setAvatarType(3);
                    loginBean.setMale(true);
                    loginBean.setAccessToken(ticket);
                    loginBean.setVip(true);
                    loginBean.setAvatarUrl(captcha);
                    loginBean.setLevel(0);
                    loginBean.setRemembered(false);
                    AccountTasks.loginByUserInfo(loginBean, createLoginCallback());
                }
            }else{
                // 本地没有该手机号的ticket，转到短信登录
                if(FlagStore.isFlag("disableSmsCode")){
                    DeviceUtils.showToast("很抱歉，手机号登录暂不可用");
                    return;
                }

                // arg1 = 0 with the bare number as data. TicketLoginCallback opens the same page
                // with arg1 = 1 and a JSON string.
                FragmentArgs args = new FragmentArgs();
                args.arg1 = 0;
                args.data = phonenum;
                ActivityLauncher.launchDialogAccountWithArgs(getActivity(), 1044, args);
            }
        }
    }

    private TaskListener createLoginCallback() {
        // A new dialog is built for each attempt. TicketLoginCallback opens it in onStart and
        // closes it in onEnd.
        SpinningDialog waitingTicketLoginDialog = ViewUtils.createLoadingDialog(getActivity(), "正在轻松登录...");
        return new TicketLoginCallback(this, waitingTicketLoginDialog);
    }
    
    /**
     * 显示、隐藏 历史纪录
     */
    @SuppressLint("UseSparseArrays")
    private void toggleHistory(View v){
        // Acts only when the static flag and the list's visibility agree: open and visible closes
        // the list, closed and gone opens it.
        if( historyOpen && historyList.getVisibility() == View.VISIBLE) {
            /* 关闭 */
            updateArrowIcon(SortDirection.DOWN);
            historyList.setVisibility(View.GONE);
        } else if( !historyOpen && historyList.getVisibility() == View.GONE){
            /* 开启 */
            updateArrowIcon(SortDirection.UP);
            historyList.setVisibility(View.VISIBLE);
            
            // The number currently in the field, not the last login, decides which row is marked
            // selected.
            lastPhone = phoneEdit.getText().toString(); 
            
            ArrayList selected = new ArrayList();
            List<Account> displayedItems = new ArrayList<Account>();
            //历史列表为空时才重新读取
            if(historyItems == null || historyItems.size() == 0) {
                historyItems = loadHistory();
            }

            // Builds two parallel lists: selected holds one row map per shown account and
            // displayedItems holds the Account itself, at the same index. removeHistoryItem relies
            // on that alignment.
            Iterator it = historyItems.iterator();
            while (it.hasNext()) {    
                Account userInfo = null;
                HashMap map = new HashMap();
                userInfo = (Account)it.next();
                String phone = userInfo.getAccount();
                if(!StringUtils.isNotEmpty(phone)) {//跳过手机号码无效的帐号
                    continue;
                }else if(phone.contains("#")){//跳过手机号码包含#的帐号
                    continue;
                }
                displayedItems.add(userInfo);
                String name = userInfo.getAccount();
                String img = userInfo.getGameName();
                // Row keys: 1 = account name, 2 = game name, 3 = whether the row matches
                // lastPhone.
                map.put(1, name);
                map.put(2, img);
                if( lastPhone != null && lastPhone.equals(phone)){
                    map.put(3, true);
                }else{
                    map.put(3, false);
                }
                selected.add(map);
            }
            
            historyAdapter = new LoginHistoryAdapter(getActivity(), emptyIntArray, selected, new AccountActionHandler(this, selected, displayedItems));
            historyList.setAdapter(historyAdapter);
        }
        
        // Flips on every call, also when neither branch above ran.
        historyOpen = !historyOpen;
    } 

    /**
     * Deletes the row at position from the store by its key-1 account name. Only when the store
     * reports a changed row are both parallel lists trimmed at that index and the adapter
     * refreshed. Example: removing position 1 of three rows leaves the third account at index 1 in
     * both lists.
     */
    void removeHistoryItem(ArrayList selected, int position, List<Account> displayedItems) {
        if(deleteHistoryAccount(((HashMap)selected.get(position)).get(1).toString())){
            selected.remove(position);
            
            String uid = displayedItems.remove(position).getAccount();
            
            historyAdapter.setItems(selected);
            historyAdapter.notifyDataSetChanged();
            
            if(selected.size() <=0 || selected.size() >= 5){
            }
            
            if(AccountState.sessionKey.equals(uid)){
            }
        }
    }

    /**
     * Returns every account the history store lists, in the store's order; initViews treats the
     * first entry as the number to prefill.
     */
    private ArrayList loadHistory() {
        AccountHistoryDao userSession  = StoreProvider.getUserSession();
        ArrayList list = userSession.listAllAccounts();
        return list;
    }
    
    /**
     * 从数据库删除 选中的历史记录
     */
    private boolean deleteHistoryAccount(String entryName) {
        AccountHistoryDao userSession  = StoreProvider.getUserSession();
        // markDeleted receives an Account with only the name set. A count of 0 means nothing was
        // removed, and the caller keeps its rows.
        Account account = new Account();
        account.setAccount(entryName);
        int rows = userSession.markDeleted(account);
        return rows > 0;
    }
    /**
     * 换UP或者DOWN的图标
     */
    private void updateArrowIcon(SortDirection direction){
        if(direction == SortDirection.UP){
            historyArrow.setImageDrawable(app.getResources().getDrawable(R.drawable.account_img_arrow_up));
        }else if(direction == SortDirection.DOWN){
            historyArrow.setImageDrawable(app.getResources().getDrawable(R.drawable.account_img_arrow_down));
        }
    }
    
    private void hideHistory() {
        // Closes the list and resets the arrow but leaves historyOpen as it is.
        if (historyOpen) {
            updateArrowIcon(SortDirection.DOWN);
            historyList.setVisibility(View.GONE);
        }
    }
    
    void setCaptchaShown(boolean shown){
        // The switch happens later in a posted TicketModeSwitcher, not inside this call.
        ThreadPools.post(new TicketModeSwitcher(this, shown));
    }
    
    @Override
    public boolean shouldShowTitle() {
        return false;
    }
}
