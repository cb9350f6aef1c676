/*
 * Supplies a byte array for a given integer offset.
 */
package unnamed;

public interface ByteSource {
	public byte[] bytesAt(int offset);
}
