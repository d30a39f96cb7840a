/*
 * Stream callback that reads the stream into a buffer of the announced length and parses it as a
 * UTF-8 integer into ints[0], the caller's out slot. The open and complete callbacks do nothing.
 */
package cn.brivovia.game9.app;

import cn.brivovia.game9.lib.io.StreamCallback;
import cn.brivovia.game9.module.log.Logger;

import java.io.InputStream;

class IntFileReaderCallback implements StreamCallback {
    final int[] ints;
    final BrivoViaClientApplication app;

    IntFileReaderCallback(BrivoViaClientApplication brivoViaClientApplication, int[] result) {
        this.app = brivoViaClientApplication;
        this.ints = result;
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onOpen(String path, int length, boolean exists) {
    }

    @Override
    public void onStream(InputStream inputStream, int length) {
        byte[] buffer = new byte[length];
        try {
            int remaining;
            int read = 0;
            do {
                remaining = length - read;
                read = inputStream.read(buffer, read, remaining);
            } while (read != -1);
            // CR and LF are stripped first, so "42\r\n" stores 42. On any read or parse error the
            // error is logged and ints[0] keeps its old value.
            this.ints[0] = Integer.parseInt(new String(buffer, "utf-8").replaceAll("[\r\n]", ""));
        } catch (Exception e) {
            Logger.logError(e);
        }
    }
}
