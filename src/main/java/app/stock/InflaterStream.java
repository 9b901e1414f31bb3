/*
 * Turns a zlib byte range into plain bytes that callers then read like any InputStream. The first
 * read, read(byte[],int,int) or available() runs decode once: it checks the header, then loops
 * over blocks until the one marked last. Each block type appends bytes to out through put. bits
 * pulls bits from in, low bit first, and keeps the unused ones in bitBuf/bitCnt. For Huffman
 * blocks, build turns code lengths into count/symbol tables, decodeSymbol walks them, and codes
 * expands literals and back-references into out.
 */
package app.stock;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decompresses a zlib stream (RFC 1950 header, RFC 1951 deflate data) held in a byte array. CLDC has
 * no java.util.zip, so the inflater is written out here: stored, fixed Huffman and dynamic Huffman
 * blocks. The 2-byte zlib header is skipped; the Adler-32 trailer is not checked. The whole stream
 * is decoded on the first read and then served from memory.
 */
public final class InflaterStream extends InputStream {

	/**
	 * Longest Huffman code deflate allows; count tables have MAXBITS + 1 slots, and slot 0 counts
	 * unused symbols.
	 */
	private static final int MAXBITS = 15;

	/** Base lengths and extra bits for length codes 257..285. */
	private static final short[] LENGTH_BASE = { 3, 4, 5, 6, 7, 8, 9, 10, 11, 13, 15, 17, 19, 23, 27, 31,
			35, 43, 51, 59, 67, 83, 99, 115, 131, 163, 195, 227, 258 };
	private static final short[] LENGTH_EXTRA = { 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2,
			3, 3, 3, 3, 4, 4, 4, 4, 5, 5, 5, 5, 0 };
	/** Base offsets and extra bits for distance codes 0..29. */
	private static final short[] DIST_BASE = { 1, 2, 3, 4, 5, 7, 9, 13, 17, 25, 33, 49, 65, 97, 129, 193,
			257, 385, 513, 769, 1025, 1537, 2049, 3073, 4097, 6145, 8193, 12289, 16385, 24577 };
	private static final short[] DIST_EXTRA = { 0, 0, 0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6,
			7, 7, 8, 8, 9, 9, 10, 10, 11, 11, 12, 12, 13, 13 };
	/** Order in which code length code lengths are sent. */
	private static final byte[] CLEN_ORDER = { 16, 17, 18, 0, 8, 7, 9, 6, 10, 5, 11, 4, 12, 3, 13, 2, 14, 1, 15 };

	private byte[] in;
	private int inPos;
	private int inEnd;
	/**
	 * Bits fetched but not yet consumed, lowest bit next; bitCnt says how many are valid, always
	 * below 8 between calls.
	 */
	private int bitBuf;
	private int bitCnt;

	private byte[] out;
	private int outLen;
	private int readPos;
	private boolean decoded;

	public InflaterStream(byte[] data, int off, int len) {
		in = data;
		inPos = off;
		inEnd = off + len;
		// Starting output size guess: len 10 gives 256 bytes, len 100 gives 400; put doubles the
		// array whenever it fills.
		out = new byte[len < 64 ? 256 : len * 4];
	}

	public int read() throws IOException {
		// decode sets decoded first, so an IOException is not retried; later calls serve the bytes
		// put before the failure.
		if (!decoded) {
			decode();
		}
		if (readPos >= outLen) {
			return -1;
		}
		return out[readPos++] & 0xFF;
	}

	public int read(byte[] b, int off, int len) throws IOException {
		if (!decoded) {
			decode();
		}
		// A zero-length request answers 0 even at end of data, as InputStream requires.
		if (len == 0) {
			return 0;
		}
		if (readPos >= outLen) {
			return -1;
		}
		int n = outLen - readPos;
		if (n > len) {
			n = len;
		}
		System.arraycopy(out, readPos, b, off, n);
		readPos += n;
		return n;
	}

	public int available() throws IOException {
		if (!decoded) {
			decode();
		}
		return outLen - readPos;
	}

	public void close() {
		in = null;
		out = null;
		outLen = 0;
		readPos = 0;
		// Marking the stream decoded keeps a later read from decoding the nulled input; with
		// outLen 0 it returns -1.
		decoded = true;
	}

