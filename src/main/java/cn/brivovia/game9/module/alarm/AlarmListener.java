/*
 * Callback pair for AlarmCenter: shouldTrigger gates each onAlarm call.
 */
package cn.brivovia.game9.module.alarm;

/**
 * Registered with AlarmCenter under an alarm type; asked on every check whether that type is due.
 */
public interface AlarmListener {
    public boolean shouldTrigger(int alarmType);

    public void onAlarm(int alarmType);
}
