/*
 * Holds two ShellExecutor instances, each with an empty command string and this holder as owner.
 */
package cn.brivovia.game9.lib.util;

public class ShellHolder {
    public ShellExecutor shell = new ShellExecutor(this, "");

    public ShellExecutor backupShell = new ShellExecutor(this, "");

    public ShellHolder() {
        super();
    }
}
