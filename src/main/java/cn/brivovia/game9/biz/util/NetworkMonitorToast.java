/*
 * Shows a timed window toast with an app name and its Wi-Fi and mobile data figures. Tapping the
 * detail button or anywhere on the toast runs the given listener and then hides the toast.
 */
package cn.brivovia.game9.biz.util;

import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.brivovia.game9.R;
import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.base.ui.WindowToast;

public class NetworkMonitorToast {
	
	public static void show(CharSequence appName, String wifi, String gprs, View.OnClickListener listener) {
		
		BrivoViaClientApplication app = BrivoViaClientApplication.getInstance();
		
		View contentView = LayoutInflater.from(app).inflate(R.layout.toast_network_monitor, null);
		
		final WindowToast toast = new WindowToast(app, contentView);
		
		Button btnDetail = (Button) contentView.findViewById(R.id.btnDetail);
		btnDetail.setOnClickListener(new ButtonClickListener(listener, toast));
		contentView.setOnClickListener(new ViewClickListener(listener, toast));
		
		TextView tvAppName = (TextView) contentView.findViewById(R.id.tvAppName);
		tvAppName.setText(appName);
		
		TextView tvWifiSize = (TextView) contentView.findViewById(R.id.tvWifiSize);
		tvWifiSize.setText(wifi);
		
		TextView tvGprsSize = (TextView) contentView.findViewById(R.id.tvGprsSize);
		tvGprsSize.setText(gprs);
		
		Display display = toast.getDisplay();
		int displayWidth = display.getWidth();
		int displayHeight = display.getHeight();
		// Width is the smaller of the screen width minus 12 and the screen height, so a 1080x1920
		// screen gives 1068 and a 1920x1080 screen gives 1080.
		toast.setWidth(Math.min(displayWidth - 12, displayHeight));
		toast.setPosition(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 6);
		
		toast.setDuration(3000);
		// All texts, listeners, size, position and duration are set before enqueue hands the toast
		// over for display.
		toast.enqueue();
	}
}
