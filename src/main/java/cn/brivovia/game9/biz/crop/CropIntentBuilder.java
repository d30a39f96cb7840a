/*
 * Builds the explicit intent that opens CropImageActivity. The source image goes in the intent
 * data, and the output URI and 1:1 aspect go in as extras. start launches it for request 6709, the
 * code CropDialogActivity checks in onActivityResult. All calls change one shared intent in place.
 */
package cn.brivovia.game9.biz.crop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class CropIntentBuilder
{
    private Intent intent;

    public CropIntentBuilder(Uri uri)
    {
        intent = new Intent();
        intent.setData(uri);
    }

    public CropIntentBuilder setOutput(Uri uri)
    {
        intent.putExtra("output", uri);
        return this;
    }

    public CropIntentBuilder setSquareAspect()
    {
        intent.putExtra("aspect_x", 1);
        intent.putExtra("aspect_y", 1);
        return this;
    }

    public void start(Activity activity)
    {
        activity.startActivityForResult(buildIntent(activity), 6709);
    }

    Intent buildIntent(Context context)
    {
        intent.setClass(context, CropImageActivity.class);
        return intent;
    }
}
