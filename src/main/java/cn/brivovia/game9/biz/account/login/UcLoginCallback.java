/*
 * Fallback callback for the UC auto-login. Whatever status or result it receives, it opens the
 * full-screen manual login for type 6.
 */
package cn.brivovia.game9.biz.account.login;

import cn.brivovia.game9.biz.account.request.ResultCallback;

final class UcLoginCallback implements ResultCallback {

    /* (non-Javadoc)
     * @see cn.brivovia.game9.biz.account.request.ResultCallback#onResult(java.lang.Integer, java.lang.Object)
     */
    @Override
    public void onResult(Integer status, Object result) {
        LoginFacade.switchToManualLogin(6);
    }
}
