package cn.brivovia.game9.module.flex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.net.dns.ApiHost;
import cn.brivovia.game9.standin.ApiServer;
import cn.brivovia.game9.standin.Requests;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Remote config (what request 3401 brings): a changed host is taken only once its domain check
 * (requests 6101-6501) answers, a host that fails its check is dropped, and the rest of the change
 * waits for the checks.
 */
@RunWith(RobolectricTestRunner.class)
public class FlexParamLoaderTest {
    /**
     * Host type passed to getHostByType for the sys host.
     */
    private static final int TYPE_SYS = 1;

    @Before
    public void setUp() throws Exception {
        Requests.reset();
        // Drops the ApiHost singleton so the next getInstance reads the hosts afresh.
        Requests.clear(ApiHost.class, "sInstance");
        ApiServer.start();
    }

    @After
    public void tearDown() {
        ApiServer.stop();
    }

    @Test
    public void changedHostsApplyOnlyAfterTheirDomainCheckPasses() throws Exception {
        BrivoViaClientApplication app = BrivoViaClientApplication.getInstance();
        // no host set by hand: the hosts come from the remote config
        app.getPrefs().edit().putString("pref_setting_client_api_host", "").commit();
        ApiHost hosts = ApiHost.getInstance();
        String bizBefore = hosts.getDefaultHost();
        String sysBefore = hosts.getHostByType(TYPE_SYS);
        String good = ApiServer.BASE;
        String bad = ApiServer.BASE + "/nowhere";
        // Unique per run, so an older saved config cannot already hold it.
        String marker = String.valueOf(System.nanoTime());

        new FlexParamLoader(app).saveParams(new JSONArray()
                .put(new JSONObject().put("key", "native_domain_biz").put("value", good))
                .put(new JSONObject().put("key", "native_domain_sys").put("value", bad))
                .put(new JSONObject().put("key", "flex_test_marker").put("value", marker)));
        // Right after saving, the old host and the old marker value still stand.
        assertEquals(bizBefore, hosts.getDefaultHost());
        assertNotEquals(marker, FlexConfig.getString2("flex_test_marker"));

        Requests.await("the domain checks", () -> marker.equals(FlexConfig.getString2("flex_test_marker")));
        Requests.await("the checked host", () -> good.equals(hosts.getDefaultHost())
                && app.getPrefs().getString("pref_flex_client_param", "").contains(marker));
        // The sys host failed its check, so it stays what it was.
        assertEquals(sysBefore, hosts.getHostByType(TYPE_SYS));
        assertNotEquals(bad, FlexConfig.getString2("native_domain_sys"));
        // the saved config, loaded at the next start, keeps the checked host only
        String saved = app.getPrefs().getString("pref_flex_client_param", "");
        assertTrue(saved.contains(marker));
        // nowhere appears only in the bad host, so its absence shows the failed host was not
        // saved.
        assertFalse(saved.contains("nowhere"));
    }
}
