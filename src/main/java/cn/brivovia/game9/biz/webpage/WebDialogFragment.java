/*
 * Shows a web page as a dialog over the screen, sized and placed from the JSON in the "options"
 * argument. onCreateView builds the view once: it loads "url", reads width, height, left and top
 * in dip, converts them to pixels and passes them to setDialogBounds, which clamps them to the
 * screen and applies RelativeLayout params to the container. A tap on the background closes the
 * dialog, and dispatchTabEvent forwards events into the page through the JS bridge. onDestroy
 * detaches and destroys the web view.
 */
package cn.brivovia.game9.biz.webpage;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import cn.brivovia.game9.R;
import cn.brivovia.game9.api.bridge.JsBridgeDispatcher;
import cn.brivovia.game9.biz.base.browser.DialogWebView;
import cn.brivovia.game9.biz.base.fragment.BaseFragment;
import cn.brivovia.game9.lib.net.NetworkState;
import cn.brivovia.game9.lib.util.IoUtils;
import cn.brivovia.game9.module.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class WebDialogFragment extends BaseFragment implements View.OnClickListener {

    private DialogWebView dialogWebView;
    private ViewGroup webContainer;
    private ViewGroup backgroundView;
    private String callbackId;
    private String url;
    private JSONObject options = new JSONObject();
    private Animation animation;

    /**
     * -1 means not given; as a layout size it equals MATCH_PARENT, and for left or top it selects
     * centering in setDialogBounds.
     */
    private int width = -1;
    private int height = -1;
    private int left = -1;
    private int top = -1;

    /**
     * playAnimation returns at once unless this flag is true.
     */
    private boolean isAnimating = false;

    @Override
    public View onCreateView(LayoutInflater arg0, ViewGroup arg1, Bundle arg2) {
        if (this.rootView == null) {
            this.rootView = arg0.inflate(R.layout.web_dialog, arg1, false);
            this.dialogWebView = (DialogWebView) findView(R.id.webview);

            if ("HTC Sensation XE with Beats Audio".equals(Build.MODEL)) {
                // this model gets transparent white instead of transparent black
                this.dialogWebView.setBackgroundColor(0x00FFFFFF);
            } else {
                this.dialogWebView.setBackgroundColor(0x00000000);
            }

            this.url = this.getArguments().getString("url");
            this.dialogWebView.loadResolvedUrl(this.url);
            this.webContainer = (ViewGroup) findView(R.id.web_container);
            this.backgroundView = (ViewGroup) findView(R.id.web_dialog_background);
            // Clicks on the background area outside the container reach onClick and close the
            // dialog.
            this.backgroundView.setOnClickListener(this);

            getArguments().putString("callbackParam", options.toString());

            Logger.debug("H5Page#callbackId:%s, %s", callbackId, url);
            callbackId = this.getArguments().getString("callbackId");
            String strParam = null;
            JSONObject param = null;
            try {
                // A missing or malformed "options" string leaves param null, so all four bounds
                // stay -1 and the dialog fills its parent.
                strParam = this.getArguments().getString("options");
                if(strParam != null) {
                    param = new JSONObject(strParam);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (param != null) {
                // Each key is read in its own try, so a missing or non-integer key leaves only
                // that bound at -1.
                try {
                    width = IoUtils.dipToPx(app, param.getInt("width"));
                } catch (JSONException e) {
                }
                try {
                    height = IoUtils.dipToPx(app, param.getInt("height"));
                } catch (JSONException e) {
                }
                try {
                    left = IoUtils.dipToPx(app, param.getInt("left"));
                } catch (JSONException e) {
                }
                try {
                    top = IoUtils.dipToPx(app, param.getInt("top"));
                } catch (JSONException e) {
                }
            }

            // Bounds are clamped and applied before any animation starts on the container.
            setDialogBounds(left, top, width, height, false);

            playAnimation();
        }
        return super.onCreateView(arg0, arg1, arg2);
    }

    /**
     * Each axis is clamped on its own against the screen size. Example with a screen 1080 px wide:
     * width 800 at left 500 overflows (1300 > 1080), so left becomes 280; width 1200 is wider than
     * the screen, so width becomes -1 (fill parent) and left becomes 0; width 0 or unset also
     * gives -1 and 0. The clamped values are stored in the fields and then applied.
     */
    private void setDialogBounds(int left, int top, int width, int height, boolean respectDuration) {

        // keep the dialog inside the screen; a missing or oversized size fills the parent
        if (width > 0) {
            int screenWidth = IoUtils.getScreenWidth(app);
            if (width > screenWidth) {
                width = -1;
                left = 0;
            } else if (width + left > screenWidth) {
                left = screenWidth - width;
            }
        } else {
            width = -1;
            left = 0;
        }

        if (height > 0) {
            int screenHeight = IoUtils.getScreenHeight(app);
            if (height > screenHeight) {
                height = -1;
                top = 0;
            } else if (height + top > screenHeight) {
                top = screenHeight - height;
            }
        } else {
            height = -1;
            top = 0;
        }
        this.left = left;
        this.top = top;
        this.height = height;
        this.width = width;
        Logger.debug("H5Page#dialog width:%d, height:%d, left:%d , top:%d", this.width, this.height, this.left, this.top);

        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(this.width, this.height);
        // Centering applies only when a size was given but its offset was not: width 800 with left
        // -1 passes the clamp (799 ≤ 1080), so left stays -1 and the container is centered
        // horizontally.
        if (this.left == -1 && this.top == -1) {
            rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
        } else if (this.left == -1) {
            rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        } else if (this.top == -1) {
            rlp.addRule(RelativeLayout.CENTER_VERTICAL);
        }

        rlp.setMargins(this.left, this.top, 0, 0);
        webContainer.setLayoutParams(rlp);
        webContainer.requestLayout();
    }

    private void playAnimation() {
        if (!isAnimating)
            return;
        if (this.animation == null) {
        }

        webContainer.startAnimation(animation);
    }

    @Override
    public void onDestroy() {
        // Same teardown as the browser fragment: the isDestroyed check stops a second destroy, and
        // the view is removed from its parent first.
        if (dialogWebView != null && !dialogWebView.isDestroyed()) {
            ViewGroup parent = (ViewGroup) dialogWebView.getParent();
            if (parent != null)
                parent.removeView(dialogWebView);
            dialogWebView.destroy();
        }
        super.onDestroy();
    }

    /**
     * These page callbacks are empty, so network, load, visibility and error events do not change
     * the dialog.
     */
    public void onPageEvent(NetworkState networkState) {

    }

    public void onPageLoaded(String urlLoaded) {

    }

    public void onVisibilityChanged(boolean visible) {

    }

    public void onPageError(int errorCode, String description, String url,
            String referer) {

    }

    public void onDestroyWebView() {
        // Destroys the web view but leaves it in the layout, unlike onDestroy, which detaches it
        // first.
        if (dialogWebView != null)
            dialogWebView.destroy();
    }



    @Override
    public void onClick(View v) {
        switch(v.getId()) {
        case R.id.web_dialog_background:
            // goBack closes the dialog when the dimmed area around the web container is tapped.
            goBack();
            break;
        default:
            break;
        }
    }

    @Override
    public void dispatchTabEvent(String callback, String param) {
        // The base handling runs first, then the callback name and param are fired into the page
        // loaded in the dialog through JsBridgeDispatcher.
        super.dispatchTabEvent(callback, param);
        JsBridgeDispatcher.fireEvent(dialogWebView, callback, param);
    }

}
