/*
 * Server calls that RequestBuilder maps to method names, with the ordinals also serving as request
 * aliases.
 */
package cn.brivovia.game9.lib.util;

public enum RequestType {
    GET_USER_INFO,
    GET_USER_LEVEL_INFO,
    GET_USER_MEMBER_INFO,
    GET_USER_COIN_INFO,
    GET_USER_UPOINT_INFO,
    GET_USER_CHECK_STATUS,
    GET_USER_TASK_INFO,
    GET_USER_PRIVILEGE_INFO,
    CHECK_IN,
    ACTION_ADD,
    UPLOAD_AVATAR,
    UPDATE_USER_NAME
}
