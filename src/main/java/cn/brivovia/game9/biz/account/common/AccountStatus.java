package cn.brivovia.game9.biz.account.common;

/**
 * Ordinals run from 0 for UNINITED to 6 for UPDATE_NICKNAME; inserting a constant shifts the later
 * ones.
 */
public enum AccountStatus {

    /**
     * 未初始化
     */
    UNINITED,

    /**
     * 正在初始化
     */
    INITING,

    /**
     * 已经初始化
     */
    INITED,

    /**
     * 未登录
     */
    UNLOGINED,

    /**
     * 登录中
     */
    LOGINING,

    /**
     * 已经登录
     */
    LOGINED,

    /**
     * 修改昵称
     */
    UPDATE_NICKNAME;
}
