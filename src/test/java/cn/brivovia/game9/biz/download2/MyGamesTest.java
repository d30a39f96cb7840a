/*
 * Installs three packages in Robolectric's package manager before the app starts. It then checks
 * that my games lists only the two games, that the upgrade page offers an upgrade for starsea, and
 * that a long press moves it to the ignored group and stores it. Finally, the uninstall button
 * must ask the system to delete jianying. Robolectric does not remove the package on that request,
 * so the test deletes it itself and sends the removal broadcast that the list reacts to.
 */
package cn.brivovia.game9.biz.download2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import cn.brivovia.game9.R;
import cn.brivovia.game9.biz.fragment.DialogManager;
import cn.brivovia.game9.biz.home.ActivityLauncher;
import cn.brivovia.game9.model.db.IgnoreUpgradeDao;
import cn.brivovia.game9.model.db.ServiceLocator;
import cn.brivovia.game9.standin.ApiServer;
import cn.brivovia.game9.standin.Downloads;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * My games: the games among the installed packages, the upgrades the stand-in offers for them,
 * ignoring one, and uninstalling a game.
 */
@RunWith(RobolectricTestRunner.class)
public class MyGamesTest {
    private Downloads host;

    @Before
    public void setUp() throws Exception {
        // The packages are installed before Downloads.start so the app finds them at startup;
        // org.example.notes is expected to be left out of my games.
        install("cn.example.starsea", 11);
        install("cn.example.jianying", 30);
        install("org.example.notes", 3);
        host = Downloads.start();
    }

    @After
    public void tearDown() {
        ApiServer.stop();
    }

    @Test
    public void installedUpgradableIgnoredAndUninstalled() throws Exception {
        // The upgradable list is stored in preferences once it has been fetched, so waiting for it
        // here means the upgrade page has data when it opens.
        host.await("the upgrade list", () -> host.app.getPrefs().getString("pref_upgradable_apps", "").contains("starsea"));

        ActivityLauncher.launchSubActivity(host.app, DialogManager.PAGE_MY_GAMES);
        MyGamesFragment myGames = open(MyGamesFragment.class);
        host.await("the installed games", () -> names(myGames).size() == 2);
        assertTrue(names(myGames).contains("cn.example.starsea") && names(myGames).contains("cn.example.jianying"));

        ActivityLauncher.launchSubActivity(host.app, 1054);
        UpgradableGamesFragment upgrades = open(UpgradableGamesFragment.class);
        // Group 0 holds the upgrades on offer and group 1 the ignored ones, as the checks after
        // the long press expect.
        assertEquals(1, group(upgrades, 0).size());
        assertEquals("cn.example.starsea", group(upgrades, 0).get(0));
        ExpandableListView list = (ExpandableListView) upgrades.getView().findViewById(R.id.lvUpgrade);
        // onItemLongClick takes a flat list position, so child 0 of group 0 is converted to one
        // first.
        int row = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0));
        upgrades.onItemLongClick(list, null, row, 0);
        assertEquals(0, group(upgrades, 0).size());
        assertEquals("cn.example.starsea", group(upgrades, 1).get(0));
        assertTrue(ServiceLocator.get(IgnoreUpgradeDao.class).getIgnoredUpgrades().contains("cn.example.starsea"));

        // The adapter's order is not assumed, so the row is found by package name.
        int position = names(myGames).indexOf("cn.example.jianying");
        View item = myGames.mAdapter.getView(position, null, (ViewGroup) myGames.getView().findViewById(R.id.lvDownloaded));
        item.findViewById(R.id.launch5).performClick();
        Intent uninstall = host.nextStartedActivity(Intent.ACTION_DELETE);
        assertEquals("package:cn.example.jianying", uninstall.getDataString());
        // The ACTION_DELETE intent is only recorded, so the package is removed here and the
        // broadcast is sent by hand to make the page react as it would after a real uninstall.
        shadowOf(host.app.getPackageManager()).deletePackage("cn.example.jianying");
        host.app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:cn.example.jianying")));
        host.await("the game's removal", () -> names(myGames).size() == 1);
    }

    private static void install(String pkg, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = versionCode;
        // versionName is derived from versionCode; for example, 11 gives 11.0.
        info.versionName = versionCode + ".0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // Both times are set to now, as for a fresh install.
        info.firstInstallTime = info.lastUpdateTime = System.currentTimeMillis();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private <T extends Fragment> T open(Class<T> type) throws Exception {
        return Downloads.fragment(host.openStarted(), type);
    }

    private static List<String> names(MyGamesFragment page) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < page.mAdapter.getCount(); i++) {
            names.add(((InstalledGameItem) page.mAdapter.getItem(i)).gameInfo.packageName);
        }
        return names;
    }

    private static List<String> group(UpgradableGamesFragment page, int group) {
        List<String> names = new ArrayList<String>();
        // upgradeGroups holds one untyped List per group, each containing UpgradeItem objects.
        for (Object item : (List) page.upgradeGroups.get(group)) {
            names.add(((UpgradeItem) item).installedGameInfo.packageName);
        }
        return names;
    }
}
