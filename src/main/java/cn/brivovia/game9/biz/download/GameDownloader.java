/*
 * Starts downloading a game from just its id. start runs resolveAndDownload on a pool thread. If a
 * download record already exists for the id, a task showing an "already downloading" toast is
 * posted. Otherwise a progress dialog task is posted and a game lookup request is sent. When that
 * request finishes, ReportDownloadTask runs on the pool, builds stat data and calls startDownload.
 * The cancelled flag, set from either dialog callback, suppresses the final toast and the
 * download, but the lookup request still runs.
 */
package cn.brivovia.game9.biz.download;

import android.content.Context;
import android.os.Bundle;

import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.base.ui.SingleButtonDialog;
import cn.brivovia.game9.biz.download.item.GameEntry;
import cn.brivovia.game9.lib.thread.ThreadPools;
import cn.brivovia.game9.lib.datadroid.requestmanager.Request;
import cn.brivovia.game9.model.data.ServiceLocator;
import cn.brivovia.game9.model.db.DownloadRecordDao;
import cn.brivovia.game9.model.parcel.game.base.Game;
import cn.brivovia.game9.model.pojo.DownloadRecord;
import cn.brivovia.game9.module.log.Logger;
import cn.brivovia.game9.module.download.DownloadManager2;
import cn.brivovia.game9.net.request.RequestFactory;
import cn.brivovia.game9.net.operation.GameRequestKeys;

import java.net.URLEncoder;

public class GameDownloader implements cn.brivovia.game9.lib.datadroid.requestmanager.RequestListener {
    private SingleButtonDialog progressDialog;
    private Context context;
    /**
     * gameId and fromMessage are package-visible because ReportDownloadTask reads them to build
     * the stat object.
     */
    String gameId = null;
    boolean fromMessage = false;
    /** 用户在开始下载前取消下载 */
    private boolean cancelled = false;
    
    private GameDownloader(Context context, String gameId, boolean fromMessage) {
    	this.gameId = gameId;
    	this.context = context;
    	this.fromMessage = fromMessage;
    }
    
    public static void start(Context context, String gameId, boolean fromMessage) {
    	new GameDownloader(context, gameId, fromMessage).execute();
    }
    
    public void showProgress(String msg) {
        if (this.progressDialog == null) {
			this.progressDialog = new SingleButtonDialog(this.context);
			// A cancel and a dismiss both end with the download marked cancelled.
			progressDialog.setCancelable(true);
			progressDialog.setOnCancelListener(new DownloadCancelListener(this));
			progressDialog.setCallback(new DialogCancelCallback(this));
		}
		this.progressDialog.setButtonText("关闭");
		this.progressDialog.setMessage(msg);
		// A failure to show the dialog is logged rather than thrown, so the lookup continues
		// without a visible dialog.
		try {
			progressDialog.show();
		} catch (Exception e) {
			Logger.warn(e);
		}
	}

	final void onDialogCancel() {
		markCancelled();
	}
    
    public void dismissProgress() {
		if (progressDialog != null) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
				Logger.warn(e);
			}
		}
    }
    
	/**
	 * Always returns true, and DialogCancelCallback does not use the value.
	 */
	final boolean markCancelled() {
	    cancelled = true;
		return true;
	}
	
	public void execute() {
		// The record lookup runs on a pool thread, not the caller's.
		ThreadPools.runOnPool(new ResolveTask(this));
    }
    
	final void resolveAndDownload() {
		DownloadRecord dapp = (DownloadRecord) queryDownloadRecord();
		if (dapp != null) {
			String downloadingName = dapp.appName;
			// An existing record means the game is already known to the download list, so no
			// lookup request is sent.
			ThreadPools.post(new NotifyDownloadingTask(this, downloadingName));
		} else {
			// The dialog is posted through ThreadPools.post instead of being shown directly from
			// this pool thread.
			ThreadPools.post(new ShowLinkProgressTask(this));
			final StringBuilder sb = new StringBuilder();
			// The pipe is URL-encoded, so gameId 42 gives "gid%7C42".
			sb.append("gid").append(URLEncoder.encode("|")).append(gameId);
			BrivoViaClientApplication.getInstance().getRequestSender().execute(
					RequestFactory.createTClientRequest("1", sb.toString()), this);
    	}
	}
	
	final void showLinkProgress() {
		try{
			showProgress("链接下载资源中...");
		}catch (Exception e){
			Logger.error(e);
		}
	}

	final void showDownloadingToast(String name) {
		this.dismissProgress();
		// A user cancel hides the toast, but the dialog is still dismissed.
		if (!cancelled) {
			BrivoViaClientApplication.getInstance().showAnimationsToast(((name == null ? "" : name) +"正在下载中"), null, 0, 0);
		}
	}
	
	private DownloadRecord queryDownloadRecord() {
		DownloadRecord dapp = null;
		try {
			// A non-numeric id or a DAO failure is logged and treated as no record, so the lookup
			// request is sent.
			int id = Integer.parseInt(gameId);
			DownloadRecordDao downloadService = (DownloadRecordDao) ServiceLocator
					.get(DownloadRecordDao.class);
			dapp = downloadService.getRecord(id);
		} catch (Exception e) {
			dapp = null;
			Logger.warn(e);
		}
		return dapp;
	}
    
	void startDownload(final Game game, final Object statInfo) {
		this.dismissProgress();
		// Both a cancel and a failed GameEntry conversion skip the download, but only the
		// conversion failure shows a toast.
		if (!cancelled) {
			final GameEntry dgi = GameEntry.fromGame(game);
			if (dgi != null && !dgi.isEmpty()) {
				dgi.setStatInfo(statInfo);
				DownloadManager2.startDownload(null, dgi, true, new DownloadStartListener(this), null);
			} else {
				BrivoViaClientApplication.getInstance().showAnimationsToast("启动下载任务失败", null, 0, 0);
			}
		}
	}
    

	@Override
	public void onRequestFinished(Request resultObj, Bundle resultData) {
		switch (resultObj.getRequestType()) {
		case 2301:
			// The class loader has to be set before the Game parcelable can be read from the
			// Bundle.
			resultData.setClassLoader(Game.class.getClassLoader());			
			Game game = (Game) resultData.getParcelable(GameRequestKeys.KEY_GAME);
			if (game == null) {
				BrivoViaClientApplication.getInstance().showAnimationsToast("启动下载任务失败", null, 0, 0);
			} else {
				// A game that could not be read gives a failure toast. Otherwise the stats and the
				// download start run on the pool.
				ThreadPools.runOnPool(new ReportDownloadTask(this, game));
			} 
			break;
		}
	}

	@Override
	public void onRequestError(Request resultObj, Bundle resultData, int statusCode,
			int errorCode) {
		
	}
}
