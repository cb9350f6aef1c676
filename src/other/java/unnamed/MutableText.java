/*
 * Stores text as bytes, either two big-endian bytes per char (UTF16) or one byte per char with
 * values above 127 mapped through CharTable. Only the capacity constructor sets the mutable bit.
 * Text built from a String or a char array, and the results of format, duplicate and substring,
 * stay immutable, so append, setCharAt and setLength leave them unchanged. All conversions go
 * through copyChars, which either copies bytes directly or widens single bytes to two-byte units.
 * The appenders write straight into data at offset plus count, so the buffer must already have
 * room for the added chars.
 */
package unnamed;

/*
Byte-backed text buffer.
- encMode (= flags & ENC_MASK): ENC_UTF16 stores each char as high and low
  big-endian bytes; other modes store one byte per char, with values above
  127 mapped through CharTable.
*/
public final class MutableText {
    private static final int ENC_UTF16 = 0;
    private static final int ENC_LATIN1 = 1;
    private static final int ENC_MASK = 0x7f;

    byte[] data;   // byte-backed buffer; 2 bytes per char when encMode == ENC_UTF16, 1 byte per char otherwise
    int offset;    // start byte
    short count;    // logical char length
    byte flags;   // bit 7 = mutable; bits 0-6 = encMode (0=UTF16, 1=LATIN1)

    public MutableText() {
    }

    public MutableText(String s) {
        // Mode 1 (LATIN1), read-only. Chars above 0x7F are mapped through CharTable, as in
        // setCharAt, before being cut to one byte.
        this.flags = 1;
        this.offset = 0;
        this.count = (short)s.length();
        this.data = new byte[count];
        for (int i = 0; i < count; i++) {
            short c = (short)s.charAt(i);
            if (c > 0x7F)
                c = CharTable.encode(c);
            data[i] = (byte)c;
        }
    }

    public MutableText(char[] src, int srcStart, int length) {
        this.flags = 0;
        this.offset = 0;
        this.count = (short)length;
        // Two bytes per char in UTF16 order: the high byte comes first. Reading starts at src
        // index srcStart.
        this.data = new byte[length << 1];
        for (int i = 0; i < length; i++) {
            data[i << 1  ] = (byte)(src[srcStart + i] >> 8);
            data[(i << 1) + 1] = (byte)src[srcStart + i];
        }
    }

    public MutableText(int capacity, int encMode) {
        // Bit 7 marks the buffer writable. The byte array is sized for the encoding, so capacity
        // counts chars, not bytes.
        this.flags = (byte)(0x80 | encMode);
        this.data = new byte[encMode == ENC_UTF16 ? capacity << 1 : capacity];
        this.offset = 0;
        this.count = 0;
    }

    private boolean isMutable() {
        return (flags & 0x80) != 0;
    }

    public MutableText append(MutableText other) {
        if (!isMutable())
            return this;
        byte thisEnc = (byte)(flags & ENC_MASK);
        byte otherEnc = (byte)(other.flags & ENC_MASK);
        // The append goes ahead only if the encodings are equal, the source is LATIN1, or this
        // buffer is UTF16. Any other pairing returns unchanged, because copyChars cannot narrow
        // wide units.
        if (otherEnc != thisEnc && otherEnc != ENC_LATIN1 && thisEnc != ENC_UTF16)
            return this;
        // Converts the char count into a byte position: it doubles the count for UTF16.
        int pos = offset + (thisEnc == ENC_UTF16 ? count << 1 : (int)count);
        copyChars(other.data, other.offset, data, pos, other.count, otherEnc, thisEnc);
        count += other.count;
        return this;
    }

    public MutableText append(String s) {
        if (!isMutable()) {
            return this;
        }
        // The count is raised first, then each char is written through setCharAt, which encodes it
        // for this buffer's mode.
        int start = count;
        count += s.length();
        for (int i = 0; i < s.length(); i++) {
            setCharAt(start + i, s.charAt(i));
        }
        return this;
    }

    private byte[] digits;
    public MutableText appendInt(int n) {
        if (!isMutable())
            return this;
        if (digits == null)
            digits = new byte[11];
        int start = 10;
        // Widening to long before negating keeps Integer.MIN_VALUE positive (2147483648). That is
        // ten digits, so index 0 of the 11-byte scratch array is still free for the minus sign.
        long v = n < 0 ? -(long)n : (long)n;
        // Writes digits right to left, always filling all 11 slots. start ends at the leftmost
        // nonzero digit. For n = -305, start becomes 8 ('3'), then drops to 7 for '-', giving len
        // 4. For 0, start stays at 10, giving "0".
        for (int i = 10; i >= 0; i--) {
            digits[i] = (byte)(0x30 | (int)(v % 10));
            v /= 10;
            if (digits[i] != 0x30)
                start = i;
        }
        if (n < 0) {
            start--;
            digits[start] = 0x2D;
        }
        short len = (short)(11 - start);
        int encMode = flags & ENC_MASK;
        int pos = offset + (encMode == ENC_UTF16 ? count << 1 : (int)count);
        // The digits are ASCII, so they are copied as LATIN1 and widened if this buffer is UTF16.
        copyChars(digits, start, data, pos, len, ENC_LATIN1, encMode);
        count += len;
        return this;
    }

