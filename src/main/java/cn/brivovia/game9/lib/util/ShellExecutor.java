/*
 * Runs commands through a process started from the stored command string, sending them on that
 * process's standard input. startProcess starts the process and sends one exec line without
 * waiting; execAndCapture builds on it, draining standard output and then standard error before
 * waiting for the exit code. execScript starts its own process, writes a list of commands followed
 * by exit, can collect both output streams, and destroys the process afterwards. Results are
 * wrapped in a ShellResult tagged with the owning ShellHolder.
 */
package cn.brivovia.game9.lib.util;

import cn.brivovia.game9.module.log.Logger;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ShellExecutor {
    final ShellHolder owner;
    private String command;

    public ShellExecutor(ShellHolder owner, String command) {
        super();

        this.owner = owner;
        this.command = "";

        this.command = command;
    }

    /**
     * The line sent is "exec " plus cmd, which a shell reading its input runs in place of itself;
     * the method returns straight after writing, or null if starting or writing failed.
     */
    public Process startProcess(String cmd) {
        Process process = null;

        try {
            process = Runtime.getRuntime().exec(this.command);
            // write data
            DataOutputStream os = new DataOutputStream(process.getOutputStream());
            os.writeBytes("exec " + cmd + "\n");
            os.flush();
        } catch (Exception e) {
            Logger.error(e);
            process = null;
        }

        return process;
    }

    /**
     * Joins lines with "\n" and no trailing newline; returns null when the stream yields no lines,
     * so empty output is null rather than "". An error mid-read is logged and the lines read so
     * far are returned.
     */
    private String readStream(InputStream stream) {
        String result = null;
        // get the output from the process
        DataInputStream in = new DataInputStream(stream);
        StringBuffer sb = null;
        try {
            // read to the end, so that the process never waits on a full pipe
            String line;
            while ((line = in.readLine()) != null) {
                sb = sb == null ? new StringBuffer(line) : sb.append("\n").append(line);
            }

            in.close();
        } catch (Exception e) {
            Logger.error(e);
        }
        if (sb != null) {
            result = sb.toString();
        }
        return result;
    }

    public ShellResult execAndCapture(String cmd) {
        Process p = startProcess(cmd);
        String output = null;
        // Stays null when the process could not be started or the wait was interrupted, which
        // ShellResult.isSuccess treats as failure.
        Integer exitCode = null;
        String errorOutput = null;

        if (p != null) {
            try {
                // Standard output is read to its end before standard error is touched.
                output = readStream(p.getInputStream());
                errorOutput = readStream(p.getErrorStream());
                exitCode = p.waitFor();
            } catch (InterruptedException e) {
                Logger.error(e);
            } catch (NullPointerException e) {
                Logger.error(e);
            }
        }

        return new ShellResult(this.owner, exitCode, output, errorOutput);
    }

    /**
     * exec shell script
     *
     * @param commands      commands written to one shell process, null entries are skipped
     * @param captureOutput whether stdout and stderr are collected
     * @return exit code and collected output
     */
    public ShellResult execScript(String[] commands, boolean captureOutput) {
        // -1 is reported when commands is null or empty, or when any exception occurs before
        // waitFor returns.
        int exitCode = -1;
        StringBuilder output = null;
        StringBuilder errorOutput = null;

        if (commands != null && commands.length != 0) {
            Process process = null;
            DataOutputStream stdin = null;
            BufferedReader stdout = null;
            BufferedReader stderr = null;

            try {
                process = Runtime.getRuntime().exec(this.command);
                stdin = new DataOutputStream(process.getOutputStream());

                for (String cmd : commands) {
                    if (cmd != null) {
                        // getBytes encodes with the platform default charset.
                        stdin.write(cmd.getBytes());
                        stdin.writeBytes("\n");
                        stdin.flush();
                    }
                }
                // Sending exit lets the process end after the commands, which is what lets the
                // readLine loops reach end of stream and waitFor return.
                stdin.writeBytes("exit\n");
                stdin.flush();

                if (captureOutput) {
                    output = new StringBuilder();
                    errorOutput = new StringBuilder();
                    stdout = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    stderr = new BufferedReader(new InputStreamReader(process.getErrorStream()));

                    String line;
                    while ((line = stdout.readLine()) != null) {
                        // readLine strips line terminators and none are added back, so lines "a"
                        // and "b" are stored as "ab".
                        output.append(line);
                    }
                    while ((line = stderr.readLine()) != null) {
                        errorOutput.append(line);
                    }
                }
                exitCode = process.waitFor();

            } catch (IOException e) {
                Logger.error(e);
            } catch (Exception e) {
                Logger.error(e);
            } finally {
                try {
                    if (stdin != null) {
                        stdin.close();
                    }
                    if (stdout != null) {
                        stdout.close();
                    }
                    if (stderr != null) {
                        stderr.close();
                    }
                } catch (IOException e) {
                    Logger.error(e);
                }

                // destroy runs after a normal exit too, so the process is released whether or not
                // waitFor was reached.
                if (process != null)
                    process.destroy();
            }

        }
        return new ShellResult(this.owner, exitCode, (output == null) ? null : output.toString(), (errorOutput == null) ? null : errorOutput.toString());
    }
}
