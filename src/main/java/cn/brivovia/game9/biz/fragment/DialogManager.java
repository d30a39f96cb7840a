/*
 * Maps page-type numbers to new page instances, and when asked, returns one shared instance per
 * type. getFragment looks first in its own map, then among the fragments the activity's
 * FragmentManager holds under the type's number as tag, and only then calls newPage. Every
 * returned page gets its type stamped through setFragmentType. The string form of the type is both
 * the map key and the tag. It equals BaseFragment.getFragmentKey, so a page's key can be passed to
 * findDialog.
 */
package cn.brivovia.game9.biz.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import java.util.HashMap;

import cn.brivovia.game9.biz.activity.ActivityPage;
import cn.brivovia.game9.biz.download2.MyGamesFragment;
import cn.brivovia.game9.biz.home.BaseFragment;
import cn.brivovia.game9.biz.interested.InterestedGameFragment;
import cn.brivovia.game9.biz.main.IndexPage;
import cn.brivovia.game9.biz.main.NetGamePage;
import cn.brivovia.game9.biz.search.SearchPage;
import cn.brivovia.game9.biz.settings.CommonSettingsFragment;
import cn.brivovia.game9.biz.settings.DownloadSettingsFragment;
import cn.brivovia.game9.biz.settings.MainSettingsFragment;
import cn.brivovia.game9.biz.util.GameUtil;
import cn.brivovia.game9.biz.webpage.CategoryRankPage;
import cn.brivovia.game9.biz.webpage.DiscoveryFragment;

/**
 * The page factory of an activity: makes the page of a page-type number, and keeps one page per
 * type when asked to cache it.
 */
public class DialogManager {
    /**
     * These page types sit next to literal numbers and GameUtil constants in the switch in
     * newPage. All of them must differ, because duplicate case labels do not compile.
     */
    public static final int PAGE_HOME = 1002;
    public static final int PAGE_CATEGORY_RANK = 1003;
    /** Main settings; no number is sent for it anywhere in the code, so this one is chosen here. */
    public static final int PAGE_SETTINGS = 1009;
    public static final int PAGE_SEARCH = 1014;
    public static final int PAGE_INTERESTED_GAMES = 1028;
    public static final int PAGE_MY_GAMES = 1052;
    public static final int PAGE_COMMON_SETTINGS = 1060;
    public static final int PAGE_DOWNLOAD_SETTINGS = 1061;
    public static final int PAGE_DISCOVERY = 1062;

    /**
     * Its FragmentManager is searched for pages it already holds under a type tag.
     */
    private final FragmentActivity activity;
    /**
     * Cached pages, keyed by String.valueOf(type), for example "1010" for the favourites page.
     * They are held for as long as this object lives.
     */
    private final HashMap<String, BaseFragment> cache = new HashMap<String, BaseFragment>();