    public final void setCharAt(int i, char c) {
        if (!isMutable()) {
            return;
        }
        int encMode = flags & ENC_MASK;
        short s = (short)c;
        // Chars above 0x7F are stored through the CharTable mapping in single-byte modes; UTF16
        // stores them raw.
        if (s > 0x7F && encMode != ENC_UTF16)
            s = CharTable.encode(s);
        int bi = offset + (encMode == ENC_UTF16 ? i << 1 : i);
        if (encMode == ENC_UTF16)
            data[bi++] = (byte)(s >> 8);
        data[bi] = (byte)s;
    }

    public final char charAt(int i) {
        short b = unitAt(i);
        // Reverses the mapping that setCharAt applies, so single-byte text above 0x7F reads back
        // as its original char.
        if (b > 0x7F && (flags & ENC_MASK) != ENC_UTF16)
            b = (short)CharTable.decode(b);
        return (char)b;
    }

    /** Raw 16-bit unit at logical char index i. ENC_UTF16: shorts as-stored. Single-byte modes: byte zero-extended. */
    final short unitAt(int i) {
        if ((flags & ENC_MASK) == ENC_UTF16) {
            int bi = offset + (i << 1);
            return (short)(((data[bi] & 0xFF) << 8) | (data[bi + 1] & 0xFF));
        }
        return (short)(data[offset + i] & 0xFF);
    }

    public final MutableText format(MutableText[] args) {
        int encMode = flags & ENC_MASK;
        MutableText sb = new MutableText();
        // The result starts in this text's mode and switches to UTF16 if any argument has a
        // different mode that is not LATIN1. No 0x80 bit is set, so the result is read-only.
        sb.flags = (byte)encMode;
        sb.offset = 0;
        int sz = 0;
        for (int i = 0; i < args.length; i++) {
            if (args[i] == null)
                continue;
            // Starts a size guess that assumes each argument replaces a two-char marker. The
            // buffer grows on demand below if the guess is short, and is trimmed at the end.
            sz += args[i].count - 2;
            int argEnc = args[i].flags & ENC_MASK;
            if (argEnc != sb.flags && argEnc != ENC_LATIN1)
                sb.flags = ENC_UTF16;
        }
        int shift = sb.flags == ENC_UTF16 ? 1 : 0;
        sb.data = new byte[(sz < 0 ? 0 : sz) + count << shift];
        int sbPos = 0;
        int lastLiteral = 0;
        int thisShift = (encMode == ENC_UTF16) ? 1 : 0;
        for (int i = 0; i < count; i++) {
            int bi = offset + (i << thisShift);
            int c = (encMode == ENC_UTF16)
                    ? (((data[bi] & 0xFF) << 8) | (data[bi + 1] & 0xFF))
                    : (data[bi] & 0xFF);
            // On a backslash, everything since the last literal start is flushed, then the next
            // char is examined.
            if (c == '\\') {
                int span = i - lastLiteral;
                if (sbPos + (span << shift) > sb.data.length) {
                    byte[] old = sb.data;
                    sb.data = new byte[sbPos + (span << shift)];
                    System.arraycopy(old, 0, sb.data, 0, sbPos);
                }
                sbPos += copyChars(data, offset + (lastLiteral << thisShift), sb.data, sbPos, (short)span, encMode, sb.flags);
                // lastLiteral lands on the backslash and i skips to the char after it. A second
                // backslash moves lastLiteral onto itself, so one backslash survives in the next
                // flush.
                lastLiteral = i++;
                if (i < count) {
                    int nbi = bi + (1 << thisShift);
                    int nc = (encMode == ENC_UTF16)
                            ? (((data[nbi] & 0xFF) << 8) | (data[nbi + 1] & 0xFF))
                            : (data[nbi] & 0xFF);
                    if (nc == '\\') {
                        lastLiteral = i;
                    } else if (nc >= '0' && nc <= 'Z') {
                        // '0' maps to args[0]; letters up to 'Z' give higher indices, since they
                        // follow the digits in the char codes.
                        int idx = nc - '0';
                        if (sbPos + (args[idx].count << shift) > sb.data.length) {
                            byte[] old = sb.data;
                            sb.data = new byte[sbPos + (args[idx].count << shift)];
                            System.arraycopy(old, 0, sb.data, 0, sbPos);
                        }
                        sbPos += copyChars(args[idx].data, args[idx].offset, sb.data, sbPos, args[idx].count, (byte)(args[idx].flags & ENC_MASK), sb.flags);
                        // Resumes literal copying after the two-char marker.
                        lastLiteral = i + 1;
                    }
                }
            }
        }
        int span = count - lastLiteral;
        if (sbPos + (span << shift) > sb.data.length) {
            byte[] old = sb.data;
            sb.data = new byte[sbPos + (span << shift)];
            System.arraycopy(old, 0, sb.data, 0, sbPos);
        }
        sbPos += copyChars(data, offset + (lastLiteral << thisShift), sb.data, sbPos, (short)span, encMode, sb.flags);
        // Trims the buffer so its length matches the filled bytes exactly.
        if (sbPos < sb.data.length) {
            byte[] old = sb.data;
            sb.data = new byte[sbPos];
            System.arraycopy(old, 0, sb.data, 0, sbPos);
        }
        sb.count = (short)(sbPos >> shift);
        return sb;
    }

