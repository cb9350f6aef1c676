/*
 * Provides trigonometry on angles of 256 steps per turn, plus a seeded pseudo-random generator and
 * integer geometry helpers. init must run before sin, cos or atanLookup, because it builds both
 * lookup tables from resource bytes and also seeds the generator. lineIntersect reads its four
 * endpoints from the shared segments array and writes its result into hitPoint. Callers therefore
 * fill segments before the call and read hitPoint after it.
 */
package unnamed;

public class Trig {
	static int[] sinTable;
	static byte[] atanTable;
	public static int[][] segments;
	public static int[] hitPoint;
	private static long seed;

	/**
	 * Creating an instance wipes the shared static tables.
	 */
	public Trig() {
		sinTable = null;
		atanTable = null;
	}

	public static void init() {
		byte[] rawSin = Resources.loadBytes("/sintab.bin");
		sinTable = buildSinTable(rawSin);
		byte[] rawAtan = Resources.loadBytes("/atan.bin");
		atanTable = buildAtanTable(rawAtan);
		segments = new int[4][2];
		hitPoint = new int[9];
		reseed();
	}

	public static void destroy() {
		sinTable = null;
		atanTable = null;
		segments = null;
		hitPoint = null;
	}

	/**
	 * Needs at least 128 raw bytes, read as 64 little-endian values for one rising quarter. The
	 * second quarter replays those values backwards, and the second half repeats the first half
	 * negated. If raw is null, the table is all zero.
	 */
	public static int[] buildSinTable(byte[] raw) {
		int[] table = new int[256];
		if (raw == null) {
			return table;
		}
		int idx = 0;
		for (int half = 0; half < 2; ++half) {
			int step = 2;
			int pos = 0;
			for (int i = 0; i < 128; ++i) {
				int val;
				// The peak at a quarter turn is fixed at 65536. Reversing the step here makes i=65
				// read pos 126 again, the same bytes as i=63, and i=127 read pos 2, like i=1.
				if (i == 64) {
					val = 65536;
					step = -step;
				} else {
					val = (raw[pos + 0] & 0xFF) | ((raw[pos + 1] & 0xFF) << 8);
				}
				if (half == 1) {
					val = -val;
				}
				table[idx++] = val;
				pos += step;
			}
		}
		raw = null;
		System.gc();
		return table;
	}

	/**
	 * Builds 8 rows of 64 entries, one row per sign/swap case that atanLookup encodes. Each row
	 * takes a start value and a step from header bytes 0 to 15. Bytes 24 to 31 become entries 512
	 * to 519, which hold the results for the dx == dy case.
	 */
	public static byte[] buildAtanTable(byte[] raw) {
		byte[] table = new byte[520];
		System.arraycopy(raw, 24, table, 512, 8);

		int base = 0;
		for (int octant = 0; octant < 16; octant += 2) {
			int startValue = raw[octant];
			int increment = raw[octant + 1];
			fillAtanRow(table, raw, startValue, base, increment);
			base += 64;
		}

		raw = null;
		System.gc();
		return table;
	}

	/**
	 * Each set bit in the 64-bit mask, read from the high bit down starting at byte 16, adds the
	 * increment once. All eight rows share this same mask.
	 */
	private static void fillAtanRow(byte[] table, byte[] raw, int startValue,
	                                int offset, int increment) {
		int value = startValue;
		int bytePos = 16;
		int bitPos = 7;
		for (int i = 0; i < 64; ++i) {
			table[i + offset] = (byte)value;
			if ((raw[bytePos] & (1 << bitPos)) != 0) {
				value += increment;
			}
			if (--bitPos < 0) {
				bitPos = 7;
				++bytePos;
			}
		}
	}

	public static int sin(int angle) {
		return sinTable[angle & 0xFF];
	}

	public static int cos(int angle) {
		return sinTable[(angle + 64) & 0xFF];
	}

	/**
	 * Encodes negative x as 256, negative y as 128, and a swapped axis as 64, so the sum picks a
	 * 64-entry row. For dx=3, dy=10 the ratio is 192/10 = 19, so the index is 19. Swapping the
	 * inputs gives 64 + 19 = 83. Any exception, such as an unbuilt table, returns 0.
	 */
	public static int atanLookup(int dx, int dy) {
		int result = 0;
		try {
			boolean negX = false;
			boolean negY = false;
			if (dx < 0) {
				negX = true;
				dx = -dx;
			}
			if (dy < 0) {
				negY = true;
				dy = -dy;
			}

			int quadrant = 0;
			if (negX) {
				quadrant |= 256;
			}
			if (negY) {
				quadrant |= 128;
			}
			if (dx == dy) {
				result = atanTable[512 + (quadrant >> 6)] & 0xFF;
			} else {
				// The swap keeps dx below dy, so the ratio stays within 0 to 63.
				if (dy < dx) {
					quadrant |= 64;
					int tmp = dy;
					dy = dx;
					dx = tmp;
				}
				if (dy == 0) {
					result = atanTable[quadrant] & 0xFF;
				} else {
					int ratio = (dx << 6) / dy;
					result = atanTable[ratio + quadrant] & 0xFF;
				}
			}
		} catch (Exception e) {
			// silently return 0
		}
		return result;
	}

	/**
	 * Starts from a fixed seed, then advances it by the low 16 bits of the elapsed milliseconds,
	 * which is 0 to 65535 steps.
	 */
	public static void reseed() {
		seed = -739132197L;
		int ticks = (int)GameController.host.getElapsedMillis() & 0xFFFF;
		while (ticks > 0) {
			nextRandom();
			--ticks;
		}
	}

	/**
	 * This is a linear congruential step that returns bits 16 and up of the 64-bit seed.
	 */
	public static int nextRandom() {
		seed = seed * 1103515245L + 12345L;
		return (int)(seed >> 16);
	}

