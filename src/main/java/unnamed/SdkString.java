/*
 * Stores text as bytes in one of two layouts: encoding 0 keeps two big-endian bytes per char,
 * while any other encoding keeps one byte per char, with chars above 127 mapped through Log's ISO
 * conversion. Only the (length, encoding) constructor sets the mutable bit, and append, setCharAt
 * and setLength act only on such buffers; every other constructor and every derived string is
 * read-only. Substrings share the parent's array through offset, so later writes to a buffer show
 * through them. copyConverted moves the bytes for concat, replace and the SdkString and int
 * appends, and returns the count written so callers can advance their write position.
 */
package unnamed;

public class SdkString {
	byte[] data;																						//String data
	int offset;																							//starting index in data
	/**
	 * Length in chars, not bytes.
	 */
	short charCount;																


	byte flags;																							//high bit: isMutable, low 7 bits: encoding

	


	private static String logPrefix = null;																//Log prefix for debug logs
	static{
		if(Config.isDebug()){
			logPrefix = "SDKString::";
		}
	}
	/**
	 * Scratch space for append(int), allocated on first use and then reused; 11 bytes hold the
	 * sign and all ten digits of Integer.MIN_VALUE.
	 */
	private byte[] digitBuf;


	//Copy nChar chars from src to dest, converting the encoding if needed.
	//Assumes src and dest are of the appropriate size.
	//returns the number of bytes appended to dest
	private static int copyConverted(byte[] src,int srcOffset,byte[] dest,int dstOffset, short nChar,int srcEncoding,int dstEncoding){
		if(Config.isDebug() && srcEncoding != dstEncoding && srcEncoding != 1 && dstEncoding != 0){
			Log.logMessage(logPrefix+"convertBytes::method does not support copy from encoding: "+srcEncoding+" to encoding: "+dstEncoding+"; please contact the SDK team as this scenario should be protected in all public methods!",4);
		}

		// The byte count follows the destination layout: 5 chars make 10 bytes for encoding 0 and
		// 5 bytes otherwise.
		int nBytes = dstEncoding == 0 ? nChar << 1 : nChar;

		// A raw copy is used when the layouts match or when a single-byte source goes into a
		// single-byte destination; otherwise the loop below reads one byte per source char and
		// writes two.
		if(srcEncoding == dstEncoding || (srcEncoding == 1 && dstEncoding != 0)){
			System.arraycopy(src, srcOffset, dest, dstOffset, nBytes);														//directly copy as is
		}else{
			//widen single-byte chars to two bytes, mapping chars above 127
			for(int i = srcOffset; i < srcOffset + nChar; i++){
				short ch;			
				// Bytes above 127 pass through Log.isoToUnicode first; bytes 0..127 become the low
				// byte under a zero high byte.
				if((ch = (short) (src[i] & 0xff)) > 127){
					ch = Log.isoToUnicode(ch);
				}
				// The high byte goes first, matching unitAt's big-endian read.
				dest[dstOffset++] = (byte)(ch >> 8);
				dest[dstOffset++] = (byte)(ch);
			}
		}
		
		return nBytes;
	}

	/**
	 * Leaves every field unset; replace, concat and substring fill them in directly.
	 */
	public SdkString(){
	}

	//Constructs a SDKString from a JAVA String,
	public SdkString(java.lang.String s){
		// Encoding 1 stores one byte per char; the cast keeps only each char's low 8 bits, with no
		// ISO mapping.
		flags = 1;
		offset = 0;
		charCount = (short) s.length();
		data = new byte[charCount];

		for(int i = 0; i < charCount; i++){
			data[i] = (byte) s.charAt(i);
			if(s.charAt(i) > 127 && Config.isDebug()){ 
				Log.logMessage(logPrefix+"constructor::char: "+s.charAt(i)+" at index: "+i+" of String: "+s+" is above ASCII range, it's representation is undefined!",3);
			}
		}
	}

