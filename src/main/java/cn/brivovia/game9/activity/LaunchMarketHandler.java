/*
 * Passes messages to LaunchMarketActivity on the handler's thread: what 1 carries a MarketInfo for
 * handleResult, what 2 shows a network error, and any other code is ignored.
 */
package cn.brivovia.game9.activity;

import android.os.Handler;
import android.os.Message;

class LaunchMarketHandler extends Handler
{
    final LaunchMarketActivity activity;

    LaunchMarketHandler(LaunchMarketActivity launchMarketActivity) {
        activity = launchMarketActivity;

    }

    @Override
    public void handleMessage(Message message)
    {
        switch (message.what) {
            case 1:
                MarketInfo marketInfo = (MarketInfo)message.obj;
                activity.handleResult(marketInfo);

                break;
            case 2:
                activity.showNetworkError();
                break;
        }

    }
}
