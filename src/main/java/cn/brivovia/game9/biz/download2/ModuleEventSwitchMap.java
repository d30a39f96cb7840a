/*
 * Assigns each of nine EventType constants a fixed case index from 1 to 9 in a table indexed by
 * ordinal, so code can switch on the index.
 */
package cn.brivovia.game9.biz.download2;

import cn.brivovia.game9.module.message.EventType;

// Maps event types to the case indices used when switching on them.
class ModuleEventSwitchMap {

    /**
     * Sized to the live enum, so every ordinal is a valid index; constants not assigned below keep
     * the default 0.
     */
    static final int[] eventTypeIndex = new int[EventType.values().length];

    static {
        // Each catch skips just that entry if the named constant is missing from EventType at
        // runtime, instead of failing the class's static initialization.
        try {
            eventTypeIndex[EventType.HAS_UPGRADE_APP_LIST.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            eventTypeIndex[EventType.DOWNLOAD_EVENT_NEW_DOWNLOAD_TASK.ordinal()] = 2;
        } catch (NoSuchFieldError e2) {
        }
        try {
            eventTypeIndex[EventType.PACKAGE_UNINSTALLED.ordinal()] = 3;
        } catch (NoSuchFieldError e3) {
        }
        try {
            eventTypeIndex[EventType.DOWNLOAD_EVENT_CANCEL.ordinal()] = 4;
        } catch (NoSuchFieldError e4) {
        }
        try {
            eventTypeIndex[EventType.DELETE_DOWNLOAD_RECORD_COMPLETE.ordinal()] = 5;
        } catch (NoSuchFieldError e5) {
        }
        try {
            eventTypeIndex[EventType.PACKAGE_INSTALLED.ordinal()] = 6;
        } catch (NoSuchFieldError e6) {
        }
        try {
            eventTypeIndex[EventType.INSTALLED_GAMES_LOADED.ordinal()] = 7;
        } catch (NoSuchFieldError e7) {
        }
        try {
            eventTypeIndex[EventType.DOWNLOAD_EVENT_PENDING.ordinal()] = 8;
        } catch (NoSuchFieldError e8) {
        }
        try {
            eventTypeIndex[EventType.DOWNLOAD_EVENT_QUEUE.ordinal()] = 9;
        } catch (NoSuchFieldError e9) {
        }
    }
}
