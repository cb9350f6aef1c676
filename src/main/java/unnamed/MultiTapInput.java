package unnamed;

/**
 * Handles multi-tap text entry: keypad digit presses cycle through the
 * letters printed on each key, accumulating into a character buffer.
 * <p>
 * A tap-timeout commits the current character when the player pauses.
 * Only one input session can be active at a time; the static
 * {@code inputMode} guards all entry points.
 */
class MultiTapInput
{    
    /** Current input mode; {@code -1} means no input session is active. */
    private static int inputMode = -1;
    
    /** When {@code true} alphabetic characters are stored upper-case. */
    private static boolean autoCapitalize = true;
    
    /** Text buffer; the cursor position holds the '-' cursor char. */
    private static char buffer[];
    
    /** Current cursor position in the buffer. */
    private static int cursor;
    
    /** Key-code of the last digit key pressed (used to detect repeat/cycle). */
    private static int lastKey;
    
    /** Index into {@link #keyChars} for the currently active key group. */
    private static int keyGroup;
    
    /** Character index within the current key group to write on next entry. */
    private static int charIndex;
    
    /** Timestamp of the last key press, used for the commit timeout. */
    private static int lastKeyTime;
    
    /**
     * Per-key letter strings (index 0 = key '0', index 1 = key '1', etc.).
     * Each string is terminated by '$' as a sentinel.
     */
    private static String keyChars[] = { " 0$", ".-1$", "abc2$", "def3$", "ghi4$", "jkl5$", "mno6$", "pqrs7$", "tuv8$", "wxyz9$" };
    
    /**
     * Returns {@code true} if a text-entry session is in progress.
     * @return {@code true} when {@code inputMode != -1}
     */
    public static boolean isActive()
    {
        return inputMode != -1;
    }
    
    /**
     * Commits the character being composed at the current cursor position and
     * ends the session.
     */
    public static void commitMultiTap()
    {
        if (inputMode != -1)
        {
            if (keyGroup >= 0)
            {
                // The cursor stops at the last slot, so the extra slot allocated by beginInput is
                // never overwritten by a committed character.
                cursor = Trig.min(cursor + 1, buffer.length - 1);
                keyGroup = -1;
                charIndex = 0;
                lastKey = -1;
            }
            inputMode = -1;
        }
    }
    
    /**
     * Starts a new text-entry session pre-filling the buffer with the
     * existing bytes.
     * @param type      input type constant ({@code 1} = digits only)
     * @param maxLength maximum number of characters allowed
     * @param bytes     existing bytes to pre-populate (may be {@code null})
     * @param length    number of bytes to copy from {@code bytes}
     */
    public static void beginInput(int type, int maxLength, byte bytes[], int length)
    {
        inputMode = type;
        // One extra slot beyond maxLength leaves room for the '-' cursor marker even when the text
        // is full.
        buffer = new char[maxLength + 1];
        if (bytes == null)
        {
            cursor = 0;
        } else
        {
            // Copies at most maxLength bytes, and the cursor below is limited to the same count, so
            // it stays within the buffer.
            for (int i = 0; i < length && i < maxLength; i++)
                buffer[i] = (char)bytes[i];
            
            cursor = Trig.min(length, maxLength);
        }
        // Guards against writing the marker out of bounds when length exceeds maxLength.
        if (cursor <= maxLength)
            buffer[cursor] = '-';
        lastKey = -1;
        keyGroup = -1;
        charIndex = 0;
    }
    
    /**
     * Commits the pending multi-tap character after the tap-timeout has elapsed.
     * Called each game-loop tick while a session is active.
     */
    public static void checkTimeout()
    {
        if (isActive())
        {
            int deltaTime = (int)GameController.host.getElapsedMillis() - lastKeyTime;
            // Only commits when a character is pending; keyGroup is -1 after every commit, so this
            // fires once per pause of more than 1000 time units.
            if (keyGroup >= 0 && deltaTime > 1000)
            {
                // insertChar with advance resets keyGroup, so the pending character is written
                // exactly once.
                insertChar(keyChars[keyGroup].charAt(charIndex), true);
                // Restores the cursor marker in the slot the cursor just moved to.
                buffer[cursor] = '-';
            }
        }
    }
    
    /**
     * Returns the current cursor position in the text buffer.
     * @return cursor index
     */
    public static int getCursor()
    {
        return cursor;
    }
    
    /**
     * Copies the entire character buffer into {@code out} starting at {@code off}.
     * @param out output byte array
     * @param off destination offset
     * @return the cursor position
     */
    public static int copyBuffer(byte out[], int off)
    {
        // Copies buffer.length bytes (maxLength + 1), so out needs that much room after off.
        for (int i = 0; i < buffer.length; i++)
            out[off + i] = (byte)buffer[i];
        
        return getCursor();
    }
    
    /**
     * Inserts the character {@code charCode} at the cursor, converting lower-case
     * letters to upper-case. Any code-point that is not an ASCII letter is
     * inserted as a space.
     * @param charCode ASCII code-point of the character to append
     */
    public static void appendAlpha(int charCode)
    {
        // Subtracting 32 maps ASCII 'a'..'z' onto 'A'..'Z', e.g. 'q' (113) becomes 'Q' (81).
        if (charCode >= 'a' && charCode <= 'z')
            charCode -= 32;
        if (charCode >= 'A' && charCode <= 'Z')
            insertChar((char)charCode, true);
        else
            insertChar(' ', true);
    }
    
