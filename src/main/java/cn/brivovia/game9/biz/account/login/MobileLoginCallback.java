/*
 * Fallback callback for the ticket auto-login. Whatever status or result it receives, it opens the
 * full-screen manual login for type 3.
 */
package cn.brivovia.game9.biz.account.login;

import cn.brivovia.game9.biz.account.request.ResultCallback;

final class MobileLoginCallback implements ResultCallback {

    /* (non-Javadoc)
     * @see cn.brivovia.game9.biz.account.request.ResultCallback#onResult(java.lang.Integer, java.lang.Object)
     */
    @Override
    public void onResult(Integer status, Object result) {
        LoginFacade.switchToManualLogin(3);
    }
}
