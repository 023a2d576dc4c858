package beldetia.util;

import java.util.BitSet;

/**
 * Class containing bit pattern of predetermined length.
 * Like binary number where each digit devoted to a property.
 */
public class BitPattern extends BitSet {

	public BitPattern(int nbits) {
		super(nbits);
	}

	/**
	 * Increments the pattern as a binary number, bit 0 being the lowest digit.
	 */
	public void next() {
		int index = 0;
		// Clears the trailing run of set bits as the carry ripples upward; e.g. 0111 becomes 0000,
		// then bit 3 is set giving 1000.
		while(get(index)) {
			clear(index ++);
		}
		set(index);
	}

	/**
	 * Returns a new pattern with the bits set where a and b differ.
	 */
	public BitPattern diff(BitPattern a, BitPattern b) {
		// Cloning leaves a and b unchanged; the result keeps a's runtime class.
		BitPattern diff = (BitPattern)a.clone();
		diff.xor(b);
		return diff;
	}

}
