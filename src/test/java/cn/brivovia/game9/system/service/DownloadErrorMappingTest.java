/*
 * Drives DownloadProgressNotifier.onError with one exception after another on a single stored
 * record. After each call it reads the record back and checks that it is in error state with the
 * expected reason. Downloads.start brings up the host with its DAO, and the order of the cases
 * matters. The no-space case must post its toast before the test goes on, and the
 * network-unavailable reason is only expected after offline takes the network away.
 */
package cn.brivovia.game9.system.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.brivovia.game9.model.pojo.DownloadRecord;
import cn.brivovia.game9.module.download.HttpException;
import cn.brivovia.game9.module.download.NetworkException;
import cn.brivovia.game9.module.download.ServerException;
import cn.brivovia.game9.module.message.EventType;
import cn.brivovia.game9.module.message.MessageListener;
import cn.brivovia.game9.model.pojo.AnimationsToastInfo;
import cn.brivovia.game9.standin.ApiServer;
import cn.brivovia.game9.standin.Downloads;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * How a download task's failure becomes the record's error state: the kind of exception and
 * whether any network is left.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadErrorMappingTest {
    private Downloads host;
    /**
     * Titles of the toasts posted after setUp.
     */
    private final List<String> toasts = new CopyOnWriteArrayList<String>();
    // the event bus holds its listeners weakly
    private final MessageListener toastListener = m -> toasts.add(((AnimationsToastInfo) m.payload).title);

    @Before
    public void setUp() throws Exception {
        host = Downloads.start();
        // The listener is held in a field, so it stays reachable as long as the test object does.
        host.app.getEventCenter().addListener(EventType.SHOW_ANIMATIONS_TOAST, toastListener);
    }

    @After
    public void tearDown() {
        ApiServer.stop();
    }

    @Test
    public void failuresMapToReasons() throws Exception {
        // The created service only gives the task a context; no start command is sent.
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        DownloadRecord record = new DownloadRecord();
        record.id = 1003;
        record.gameId = 1003;
        record.pkgName = "cn.example.blockgarden";
        record.appName = "方块花园";
        // Starts free of errors so each reason read later comes from onError.
        record.errorState = DownloadRecord.ERROR_STATE_NO_ERROR;
        host.dao.insertRecord(record);
        // One task is reused for every failure; each onError overwrites the same record's state.
        DownloadProgressNotifier task = new DownloadProgressNotifier(service, record, record.appName);

        // A status-code failure maps to wrong status code; HttpException and NetworkException,
        // with a network present, both map to retry failed; any other runtime exception maps to
        // other error.
        assertReason(task, new ServerException(404), DownloadRecord.ERROR_STATE_WRONG_STATUS_CODE);
        assertReason(task, new HttpException("unknown content length"), DownloadRecord.ERROR_STATE_RETRY_FAILED);
        assertReason(task, new NetworkException("reset", null), DownloadRecord.ERROR_STATE_RETRY_FAILED);
        assertReason(task, new IllegalStateException(), DownloadRecord.ERROR_STATE_OTHER_ERROR);
        // An IOException whose message carries ENOSPC maps to no space and also posts the toast
        // awaited next.
        assertReason(task, new IOException("write failed: ENOSPC (No space left on device)"), DownloadRecord.ERROR_STATE_NO_SPACE);
        host.await("the toast", () -> toasts.contains("内存卡空间不足,下载失败."));
        host.offline();
        // The same exception class as the reset case above, yet a different reason once no network
        // is left.
        assertReason(task, new NetworkException("unreachable", null), DownloadRecord.ERROR_STATE_RETRY_NEYWORK_UNAVAILABLE);
    }

    private void assertReason(DownloadProgressNotifier task, Throwable failure, int reason) {
        task.onError(10, failure, 0);
        // Read back from the DAO by id and package, not from the in-memory record.
        DownloadRecord stored = host.record(1003, "cn.example.blockgarden");
        assertEquals(failure.toString(), DownloadRecord.STATE_ERROR, stored.downloadState);
        assertEquals(failure.toString(), reason, stored.errorState);
        // isOnErrorState must agree with the stored state for every reason.
        assertTrue(stored.isOnErrorState());
    }
}