	//Constructs a two-byte encoded SDKString of the given length, copying the chars of s from start (inclusive) to length (exclusive) into the same positions
	public SdkString(char[] s, int start, int length){
		flags = 0;
		offset = 0;
		charCount = (short) length;
		data = new byte[length << 1];

		for(int i = start; i < length; i++){
			// Big-endian: the high byte goes to index 2i and the low byte to 2i+1.
			data[i + i] = (byte) (s[i] >> 8);
			data[i + i + 1] = (byte) s[i];
		}
	}

	//Constructs an empty SDKString for use as a buffer
	public SdkString(int length, int encoding){
		if(Config.isDebug()){
			Log.logMessage(logPrefix+"constructor::creating an empty SDKString for use as a buffer w/ capacity: "+length+" ,encoding: "+encoding,1);
		}
		flags = (byte) (-128 | encoding);																		//high bit indicates that this is a mutable (buffer) string
		// Capacity is given in chars, so encoding 0 doubles the byte size.
		data = new byte[encoding == 0 ? length << 1 : length];
		offset = 0;
		charCount = 0;
	}

	public boolean isMutable(){
		// Any negative flags value, as the buffer constructor sets, has bits outside 0x7f and
		// counts as mutable.
		if((flags & ~0x7f) != 0){
			return true;
		}
		return false;
	}

	public SdkString append(SdkString str){
		if(Config.isDebug()){
			Log.logMessage(logPrefix+"append::appending str: "+str.toString()+" onto this: "+toString(),1);
		}

		// An immutable string is returned unchanged, with a log only in debug builds.
		if(!isMutable()){
			if(Config.isDebug()){
				Log.logMessage(logPrefix+"append::this is not a mutable SDKString, cannot append. To create a mutable (buffer) SDKString, use SDKString(int,int)",4);
			}
			return this;
		}

		byte encoding;
		byte strEncoding;
		// A request is refused only when the encodings differ, the argument is not encoding 1 and
		// this buffer is not encoding 0; so encoding 1 onto encoding 0 is widened, while encoding
		// 0 onto encoding 1 is refused.
		if((strEncoding = (byte) str.getEncoding()) != (encoding = (byte) getEncoding()) && strEncoding != 1 && encoding != 0){
			if(Config.isDebug()){
				Log.logMessage(logPrefix+"append::unable to append SDKString w/ encoding: "+(strEncoding)+" onto SDKString w/ encoding: "+(encoding),4);
			}
			return this;
		}else{
			// The write position is the byte just after the current content, counted from offset.
			int dstOffset = offset + (encoding == 0 ? charCount << 1 : charCount);
			if(Config.isDebug()){
				// Capacity is checked only here, inside debug; otherwise a write past data.length
				// throws IndexOutOfBoundsException from the copy.
				if(dstOffset + str.charCount * (encoding == 0 ? 2 : 1) > data.length){
					Log.logMessage(logPrefix+"append::buffer overflow; this buffer has size(bytes): "+data.length+" , and contained: "+dstOffset+" bytes prior to appending str: "+str.toString()+" containing "+str.charCount * (encoding == 0 ? 2 : 1)+" bytes",4);
				}
			}

			copyConverted(str.data, str.offset, data, dstOffset, str.charCount, strEncoding, encoding);
			charCount += str.charCount;

			return this;
		}

	}

	public SdkString append(String str){
		if(Config.isDebug()){
			Log.logMessage(logPrefix+"append::appending JAVA str: "+str+" onto this: "+toString(),1);
		}

		if(!isMutable()){
			if(Config.isDebug()){
				Log.logMessage(logPrefix+"append::append called on an immutable SDKString",4);
			}
			return this;			
		}

		// charCount is raised before the writes so that each setCharAt index is below length() and
		// passes its debug bounds check; setCharAt adds offset and does any ISO mapping.
		short dstOffset = charCount;
		charCount += str.length();

		for(int i = 0; i < str.length(); i++){			
			setCharAt(dstOffset + i,str.charAt(i));
		}

		return this;
	}


