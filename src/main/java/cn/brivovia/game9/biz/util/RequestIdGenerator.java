package cn.brivovia.game9.biz.util;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Hands out request ids from 1 to 0x00ffffff in order, going back to 1 after the maximum. The
 * compare-and-set loop keeps the ids unique across threads.
 */
public class RequestIdGenerator {

	private final static int MAX_REQUEST_ID = 0x00ffffff;
	private final static AtomicInteger counter = new AtomicInteger(1);

	public static int nextId() {
		int current, next;
		do {
			current = counter.get();
			next = current + 1;
			if (next > MAX_REQUEST_ID)
				next = 1;
		} while (!counter.compareAndSet(current, next));
		// The value that was current is returned. At 0x00ffffff that value is returned and 1 is
		// stored, so 0 is never returned.
		return current;
	}

}
