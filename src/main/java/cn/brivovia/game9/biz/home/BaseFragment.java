/*
 * Shared lifecycle base for pages. The constructor fetches the application singleton and its event
 * bus. onCreate and onDestroy bracket registerEvents with unregisterEvents and clearData, and
 * onResume and onPause map to onShown and onPageHidden. Subclasses inflate rootView once and then
 * return super.onCreateView, which detaches the kept view from its old parent. onActivityResult
 * routes web-dialog results into dispatchTabEvent, and goBack climbs through parent pages to
 * whatever host can close the page.
 */
package cn.brivovia.game9.biz.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.brivovia.game9.activity.FragmentContainerActivity;
import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.module.message.Message2;
import cn.brivovia.game9.module.message.MessageListener;
import cn.brivovia.game9.module.message.MessagePump;

/**
 * Base of every page made by the page factory: keeps its root view across view re-creation,
 * registers its bus listeners for its lifetime and knows its page type.
 */
public abstract class BaseFragment extends Fragment implements MessageListener {
    /**
     * Set by subclasses on first inflation and never cleared here, so the same view is handed back
     * each time the view is re-created.
     */
    public View rootView;
    public BrivoViaClientApplication app;
    public MessagePump eventCenter;
    private int fragmentType;

    public BaseFragment() {
        // When getInstance returns null, app and eventCenter stay null, so subclasses using them
        // must check.
        app = BrivoViaClientApplication.getInstance();
        if (app != null) {
            eventCenter = app.getEventCenter();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Listeners are registered in onCreate rather than in onCreateView, so they outlive view
        // re-creation until onDestroy.
        registerEvents();
    }

    /**
     * Subclasses inflate rootView once and call this; a view kept from an earlier container is
     * detached first.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A View can have only one parent, so adding the kept rootView to a new container while
        // the old one still holds it would throw.
        if (rootView != null && rootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        // Returns null, meaning no UI, when the subclass never inflated rootView.
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        onShown();
    }

    @Override
    public void onPause() {
        // Hidden is reported before super.onPause and shown after super.onResume, so the two
        // callbacks mirror each other.
        onPageHidden();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Listeners are removed before the data is cleared, so no message arrives for data that
        // has already been dropped.
        unregisterEvents();
        clearData();
        super.onDestroy();
    }

    protected void registerEvents() {
    }

    protected void unregisterEvents() {
    }

    @Override
    public void onMessage(Message2 message) {
    }

    /**
     * A web dialog the page opened (ActivityLauncher.launchWebDialog) closed: the event it names
     * (callback_event_type) goes to the page's web tabs with its data (callbackParam).
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null result Intent, or one without an "args" Bundle or callback_event_type, dispatches
        // nothing. callbackParam may be null.
        Bundle args = data == null ? null : data.getBundleExtra("args");
        if (args != null && args.getString("callback_event_type") != null) {
            dispatchTabEvent(args.getString("callback_event_type"), args.getString("callbackParam"));
        }
    }

    /** Fires a JS event with its data into the page's web tabs; a page without any does nothing. */
    public void dispatchTabEvent(String event, String data) {
    }

    public View findView(int id) {
        // Null until rootView is inflated.
        return rootView == null ? null : rootView.findViewById(id);
    }

    /**
     * Gives a page new arguments; a page already added keeps its Bundle and gets the new values.
     */
    public void setBundleArguments(Bundle args) {
        // A fragment's arguments cannot be replaced once it is added, so an existing Bundle is
        // refilled in place instead.
        Bundle current = getArguments();
        if (current == null) {
            setArguments(args);
        } else if (current != args) {
            current.clear();
            current.putAll(args);
        }
    }

    public String getPageUrl() {
        return getArguments() == null ? null : getArguments().getString("url");
    }

    public int getFragmentType() {
        return fragmentType;
    }

    public void setFragmentType(int fragmentType) {
        this.fragmentType = fragmentType;
    }

    public String getFragmentKey() {
        // The same string DialogManager uses as its cache key and fragment tag.
        return String.valueOf(fragmentType);
    }

    public boolean isActive() {
        // All four checks must pass. A null rootView means the view was never built.
        return isAdded() && getActivity() != null && !getActivity().isFinishing() && rootView != null;
    }

    /**
     * Back key: true when the page consumed it, false to let the host close the page.
     */
    public boolean onBackPressed() {
        return false;
    }

    /** Closes this page in its host activity; a page inside another page closes that page. */
    public void goBack() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // A nested page delegates to its parent, so the outermost page is the one that closes.
        if (getParentFragment() instanceof BaseFragment) {
            ((BaseFragment) getParentFragment()).goBack();
        } else if (activity instanceof FragmentContainerActivity) {
            ((FragmentContainerActivity) activity).removeFragment(this);
        } else {
            // Hosts other than FragmentContainerActivity just receive an ordinary back press.
            activity.onBackPressed();
        }
    }

    public void refresh() {
    }

    /** Drops the page's loaded data when the page is destroyed. */
    public void clearData() {
    }

    /** False when the page factory must make a new page each time. */
    public boolean isCacheable() {
        return true;
    }

    public void scrollToTop() {
    }

    /** The page became the one the user sees. */
    public void onShown() {
    }

    /** The page stopped being the one the user sees. */
    public void onPageHidden() {
    }
}
