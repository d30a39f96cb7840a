/*
 * Record with public fields and no logic for one start-screen page. type picks how the page is
 * shown and clickType what a tap opens.
 */
package cn.brivovia.game9.biz.splash;

/**
 * One promotion page of the start screen, as SplashManager stores it.
 */
public class GuidePageInfo {
    /** The server's code of the page, recorded in stats as "sp_" + id. */
    public String id;
    /** 1: an image page, 2: an HTML page. */
    public int type;
    public String name;
    /** The page's URL; for an HTML page only its query is used. */
    public String url;
    /** The downloaded file shown by the page. */
    public String localPath;
    public String clickUrl;
    /** 1: a local page, 2: a web page, 3: an APK download, 4: a game's detail page. */
    public int clickType;
    public int gameId;
}