    public final String toString() {
        StringBuffer sb = new StringBuffer(count);
        for (int i = 0; i < count; i++) {
            sb.append(charAt(i));
        }
        return sb.toString();
    }

    public final MutableText duplicate() {
        // Concatenating with an empty LATIN1 text keeps this text's mode and makes a fresh,
        // read-only copy of its chars.
        MutableText other = new MutableText("");
        MutableText a = this, b = other;
        int ae = a.flags & ENC_MASK;
        int be = b.flags & ENC_MASK;
        MutableText out = new MutableText();
        out.count = (short)(a.count + b.count);
        out.offset = 0;
        if (ae == be || be == ENC_LATIN1) out.flags = (byte)ae;
        else                              out.flags = ENC_UTF16;
        out.data = new byte[out.flags == ENC_UTF16 ? out.count << 1 : (int)out.count];
        int pos = copyChars(a.data, a.offset, out.data, 0, a.count, ae, out.flags);
        copyChars(b.data, b.offset, out.data, pos, b.count, be, out.flags);
        return out;
    }

    public final int length() {
        return count;
    }

    public final int getEncoding() {
        return flags & ENC_MASK;
    }

    public final MutableText substring(int start, int length) {
        MutableText sub = new MutableText();
        sub.flags = (byte)(flags & ENC_MASK);
        sub.count = (short)length;
        // The new text shares this one's byte array and offset, so later writes to the source show
        // through. The offset is moved forward by start chars.
        sub.offset = this.offset + ((flags & ENC_MASK) == ENC_UTF16 ? start << 1 : start);

        sub.data = this.data;
        return sub;
    }

    public final void setLength(int n) {
        if (!isMutable()) {
            return;
        }
        // Only the logical length changes; the bytes beyond it are kept and no room is added.
        this.count = (short)n;
    }

    public final int compareTo(MutableText other) {
        for (int i = 0; i < (count < other.count ? count : other.count); i++) {
            // Compares raw stored units, not decoded chars. When one text is a prefix of the
            // other, the shorter sorts first.
            if (unitAt(i) != other.unitAt(i)) {
                return unitAt(i) - other.unitAt(i);
            }
        }
        if (count != other.count) {
            return count - other.count;
        }
        return 0;
    }

    private static final int copyChars(byte[] src, int srcPos, byte[] dst, int dstPos, short n, int srcEnc, int dstEnc) {
        // Return value is the number of bytes written to dst, so callers can advance their
        // position.
        int rc = dstEnc == ENC_UTF16 ? n << 1 : (int)n;
        // Same mode, or LATIN1 into another single-byte mode, needs only a byte copy.
        if (srcEnc == dstEnc || (srcEnc == ENC_LATIN1 && dstEnc != ENC_UTF16)) {
            System.arraycopy(src, srcPos, dst, dstPos, rc);
            return rc;
        }
        // Any other pairing is treated as single-byte source into UTF16. Bytes above 0x7F are
        // decoded back to chars before being split into high and low bytes.
        for (int i = srcPos; i < srcPos + n; i++) {
            short b = (short)(src[i] & 0xFF);
            if (b > 0x7F) b = (short)CharTable.decode(b);
            dst[dstPos++] = (byte)(b >> 8);
            dst[dstPos++] = (byte)b;
        }
        return rc;
    }
}
