/*
 * Plain data holder for one shared item: text, links, image address, source and creation time.
 */
package cn.brivovia.game9.biz.share.callback;

public class ShareInfo {
    public String title;
    public String url;
    public String content;
    public String imgUrl;
    public String source;
    public long createTime;
}
