/*
 * Shows a custom toast built from an AnimationsToastInfo, filling in an icon, a title and an
 * optional subtitle. Position and duration come straight from the info object.
 */
package cn.brivovia.game9.biz.account.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.brivovia.game9.R;
import cn.brivovia.game9.model.pojo.AnimationsToastInfo;

public class ToastHelper {

    public static void showToast(AnimationsToastInfo toastInfo, Context context) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The layout is inflated with no parent, because Toast.setView attaches it later.
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.toast_account_message, null);

        ImageView iconImage = (ImageView) layout.findViewById(R.id.image);

        // An icon id of 0 means no icon, so the image view is removed from the layout instead of
        // being given a resource.
        if (toastInfo.iconDrawableId == 0) {

            iconImage.setVisibility(View.GONE);

        } else {
            iconImage.setBackgroundResource(toastInfo.iconDrawableId);
        }

        TextView mainTitle = (TextView) layout.findViewById(R.id.titleMain);

        mainTitle.setText(toastInfo.title);

        TextView subTitle = (TextView) layout.findViewById(R.id.titleSub);

        // With no content, the subtitle is hidden and the title may wrap onto more lines to fill
        // the space.
        if (toastInfo.content != null) {
            subTitle.setText(toastInfo.content);
        } else {
            subTitle.setVisibility(View.GONE);
            mainTitle.setSingleLine(false);
        }

        Toast toast = new Toast(context);
        // The toast is placed by the info's gravity value with zero x and y offsets.
        toast.setGravity(toastInfo.position, 0, 0);
        toast.setDuration(toastInfo.duration);
        toast.setView(layout);
        toast.show();
    }
}
