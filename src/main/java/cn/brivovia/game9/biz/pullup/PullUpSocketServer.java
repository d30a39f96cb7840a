/*
 * Runs a small HTTP server on the loopback address that answers pages from PAGE_HOST and its
 * sub-domains. Each accepted request either goes to HfpHandler, when an hfp parameter is present,
 * or is read as a numeric action. Actions 1 to 98 build a PullUpInfo for QuickDownloadManager, and
 * action 101 reports that a channel can be set. The reply is JSON built by BrivoViaClientJSBridge,
 * and any exception falls back to NanoHTTPD's default serve.
 */
package cn.brivovia.game9.biz.pullup;

import android.net.Uri;
import android.text.TextUtils;

import cn.brivovia.game9.api.bridge.BrivoViaClientJSBridge;
import cn.brivovia.game9.lib.util.IoUtils;
import cn.brivovia.game9.module.log.Logger;

import java.io.IOException;

import fi.iki.elonen.NanoHTTPD;

import org.json.JSONObject;

class PullUpSocketServer extends NanoHTTPD
{
	final PullUpSocketService owner;
	/** The game centre's site: only its pages, and those of its sub-domains, may ask this server. */
	static final String PAGE_HOST = "portal.example";
	
	PullUpSocketServer(PullUpSocketService paramPullUpSocketService, int port)
	  {
	    // this phone's pages only: the server listens on the loopback address
	    super("127.0.0.1", port);
	    this.owner = paramPullUpSocketService;
	  }

	  @Override
	  public void start()
	    throws IOException
	  {
	    super.start();
	  }
	  
	  @Override
	  public Response serve(IHTTPSession session)
	  {
	    Response response;
	    try
	    {
	      // Requests from other sites get an empty 403 before any parameter is read.
	      if (!isFromOwnSite(session))
	      {
	        return newFixedLengthResponse(Response.Status.FORBIDDEN, MIME_PLAINTEXT, "");
	      }
	      JSONObject data = null;
	      String hfp = (String)session.getParms().get("hfp");
	      Logger.debug("%s hfp String = " + hfp, new Object[] { "PullUp#" });
	      // A non-empty hfp takes precedence, and HfpHandler builds the whole response, so action
	      // parameters are ignored.
	      if (!TextUtils.isEmpty(hfp))
	      {
	        response = HfpHandler.buildResponse(hfp, 1);
	      }
	      else
	      {
	        String actionValue = (String)session.getParms().get(PullUpSocketService.ACTION_KEY);
	        // The "action" parameter is read only when the ACTION_KEY one is empty. If both are
	        // missing, parseInt fails and the catch below answers instead.
	        int i = Integer.parseInt(TextUtils.isEmpty(actionValue) ? (String)session.getParms().get("action") : actionValue);
	        boolean bool;
	        String message;
	        if ((i > 0) && (i < 99))
	        {
	          PullUpInfo info = new PullUpInfo();
	          info.action = i;
	          info.actionFrom = 1;
	          String gameId = (String)session.getParms().get(PullUpSocketService.GAME_ID_KEY);
	          if (TextUtils.isEmpty(gameId))
	            gameId = (String)session.getParms().get("gameId");
	          if (!TextUtils.isEmpty(gameId))
	          {
	            // The id parameter's meaning depends on the action: 4 is a gift id, 5 to 7 a share
	            // id, and any other action a game id. For example, action=5 with an id of 12 sets
	            // shareId to 12.
	            if (i == 4)
	              info.giftId = Long.parseLong(gameId);
	            else if ((i == 5) || (i == 6) || (i == 7))
	              info.shareId = Integer.parseInt(gameId);
	            else
	              info.gameId = Integer.parseInt(gameId);
	          }
	          // giftId and gameId must be above zero, while shareId passes from zero upward.
	          if ((info.gameId <= 0) && (info.giftId <= 0L) && (info.shareId <= -1))
	          {
	            message = "\u4f20\u5165\u7684gameId\u65e0\u6548";
	            bool = false;
	          }
	          else
	          {
	            // The channel is attached before the info is recorded and started.
	            info.setChId((String)session.getParms().get(PullUpSocketService.CHANNEL_KEY));
	            QuickDownloadManager.getInstance().recordAndStart(info);
	            bool = true;
	            message = null;
	          }
	        }
	        else if (i == 101)
	        {
	          JSONObject localJSONObject2 = new JSONObject();
	          data = localJSONObject2;
	          IoUtils.put(localJSONObject2, "canSetCh", Boolean.valueOf(true));
	          bool = true;
	          message = null;
	        }
	        else
	        {
	          bool = false;
	          message = null;
	        }
	        JSONObject localJSONObject = BrivoViaClientJSBridge.genCallbackJsonForSocketService(bool, message, data);
	        response = newFixedLengthResponse(localJSONObject.toString());
	        Logger.info("SocketService response:" + localJSONObject.toString(), new Object[0]);
	        // The header lets the calling page's script read the JSON reply.
	        response.addHeader("Access-Control-Allow-Origin", "*");
	      }
	      return response;
	    }
	    catch (Exception localException)
	    {
	      Logger.error("%s SocketService error during serve:%s", new Object[] { "PullUp#", localException });
	      // Parse errors and any other failure end here.
	      return super.serve(session);
	    }
	  }

	  /** The asking page's Origin, or for a plain link or image its Referer, is on PAGE_HOST. */
	  private static boolean isFromOwnSite(IHTTPSession session)
	  {
	    // NanoHTTPD stores header names lower-cased. Referer covers plain links and images, which
	    // may send no Origin.
	    String from = session.getHeaders().get("origin");
	    if (from == null)
	      from = session.getHeaders().get("referer");
	    String host = from == null ? null : Uri.parse(from).getHost();
	    // Matching "." plus PAGE_HOST accepts "a.portal.example" but not "xportal.example".
	    return host != null && (host.equals(PAGE_HOST) || host.endsWith("." + PAGE_HOST));
	  }
}
