/*
 * Runs the auto-slide loop. Message 0 advances the SlideView one page, then queues another 0 on
 * slideView.autoSlideHandler 3000 ms later, so the cycle repeats. Any other message code is
 * ignored.
 */
package cn.brivovia.game9.biz.main.common;

import android.os.Handler;
import android.os.Message;

class SlideViewHandler extends Handler{

	final SlideView slideView;
	
	SlideViewHandler(SlideView slideView){
		super();
		this.slideView = slideView;
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
            case 0:
                slideView.slideToNext();
                //resume auto slide
                slideView.autoSlideHandler.sendEmptyMessageDelayed(0, 3000L);
                break;
        }
	}
}
