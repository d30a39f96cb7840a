package cn.brivovia.game9.biz.download.impl;

/**
 * The download settings holder the app creates on demand; nothing reads a setting from it yet.
 */
public class ConfigManager {
}
