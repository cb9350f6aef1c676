/*
 * Maps resource names to numeric ids and loads resource contents through IndexedResourceStream.
 * loadIndex must run first: it reads stream 0 into a flat table of hash/id pairs. Each loader
 * hashes the name, scans that table for the id, then opens or loads the resource with that id. A
 * missing name or a failed lookup gives -1 or null. Stored byte records go to Log slots instead.
 */
package unnamed;

class Resources {
	static int resourceCount;
	static int[] resourceIndex;

	/**
	 * Reads the whole of stream 0 as little-endian ints. If reading fails partway, the rest of the
	 * array stays zero.
	 */
	public static void loadIndex() {
		try {
			IndexedResourceStream is = new IndexedResourceStream(0);
			// For example, a 64-byte index gives 16 ints, which hold 8 hash/id pairs.
			int entryCount = is.getLength() >> 2;
			resourceCount = entryCount >> 1;
			resourceIndex = new int[entryCount];
			for (int i = 0; i < entryCount; ++i) {
				resourceIndex[i] = is.readInt();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void destroy() {
		resourceIndex = null;
	}

	private static int readShortAt(String s, int pos) {
		return (s.charAt(pos + 0) & 0xFF) | ((s.charAt(pos + 1) & 0xFF) << 8);
	}

	/**
	 * Reads the name four chars at a time, as two little-endian 16-bit pairs that use only the low
	 * byte of each char. It then mixes in a tail of 1 to 3 chars and finishes with shift/add
	 * rounds. Lookups only succeed when this matches the hashes stored in the index.
	 */
	private static int hashName(String name) {
		int len = name.length();
		int h = len;
		int pos = 0;
		int rem = len & 3;
		int blocks = len >>> 2;

		while (blocks > 0) {
			h += readShortAt(name, pos);
			h = (h << 16) ^ ((readShortAt(name, pos + 2) << 11) ^ h);
			pos += 4;
			h += h >>> 11;
			--blocks;
		}

		switch (rem) {
			case 1:
				h += name.charAt(pos) & 0xFF;
				h ^= h << 10;
				h += h >>> 1;
				break;
			case 2:
				h += readShortAt(name, pos);
				h ^= h << 11;
				h += h >>> 17;
				break;
			case 3:
				h += readShortAt(name, pos);
				h = (h ^ h << 16) ^ ((name.charAt(pos + 2) & 0xFF) << 18);
				h += h >>> 11;
				break;
		}

		h ^= h << 3;
		h += h >>> 5;
		h ^= h << 4;
		h += h >>> 17;
		h ^= h << 25;
		h += h >>> 6;
		return h;
	}

	/**
	 * Even slots hold hashes and odd slots hold ids, and the first matching pair wins. After
	 * destroy, the null index throws here, and the catch turns that into -1.
	 */
	private static int findResourceId(String name) {
		try {
			int hash = hashName(name);
			for (int i = 0; i < resourceCount; ++i) {
				if (resourceIndex[(i << 1) + 0] == hash) {
					return resourceIndex[(i << 1) + 1];
				}
			}
			return -1;
		} catch (Exception e) {
			System.out.println("failed getResIDFromFilename " + e);
			return -1;
		}
	}

	/**
	 * Opens the stream only to read its length, and returns -1 for an unknown name or an open
	 * failure.
	 */
	public static int getResourceLength(String name) {
		int id = findResourceId(name);
		if (id == -1) {
			return -1;
		}
		try {
			IndexedResourceStream is = new IndexedResourceStream(id);
			return is.getLength();
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	public static RasterImage loadSprite(String name) {
		RasterImage img = null;
		int id = findResourceId(name);
		if (id == -1) {
			return img;
		}
		try {
			img = IndexedResourceStream.loadImage(id);
		} catch (Exception e) {
		}
		return img;
	}

	public static byte[] loadData(String name, int flags) {
		int id = findResourceId(name);
		if (id == -1) {
			return null;
		}
		return IndexedResourceStream.loadBytes(id);
	}

	public static byte[] loadBytes(String name) {
		int id = findResourceId(name);
		if (id == -1) {
			return null;
		}
		return IndexedResourceStream.loadBytes(id);
	}

	/**
	 * An odd trailing byte is ignored (length >> 1). If a read fails, the partly filled array is
	 * still returned.
	 */
	public static short[] loadShorts(String name, boolean bigEndian) {
		short[] result = null;
		int id = findResourceId(name);
		if (id == -1) {
			return null;
		}
		try {
			IndexedResourceStream is = new IndexedResourceStream(id);
			int count = is.getLength() >> 1;
			result = new short[count];
			for (int i = 0; i < count; ++i) {
				if (bigEndian) {
					result[i] = is.readShortBigEndian();
				} else {
					result[i] = is.readShort();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static int[] loadInts(String name, boolean bigEndian) {
		int[] result = null;
		int id = findResourceId(name);
		if (id == -1) {
			return null;
		}
		try {
			IndexedResourceStream is = new IndexedResourceStream(id);
			int count = is.getLength() >> 2;
			result = new int[count];
			for (int i = 0; i < count; ++i) {
				if (bigEndian) {
					result[i] = is.readIntBigEndian();
				} else {
					result[i] = is.readInt();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static byte[] loadStoredBytes(int slot) {
		return Log.loadRecord(slot);
	}

	public static boolean storeBytes(int slot, byte[] data, int maxLen) {
		if (data.length != maxLen) {
		}
		Log.saveRecord(slot, data);
		return true;
	}

	/**
	 * Passes the name straight to IndexedResourceStream and skips the hash index.
	 */
	public static byte[] loadRawByName(String name) {
		return IndexedResourceStream.loadResource(name, null, 0);
	}
}