	//Appends the decimal representation of i
	public SdkString append(int i){
		if(Config.isDebug()){
			Log.logMessage(logPrefix+"append::appending int: "+i+" onto this: "+toString(),1);
		}

		if(!isMutable()){
			if(Config.isDebug()){
				Log.logMessage(logPrefix+"append::append called on an immutable SDKString",4);
			}
			return this;			
		}

		if(digitBuf == null){
			digitBuf = new byte[11];
		}

		// For i = 0 no digit is nonzero, so n stays 10 and the single char '0' is appended.
		int n = 10;

		// Widening to long lets the negation of Integer.MIN_VALUE give 2147483648 instead of
		// overflowing.
		long val = i;
		if(i < 0){
			val = -val;
		}

		//fill the digits from the right, n ends at the leftmost non-zero digit
		for(int j = 10; j >= 0; j--, val = val / 10L){
			// Each digit is 0..9, so OR with 0x30 equals adding '0' (48), and leading '0' bytes
			// never move n.
			digitBuf[j] = (byte) (val % 10L | 0x30L);

			if(digitBuf[j] != 48){
				n = j;
			}
		}

		// For Integer.MIN_VALUE the ten digits start at n = 1, so the sign lands at index 0 and
		// all 11 bytes are used.
		if(i < 0){
			n--;
			digitBuf[n] = '-';
		}

		// Number of chars used, e.g. -42 gives n = 8 and numChars = 3.
		short numChars =(short)( 11 - n);

		byte dstEncoding;
		byte srcEncoding = 1;
		int dstOffset = offset + ((dstEncoding = (byte) getEncoding()) == 0 ? charCount << 1 : charCount);

		// The digits are ASCII, so treating them as encoding 1 copies them as they are into
		// single-byte buffers and widens them for encoding 0.
		copyConverted(digitBuf, n, data, dstOffset, numChars, srcEncoding, dstEncoding);

		charCount += numChars;

		return this;
	}

	public void setCharAt(int index, char ch){
		if(!isMutable()){
			if(Config.isDebug()){
				Log.logMessage(logPrefix+"setCharAt::this method cannot be called on an immutable"+"SDKString.  To create a mutable (buffer) SDKString, use SDKString(int,int)",4);
			}
			return;	
		}

		if(Config.isDebug()){
			Log.logMessage(logPrefix+"setCharAt::setting the char at index: "+index+" of SDKString (mutable): "+toString()+" to: "+ch,1);

			if(index >= length() || index < 0){
				Log.logMessage(logPrefix+"setCharAt::index out of bounds: "+index+" , this.length(): "+length(),4);
			}
		}

		byte dstEncoding = (byte) getEncoding(); 	
		short ch16;
		// In a single-byte encoding, a char above 127 is mapped with Log.unicodeToIso and only its
		// low byte is kept; encoding 0 stores all 16 bits.
		if((ch16 = (short) ch) > 127 && dstEncoding != 0){
			ch16 = Log.unicodeToIso(ch16);
		}

		// Outside debug the index is not bounds-checked; it counts chars from offset.
		int dstOffset = offset + (dstEncoding == 0 ? index << 1 : index);

		if(dstEncoding == 0){
			data[dstOffset++] = (byte)(ch16 >> 8);
		}

		data[dstOffset] = (byte)(ch16);
	}

	public char charAt(int i){
		short ordinal;
		// Reverses setCharAt's mapping: single-byte units above 127 go back through
		// Log.isoToUnicode.
		if((ordinal = unitAt(i)) > 127 && getEncoding() != 0){
			return (char) Log.isoToUnicode(ordinal);
		}

		return (char) ordinal;
	}

	/**
	 * Returns the raw stored code unit without ISO mapping; in encoding 0, units above 0x7FFF come
	 * back negative as a short.
	 */
	final short unitAt(int index){
		if(getEncoding() == 0){
			int dataIndex = offset + (index << 1);
			return (short) (((data[dataIndex] & 0xff) << 8) | ( data[dataIndex + 1] & 0xff));
		}else{
			return (short) (data[offset + index] & 0xff);	
		}
	}