    public DialogManager(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * The page of the type, or null for an unknown type. With cached, the page made earlier for the
     * type (or restored by the activity under the type's tag) is returned and kept.
     */
    public BaseFragment getFragment(int type, boolean cached) {
        String key = String.valueOf(type);
        BaseFragment fragment = null;
        if (cached) {
            fragment = cache.get(key);
            if (fragment == null) {
                // This map starts empty for each new DialogManager, so a fragment the manager
                // already holds under the tag is reused rather than created twice.
                Fragment restored = activity.getSupportFragmentManager().findFragmentByTag(key);
                // A tag held by a fragment that is not a BaseFragment is ignored, and a new page
                // is made.
                if (restored instanceof BaseFragment) {
                    fragment = (BaseFragment) restored;
                }
            }
        }
        if (fragment == null) {
            fragment = newPage(type);
            // For an unknown type, the method returns null before anything is stamped or cached.
            if (fragment == null) {
                return null;
            }
        }
        // The type is stamped on every return, including cached and restored pages.
        fragment.setFragmentType(type);
        // A page whose isCacheable is false is returned but never stored, so the next call makes a
        // fresh one. This also holds for a non-cacheable page found by tag.
        if (cached && fragment.isCacheable()) {
            cache.put(key, fragment);
        }
        return fragment;
    }

    /** The cached page of a fragment key, or null. */
    public BaseFragment findDialog(String key) {
        // Returns only pages stored by getFragment with cached true, and null for a key not
        // requested that way.
        return cache.get(key);
    }

    /**
     * Returns a fresh instance on every call, with no arguments set; callers supply arguments
     * afterwards.
     */
    private static BaseFragment newPage(int type) {
        switch (type) {
            case PAGE_HOME:
                return new IndexPage();
            case PAGE_CATEGORY_RANK:
                return new CategoryRankPage();
            case PAGE_SETTINGS:
                return new MainSettingsFragment();
            case PAGE_SEARCH:
                return new SearchPage();
            case PAGE_INTERESTED_GAMES:
                return new InterestedGameFragment();
            // Types taken from GameUtil share this switch, so their values must not equal any
            // other case here.
            case GameUtil.PAGE_NETGAME:
                return new NetGamePage();
            case GameUtil.PAGE_ACTIVITY:
                return new ActivityPage();
            case GameUtil.PAGE_COMMENT:
                return new cn.brivovia.game9.biz.comment.CommentFragment();
            case PAGE_MY_GAMES:
                return new MyGamesFragment();
            case PAGE_COMMON_SETTINGS:
                return new CommonSettingsFragment();
            case PAGE_DOWNLOAD_SETTINGS:
                return new DownloadSettingsFragment();
            case PAGE_DISCOVERY:
                return new DiscoveryFragment();
            // Class names are written out in full because some simple names occur in two packages.
            // For example, SmsCodeLoginPage is used both for 1035 and, from the smscode package,
            // for 1043.
            case 1033: return new cn.brivovia.game9.biz.account.pages.AccountManagerPage();
            case 1034: return new cn.brivovia.game9.biz.account.pages.ChangePasswordFragment();
            case 1035: return new cn.brivovia.game9.biz.account.pages.SmsCodeLoginPage();
            case 1036: return new cn.brivovia.game9.biz.account.pages.SmsCodeSendPage();
            case 1037: return new cn.brivovia.game9.biz.account.pages.TicketLoginFragment();
            case 1038: return new cn.brivovia.game9.biz.account.pages.UcidLoginFragment();
            case 1039: return new cn.brivovia.game9.biz.account.pages.UcidRegisterFragment();
            case 1040: return new cn.brivovia.game9.biz.account.pages.RegisterSuccessFragment();
            case 1041: return new cn.brivovia.game9.biz.account.pages.WebLoginFragment();
            case 1042: return new cn.brivovia.game9.biz.account.pages.LicencePage();
            case 1043: return new cn.brivovia.game9.biz.account.pages.smscode.SmsCodeLoginPage();
            case 1044: return new cn.brivovia.game9.biz.account.pages.smscode.SmsCodeSendPage();
            case 1045: return new cn.brivovia.game9.biz.account.pages.smscode.TicketLoginFragment();
            case 1046: return new cn.brivovia.game9.biz.account.pages.smscode.LoginDialogPage();
            case 1047: return new cn.brivovia.game9.biz.account.pages.smscode.RegisterDialogPage();
            case 1048: return new cn.brivovia.game9.biz.account.pages.smscode.RegisterSuccessDialogPage();
            case 1063: return new cn.brivovia.game9.biz.account.pages.NicknameModifyPage();
            case 1010: return new cn.brivovia.game9.biz.favorite.FavoritesFragment();
            case 1011: return new cn.brivovia.game9.biz.about.FeedbackFragment();
            case 1012: return new cn.brivovia.game9.biz.about.AboutFragment();
            case 1057: return new cn.brivovia.game9.biz.comment.dialog.CommentDialog();
            case 109: return new cn.brivovia.game9.biz.image.SlideImageFragment();
            case 1006: return new cn.brivovia.game9.biz.webpage.GameDetailFragment();
            case 1007: return new cn.brivovia.game9.biz.webpage.SpecialPageFragment();
            case 1008: return new cn.brivovia.game9.biz.webpage.RemotePageFragment();
            case 1013: return new cn.brivovia.game9.biz.webpage.CategoryDetailPage();
            case 1022: return new cn.brivovia.game9.biz.webpage.CollectionPageUrls();
            case 1024: return new cn.brivovia.game9.biz.webpage.GameArticlePage();
            case 1026: return new cn.brivovia.game9.biz.webpage.WebDialogFragment();
            case 1027: return new cn.brivovia.game9.biz.webpage.GameCalendarPage();
            case GameUtil.PAGE_GIFT: return new cn.brivovia.game9.biz.webpage.GiftPage();
            case GameUtil.PAGE_FORUM: return new cn.brivovia.game9.biz.webpage.GameChannelPage();
            case 1053: return new cn.brivovia.game9.biz.download2.DownloadManagerFragment();
            case 1054: return new cn.brivovia.game9.biz.download2.UpgradableGamesFragment();
            case 1059: return new cn.brivovia.game9.biz.download2.DownloadTabsFragment();
            case 1015: return new cn.brivovia.game9.biz.packages.InstalledPkgsFragment();
            case 1023: return new cn.brivovia.game9.biz.packages.PacketManagerFragment();
            case 1025: return new cn.brivovia.game9.biz.packages.PackageManagerFragment();
            // Unknown types yield null, which getFragment passes straight back to its caller.
            default:
                return null;
        }
    }
}
