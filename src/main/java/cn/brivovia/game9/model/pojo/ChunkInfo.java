/*
 * Holds one indexed block of bytes: the buffer, how many of its bytes count (size) and the offset
 * the block belongs at.
 */
package cn.brivovia.game9.model.pojo;

public class ChunkInfo {

	public int index;
	public int size;
	public byte[] data;
	public long offset;
	public int flags;
	public String tag;

	public ChunkInfo(int index, byte[] data, int size, long offset) {
		super();
		this.index = index;
		this.data = data;
		this.size = size;
		this.offset = offset;
	}

	public ChunkInfo(int index, byte[] data, int size, long offset,
			int flags, String tag) {
		// Chains to the four-argument constructor, then adds flags and tag, which the shorter form
		// leaves at 0 and null.
		this(index, data, size, offset);
		this.flags = flags;
		this.tag = tag;
	}

}