	//Returns a copy in which a backslash followed by a char '0'..'Z' is replaced by s[char - '0'],
	//and two backslashes are collapsed into one
	public SdkString replace(SdkString[] s){
		// This string's encoding without the mutable bit; the result starts with it and never gets
		// the mutable bit.
		byte encoding = (byte) (flags & 0x7f);

		SdkString ret = new SdkString();
		ret.flags = encoding;

		ret.offset = 0;

		int extraChar = 0;


		//There should be one SDKString for each possible wildcard: 0...Z
		for(int i = 0; i < s.length; i++){
			if(s[i] == null){
				continue;
			}

			// The size estimate assumes each non-null replacement is used once in place of its
			// two-char escape, so a 5-char replacement adds 3 chars; the buffer grows later if the
			// estimate falls short.
			extraChar = extraChar + -2 + s[i].charCount;

			byte otherEncoding;
			// Any replacement in an encoding other than the result's and other than 1 switches the
			// result to two-byte encoding 0.
			if((otherEncoding = (byte) (s[i].flags & 0x7f)) != ret.flags && otherEncoding != 1){
				ret.flags = 0;
			}
		}

		//byte shift per char of the result
		byte resultShift = 0;

		if(ret.flags == 0){
			resultShift = 1;
		}

		// Replacements shorter than two chars can make the sum negative; clamping keeps the buffer
		// at least as large as this string.
		if(extraChar < 0){
			extraChar = 0;
		}

		// + binds tighter than <<, so this is (charCount + extraChar) chars converted to bytes.
		ret.data = new byte[(this.charCount + extraChar << resultShift)];

		// prevWrittenBytes is the output write position; prevAppendIndex is the first source char
		// not yet copied.
		int prevWrittenBytes = 0;
		int prevAppendIndex = 0;


		//byte shift per char of this string
		byte charShift = 0;
		
		if (encoding == 0) { 
			charShift = 1;
		}

		for(int i = 0; i < this.charCount; i++){

			
			int dataIdx = offset + (i << charShift);
			short ch;
			
			if(encoding == 0){
				ch = (short) (((data[dataIdx] & 0xff) << 8) | ( data[dataIdx + 1] & 0xff));
			}else{

				ch = (short) (data[dataIdx] & 0xff);
				
			}

			
			// 92 is the backslash.
			if(ch == 92){
				short stopIndex = (short) (i - prevAppendIndex);

				// The buffer grows to exactly the size needed, and the bytes already written are
				// kept.
				if((prevWrittenBytes + (stopIndex << resultShift)) > ret.data.length){
					byte[] newRet = new byte[prevWrittenBytes + (stopIndex << resultShift)];

					System.arraycopy(ret.data, 0, newRet, 0, prevWrittenBytes);

					ret.data = newRet;
				}
				

				prevWrittenBytes = prevWrittenBytes + copyConverted(data, offset + (prevAppendIndex << charShift), ret.data, prevWrittenBytes, (stopIndex), encoding, ret.flags);

				// Pointing at the backslash keeps it in the pending run, so it is output literally
				// unless a valid escape follows.
				prevAppendIndex = i;
				i++;

				
				
				// A trailing backslash ends the loop here and is copied by the final flush.
				if(i < this.charCount){	
					int nextIndex = dataIdx + (1 << charShift);
					short nextCh;
					
					if(encoding == 0){		
						nextCh = (short) (((data[nextIndex] & 0xff) << 8) | ( data[nextIndex + 1] & 0xff));
					}else{
						nextCh = (short) (data[nextIndex] & 0xff);
					}

					
					
					// If the next char is neither a backslash nor '0'..'Z', prevAppendIndex stays
					// on the backslash, so both chars are kept literally.
					if(nextCh == 92){
						// Double backslash: the pending run restarts at the second one, so a
						// single backslash is output, and the outer loop's increment steps past
						// it.
						prevAppendIndex = i;
					}else if(nextCh >= 48 && nextCh <= 90){

						// '0'..'Z' maps to indices 0..42. For example, "a\1b" with s[1] = "XY"
						// flushes "a", copies "XY" and resumes at 'b', giving "aXYb" in its 4-byte
						// buffer with no growth.
						int replaceIndex = nextCh - 48;

						// Outside debug a missing entry is not checked and throws when
						// s[replaceIndex] is read.
						if(Config.isDebug()){
							if(replaceIndex < 0 || replaceIndex >= s.length || s[replaceIndex] == null){
								Log.logMessage(logPrefix+"replace::replacement string missing: SDKString repl["+replaceIndex+"]; it is needed to replace: "+toString(),4);
							}
						}

						
						if(prevWrittenBytes + ( (s[replaceIndex].charCount) << resultShift) > ret.data.length){							
							byte[] newRet = new byte[prevWrittenBytes + (s[replaceIndex].charCount << resultShift)];

							System.arraycopy(ret.data, 0, newRet, 0, prevWrittenBytes);

							ret.data = newRet;
						}
						
						prevWrittenBytes = prevWrittenBytes + copyConverted(s[replaceIndex].data, s[replaceIndex].offset, ret.data, prevWrittenBytes, s[replaceIndex].charCount, (byte) (s[replaceIndex].flags & 0x7f), ret.flags);

						// Resumes after both escape chars.
						prevAppendIndex = i + 1;
					}

				}
			}
		}

		// Flushes the tail after the last escape, or the whole string if there was none.
		short stopIndex = (short) (charCount - prevAppendIndex);												

		if((prevWrittenBytes + (stopIndex << resultShift)) > ret.data.length){								
			byte[] newRet = new byte[prevWrittenBytes + (stopIndex << resultShift)];

			System.arraycopy(ret.data, 0, newRet, 0, prevWrittenBytes);

			ret.data = newRet;
		}

		
		prevWrittenBytes = prevWrittenBytes + copyConverted(data, offset + (prevAppendIndex << charShift), ret.data, prevWrittenBytes, (stopIndex), encoding, ret.flags);

		if(prevWrittenBytes < ret.data.length){														//trim if less space was used than was allocated
			byte[] newRet = new byte[prevWrittenBytes];
			System.arraycopy(ret.data, 0, newRet, 0, prevWrittenBytes);
			ret.data = newRet;
		}

		// charCount comes from the bytes written; shift 1 halves them for encoding 0.
		ret.charCount = (short) (prevWrittenBytes >> resultShift);

		return ret;
	}

