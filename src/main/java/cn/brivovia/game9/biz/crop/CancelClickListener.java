/*
 * Click handler that ends the crop screen with result 0 (RESULT_CANCELED), which
 * CropDialogActivity's handleCropResult passes over without a toast.
 */
package cn.brivovia.game9.biz.crop;

import android.view.View;

class CancelClickListener implements View.OnClickListener
{

    final CropImageActivity activity;

    CancelClickListener(CropImageActivity activity)
    {
        super();
        this.activity = activity;
    }

    public void onClick(View view)
    {
        activity.setResult(0);
        activity.finish();
    }
}
