/*
 * BrowserViewClient subclass that only keeps a reference to its GameCommentPage; all page handling
 * comes from the base class.
 */
package cn.brivovia.game9.biz.webpage;

import cn.brivovia.game9.biz.base.browser.BrowserViewClient;

/**
 * The comment page's web view client: links stay in the page's own tab.
 */
class CommentWebViewClient extends BrowserViewClient {
    final GameCommentPage owner;

    CommentWebViewClient(GameCommentPage owner) {
        this.owner = owner;
    }
}
