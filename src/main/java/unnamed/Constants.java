/*
 * Key codes and other fixed values, exposed as static getters so callers read them through method
 * calls rather than fields. The directional, fire, soft, clear and volume keys each map to a
 * distinct negative code between -1 and -14. sentinelH and sentinelL through sentinelQ all return
 * the same -1024.
 */
package unnamed;

public class Constants {

	/** The key codes are constants, so nothing is set up before the MIDlet starts. */
	public static void init() {
	}
	
	public static final int upKey() {
		return -1;
	}

	public static final int downKey() {
		return -2;
	}

	public static final int leftKey() {
		return -3;
	}

	public static final int rightKey() {
		return -4;
	}

	public static final int fireKey() {
		return -5;
	}

	public static final int leftSoftKey() {
		return -6;
	}

	public static final int rightSoftKey() {
		return -7;
	}

	public static final int sentinelH() {
		return -1024;
	}

	public static final int clearKey() {
		return -8;
	}

	public static final int volumeUpKey() {
		return -13;
	}

	public static final int volumeDownKey() {
		return -14;
	}

	public static final int sentinelL() {
		return -1024;
	}

	public static final int sentinelM() {
		return -1024;
	}

	public static final int sentinelN() {
		return -1024;
	}

	public static final int sentinelO() {
		return -1024;
	}

	public static final int sentinelP() {
		return -1024;
	}

	public static final int sentinelQ() {
		return -1024;
	}

	public static final int zero() {
		return 0;
	}

	/**
	 * This returns a byte rather than an int, unlike the other numeric getters.
	 */
	public static final byte ten() {
		return 10;
	}

	public static final int hundred() {
		return 100;
	}

	public static final boolean isDisabled() {
		return false;
	}

	public static final int one() {
		return 1;
	}

	/**
	 * Same value as one().
	 */
	public static final int unitValue() {
		return 1;
	}

}
