package cn.brivovia.game9.biz.webpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.brivovia.game9.R;
import cn.brivovia.game9.standin.AccountHost;
import cn.brivovia.game9.standin.ApiServer;
import cn.brivovia.game9.standin.MainHost;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The discover tab (page 1062): the stand-in's rows, each opening its page for a signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryFragmentTest {
    private AccountHost accounts;
    private MainHost host;

    @Before
    public void setUp() throws Exception {
        // signed in at an earlier start (开服表 asks for it), then the app's start
        accounts = new AccountHost();
        accounts.startApp();
        accounts.logIn(accounts.register("secret7"), "secret7");
        host = new MainHost();
    }

    @After
    public void tearDown() {
        host.stop();
        accounts.stop();
    }

    @Test
    public void eachRowOpensItsOwnPage() throws Exception {
        host.openMain().findViewById(R.id.rbBottomDiscovery).performClick();
        host.idle();
        ListView list = (ListView) host.mainPage().getView().findViewById(R.id.categoryList);
        host.await("the rows", () -> MainHost.texts(list).containsAll(List.of("礼包中心", "开服表")));

        Intent gifts = tapRow(list, "礼包中心");
        assertEquals(1029, gifts.getIntExtra("type", 0));
        assertTrue(gifts.getBundleExtra("args").getString("url").contains("/html/gift-1.html"));
        Intent calendar = tapRow(list, "开服表");
        assertEquals(1027, calendar.getIntExtra("type", 0));
        assertTrue(calendar.getBundleExtra("args").getString("url").contains("/html/netgame/event-1.html"));
    }

    @Test
    public void aRecycledRowShowsTheGuideOfItsNewItem() {
        ListView list = new ListView(host.app);
        CatalogItem calendar = item("开服表", "");
        calendar.setGuideIconUrl(ApiServer.BASE + "/files/icon_1001.png");
        CategoryAdapter rows = new CategoryAdapter(host.app, List.of(calendar, item("礼包中心", "每日新礼包")));
        View row = rows.getView(0, null, list);
        TextView guide = (TextView) row.findViewById(R.id.tvGuideText);
        ImageView picture = (ImageView) row.findViewById(R.id.ivGuidePic);
        assertEquals(View.GONE, guide.getVisibility());
        assertNotNull(picture.getDrawable());
        assertSame(row, rows.getView(1, row, list));
        assertEquals(View.VISIBLE, guide.getVisibility());
        assertEquals("每日新礼包", guide.getText().toString());
        // the new item has no guide picture
        assertNull(picture.getDrawable());
    }

    private static CatalogItem item(String name, String guide) {
        CatalogItem item = new CatalogItem();
        item.setName(name);
        item.setType("0");
        item.setBadgeCount("0");
        item.setSectionKey("g1");
        item.setGuideText(guide);
        return item;
    }

    /** Taps the row showing the name; returns the window it started. */
    private Intent tapRow(ListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (MainHost.texts(row).contains(name)) {
                list.performItemClick(row, list.getPositionForView(row), 0);
            }
        }
        return host.nextStarted();
    }
}
