/*
 * Reads cumulative per-uid traffic counters and converts them to whole kilobytes by integer
 * division. Rx and Tx come from TrafficStats, where -1 means unsupported and is reported as 0. The
 * TCP path reads the kernel's uid_stat files instead.
 */
package cn.brivovia.game9.biz.traffic;

import android.net.TrafficStats;

import cn.brivovia.game9.lib.io.IoUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;

class TrafficReader {

    public long getRxKb(int uid) {
        // The counter is fetched twice, so the returned value can be a little larger than the one
        // that was checked.
        if (TrafficStats.getUidRxBytes(uid) == -1) {
            return 0;
        }
        return TrafficStats.getUidRxBytes(uid) / 1024;
    }

    public long getTxKb(int uid) {
        if (TrafficStats.getUidTxBytes(uid) == -1) {
            return 0;
        }
        return TrafficStats.getUidTxBytes(uid) / 1024;
    }

    /**
     * Returns the sum of received and sent TCP bytes for aUid in KB, or 0 when the uid has no
     * uid_stat entry.
     */
    public long getTcpKb(int aUid) {
        long trc;

        String[] names = new File("/proc/uid_stat/").list();

        // If the listing fails, names is null and the files are still tried; a missing file throws
        // FileNotFoundException, an IOException, so both values stay "0".
        if (names != null && !Arrays.asList(names).contains(String.valueOf(aUid))) {
            trc = 0;
        } else {
            File uidDir = new File("/proc/uid_stat/" + String.valueOf(aUid));

            File rcvFile = new File(uidDir, "tcp_rcv");

            File sndFile = new File(uidDir, "tcp_snd");

            BufferedReader rcvReader = null;

            BufferedReader sndReader = null;

            String rcvValue = "0";

            String sndValue = "0";

            try {
                rcvReader = new BufferedReader(new FileReader(rcvFile));
                sndReader = new BufferedReader(new FileReader(sndFile));

                String tempStr = rcvReader.readLine();
                if (tempStr != null) {
                    rcvValue = tempStr;
                }

                tempStr = sndReader.readLine();
                if (tempStr != null) {
                    sndValue = tempStr;
                }

                // These closes cover the success path; after an IOException, the catch closes the
                // readers quietly instead.
                rcvReader.close();
                sndReader.close();
            } catch (IOException e) {
                IoUtils.closeQuietly(rcvReader);
                IoUtils.closeQuietly(sndReader);
            }
            // Each file's first line must parse as a decimal long. E.g. 2048 received and 1024
            // sent bytes give 3 KB.
            trc = (Long.valueOf(rcvValue).longValue() + Long.valueOf(sndValue).longValue()) / 1024;
        }

        return trc;
    }
}