    /**
     * Processes a joystick bitmask while a session is active. Digit keys are
     * entered directly in mode 1 and by multi-tap otherwise, '*' enters a
     * '-', and the delete key removes the last character.
     *
     * @param keyBitmask bitmask of pressed joystick buttons
     * @return the bitmask left for the caller; 0 when the input was consumed
     */
    public static int handleKey(int keyBitmask)
    {
        int keyCode = 0;
        int action = 0;
        // Later checks overwrite earlier ones, so with several bits set the highest-listed digit
        // or action wins.
        if ((keyBitmask & 0x20000) != 0)
            keyCode = 42;
        if ((keyBitmask & 0x80) != 0)
            keyCode = 48;
        if ((keyBitmask & 0x100) != 0)
            keyCode = 49;
        if ((keyBitmask & 0x200) != 0)
            keyCode = 50;
        if ((keyBitmask & 0x400) != 0)
            keyCode = 51;
        if ((keyBitmask & 0x800) != 0)
            keyCode = 52;
        if ((keyBitmask & 0x1000) != 0)
            keyCode = 53;
        if ((keyBitmask & 0x2000) != 0)
            keyCode = 54;
        if ((keyBitmask & 0x4000) != 0)
            keyCode = 55;
        if ((keyBitmask & 0x8000) != 0)
            keyCode = 56;
        if ((keyBitmask & 0x10000) != 0)
            keyCode = 57;
        if ((keyBitmask & 1) != 0)
            action = 4;
        if ((keyBitmask & 2) != 0)
            action = 8;
        if ((keyBitmask & 4) != 0)
            action = 1;
        if ((keyBitmask & 8) != 0)
            action = 2;
        if ((keyBitmask & 0x10) != 0)
            action = 16;
        if ((keyBitmask & 0x20) != 0)
            action = 64;
        if ((keyBitmask & 0x800000) != 0)
            action = 1024;
        if ((keyBitmask & 0x80000) != 0)
            action = 512;
        if (inputMode != -1)
        {
            Logger.log((new StringBuffer()).append("TEXT ENTRY: Key input. keycode=").append(keyCode).append(", joystick=").append(keyBitmask).toString());
            if (keyCode >= '0' && keyCode <= '9')
            {
                lastKeyTime = (int)GameController.host.getElapsedMillis();
                if (inputMode == 1)
                {
                    insertChar((char)keyCode, true);
                } else
                {
                    // A different key first commits the pending letter of the old key, then starts
                    // the new key at its first letter.
                    if (lastKey != keyCode)
                    {
                        if (keyGroup >= 0)
                            insertChar(keyChars[keyGroup].charAt(charIndex), true);
                        keyGroup = keyCode - 48;
                        charIndex = 0;
                    } else
                    {
                        charIndex++;
                        // The '$' sentinel wraps the cycle, e.g. "abc2$" gives a, b, c, 2, a.
                        if (keyChars[keyGroup].charAt(charIndex) == '$')
                            charIndex = 0;
                    }
                    // Written without advancing, so the next tap on the same key overwrites this
                    // slot.
                    insertChar(keyChars[keyGroup].charAt(charIndex), false);
                    lastKey = keyCode;
                }
                // A handled digit is consumed so the caller does not also act on it.
                keyBitmask = 0;
            } else
            {
                if (action == 16)
                    keyBitmask = 32;
                if (keyCode == 42)
                {
                    insertChar('-', true);
                    keyBitmask = 0;
                }
                if ((action & 0x200) != 0)
                    keyBitmask = 32;
                if ((action & 0x400) != 0 && cursor > 0)
                {
                    backspace();
                    keyBitmask = 0;
                } else
                if (keyBitmask == 1 && cursor == 0)
                {
                    buffer[cursor] = '-';
                    lastKey = -1;
                    keyGroup = -1;
                    charIndex = 0;
                    keyBitmask = 0;
                }
            }
        }
        return keyBitmask;
    }
    
    /**
     * Inserts {@code c} into the buffer at the current cursor position.
     * If {@code autoAdvance} is {@code true} the cursor is then moved forward
     * and all key-group/character-index state is reset.
     *
     * @param c           character to insert
     * @param autoAdvance whether to advance the cursor and reset key state
     */
    public static void insertChar(char c, boolean autoAdvance)
    {
        // The last slot is reserved for the cursor marker, so input is dropped once the buffer is
        // full.
        if (cursor >= buffer.length - 1)
            return;
        if (autoCapitalize && c >= 'a' && c <= 'z')
            c &= 0xffffffdf;
        buffer[cursor] = c;
        if (autoAdvance)
        {
            cursor = Trig.min(cursor + 1, buffer.length - 1);
            keyGroup = -1;
            charIndex = 0;
            lastKey = -1;
        }
    }
    
    /**
     * Handles a backspace press: if the character at the cursor is '-' or
     * '\0' the cursor is moved back first; the cursor char is then written
     * there and the buffer terminated after it.
     */
    public static void backspace()
    {
        if (cursor > 0)
        {
            // The cursor slot holds the marker or 0 when nothing is being composed, so step back
            // to erase the previous character; otherwise the pending letter at the cursor is
            // erased in place.
            if (buffer[cursor] == 0 || buffer[cursor] == '-')
                cursor--;
            buffer[cursor] = '-';
            // Safe because the cursor never reaches the last slot while characters remain before
            // it.
            buffer[cursor + 1] = 0;
            lastKey = -1;
            keyGroup = -1;
            charIndex = 0;
        }
    }
}
