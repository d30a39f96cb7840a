/*
 * Runnable that collapses the owning ProgressWebChromeClient's bar to zero width and requests a
 * layout pass; it is posted on the web view once progress reaches full width.
 */
package cn.brivovia.game9.biz.account.pages;

/**
 * 重置进度条属性值
 */
class ResetProgressTask implements Runnable {
    final ProgressWebChromeClient owner;

    ResetProgressTask(ProgressWebChromeClient owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.progressBar.getLayoutParams().width = 0;
        owner.progressBar.requestLayout();
    }
}
