/*
 * Holds the assistant on/off switch and the current floating view, which AssistantStatusCallback
 * reads and replaces. start() creates one AssistantStatusCallback, reads
 * "strategy_assistant_enabled" from FlexConfig with a default of 1, subscribes to
 * FLEX_PARAM_CHANGES, and registers the callback for app-launch notices. When a flex change names
 * that key, the value is read again and sent through BackProcMessenger.
 */
package cn.brivovia.game9.biz.assistant;

import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.base.launch.AppLaunchListener;
import cn.brivovia.game9.module.message.EventType;
import cn.brivovia.game9.module.message.Message2;
import cn.brivovia.game9.module.message.MessageListener;
import cn.brivovia.game9.module.flex.FlexConfig;
import cn.brivovia.game9.module.ipc.BackProcMessenger;
import cn.brivovia.game9.module.log.Logger;
import cn.brivovia.game9.system.service.PushHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class AssistantManager implements MessageListener {

	// 是否启用此功能
	int enabled;
	FloatingAssistantView floatingView;
	private AppLaunchListener statusCallback;

	public void start() {
		// Only the first start() call creates and initialises the callback; later calls reuse it.
		if (statusCallback == null) {
			statusCallback = new AssistantStatusCallback(this);
			statusCallback.init();
		}

		BrivoViaClientApplication app = BrivoViaClientApplication.getInstance();

		enabled = FlexConfig.getInt("strategy_assistant_enabled", 1);

		app.getEventCenter().addListener(EventType.FLEX_PARAM_CHANGES, this);

		PushHelper.addAppLaunchListener(statusCallback);
	}

	@Override
	public void onMessage(Message2 msg) {
		switch (msg.type) {
			case FLEX_PARAM_CHANGES: {
				// String.valueOf turns a null payload into "null", which is not a JSON object, so
				// the constructor throws and the catch below logs it.
				String configParameter = String.valueOf(msg.payload);
				try {
					JSONObject config = new JSONObject(configParameter);
					// Only the key's presence is checked; the new value is read from FlexConfig,
					// not from the payload.
					if (config.has("strategy_assistant_enabled")) {
						enabled = FlexConfig.getInt("strategy_assistant_enabled", 1);
						// 通知前台进程做相应的处理
						BackProcMessenger.sendMessage(EventType.OPEN_ASSISTANT_ENABEL_CHANGED.ordinal(), enabled);
					}

				} catch (JSONException e) {
					Logger.error("Assistant#onReceiveMessage FLEX_PARAM_CHANGES JSONException:" + e);
				}
				break;
			}
		}
	}
}
