/*
 * Lists game data packages found on the SD card and deletes them on request. Offline, loadPackets
 * checks the cached database rows through ScanPacketsTask; online, it sends a directory listing to
 * the server and handles the reply with LoadPacketsTask. Both paths fill packetItems on a pool
 * thread, then post a task that shows the result and calls refreshTips. Deletion goes from the row
 * button through showDeleteConfirm, DeleteConfirmListener, DeleteTask and RemoveItemTask, which
 * ends in onSpaceFreed. The helper tasks read and write these package-private fields directly.
 */
package cn.brivovia.game9.biz.packages;

import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.brivovia.game9.R;
import cn.brivovia.game9.api.request.ApiClient;
import cn.brivovia.game9.biz.base.ui.LoadingView;
import cn.brivovia.game9.biz.base.ui.MessageBox;
import cn.brivovia.game9.biz.base.ui.SpinningDialog;
import cn.brivovia.game9.biz.home.BaseFragment;
import cn.brivovia.game9.biz.util.GameUtil;
import cn.brivovia.game9.lib.net.NetworkMonitor;
import cn.brivovia.game9.lib.net.NetworkState;
import cn.brivovia.game9.lib.thread.ThreadPools;
import cn.brivovia.game9.lib.datadroid.requestmanager.Request;
import cn.brivovia.game9.lib.datadroid.requestmanager.RequestListener;
import cn.brivovia.game9.lib.util.BitmapUtils;
import cn.brivovia.game9.lib.util.IoUtils;
import cn.brivovia.game9.lib.util.FileUtils;
import cn.brivovia.game9.model.data.ServiceLocator;
import cn.brivovia.game9.model.db.PacketDatabase;
import cn.brivovia.game9.model.pojo.Packet;
import cn.brivovia.game9.module.log.Logger;
import cn.brivovia.game9.module.message.EventType;
import cn.brivovia.game9.module.message.Message2;
import cn.brivovia.game9.module.message.MessageListener;
import cn.brivovia.game9.net.request.RequestFactory;
import cn.brivovia.gamemanager.biz.util.NativeUtil;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.HttpPost;

/**
 * 数据包管理页面
 */
public class PacketManagerFragment extends BaseFragment implements View.OnClickListener, RequestListener, MessageListener {

    /**
     * Helper tasks toggle these views between the list, the empty notice, the network notice and
     * the scanning progress.
     */
    View emptyView;
    View networkErrorView;
    View scanningView;
    ListView listView;
    private Button reloadButton;
    PacketDatabase packetService;
    Resources resources;
    PacketAdapter adapter;
    /**
     * Rows read from the packet database in loadPackets.
     */
    private List packets;
    /**
     * Rows shown in the list; each loadPackets replaces it with a new list that the pool tasks
     * fill.
     */
    List packetItems;
    SpinningDialog loadingDialog;
    private MessageBox confirmDialog;
    private HttpPost scanRequest;
    private LoadingView loadingView;
    private TextView tipsView;
    private boolean scanning = false;
    /**
     * Sum of package sizes for the tips line; it grows while loading and shrinks in onSpaceFreed.
     */
    long totalSize = 0;
    int iconSize;