	public SdkString concat(SdkString string){

		if(Config.isDebug()){
			Log.logMessage(logPrefix+"concat::concatenating '"+string.toString()+"' onto '"+toString()+"'",1);
		}

		byte encoding1 = (byte) getEncoding();
		byte encoding2 = (byte) string.getEncoding();

		SdkString newString =new SdkString();	

		newString.charCount = (short) (charCount + string.charCount);
		newString.offset = 0;


		// The result keeps this encoding when both encodings match or the argument is encoding 1;
		// otherwise it becomes encoding 0, so any mix is widened. The result never carries the
		// mutable bit.
		if(encoding1 == encoding2 || encoding2 == 1){
			newString.flags = encoding1;
		}else{
			newString.flags = 0;
		}

		newString.data = new byte[newString.flags == 0 ? newString.charCount << 1 : newString.charCount];

		// The first copy's byte count is where the second part starts.
		int firstCopied = copyConverted(data, offset, newString.data, 0, this.charCount, encoding1, newString.flags); 
		copyConverted(string.data, string.offset, newString.data, firstCopied, string.charCount, encoding2, newString.flags); 

		return newString;
	}

	public java.lang.String toString(){
		java.lang.StringBuffer sb = new java.lang.StringBuffer(charCount);

		// Built through charAt, so single-byte chars above 127 come back as their Unicode mapping.
		for(int i = 0; i < charCount; i++){
			sb.append(charAt(i));
		}

		return sb.toString();
	}

