/*
 * Image view that overlays crop boxes on a zoomable image and keeps them aligned with it. Layout,
 * zoom and pan pass the image transform on to each box. A touch selects a box and moves or resizes
 * it, and on release the view zooms and pans so that box fills about 60% of the view and stays
 * inside it. onTouchEvent casts activityContext to CropImageActivity and ignores touches while it
 * is saving.
 */
package cn.brivovia.game9.biz.crop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Iterator;

public class CropImageView extends ZoomableImageView
{

    public CropImageView(Context context)
    {
        super(context);
    }

    public CropImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
        // Boxes are resynced after layout only while a crop session exists; a focused box is also
        // refitted, since the view size may have changed.
        if(CropSession.getCurrent() != null) {
            CropBox cb;
            for(Iterator iterator = cropBoxes.iterator(); iterator.hasNext();)
            {
                cb = (CropBox)iterator.next();
                cb.matrix.set(getUnrotatedMatrix());
                cb.invalidate();
                if(cb.hasFocus())
                    fitBoxToView(cb);
            }

        }
    }

    /**
     * After a zoom, each box takes a fresh copy of the unrotated image matrix, so the box and the
     * image share the same transform.
     */
    protected void zoomTo(float previousScale, float currentScale, float postWidthScale)
    {
        super.zoomTo(previousScale, currentScale, postWidthScale);
        CropBox cb;
        for(Iterator iterator = cropBoxes.iterator(); iterator.hasNext(); cb.invalidate())
        {
            cb = (CropBox)iterator.next();
            cb.matrix.set(getUnrotatedMatrix());
        }

    }

    /**
     * A pan shifts each box matrix by the same delta the image moved.
     */
    protected void postTranslate(float dx, float dy)
    {
        super.postTranslate(dx, dy);
        CropBox cb;
        for(Iterator iterator = cropBoxes.iterator(); iterator.hasNext(); cb.invalidate())
        {
            cb = (CropBox)iterator.next();
            cb.matrix.postTranslate(dx, dy);
        }

    }

    public boolean onTouchEvent(MotionEvent event)
    {
        boolean status = false;
        // Events are consumed only when the activity is not saving; otherwise false is returned
        // and the event is left unhandled.
        if(!((CropImageActivity)activityContext).isSaving())
        {
            Iterator iterator;
            switch(event.getAction())
            {
            // ACTION_DOWN selects the first box whose hit code is not 1. Hit 32 puts it in move
            // mode and any other code in grow mode, and the start point is stored for later
            // deltas.
            case 0: // '\0'
                iterator = cropBoxes.iterator();
                do
                {
                    if(!iterator.hasNext())
                        break;
                    CropBox cropbox = (CropBox)iterator.next();
                    int hit = cropbox.getHit(event.getX(), event.getY());
                    if(hit != 1)
                    {
                        hitType = hit;
                        selectedBox = cropbox;
                        lastX = event.getX();
                        lastY = event.getY();
                        selectedBox.setMode(hit != 32 ? CropMode.Grow : CropMode.Move);
                        break;
                    }
                } while(true);
                break;

            // ACTION_UP refits the selected box to the view, clears its mode and drops the
            // selection.
            case 1: // '\001'
                if(selectedBox != null)
                {
                    fitBoxToView(selectedBox);
                    selectedBox.setMode(CropMode.None);
                }
                selectedBox = null;
                break;

            // ACTION_MOVE passes the delta since the previous event, so lastX and lastY are
            // updated after every move.
            case 2: // '\002'
                if(selectedBox != null)
                {
                    selectedBox.handleMotion(hitType, event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                break;
            }
            // The image is recentred on every release, but during a move only at scale 1.0.
            switch(event.getAction())
            {
            case 1: // '\001'
                center(true, true);
                break;

            case 2: // '\002'
                if(getScale() == 1.0F)
                    center(true, true);
                break;
            }
            status = true;
        }
        return status;
    }

    private void keepInsideBounds(CropBox cropItem)
    {
        Rect cropRect = cropItem.drawRect;
        // A positive left or top gap takes priority, and otherwise the negative right or bottom
        // overflow is used. For example, a box left of -20 with view left 0 gives xOffset 20,
        // panning by 20 to the right.
        int xOffset = Math.max(0, getLeft() - cropRect.left);
        int xOffsetRight = Math.min(0, getRight() - cropRect.right);
        int yOffset = Math.max(0, getTop() - cropRect.top);
        int yOffsetBottom = Math.min(0, getBottom() - cropRect.bottom);
        if(xOffset == 0)
            xOffset = xOffsetRight;
        if(yOffset == 0)
            yOffset = yOffsetBottom;
        if(xOffset != 0 || yOffset != 0)
            panBy(xOffset, yOffset);
    }

    private void fitBoxToView(CropBox cropItem)
    {
        Rect cropRect = cropItem.drawRect;
        float rectWidth = cropRect.width();
        float rectHeight = cropRect.height();
        float scaleFactor = 0.6F;
        // Target scale makes the box fill 60% of the view along its tighter axis, never below 1.
        // For example, a 1000x800 view with a 250x400 box at scale 1 gives min(2.4, 1.2) = 1.2.
        float newScale = Math.max(1.0F, Math.min(((float)getWidth() / rectWidth) * scaleFactor, ((float)getHeight() / rectHeight) * scaleFactor) * getScale());
        float scaleChange = Math.abs(newScale - getScale());
        // Zooms only when the change exceeds 10% of the new scale; in the example, 0.2 / 1.2 ≈
        // 0.17, so it animates toward 1.2.
        if((double)(scaleChange / newScale) > 0.10000000000000001D)
        {
            float scalePoints[] = {
                cropItem.cropRect.centerX(), cropItem.cropRect.centerY()
            };
            // The box centre is in image coordinates; mapping it through the image matrix gives
            // the view-space pivot for the zoom.
            getUnrotatedMatrix().mapPoints(scalePoints);
            animateZoomTo(newScale, scalePoints[0], scalePoints[1], 300F);
        }
        // The bounds pan runs right after the zoom animation starts, using the box's current
        // drawRect.
        keepInsideBounds(cropItem);
    }

    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        CropBox cb;
        // Boxes are drawn after the image, so they appear on top of it.
        for(Iterator iterator = cropBoxes.iterator(); iterator.hasNext(); cb.draw(canvas))
            cb = (CropBox)iterator.next();

    }

    public void addCropBox(CropBox cropBox)
    {
        cropBoxes.add(cropBox);
        invalidate();
    }

    CropBox selectedBox;
    Context activityContext;
    ArrayList cropBoxes = new ArrayList();
    /**
     * hitType, lastX and lastY record the ACTION_DOWN state that later move events read.
     */
    private int hitType;
    private float lastX;
    private float lastY;
}
