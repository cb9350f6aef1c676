package unnamed;

public class Constants {

	/** The key codes are constants, so nothing is set up before the MIDlet starts. */
	public static void init() {
	}
	
	public static final int negativeOne() {
		return -1;
	}

	public static final int negativeTwo() {
		return -2;
	}

	public static final int negativeThree() {
		return -3;
	}

	public static final int negativeFour() {
		return -4;
	}

	public static final int negativeFive() {
		return -5;
	}

	public static final int negativeSix() {
		return -6;
	}

	public static final int negativeSeven() {
		return -7;
	}

	public static final int sentinelH() {
		return -1024;
	}

	public static final int negativeEight() {
		return -8;
	}

	public static final int negativeThirteen() {
		return -13;
	}

	public static final int negativeFourteen() {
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

	public static final int unitValue() {
		return 1;
	}

}