	private void decode() throws IOException {
		decoded = true;
		if (inEnd - inPos < 2) {
			throw new IOException("zlib header missing");
		}
		int cmf = in[inPos] & 0xFF;
		int flg = in[inPos + 1] & 0xFF;
		// CM must be 8 (deflate), CMF*256+FLG must divide by 31, and FDICT must be clear; e.g.
		// 0x78 0x9C gives 30876 = 31 * 996.
		if ((cmf & 0x0F) != 8 || ((cmf << 8) | flg) % 31 != 0 || (flg & 0x20) != 0) {
			throw new IOException("bad zlib header");
		}
		inPos += 2;
		int last;
		do {
			last = bits(1);
			int type = bits(2);
			if (type == 0) {
				stored();
			} else if (type == 1) {
				fixed();
			} else if (type == 2) {
				dynamic();
			} else {
				throw new IOException("bad block type");
			}
		} while (last == 0);
	}

	/**
	 * Example: bitBuf 0b101, bitCnt 3, need 5, next byte 0xFF: val = 0b11111111101, returns
	 * 0b11101 (29), leaves 6 bits. need 0 returns 0 without reading.
	 */
	private int bits(int need) throws IOException {
		int val = bitBuf;
		while (bitCnt < need) {
			if (inPos >= inEnd) {
				throw new IOException("compressed data truncated");
			}
			val |= (in[inPos++] & 0xFF) << bitCnt;
			bitCnt += 8;
		}
		bitBuf = val >> need;
		bitCnt -= need;
		return val & ((1 << need) - 1);
	}

	private void put(int b) {
		if (outLen == out.length) {
			byte[] grown = new byte[out.length * 2];
			System.arraycopy(out, 0, grown, 0, outLen);
			out = grown;
		}
		out[outLen++] = (byte) b;
	}

	private void stored() throws IOException {
		// Stored data starts on a byte boundary; bits only loads whole bytes, so the held bits are
		// just padding of the current byte.
		bitBuf = 0;
		bitCnt = 0;
		if (inPos + 4 > inEnd) {
			throw new IOException("compressed data truncated");
		}
		int len = (in[inPos] & 0xFF) | ((in[inPos + 1] & 0xFF) << 8);
		int nlen = (in[inPos + 2] & 0xFF) | ((in[inPos + 3] & 0xFF) << 8);
		inPos += 4;
		// NLEN must be the ones' complement of LEN.
		if (len != (~nlen & 0xFFFF)) {
			throw new IOException("stored block length mismatch");
		}
		if (inPos + len > inEnd) {
			throw new IOException("compressed data truncated");
		}
		while (len-- > 0) {
			put(in[inPos++]);
		}
	}

	/**
	 * Canonical Huffman table: count[len] = number of codes of each length, symbol[] = symbols
	 * ordered by code. Returns the number of unused codes (0 = complete, > 0 = incomplete).
	 */
	private static int build(short[] count, short[] symbol, short[] length, int off, int n) throws IOException {
		short[] offs = new short[MAXBITS + 1];
		for (int len = 0; len <= MAXBITS; len++) {
			count[len] = 0;
		}
		for (int s = 0; s < n; s++) {
			count[length[off + s]]++;
		}
		// All lengths zero gives an empty table; decodeSymbol then fails on any code.
		if (count[0] == n) {
			return 0;
		}
		int left = 1;
		// left counts codes still free at each length; for lengths {1,2,2} it goes 2-1=1, then
		// 2-2=0, so the code is complete.
		for (int len = 1; len <= MAXBITS; len++) {
			left <<= 1;
			left -= count[len];
			if (left < 0) {
				throw new IOException("over-subscribed code");
			}
		}
		offs[1] = 0;
		// offs[len] is where codes of that length start in symbol; symbols end up sorted by
		// length, then by value.
		for (int len = 1; len < MAXBITS; len++) {
			offs[len + 1] = (short) (offs[len] + count[len]);
		}
		for (int s = 0; s < n; s++) {
			if (length[off + s] != 0) {
				symbol[offs[length[off + s]]++] = (short) s;
			}
		}
		return left;
	}

	private int decodeSymbol(short[] count, short[] symbol) throws IOException {
		int code = 0;
		int first = 0;
		int index = 0;
		// Canonical decoding, first bit is the code's top bit: first is the first code of this
		// length and index its place in symbol. With {A:1,B:2,C:2}, bits 1,1 give code 3, 3-2 < 2,
		// so symbol[1+1] = C.
		for (int len = 1; len <= MAXBITS; len++) {
			code |= bits(1);
			int c = count[len];
			if (code - c < first) {
				return symbol[index + (code - first)];
			}
			index += c;
			first += c;
			first <<= 1;
			code <<= 1;
		}
		throw new IOException("bad Huffman code");
	}

