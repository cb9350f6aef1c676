/*
 * Build settings exposed as static getters that return fixed values; only frameRate is mutable,
 * starting at 12, and getFrameRate reads it on each call.
 */
package unnamed;

public class Config {

	public static int frameRate = 12;

	public static final boolean isDebug(){
		return false;
	}

	public static final int minLogLevel() {
		return 0;
	}

	public static final boolean isImageFontEnabled() {
		return true;
	}

	public static final boolean isSystemFontEnabled() {
		return false;
	}

	public static final boolean isRectFontEnabled() {
		return false;
	}

	public static final boolean isProfiling() {
		// This works out to 103 / 8 = 12, which is nonzero, so the method always returns true.
		return (((12 * 8) + 7) / 8) != 0;
	}

	public static int getFrameRate() {
		return frameRate;
	}

	public static final int soundCacheSize() {
		return 7;
	}

	public static final boolean isSoftkeyGridEnabled() {
		return false;
	}

}
