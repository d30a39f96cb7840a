/*
 * Keeps the pager's touch handling from crashing: both the intercept and touch handlers run the
 * standard ViewPager logic inside a try block, log any exception it throws, and then report the
 * event as not handled by returning false.
 */
package cn.brivovia.game9.biz.main.common;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import cn.brivovia.game9.module.log.Logger;

public class MyViewPager extends ViewPager
{

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyViewPager(Context context) {
		super(context);
	}

    @Override
	public boolean onInterceptTouchEvent(MotionEvent e)
	{
       
        try
        {
            return super.onInterceptTouchEvent(e);
        } catch (Exception ex)
        {
        	Logger.logException(ex);
        }
        return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
        
        try
        {
            return super.onTouchEvent(ev);
        } catch (Exception ex)
        {
        	Logger.logException(ex);
        }
        return false;
	}

}
