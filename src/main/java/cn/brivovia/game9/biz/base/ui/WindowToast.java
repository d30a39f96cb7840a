/*
 * A toast drawn as its own overlay window through the application's WindowManager. Toasts can be
 * shown one at a time through a static FIFO queue that ToastQueueRunnable drains on a pool thread.
 * showAfterDelay attaches the view and posts a HideToastRunnable after durationMs. The showing
 * flag keeps add and remove balanced. Width, gravity and offsets must be set before the toast is
 * shown, because layoutParams is handed to addView only at that moment.
 */
package cn.brivovia.game9.biz.base.ui;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import cn.brivovia.game9.lib.thread.ThreadPools;

import java.util.LinkedList;
import java.util.Queue;

/**
 * 基于WindowManager的Toast
 *
 */
public class WindowToast {
    private Context context;

    WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;

    private View view; 
    
    /**
     * This one value is both the queue runner's wait and the delay before hiding.
     */
    private int durationMs = 3000;
    
    /**
     * This is true only between a successful addView and the matching removeView.
     */
    private boolean showing;
	
    public WindowToast(Context context, View view) {
        this.context = context;
        // The application context is used, so the window manager is not tied to any one activity.
        windowManager = (WindowManager) this.context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();

		// TYPE_PHONE is a system overlay window type, so adding it needs the app's permission to
		// draw over other apps.
		lp.type = WindowManager.LayoutParams.TYPE_PHONE;
		// The window takes no key focus, and touches outside it reach the windows behind.
		lp.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		lp.windowAnimations = android.R.style.Animation_Toast;
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.format = PixelFormat.RGBA_8888;
		this.layoutParams = lp;
		
		this.view = view;
    }

    public Display getDisplay() {
    	return windowManager.getDefaultDisplay();
    }
    
    public void enqueue() {
        pendingToasts.offer(this);

        // While a runner is active, a new toast only joins the queue and waits its turn.
        if (!queueRunning) {
            startQueue();
        }
    }
    
    static Queue pendingToasts = new LinkedList();

    static boolean queueRunning = false;
    private static void startQueue() {
        queueRunning = true;
        ThreadPools.runOnPool(new ToastQueueRunnable());
    }
    
    public void showAfterDelay() {
        // The view is attached at once; the delay applies only to hiding it.
        addViewToWindow();

        ThreadPools.postDelayed(durationMs, new HideToastRunnable(this));
    }

    private void addViewToWindow() {
    	// 如果重复显示的时候，需要先移除view
    	if (showing) {
    		removeViewFromWindow();
    	}
    	
    	windowManager.addView(view, layoutParams);
    	showing = true;
    }

     final void removeViewFromWindow() {
    	if (showing) {
			// The view is hidden and loses its background before it is detached.
			view.setVisibility(View.GONE);
			view.setBackgroundDrawable(null);
	    	windowManager.removeView(view);

	    	showing = false;
    	}
    }

    public boolean isShowing() {
    	return showing;
    }

    public void hide() {
        removeViewFromWindow();
    }

    public void setWidth(int width) {
    	// Changes made after the toast is shown are not applied to the attached window.
    	layoutParams.width = width;
    }

    public void setPosition(int gravity, int xOffset, int yOffset) {
		// The gravity and offsets take effect at the next addView.
		layoutParams.gravity = gravity;
		layoutParams.x = xOffset;
		layoutParams.y = yOffset;    	
    }

    public void setDuration(int durationMs) {
    	this.durationMs = durationMs;
    }

    public int getDuration() {
    	return durationMs;
    }
}
