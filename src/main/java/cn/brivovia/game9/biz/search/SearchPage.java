/*
 * Drives the search screen. Each edit of the search box is debounced through SearchHandler into a
 * suggestion request, and the reply fills a one-game list and the history/suggestion list. A
 * search loads the result URL into the embedded browser tab and swaps it in for the scroll layout.
 * Recommended keywords supply a random hint, and searching with an empty box uses that hint and
 * reports an ad click. Download and follow events arrive between onResume and onPause. Most
 * methods assume the views built in onCreateView already exist.
 */
package cn.brivovia.game9.biz.search;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;

import cn.brivovia.game9.R;
import cn.brivovia.game9.biz.base.fragment.BrowserTabFragment;
import cn.brivovia.game9.biz.base.browser.BrowserTab;
import cn.brivovia.game9.biz.base.ui.CustomListView;
import cn.brivovia.game9.biz.base.ui.MessageBox;
import cn.brivovia.game9.biz.account.login.util.StringUtils;
import cn.brivovia.game9.biz.download.impl.InterestedGameManager;
import cn.brivovia.game9.biz.download.item.DownloadManagerAdapter;
import cn.brivovia.game9.biz.download.item.GameEntry;
import cn.brivovia.game9.biz.main.common.DownloadEventDispatcher;
import cn.brivovia.game9.biz.stat.StatHelper;
import cn.brivovia.game9.biz.stat.StatManager;
import cn.brivovia.game9.biz.util.GameViewUtils;
import cn.brivovia.game9.biz.util.NavigationUtil;
import cn.brivovia.game9.biz.util.GameUtil;
import cn.brivovia.game9.lib.net.NetworkMonitor;
import cn.brivovia.game9.lib.net.NetworkState;
import cn.brivovia.game9.lib.thread.ThreadPools;
import cn.brivovia.game9.lib.datadroid.requestmanager.Request;
import cn.brivovia.game9.lib.datadroid.requestmanager.RequestListener;
import cn.brivovia.game9.lib.util.IoUtils;
import cn.brivovia.game9.model.parcel.game.base.AdStatInfo;
import cn.brivovia.game9.model.parcel.game.base.Game;
import cn.brivovia.game9.model.parcel.recommend.RecommendKeywordInfo;
import cn.brivovia.game9.model.parcel.search.SearchAutoCompleteData;
import cn.brivovia.game9.model.pojo.InterestedGame;
import cn.brivovia.game9.module.log.Logger;
import cn.brivovia.game9.module.download.DownloadActionHelper;
import cn.brivovia.game9.module.message.EventType;
import cn.brivovia.game9.module.message.Message2;
import cn.brivovia.game9.module.message.MessageListener;
import cn.brivovia.game9.net.request.RequestFactory;
import cn.brivovia.game9.net.operation.AutocompleteParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchPage extends BrowserTabFragment implements TextWatcher, View.OnClickListener, View.OnKeyListener,
		AbsListView.OnScrollListener, RequestListener, MessageListener {

	private ScrollView searchLayout;

	/**
	 * Replaced by showAdGame on each suggestion reply that carries a game, so other classes read
	 * this field each time instead of keeping the adapter.
	 */
	DownloadManagerAdapter downloadAdapter;
	HistoryAdapter historyAdapter;

	EditText searchEdit;
	private Button clearButton;
	/**
	 * Holds RecommendKeywordInfo items, taken from the app or parsed from a keyword reply.
	 */
	private List keywords = new ArrayList();
	
	/**
	 * Index of the keyword whose adWord is the hint. A refresh to an empty list leaves this index
	 * stale, so readers check it against keywords.size() first.
	 */
	private int keywordIndex;

	private MessageBox confirmDialog;

	private CustomListView downloadList;
	CustomListView historyList;
	/**
	 * Maps GameUtil.joinIdAndText(game id, package name) to the shown ad entry so
	 * DownloadEventDispatcher can update it. showAdGame swaps in a fresh map.
	 */
	private Map adGameMap = new HashMap();
	/**
	 * Set when the page opens with a recommended keyword argument. It then stops keyword replies
	 * from replacing the list and skips the show report in onShown.
	 */
	private boolean hasAdKeywords = false;
	
	
	/**
	 * Delivers the one-second delayed suggestion messages; see scheduleSuggestions.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new SearchHandler(this);

	private void initWebView() {
		browserTab = (BrowserTab) findView(R.id.webview);
		browserTab.setWebViewClient(new SearchWebViewClient(this));

	}

	private void initInputViews() {
		findView(R.id.btnBack).setOnClickListener(this);
		// search edit
		searchEdit = (EditText) findView(R.id.etSearch);
		// Every text change runs onTextChanged, including the setText calls made by this class.
		searchEdit.addTextChangedListener(this);

		clearButton = (Button) findView(R.id.btnClearEditBox);
		clearButton.setOnClickListener(this);
		findView(R.id.btnSearch).setOnClickListener(this);
		searchEdit.setFocusableInTouchMode(true);
		// Lets onKey handle Enter and Back on the edit box.
		searchEdit.setOnKeyListener(this);
	}
	
	private void initListViews() {
		// layouts
		searchLayout = (ScrollView) findView(R.id.search_layout);
		
		// list
		downloadList = (CustomListView) findView(R.id.lvSearchDownload);
		downloadAdapter = new DownloadManagerAdapter(GameViewUtils.createItemList(0), this.getContext());
		downloadList.setAdapter(downloadAdapter);
		// The custom list views are sized to their children, so each change to an adapter is
		// followed by this call.
		downloadList.setListViewHeightBasedOnChildren();
		downloadList.setOnItemClickListener(downloadItemListener);

		// historyItemList
		historyAdapter = new HistoryAdapter(this);
		historyList = (CustomListView) findView(R.id.lvSearchHistory);
		historyList.setAdapter(historyAdapter);
		historyList.setOnItemClickListener(historyItemListener);
		// History stored by saveSearchHistory is read back here. An empty string means nothing has
		// been saved yet.
		String oldHistoryData = app.getPrefs().getString("search_history", "");
		if (oldHistoryData.length() > 0) {
			historyAdapter.loadHistory(oldHistoryData);
		}
		historyList.setListViewHeightBasedOnChildren();
	}

    /**
     * 追加一些必要的事件
     */
    @Override
    public void onResume() {
    	// Listeners added here are removed one for one in onPause, so download events reach
    	// onMessage while the page is resumed.
    	super.onResume();
    	eventCenter.addListener(EventType.DOWNLOAD_EVENT_PREPARE, this);
		eventCenter.addListener(EventType.DOWNLOAD_EVENT_RECEIVE_FILE_LENGTH, this);
		eventCenter.addListener(EventType.DOWNLOAD_EVENT_PAUSE, this);
		eventCenter.addListener(EventType.DOWNLOAD_EVENT_RESUME, this);
		eventCenter.addListener(EventType.DOWNLOAD_EVENT_CANCEL, this);
		eventCenter.addListener(EventType.DOWNLOAD_EVENT_COMPLETE, this);
		eventCenter.addListener(EventType.DOWNLOAD_EVENT_ERROR, this);
		eventCenter.addListener(EventType.DOWNLOAD_EVENT_PROGRESS_UPDATE, this);
		eventCenter.addListener(EventType.DOWNLOAD_EVENT_PENDING, this);
		eventCenter.addListener(EventType.DELETE_DOWNLOAD_RECORD_COMPLETE, this);
		eventCenter.addListener(EventType.PACKAGE_EXTRACTING_DATA_PACKAGE, this);
		eventCenter.addListener(EventType.DOWNLOAD_EVENT_RETRY, this);
		eventCenter.addListener(EventType.DOWNLOAD_EVENT_QUEUE, this);
		eventCenter.addListener(EventType.DOWNLOAD_EVENT_STOP, this);
		
		eventCenter.addListener(EventType.REFRESH_CATE_KEY_WORD, this);
		eventCenter.addListener(EventType.FOLLOW_STATE_CHANGE, this);
    }

    @Override
    public void onPause() {
    	super.onPause();

    	// Keep this list in step with onResume; a type left registered would keep calling
    	// onMessage after the page is paused.
    	eventCenter.removeListener(EventType.DOWNLOAD_EVENT_PREPARE, this);
    	eventCenter.removeListener(EventType.DOWNLOAD_EVENT_RECEIVE_FILE_LENGTH, this);
    	eventCenter.removeListener(EventType.DOWNLOAD_EVENT_PAUSE, this);
    	eventCenter.removeListener(EventType.DOWNLOAD_EVENT_RESUME, this);
    	eventCenter.removeListener(EventType.DOWNLOAD_EVENT_CANCEL, this);
    	eventCenter.removeListener(EventType.DOWNLOAD_EVENT_COMPLETE, this);
    	eventCenter.removeListener(EventType.DOWNLOAD_EVENT_ERROR, this);
    	eventCenter.removeListener(EventType.DOWNLOAD_EVENT_PROGRESS_UPDATE, this);
    	eventCenter.removeListener(EventType.DOWNLOAD_EVENT_PENDING, this);
    	eventCenter.removeListener(EventType.DELETE_DOWNLOAD_RECORD_COMPLETE, this);
    	eventCenter.removeListener(EventType.PACKAGE_EXTRACTING_DATA_PACKAGE, this);
    	eventCenter.removeListener(EventType.DOWNLOAD_EVENT_RETRY, this);
    	eventCenter.removeListener(EventType.DOWNLOAD_EVENT_QUEUE, this);
    	eventCenter.removeListener(EventType.DOWNLOAD_EVENT_STOP, this);
    	
    	eventCenter.removeListener(EventType.REFRESH_CATE_KEY_WORD, this);
    	eventCenter.removeListener(EventType.FOLLOW_STATE_CHANGE, this);
    }

    @Override
    @SuppressWarnings("deprecation")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Views are built once. A later call reuses rootView and skips argument handling.
		if (rootView == null) {
			// load resources
			rootView = inflater.inflate(R.layout.search_view_page, container, false);
			keywords = app.getKeywords();
			
			// init views
			initInputViews();
			initListViews();
			initWebView();
			
			// The argument is read and the arguments are then cleared, so the keyword is applied
			// only on this first build.
			RecommendKeywordInfo adKeyword = (RecommendKeywordInfo) getArguments().getParcelable("recommend_keyword_info");
			getArguments().clear();
			
			Logger.info("Search#onCreateView");
			if (adKeyword != null && adKeyword instanceof RecommendKeywordInfo) {
				// indexOf depends on RecommendKeywordInfo equality. A keyword not found falls back
				// to index 0; for example, a list of 3 with no match gives keywordIndex 0.
				keywordIndex = keywords.indexOf(adKeyword);
				if(keywordIndex < 0) {
					keywordIndex = 0;
				}
				hasAdKeywords = true;
				// set ad-keyword hint
				searchEdit.setHint(adKeyword.adWord);

				// setText fires onTextChanged, which schedules suggestions and hides the result
				// tab, so search() must come after it. search() also needs the views from the init
				// calls above.
				if (adKeyword.searchImmediately) {
					searchEdit.setText(adKeyword.adWord);
					search();
				} else {
					searchEdit.requestFocus();
					IoUtils.showSoftInput(app);
				}
			} else {
				if (keywords.size() > 0) {
					final int size = keywords.size();
					// Picks a random hint; for example, size 4 gives an index from 0 to 3.
					keywordIndex = new Random().nextInt(size);
					final RecommendKeywordInfo keywordInfo = (RecommendKeywordInfo) keywords.get(keywordIndex);
					searchEdit.setHint(keywordInfo.adWord);
				}

				searchEdit.requestFocus();
				IoUtils.showSoftInput(app);
			}

			// show clear button if keywords exist
			int length = searchEdit.getText().toString().length();
			// Moves the cursor to the end of any prefilled text.
			if (length > 0) {
				clearButton.setVisibility(View.VISIBLE);
				searchEdit.setSelection(length);
			} else {
				clearButton.setVisibility(View.GONE);
			}
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	private void loadResultPage(Object searchUrl) {
		// A null URL loads nothing, though showSearchResult still makes the tab visible.
		if (searchUrl != null) {
			String url = (String) searchUrl;
			// Drops earlier result pages from the tab's back history before loading.
			browserTab.clearHistory();
			browserTab.loadResolvedUrl(url);
		}
	}

	@Override
	@SuppressWarnings("deprecation")
	public void onDestroy() {
		super.onDestroy();
		// The tab is blanked and destroyed only if it was showing results.
		if (browserTab.getVisibility() == View.VISIBLE) {
			browserTab.loadUrl("about:blank");
			browserTab.destroy();
		}
	}

	@Override
	public void onShown() {
		// With a keyword argument the hint came from that argument, so no show report is sent
		// here.
		if (!hasAdKeywords) {
			reportAdShow();
		}
		super.onShown();
	}

	@Override
	public void onPageHidden() {
		IoUtils.hideSoftInput(app, searchEdit.getWindowToken());
		super.onPageHidden();
	}

	private void reportAdShow() {
		// Reports only while the box is empty, that is, while the hint is what the user sees, and
		// only with an index inside the list.
		if (keywords.size() > 0 && StringUtils.isEmpty(getKeyword()) && keywordIndex < keywords.size()) {
			RecommendKeywordInfo adKeyword = (RecommendKeywordInfo) keywords.get(keywordIndex);
			StatHelper.sendJsonStatWithExtras(null, "ad_show", "ss_mrgjc", adKeyword.adWord, "",
					String.valueOf(adKeyword.admId), String.valueOf(adKeyword.adpId));
		}
	}

	final void saveSearchHistory() {
		// A null joined string leaves the stored history untouched.
		final String historyString = historyAdapter.getHistoryJoined();
		if (historyString != null) {
			app.getPrefs().edit().putString("search_history", historyString).commit();
		}
	}

	/**
	 * Trimmed, so text made only of spaces counts as empty.
	 */
	final String getKeyword() {
		return searchEdit.getText().toString().trim();
	}

	private String getHintText() {
		return searchEdit.getHint().toString().trim();
	}

	/**
	 * 执行搜索
	 */
	private void search() {
		String keyword = getKeyword();
		RecommendKeywordInfo adKeyword = null;
		if (keywords.size() > 0 && keywordIndex < keywords.size()) {
			adKeyword = (RecommendKeywordInfo) keywords.get(keywordIndex);
		}
		// Blank text with no recommended keyword shows a toast and searches nothing; the history
		// is still saved below.
		if ((keyword.length() == 0 && adKeyword == null)) {
			app.showAnimationsToast("搜索关键字不能为空.", null, 0, 0);
		} else {
			IoUtils.hideSoftInput(app, searchEdit.getWindowToken());
			// Example: the box holds two spaces, keywords has 3 items and keywordIndex is 1. The
			// trimmed keyword is empty, so the hint text is searched and an ad click is reported
			// for item 1.
			if (keyword.length() == 0) {
				keyword = getHintText();
				StatHelper.sendJsonStatWithExtras(null, "ad_click", "ss_mrgjc", adKeyword.adWord, "",
						String.valueOf(adKeyword.admId), String.valueOf(adKeyword.adpId));
			}
			showSearchResult(keyword);
			// The last searched word is kept in prefs, and the history gains the same word.
			app.getPrefs().edit().putString("pref_key_search_word_value", keyword).commit();
			historyAdapter.addHistory(keyword);
		}
		saveSearchHistory();
	}

	void showSearchResult(String keyword) {
		loadResultPage(NavigationUtil.getSearchUrl(app, keyword));
		setResultVisible(true);
	}

	/**
	 * 转至游戏详情页
	 */
	void openGameDetail(int appId, String keyword) {
		IoUtils.hideSoftInput(app, searchEdit.getWindowToken());
		NavigationUtil.openGameDetail(appId);
	}
	
	@Override
	public boolean onKey(View view, int keyCode, KeyEvent event) {
		// Only ACTION_DOWN is handled, so each key press acts once. Enter returns false and the
		// event goes on; Back returns true to consume it.
		switch (event.getAction()) {
		case KeyEvent.ACTION_DOWN:
			switch (keyCode) {
			case KeyEvent.KEYCODE_ENTER:
				search();
				break;
			case KeyEvent.KEYCODE_BACK:
				goBack();
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public void onClick(View view) {
		int vid = view.getId();
		switch (vid) {
		case R.id.btnHeaderBarBack:
			goBack();
			break;
		case R.id.btnSearch:
			search();
			break;
		case R.id.btnBack:
			IoUtils.hideSoftInput(app, searchEdit.getWindowToken());
			goBack();
			break;
		case R.id.btnClearEditBox:
			// Clearing the text fires onTextChanged, which empties the game list and shows history
			// again.
			searchEdit.setText("");
			historyAdapter.showHistory();
			historyList.setListViewHeightBasedOnChildren();
			break;
		// 搜索联想
		case R.id.btnItemAddBG:
		case R.id.btnItemAdd:
			// Suggestion rows keep a ViewHolder as the tag of the button's grandparent view, so
			// the row layout must keep that nesting.
			ViewHolder holder = (ViewHolder)((View)view.getParent().getParent()).getTag();
			CharSequence text = holder.keywordView.getText();
			// Copying the suggestion into the box starts a new suggestion round for that text.
			searchEdit.setText(text);
			searchEdit.setSelection(text.length());
			StatManager.getInstance().addStat("btn_add`ss``");
			break;
		default:
			break;
		}
	}

	final void showClearHistoryDialog() {
		// One dialog is reused, and its listener is set anew on each show.
		if (confirmDialog == null) {
			confirmDialog = new MessageBox(getContext());
		}
		confirmDialog.setTitle("清空");
		confirmDialog.setPositiveText("取消");
		confirmDialog.setNegativeText("确定");
		confirmDialog.setMessage("是否清空历史记录？");
		confirmDialog.setListener(new ClearHistoryListener(this));
		confirmDialog.showDialog(true, false);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Shows the clear button once text appears and hides it when the box empties.
		if (clearButton.getVisibility() == View.GONE && s.length() > 0) {
			clearButton.setVisibility(View.VISIBLE);
		} else if (s.length() == 0 && clearButton.getVisibility() == View.VISIBLE) {
			clearButton.setVisibility(View.GONE);
		}
		scheduleSuggestions(s);
		// Any edit hides the result tab and blanks its page, returning to the suggestion layout.
		setResultVisible(false);
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
	
	private void scheduleSuggestions(CharSequence s) {
		String text = s.toString().trim();
		// Debounce: each keystroke replaces the pending message, so only text left unchanged for
		// 1000 ms is requested. Typing "abc" quickly yields one task for "abc".
		if (text != null && text.length() > 0) {
			Message msg = handler.obtainMessage(SearchHandler.SUGGESTION_TASK, text);
			// The message from obtainMessage is not queued yet, so this removes only older ones.
			handler.removeMessages(SearchHandler.SUGGESTION_TASK);
			handler.sendMessageDelayed(msg, 1000);
		} else {
			// Empty text resets the page to its idle state: no game, history shown, and a hint
			// show report.
			downloadAdapter.clearItems();
			downloadList.setListViewHeightBasedOnChildren();
			historyAdapter.showHistory();
			historyList.setListViewHeightBasedOnChildren();
			reportAdShow();
		}
	}

	void startSuggestionTask(String text) {
		// KeywordRunnable runs on the thread pool with the text.
		ThreadPools.runOnPool(new KeywordRunnable(this, text));
	}

    void requestSuggestions(String text) {
        // No request is sent while the network is unavailable, so no suggestion reply arrives.
        if (NetworkMonitor.getNetworkType() != NetworkState.UNAVAILABLE) {
            // Replies come back to this page's onRequestFinished or onRequestError.
            app.getRequestSender().execute(RequestFactory.createAutocompleteRequest(text), this);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Hides the keyboard when the user starts dragging a list.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
            IoUtils.hideSoftInput(app, searchEdit.getWindowToken());
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // empty implementation
    }

    @Override
    public void onRequestFinished(Request request, Bundle resp) {
        switch (request.getRequestType()) {
        // Type 2101 goes to the suggestion handler and 2102 to the keyword handler; other types
        // are ignored.
        case 2101:
            handleSuggestionData(resp);
            break;
        case 2102:
            handleKeywordData(resp);
            break;
        }

    }

    @Override
    public void onRequestError(Request request, Bundle resp, int statusCode, int errorType) {
        switch (request.getRequestType()) {
        // Failed suggestion requests are still passed on, since handleSuggestionData tolerates a
        // null bundle or missing data.
        case 2101:
            handleSuggestionData(resp);
            break;
        }
    }

    private void handleKeywordData(Bundle bundle) {
        final String data = bundle.getString("inputKeywordsData");
        // Keywords given as an argument are not overwritten by a reply, but the show report runs
        // either way.
        if (!hasAdKeywords) {
            parseAdKeywords(data);
        }
        reportAdShow();
    }

    private void parseAdKeywords(String jsonData) {
        List adKeywords = new ArrayList();
        // Empty or absent data, or an empty adms array, only logs a warning and keeps the current
        // keywords.
        if (TextUtils.isEmpty(jsonData)) {
            Logger.warn("%s The response default keyword is null or empty ! ", "Search#");
        } else {
            final JSONObject json = IoUtils.parseJsonObject(jsonData);
            JSONArray admsArray = IoUtils.getJSONArray(json, "adms");
            if (admsArray != null && admsArray.length() != 0) {
                // adpId is read once from the top-level object and shared by every parsed keyword.
                final int adpId = IoUtils.getInt(json, "adpId", 0);
                for (int i = 0; i < admsArray.length(); i++) {
                	JSONObject obj = IoUtils.getJSONObject(admsArray, i);
                    RecommendKeywordInfo keywordInfo = new RecommendKeywordInfo();
                    keywordInfo.gameId = IoUtils.getInt(obj, "gameId", 0);
                    keywordInfo.gameName = IoUtils.getString(obj, "gameName");
                    keywordInfo.admId = IoUtils.getInt(obj, "admId", 0);
                    keywordInfo.adWord = IoUtils.getString(obj, "adWord");
                    keywordInfo.adpId = adpId;
                    adKeywords.add(keywordInfo);
                }
                final int size = adKeywords.size();
                // size is at least 1 here, so nextInt is valid. keywordIndex now points into the
                // new list, and this.keywords is set to that same list.
                keywordIndex = new Random().nextInt(size);
                final RecommendKeywordInfo keywordInfo = (RecommendKeywordInfo) adKeywords.get(keywordIndex);
                searchEdit.setHint(keywordInfo.adWord);
                app.setKeywords((ArrayList) adKeywords);
                keywords = adKeywords;

            } else {
                Logger.warn("%s The response adms port is null or empty ! ", "Search#");
            }
        }
    }

    private void handleSuggestionData(Bundle bundle) {
        // A reply that arrives after the box was emptied is dropped, so the idle state set by
        // scheduleSuggestions stays.
        if (StringUtils.isEmpty(searchEdit.getText().toString()) || bundle == null) {
            return;
        }
        // The class loader lets the Bundle unparcel SearchAutoCompleteData.
        bundle.setClassLoader(SearchAutoCompleteData.class.getClassLoader());
        try {
            SearchAutoCompleteData data = (SearchAutoCompleteData) bundle.getParcelable(AutocompleteParams.RESULT_DATA);
            if (data != null) {
                // A first game replaces the one-game list; without one, the list is emptied.
                if (data.firstGame != null) {
                    showAdGame(data.firstGame);
                } else {
                    if (downloadAdapter != null) {
                        downloadAdapter.clearItems();
                        downloadList.setListViewHeightBasedOnChildren();
                    }
                }
                //联想关键词展示
                if (data.words != null && data.words.size() > 0) {
                    historyAdapter.setSuggestions(data.words);
                    historyList.setListViewHeightBasedOnChildren();
                }
            }
        } catch (Exception re) {
            // Any exception while reading the reply is logged and swallowed, so updates made
            // before it remain.
            Logger.error(re);
        }
    }

    @Override
    public void onMessage(Message2 message) {
        super.onMessage(message);
        if (message.type == EventType.FOLLOW_STATE_CHANGE) {
            if (message.payload instanceof JSONArray) {
                // Each row whose id matches a changed game takes that game's follow flag. With n
                // rows and m changes this compares n times m pairs.
                ArrayList<InterestedGame> list = InterestedGameManager.parseInterestedGames((JSONArray) message.payload);
                List<GameEntry> gameList = downloadAdapter.getItems2();
                for (GameEntry game : gameList) {
                    for (InterestedGame interestedGame : list) {
                        if (game.getGameId() == interestedGame.gameId) {
                            game.setFollowed(interestedGame.isFollow);
                        }
                    }
                }
                downloadAdapter.notifyDataSetChanged();
                downloadList.setListViewHeightBasedOnChildren();
            }
        } else if (message.type == EventType.REFRESH_CATE_KEY_WORD) {
        	// Reloads keywords and picks a new random hint. An empty list leaves the hint and
        	// keywordIndex unchanged.
        	keywords = app.getKeywords();

			final int size = keywords.size();
			if (size > 0) {
				keywordIndex = new Random().nextInt(size);
				final RecommendKeywordInfo keywordInfo = (RecommendKeywordInfo) keywords.get(keywordIndex);
				searchEdit.setHint(keywordInfo.adWord);
			}
        }
        else {
            // Every other type is treated as a download event and applied to the ad entry through
            // adGameMap and the adapter.
            DownloadEventDispatcher.dispatch(message.type, message.payload, adGameMap, downloadAdapter, downloadList,
                    app);
            downloadList.setListViewHeightBasedOnChildren();
        }
    }

    /**
     * Field initializers run at construction, before initListViews attaches these listeners.
     */
    private AdapterView.OnItemClickListener downloadItemListener = new AppItemClickListener(this);
	
	private AdapterView.OnItemClickListener historyItemListener = new HistoryItemClickListener(this);

	private void showAdGame(Game game) {
		// The entry carries ad_show stat info tagged ss_lx and is prepared for download actions
		// before display.
		GameEntry ge = GameEntry.fromGameStat(game, AdStatInfo.createFromGame(game, "ad_show", "ss_lx"));
		DownloadActionHelper.prepare(ge);
		
		// A fresh single-entry map, so download events update only the current ad game.
		adGameMap = new HashMap();
		adGameMap.put(GameUtil.joinIdAndText(game.getGameId(), game.getPackageName()), ge);
		
		List list = new ArrayList(1);
		list.add(ge);
		DownloadActionHelper.prepareAll(list);
		// A new adapter is built each time, and the field is reassigned so AppItemClickListener
		// reads the right item.
		downloadAdapter = new DownloadManagerAdapter(list,getContext());
		downloadAdapter.setType(DownloadManagerAdapter.TYPE_FOLLOW);
		downloadAdapter.setStatParams("index", "mryj", 2);
		downloadAdapter.setPageName(searchEdit.getText().toString());
		downloadList.setAdapter(downloadAdapter);
	}
    
	private void setResultVisible(boolean searchResultVisible) {
		if (searchResultVisible) {
			searchLayout.setVisibility(View.GONE);
			browserTab.setVisibility(View.VISIBLE);
		} else {
			searchLayout.setVisibility(View.VISIBLE);
			browserTab.setVisibility(View.GONE);
			// Hiding the tab also blanks its page so the old result stops.
			browserTab.loadUrl("about:blank");
		}
	}
	
	@Override
	public boolean onBackPressed() {
		// Returns false, leaving back handling to the caller.
		return false;
	}
}
