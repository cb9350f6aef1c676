package unnamed;

/**
 * Empty logging stub.  All log calls throughout the codebase go to this
 * no-op, so no log output is produced.
 */
public class Logger
{    
    /**
     * No-op log method.  Accepts a string and returns immediately without
     * any side effects.
     *
     * @param message the message to log (ignored)
     */
    public static void log(String message)
    {
    }
    
    /**
     * Integer division by 256.
     *
     * @param value value to divide by 256
     * @return {@code value / 256}
     */
    public static final int divideBy256(int value)
    {
        // Truncates toward zero, so negative values differ from an arithmetic shift right by 8,
        // e.g. -1 gives 0, not -1.
        return value / 256;
    }
}
