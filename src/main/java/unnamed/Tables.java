/*
 * Shared constants: a byte array kept as stored data and a twelve-entry index table in which each
 * entry equals its position.
 */
package unnamed;

public interface Tables {
    byte[] ENCODED_BYTES = { 0, 0, 0, 0x2b, 0x39, 0x32, 0x3a, 0x68, 0x22,
            0x28, 0x57, (byte)0xa0, 0x39, 0x6b, (byte)0xb6, 0x4f, (byte)0x81, 0x5c, (byte)0xb0, 0, 0, (byte)0xcc, 0x1c,
            0x1b, (byte)0x96, 0x58, 0x0f, (byte)0xd8, (byte)0xdb, (byte)0xd2, (byte)0xf1, (byte)0xf2, (byte)0xf5, (byte)0xaa, (byte)0xc6, 0x78 };

    int[] INDEX_TABLE = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11};
}
