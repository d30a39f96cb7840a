/*
 * Draws one dot per slide in a row centred across the SlideView's width. The dot at
 * currentPosition is opaque white and the others are semi-transparent white. Sizes are read from
 * the SlideView on every draw.
 */
package cn.brivovia.game9.biz.main.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

class SlideIndicatorView extends View{
	
	final SlideView slideView;
	
	public SlideIndicatorView(SlideView slideView, Context context) {		
		super(context);
		this.slideView = slideView;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawIndicators(canvas);
	}

	private void drawIndicators(Canvas canvas) {
		int dataCount = slideView.getDataCount();
		if(dataCount==0){
			return ;
		}
		Paint mPaint = new Paint();
        mPaint.setAntiAlias(true);
        int diameter = slideView.sidePadding;
        // diameter is used as the circle radius, so each dot spans 2*diameter pixels. For example,
        // 4 slides with diameter 5 and dotSpacing 6 need 4*10 + 3*6 = 58 px.
        int contentWidth = diameter * dataCount * 2 + (dataCount - 1) * slideView.dotSpacing;
        // If the row is wider than the view, no dots are drawn at all.
        if(contentWidth > slideView.viewWidth){
        	return ;
        }
        // Continuing the example, with viewWidth 100 the first dot starts at (100-58)/2 = 21.
        int sleft = (slideView.viewWidth - contentWidth) / 2;
        int color;
        for (int i = 0; i < dataCount; i++) {
            if (slideView.currentPosition == i) {
                color = Color.WHITE;
            } else {
                color = 0x99FFFFFF;
            }

            mPaint.setColor(color);
            // The centre y equals the radius, so the dots touch the top edge of this view.
            canvas.drawCircle(sleft + diameter, diameter, diameter, mPaint);
            sleft += diameter * 2 + slideView.dotSpacing;
        }
	}
}
