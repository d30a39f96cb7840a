/*
 * Owns a PullUpSocketServer on the fixed port 9998 for the service's lifetime: start creates and
 * starts it, and stop stops it.
 */
package cn.brivovia.game9.biz.pullup;

import android.content.Context;

import cn.brivovia.game9.module.log.Logger;

import java.io.IOException;

public class PullUpSocketService
{
    private PullUpSocketServer server;
    public static String ACTION_KEY = "ac";
    public static String GAME_ID_KEY = "gi";
    public static String CHANNEL_KEY = "ch";
    private Context context;

    public PullUpSocketService(Context ctx)
    {
        this.context = ctx;
    }

    public void start()
    {
        Logger.debug("%s SocketService onCreate", "PullUp#");
        this.server = new PullUpSocketServer(this, 9998);
        try
        {
            this.server.start();
        }
        catch (IOException ioe)
        {
            // A start failure is only logged. The server object is still kept, so stop can still
            // be called afterwards.
            Logger.error("%s SocketService mNanoHTTPD start error : %s", new Object[] { "PullUp#", ioe });
        }
    }

    public void stop()
    {
        Logger.debug("%s SocketService onDestroy", new Object[] { "PullUp#" });
        // Requires start to have run first; otherwise server is null.
        this.server.stop();
    }
}
