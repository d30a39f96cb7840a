/*
 * Immutable outcome of a shell run: exit code, captured standard output and standard error, and
 * the ShellHolder whose executor produced it.
 */
package cn.brivovia.game9.lib.util;

public class ShellResult {
    final ShellHolder owner;
    public final Integer exitCode;
    public final String output;
    public final String errorOutput;

    ShellResult(ShellHolder owner, Integer exitCode, String output, String errorOutput) {
        this.owner = owner;
        this.exitCode = exitCode;
        this.output = output;
        this.errorOutput = errorOutput;
    }

    /**
     * Only an exit code of exactly 0 counts; null, left when no process ran or the wait was
     * interrupted, is failure, and the null check comes first so unboxing cannot fail.
     */
    public boolean isSuccess() {
        return exitCode != null && exitCode == 0;
    }
}