    /**
     * Guards packetItems where ScanPacketsTask adds rows and RemoveItemTask removes one.
     */
    static final Object DATA_LOCK = new Object();

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup,
                             Bundle savedInstanceState) {
        // Views are looked up and loading starts only on first inflation; later onCreateView calls
        // reuse the same root and do not reload.
        if (rootView == null) {
            rootView = layoutInflater.inflate(R.layout.packet_manager_page, viewGroup,
                    false);
            // initViews must run first: loadPackets uses packetService, resources and the views
            // looked up there.
            initViews();
            loadPackets();
        }
        return super.onCreateView(layoutInflater, viewGroup, savedInstanceState);
    }

    @Override
    protected void registerEvents() {
        super.registerEvents();
        eventCenter.addListener(EventType.START_SCANNING_PACKET, this);
        eventCenter.addListener(EventType.STOP_SCANNING_PACKET, this);
    }

    @Override
    protected void unregisterEvents() {
        super.unregisterEvents();
        eventCenter.removeListener(EventType.START_SCANNING_PACKET, this);
        eventCenter.removeListener(EventType.STOP_SCANNING_PACKET, this);
    }

    @Override
    public void clearData() {
        if (packets != null) {
            packets.clear();
        }
        if (packetItems != null) {
            packetItems.clear();
        }
        if (adapter != null) {
            // When the adapter was built from packetItems, this empties the same list again and
            // drops the adapter's reference.
            adapter.clearItems();
        }
        super.clearData();
    }

    private void initViews() {
        packetService = (PacketDatabase) ServiceLocator.get(PacketDatabase.class);
        resources = app.getResources();
        listView = (ListView) findView(R.id.lvDataPacket);

        emptyView = findView(R.id.tvEmptyListNotice);
        networkErrorView = findView(R.id.llNetWorkUnavailableNotice);
        reloadButton = (Button) findView(R.id.btnReload);

        reloadButton.setOnClickListener(this);
        // Pixel size used for decoding and rounding icons.
        iconSize = app.getResources().getDimensionPixelSize(R.dimen.game_icon_width_height);
        scanningView = findView(R.id.llScanning);
        loadingView = (LoadingView) findView(R.id.loadingView);
        tipsView = (TextView) findView(R.id.tvTips);
    }

    private void loadPackets() {
        // A fresh list for this load; the tasks started below add to it.
        packetItems = new ArrayList();
        NetworkState networkState = NetworkMonitor.getNetworkType();
        scanningView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.VISIBLE);
        tipsView.setText(resources.getText(R.string.space_manager_scanning));
        packets = packetService.listCachedPackets();
        // Offline, the cached rows are checked on disk; online, the SD card listing is sent to the
        // server instead.
        if (networkState == NetworkState.UNAVAILABLE) {
            showScanResult(packets);
        } else {
            scanSdcardFiles(packets);
        }
    }

    private void showScanResult(List list) {
        // Offline with no cached rows there is nothing to show, so the network notice replaces the
        // other states.
        if (list.size() > 0) {
            ThreadPools.runOnPool(new ScanPacketsTask(this, list));
        } else {
            networkErrorView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            scanningView.setVisibility(View.GONE);
            refreshTips();
        }
    }

    /**
     * Builds the tips line from the row count and the formatted total size, and colours the first
     * occurrence of the size text. The count is 0 until an adapter exists. It also hides the
     * loading view, which is why the result paths call it.
     */
    final void refreshTips() {
        loadingView.setVisibility(View.GONE);
        String tipsText = resources.getString(R.string.packet_tips_text);
        int count = adapter == null ? 0 : adapter.getCount();
        String display = FileUtils.formatSize(totalSize);
        tipsText = String.format(tipsText, count, display);
        int spanStart = tipsText.indexOf(display);
        SpannableStringBuilder builder = new SpannableStringBuilder(tipsText);
        builder.setSpan(new ForegroundColorSpan(app.getResources().getColor(R.color.top_nav_tips_num_color)), spanStart, spanStart + display.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tipsView.setText(builder);
    }

    private void scanSdcardFiles(List list) {
        String scanResult = listSdcardFiles(resources.getStringArray(R.array.packet_sdcard_files));
        // An empty listing, when no root exists or all are empty, skips the request and shows the
        // empty notice.
        if (scanResult == null || "".equals(scanResult)) {
            ThreadPools.post(new EmptyResultTask(this));
        } else {
            // The reply comes back through onRequestFinished, since this fragment is the listener.
            app.getRequestSender().execute(RequestFactory.createDataPkgInfoRequest(scanResult), this);
        }
    }

    /**
     * Lists only the direct children of each existing root (a path under the SD card), as
     * "root:name;" pairs with the root's absolute path. For root "/r" holding "a" and "b" the
     * result is "/r:a;/r:b;". Missing or unlistable roots are skipped, so
     * the result may be empty.
     */
    private String listSdcardFiles(String[] rootPaths) {
        StringBuilder builder = new StringBuilder();
        if (rootPaths.length > 0) {
            for (String rootPath : rootPaths) {
                File rootFile = new File(Environment.getExternalStorageDirectory(), rootPath);
                if (rootFile.exists()) {
                    String name = rootFile.getAbsolutePath();
                    File[] files = rootFile.listFiles();
                    if (files == null) {
                        continue;
                    }
                    for (int j = 0; j < files.length; j++) {
                        builder.append(name).append(":").append(files[j].getName()).append(";");
                    }
                }
            }
        }
        return builder.toString();
    }

    /**
     * PackageManager throws for a package that is not installed; the exception is logged and the
     * method returns false.
     */
    boolean isPackageInstalled(String pkgName) {
        PackageInfo info = null;
        try {
            info = app.getPackageManager().getPackageInfo(pkgName, 0);
        } catch (Exception e) {
            Logger.error(e);
        }
        return info != null;
    }

    /**
     * ScanPacketsTask calls this for packages whose app is not installed. It loads only a logo
     * already stored in the packet image directory. The row's last argument is 1 when the database
     * still holds a record, else 0.
     */
    void addInstalledPacket(Packet pkg) {
        Bitmap bitmap = null;
        if (pkg.logoImagePath != null && !"".equals(pkg.logoImagePath)) {
            URI u = URI.create(pkg.logoImagePath);
            String uPath = u.getPath();
            // The file name keeps its leading slash: logo path "/img/a.png" gives "/a.png", which
            // is appended to the image directory.
            String uName = uPath.substring(uPath.lastIndexOf('/'));
            String uLogoFile = GameUtil.getPacketImageDir(app) + uName;

            if (NativeUtil.fileExists(uLogoFile)) {
                bitmap = BitmapUtils.decodeSampledBitmapFromFile(uLogoFile, iconSize, iconSize);
            }
        }

        Packet p = packetService.findPacket(pkg.apkpkgName);
        if (p != null) {
            packetItems.add(new PacketItem(pkg, bitmap, 0, 1));
        } else {
            packetItems.add(new PacketItem(pkg, bitmap, 0, 0));
        }
    }

    /**
     * Called from LoadPacketsTask. It looks for the logo in the packet image directory, then
     * copies it from the web image cache, then downloads it there. The download runs on the
     * caller's pool thread.
     */
    void addUninstalledPacket(Packet pkg) {
        Bitmap bitmap = null;
        if (pkg.logoImagePath != null && !"".equals(pkg.logoImagePath)) {
            URI u = URI.create(pkg.logoImagePath);
            String uPath = u.getPath();
            String uName = uPath.substring(uPath.lastIndexOf('/'));

            String uLogoFile = GameUtil.getPacketImageDir(app) + uName;
            if (NativeUtil.fileExists(uLogoFile)) {
                bitmap = BitmapUtils.decodeSampledBitmapFromFile(uLogoFile, iconSize, iconSize);
            } else {
                String cachedFile = GameUtil.getWebImageDir(app).getAbsolutePath() + uName;
                if (NativeUtil.fileExists(cachedFile)) {
                    IoUtils.copyFile(cachedFile, uLogoFile);
                    bitmap = BitmapUtils.decodeSampledBitmapFromFile(uLogoFile, iconSize, iconSize);
                } else {
                    // If the download fails, the row is still added with a null bitmap and the
                    // adapter falls back to the default icon.
                    if (ApiClient.downloadToFile(pkg.logoImagePath, new File(uLogoFile), null)) {
                        bitmap = BitmapUtils.decodeSampledBitmapFromFile(uLogoFile, iconSize, iconSize);
                    }
                }
            }

        }

        Packet p = packetService.findPacket(pkg.apkpkgName);
        if (p != null) {
            packetItems.add(new PacketItem(pkg, bitmap, 0, 1));
        } else {
            packetItems.add(new PacketItem(pkg, bitmap, 0, 0));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnReload:
                // Offline, the scanning view is hidden again at once and nothing reloads.
                scanningView.setVisibility(View.VISIBLE);
                if (NetworkMonitor.getNetworkType() == NetworkState.UNAVAILABLE) {
                    scanningView.setVisibility(View.GONE);
                } else {
                    loadPackets();
                }
                break;
            case R.id.btnItemDelete:
                // The tag is the row position the adapter set on the button.
                showDeleteConfirm(view.getTag());
                break;
            default:
                break;
        }
    }

    void showLoadingDialog(String content) {
        // A single dialog is created lazily and reused; each call resets its message and cancel
        // listener.
        if (loadingDialog == null) {
            loadingDialog = new SpinningDialog(getActivity());
        }

        try {
            loadingDialog.setMessage(content);
            // Cancelling the spinner posts STOP_SCANNING_PACKET through ScanCancelListener.
            loadingDialog.setOnCancelListener(new ScanCancelListener(this));
            loadingDialog.showIfHidden();
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    private void showDeleteConfirm(Object object) {
        if (confirmDialog == null) {
            confirmDialog = new MessageBox(getContext());
        }

        confirmDialog.setTitle("删除数据包");
        // The first button is labelled "取消" and the second "确定", matching DeleteConfirmListener,
        // where only the second deletes.
        confirmDialog.setPositiveText("取消");
        confirmDialog.setNegativeText("确定");

        PacketItem item = (PacketItem) adapter.getItem(Integer.parseInt(object.toString()));
        Packet p = packetService.findPacket(item.packet.apkpkgName);
        // The stronger warning is used when the row's state is 1 or the database still holds a
        // record.
        if (item.state == 1 || p != null) {
            confirmDialog.setMessage("删除数据包后游戏不能正常使用,确定删除?");
        } else {
            confirmDialog.setMessage("确定删除" + item.packet.gameName + "数据包?");
        }
        // The listener keeps the raw tag so RemoveItemTask can later remove the same position.
        confirmDialog.setListener(new DeleteConfirmListener(this, item, p, object));
        confirmDialog.showDialog(true, false);
    }

    void onSpaceFreed(long size) {
        // The toast appears only for positive sizes; the total is reduced and the tips refreshed
        // in any case.
        if (size > 0) {
            app.showAnimationsToast("删除成功，已为您节省" + FileUtils.formatSize(size) + "空间", null, 0, 0);
        }
        totalSize -= size;
        refreshTips();
    }

    @Override
    public void onMessage(Message2 msg) {
        switch (msg.type) {
            case START_SCANNING_PACKET:
                // The flag is only set here, so after the first START event later ones do not
                // start another load.
                if (!scanning) {
                    scanning = true;
                    loadPackets();
                }
                break;
            case STOP_SCANNING_PACKET:
                // Aborts scanRequest only if one has been assigned.
                if (scanRequest != null) {
                    scanRequest.abort();
                }
                break;
        }
    }

    @Override
    public void onRequestFinished(Request request, Bundle bundle) {
        switch (request.getRequestType()) {
            // result of the data package info request
            case 2601:
                // Parsing and icon loading move to a pool thread; other request types are ignored.
                ThreadPools.runOnPool(new LoadPacketsTask(this, bundle));
                break;
        }
    }

    @Override
    public void onRequestError(Request request, Bundle bundle, int statusCode,
                                  int contentLength) {
        //DO nothing
    }

    @Override
    public void scrollToTop() {
        super.scrollToTop();
        // Also jumps the list to its first row.
        listView.setSelection(0);
    }

}
