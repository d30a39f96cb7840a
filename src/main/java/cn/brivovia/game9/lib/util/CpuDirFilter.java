/*
 * Accepts names made of exactly "cpu" and one digit, such as "cpu0" or "cpu7", but not "cpu10" or
 * "cpufreq".
 */
package cn.brivovia.game9.lib.util;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Pattern;

final class CpuDirFilter implements FilenameFilter
{
    public boolean accept(File dir, String name)
    {
        return Pattern.matches("cpu[0-9]", name);
    }
}
