/*
 * Holds one block of bytes keyed by a long id: the buffer, how many of its bytes count (size) and
 * the offset it belongs at.
 */
package cn.brivovia.game9.model.pojo;

public class LargeChunkInfo {

	public long id;
	public int size;
	public byte[] data;
	public long offset;
	public int flags;
	public String tag;

	public LargeChunkInfo(long id, byte[] data, int size, long offset) {
		super();
		this.id = id;
		this.data = data;
		this.size = size;
		this.offset = offset;
	}

	public LargeChunkInfo(long id, byte[] data, int size, long offset,
			int flags, String tag) {
		// Chains to the four-argument constructor, then sets flags and tag, which the shorter form
		// leaves at 0 and null.
		this(id, data, size, offset);
		this.flags = flags;
		this.tag = tag;
	}

}