	private void codes(short[] lcount, short[] lsym, short[] dcount, short[] dsym) throws IOException {
		int symbol;
		do {
			symbol = decodeSymbol(lcount, lsym);
			if (symbol < 256) {
				put(symbol);
			} else if (symbol > 256) {
				symbol -= 257;
				if (symbol >= 29) {
					throw new IOException("bad length code");
				}
				// Example: symbol 266 is index 9, base 13 plus one extra bit, so length 13 or 14.
				int len = LENGTH_BASE[symbol] + bits(LENGTH_EXTRA[symbol]);
				int ds = decodeSymbol(dcount, dsym);
				if (ds >= 30) {
					throw new IOException("bad distance code");
				}
				int dist = DIST_BASE[ds] + bits(DIST_EXTRA[ds]);
				// The distance may reach into earlier blocks, since out holds the whole output.
				if (dist > outLen) {
					throw new IOException("distance too far back");
				}
				// Copying byte by byte lets a copy overlap itself: distance 1, length 5 repeats
				// the last byte five times.
				while (len-- > 0) {
					put(out[outLen - dist]);
				}
			}
		} while (symbol != 256);
	}

	private void fixed() throws IOException {
		// Fixed lengths: literals 0-143 use 8 bits, 144-255 use 9, 256-279 use 7, 280-287 use 8;
		// the 30 distances use 5 bits, stored after index 288.
		short[] lengths = new short[288 + 30];
		int s;
		for (s = 0; s < 144; s++) {
			lengths[s] = 8;
		}
		for (; s < 256; s++) {
			lengths[s] = 9;
		}
		for (; s < 280; s++) {
			lengths[s] = 7;
		}
		for (; s < 288; s++) {
			lengths[s] = 8;
		}
		for (s = 288; s < 318; s++) {
			lengths[s] = 5;
		}
		short[] lcount = new short[MAXBITS + 1];
		short[] lsym = new short[288];
		short[] dcount = new short[MAXBITS + 1];
		short[] dsym = new short[30];
		build(lcount, lsym, lengths, 0, 288);
		build(dcount, dsym, lengths, 288, 30);
		codes(lcount, lsym, dcount, dsym);
	}

	private void dynamic() throws IOException {
		int nlen = bits(5) + 257;
		int ndist = bits(5) + 1;
		int ncode = bits(4) + 4;
		if (nlen > 286 || ndist > 30) {
			throw new IOException("bad counts");
		}
		// Holds the 19 code-length lengths first, then is overwritten with up to 316 literal and
		// distance lengths.
		short[] lengths = new short[320];
		int index;
		for (index = 0; index < ncode; index++) {
			lengths[CLEN_ORDER[index]] = (short) bits(3);
		}
		for (; index < 19; index++) {
			lengths[CLEN_ORDER[index]] = 0;
		}
		short[] lcount = new short[MAXBITS + 1];
		short[] lsym = new short[288];
		short[] dcount = new short[MAXBITS + 1];
		short[] dsym = new short[30];
		if (build(lcount, lsym, lengths, 0, 19) != 0) {
			throw new IOException("incomplete code length code");
		}
		index = 0;
		while (index < nlen + ndist) {
			int symbol = decodeSymbol(lcount, lsym);
			if (symbol < 16) {
				lengths[index++] = (short) symbol;
			} else {
				// 16 repeats the previous length 3-6 times; 17 and 18 write zeros, 3-10 and 11-138
				// times. Runs may cross from literal into distance lengths.
				int len = 0;
				if (symbol == 16) {
					if (index == 0) {
						throw new IOException("repeat with no first length");
					}
					len = lengths[index - 1];
					symbol = 3 + bits(2);
				} else if (symbol == 17) {
					symbol = 3 + bits(3);
				} else {
					symbol = 11 + bits(7);
				}
				if (index + symbol > nlen + ndist) {
					throw new IOException("too many lengths");
				}
				while (symbol-- > 0) {
					lengths[index++] = (short) len;
				}
			}
		}
		if (lengths[256] == 0) {
			throw new IOException("no end-of-block code");
		}
		int err = build(lcount, lsym, lengths, 0, nlen);
		// An incomplete code is accepted only when exactly one symbol has a length.
		if (err < 0 || (err > 0 && nlen - lcount[0] != 1)) {
			throw new IOException("incomplete literal/length code");
		}
		err = build(dcount, dsym, lengths, nlen, ndist);
		if (err < 0 || (err > 0 && ndist - dcount[0] != 1)) {
			throw new IOException("incomplete distance code");
		}
		codes(lcount, lsym, dcount, dsym);
	}
}
