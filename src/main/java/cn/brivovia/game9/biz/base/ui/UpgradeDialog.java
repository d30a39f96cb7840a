/*
 * Keeps the version text and the subtitle in fields and rewrites the tvMsg2 line whenever either
 * changes, so the two setters may be called in any order.
 */
package cn.brivovia.game9.biz.base.ui;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.brivovia.game9.R;
import cn.brivovia.game9.lib.util.FileUtils;

/**
 * The client upgrade prompt: a MessageBox whose second line tells the new version, its size and
 * its publish time.
 */
public class UpgradeDialog extends MessageBox {
    private String versionInfo = "";
    private String subtitle = "";

    public UpgradeDialog(Context context) {
        super(context);
    }

    public void setVersionInfo(String versionName, long size) {
        versionInfo = "\u7248\u672c: " + versionName + "  \u5927\u5c0f: " + FileUtils.formatSize(size);
        showVersionLine();
    }

    /** The publish time, shown after the version. */
    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle == null ? "" : subtitle;
        showVersionLine();
    }

    private void showVersionLine() {
        TextView line = (TextView) findViewById(R.id.tvMsg2);
        // If the MessageBox layout lacks tvMsg2, the text is kept but not shown.
        if (line != null) {
            // With no subtitle the line is the version text alone; otherwise the subtitle goes on
            // a second line.
            line.setText(subtitle.length() == 0 ? versionInfo : versionInfo + "\n" + subtitle);
            line.setVisibility(View.VISIBLE);
        }
    }
}
