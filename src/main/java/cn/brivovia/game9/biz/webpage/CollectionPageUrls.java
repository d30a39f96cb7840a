/*
 * Fills the first three tab URL slots with collection page addresses, each followed by the given
 * app suffix.
 */
package cn.brivovia.game9.biz.webpage;

public class CollectionPageUrls extends CategoryDetailPage {
    @Override
    protected void buildTabUrls(String tabUrls[], String app) {
        tabUrls[0] = baseUrl + "/collection/crack-1.html" + app;
        tabUrls[1] = baseUrl + "/collection/crack-2.html" + app;
        tabUrls[2] = baseUrl + "/collection/crack-3.html" + app;
    }
}
