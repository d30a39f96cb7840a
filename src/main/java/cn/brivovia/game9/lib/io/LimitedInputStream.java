package cn.brivovia.game9.lib.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * Wraps a stream so that at most count bytes can be read from it. The remaining counter goes down
 * with each read and is also what available() reports.
 */
public class LimitedInputStream extends InputStream {

	private InputStream source;
	private int remaining;

	public LimitedInputStream(InputStream source, int count) {
		this.source = source;
		this.remaining = count;
	}

	@Override
	public int read() throws IOException {
		if (remaining > 0) {
			int b = source.read();
			remaining--;
			return b;
		} else {
			return -1;
		}
	}

	@Override
	public int read(byte[] buffer) throws IOException {
		return read(buffer, 0, buffer.length);
	}

	@Override
	public long skip(long byteCount) {
		return 0;
	}

	@Override
	public int read(byte[] bytes, int off, int to) throws IOException {
		int read;
		if (remaining == 0) {
			read = -1;
		} else {
			// A request is capped at the bytes left. With 10 remaining, asking for 64 reads at
			// most 10, and once remaining reaches 0 the stream reports end of stream.
			to = Math.min(remaining, to);
			read = source.read(bytes, off, to);
			remaining -= read;
		}
		return read;
	}

	@Override
	public int available() {
		return remaining;
	}

}