	public SdkString copy(){																										//Deep copy the data for this String and return it.
		// An empty encoding-1 argument keeps this encoding in concat, so the result is a fresh
		// immutable array of exactly length() chars, even when this is a buffer.
		return concat(new SdkString(""));
	}

	public int capacity(){																				//returns the capacity in chars (data.length, halved for the two-byte encoding)
		// Counts the whole array, including any bytes before offset in a substring.
		if(getEncoding() == 0){
			return data.length >> 1;
		}else{
			return data.length;
		}
	}

	public int length(){																				//returns the length of the SDKString (Substring or mutable SDKString)
		return charCount;
	}

	public int getEncoding(){																			//returns the encoding of the string
		// Masks off the mutable bit.
		return flags & 0x7f;
	}

	public SdkString substring(int beginIndex, int endIndex){											//returns a substring of the SDKString that shares this string's data array
		if(Config.isDebug()){
			if(beginIndex < 0 || endIndex < beginIndex || endIndex > charCount){
				Log.logMessage(logPrefix+"substring::1 or both indeces out of bounds, startIndex: "+beginIndex+" ,endIndex: "+endIndex+" for string: "+toString(),4);
			}
		}

		SdkString substr = new SdkString();
		// Only the encoding is copied, so a substring of a buffer is immutable.
		substr.flags = (byte) getEncoding();						
		short bytesPerChar = substr.flags == 0 ? (short) 2 : (short) 1;


		// Bounds are checked only in debug, and no bytes are copied.
		substr.charCount = (short) (endIndex - beginIndex);
		substr.offset = offset + (beginIndex * bytesPerChar);
		substr.data = data;																				//link to original data array

		return substr;
	}

	public void setLength(int i){
		if(!isMutable()){
			if(Config.isDebug()){
				Log.logMessage(logPrefix+"setLength::this method cannot be called on an immutable"+"SDKString.  To create a mutable (buffer) SDKString, use SDKString(int,int)",4);
			}
			return;
		}


		if(Config.isDebug()){
			Log.logMessage(logPrefix+"setLength::setting the length of SDKString (mutable): "+toString()+" to: "+i,1);

			if(i > capacity() || i < 0){
				Log.logMessage(logPrefix+"setLength::the specified length is out of bounds, capacity: "+capacity(),4);
			}
		}

		// Only charCount changes; no bytes are cleared, so growing exposes whatever the array
		// already holds at those positions.
		charCount = (short) i;
	}

	public int compareTo(SdkString str){
		if(Config.isDebug()){
			Log.logMessage(logPrefix+"compareTo::comparing SDKString str: '"+str.toString()+"' to this SDKString: '"+this.toString()+"'",1);

			if(getEncoding() != str.getEncoding() && str.getEncoding() != 1 && getEncoding() != 1){
				Log.logMessage(logPrefix+"compareTo::called on strings with incomaptible encodings."+" str.getEncoding(): "+str.getEncoding()+", this.getEncoding(): "+this.getEncoding(),3);
			}
		}
		int smaller;

		// Compares raw units from unitAt rather than mapped chars and returns the first
		// difference; 'b' against 'a' gives 1.
		smaller = charCount < str.charCount ? charCount : str.charCount;

		for(int i = 0; i < smaller; i++){
			if(unitAt(i) != str.unitAt(i)){
				if(Config.isDebug()){
					Log.logMessage(logPrefix+"compareTo::miscompare"+" this.charCodeAt("+i+"): "+unitAt(i)+" ,str.charCodeAt("+i+"): "+str.unitAt(i),1);
				}
				return unitAt(i) - str.unitAt(i);
			}
		}

		// With an equal prefix the shorter string is smaller: "ab" against "abc" gives -1.
		if(charCount != str.charCount){
			if(Config.isDebug()){
				Log.logMessage(logPrefix+"compareTo::length mismatch"+" this.length(): "+charCount+" ,str.length(): "+str.charCount,1);
			}
			return charCount - str.charCount;
		}

		return 0;
	}

}