	/**
	 * Gives a value from min up to max exclusive. If max equals min, the modulo throws
	 * ArithmeticException.
	 */
	public static int randomRange(int min, int max) {
		return min + abs(nextRandom()) % (max - min);
	}

	public static int nextRandomPositive() {
		seed = seed * 1103515245L + 12345L;
		return (int)(seed >> 16) & 0x3FFFFFFF;
	}

	/**
	 * Runs Newton iteration from n and stops once the guess no longer falls. For n=10 the guesses
	 * go 10, 5, 3, 3, so it returns 3. Zero or negative n returns 1.
	 */
	public static int isqrt(int n) {
		if (n <= 0) {
			return 1;
		}
		int guess = n;
		while (true) {
			int prev = guess;
			guess = guess + n / guess >> 1;
			if (guess >= prev || guess <= 0) {
				return guess;
			}
		}
	}

	public static int max(int a, int b) {
		return a > b ? a : b;
	}

	public static int min(int a, int b) {
		return a < b ? a : b;
	}

	public static int clamp(int value, int lo, int hi) {
		return max(min(value, hi), lo);
	}

	public static int angleDelta(int a, int b) {
		int d = a - b;
		if (d < 0) {
			d = -d;
		}
		if (d > 128) {
			d = 255 - d;
		}
		return d;
	}

	/**
	 * Tests whether value lies on the arc going forward from start to end, inclusive, wrapping mod
	 * 256. For start=250, end=5 and value=2, dist is 8 and span is 11, so the result is true.
	 */
	public static boolean inWrappedRange(int value, int start, int end) {
		int dist = value - start & 0xFF;
		int span = end - start & 0xFF;
		return dist <= span;
	}

	/**
	 * Returns the smallest i with 2^i >= n, so n=5 gives 3. Zero gives -1, and so does anything
	 * above 2^30, because 1 << 31 is negative.
	 */
	public static int log2Ceil(int n) {
		if (n != 0) {
			for (int i = 0; i < 32; ++i) {
				if (1 << i >= n) {
					return i;
				}
			}
		}
		return -1;
	}

	public static int abs(int n) {
		return n > 0 ? n : -n;
	}

	public static boolean lineIntersect(int mode) {
		long x1 = segments[0][0];
		long y1 = segments[0][1];
		long x2 = segments[1][0];
		long y2 = segments[1][1];
		long x3 = segments[2][0];
		long y3 = segments[2][1];
		long x4 = segments[3][0];
		long y4 = segments[3][1];

		long denom = (x1 - x2) * (y3 - y4) - (y1 - y2) * (x3 - x4);
		if (denom == 0L) {
			return false;
		}

		long a = x1 * y2 - y1 * x2;
		long b = x3 * y4 - y3 * x4;
		long numX = a * (x3 - x4) - b * (x1 - x2);
		long numY = a * (y3 - y4) - b * (y1 - y2);

		hitPoint[0] = (int)(numX / denom);
		hitPoint[1] = (int)(numY / denom);

		// Mode 1 treats both as infinite lines and skips the segment range checks.
		if (mode == 1) {
			return true;
		}

		boolean inRange1 = (hitPoint[0] >= segments[0][0] && hitPoint[0] <= segments[1][0]) ||
		                   (hitPoint[0] <= segments[0][0] && hitPoint[0] >= segments[1][0]);
		boolean inRange2 = (hitPoint[1] >= segments[0][1] && hitPoint[1] <= segments[1][1]) ||
		                   (hitPoint[1] <= segments[0][1] && hitPoint[1] >= segments[1][1]);
		boolean inRange3 = (hitPoint[0] >= segments[2][0] && hitPoint[0] <= segments[3][0]) ||
		                   (hitPoint[0] <= segments[2][0] && hitPoint[0] >= segments[3][0]);
		boolean inRange4 = (hitPoint[1] >= segments[2][1] && hitPoint[1] <= segments[3][1]) ||
		                   (hitPoint[1] <= segments[2][1] && hitPoint[1] >= segments[3][1]);

		return inRange1 && inRange2 && inRange3 && inRange4;
	}

	public static int scaleUp(int n) {
		return n << 5;
	}

	/**
	 * Returns the shortest signed turn from a to b. For a=250 and b=5, d is -245, which becomes
	 * +11.
	 */
	public static int signedAngleDelta(int a, int b) {
		a = a & 0xFF;
		b = b & 0xFF;
		int d = b - a;
		if (d >= 0) {
			if (d > 128) {
				d -= 256;
			}
		} else if (d < -128) {
			d += 256;
		}
		return d;
	}

	public static int angleBetween(int[] from, int[] to) {
		return atanLookup(to[0] - from[0], to[1] - from[1]);
	}

	public static int angleOfVector(int x1, int y1, int x2, int y2) {
		return atanLookup(x2 - x1, y2 - y1);
	}

	public static int distanceSquared(int[] a, int[] b) {
		int dx = b[0] - a[0];
		int dy = b[1] - a[1];
		return dx * dx + dy * dy;
	}

	public static int distanceSquaredTo(int[] a, int x, int y) {
		int dx = x - a[0];
		int dy = y - a[1];
		return dx * dx + dy * dy;
	}

	public static int distance(int[] a, int[] b) {
		return isqrt(distanceSquared(a, b));
	}

	public static int distanceTo(int[] a, int x, int y) {
		return isqrt(distanceSquaredTo(a, x, y));
	}

	/**
	 * Both edges are inclusive, so a width of rw covers rw + 1 positions.
	 */
	public static boolean inRect(int px, int py, int rx, int ry, int rw, int rh) {
		return px >= rx && px <= rx + rw && py >= ry && py <= ry + rh;
	}
}
