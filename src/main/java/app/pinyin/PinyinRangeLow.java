package app.pinyin;

/** Pinyin table indexes of U+4E00 + 0 and the up to 7000 characters after it (see PinyinData). */
final class PinyinRangeLow {
	static final byte[] HIGH_BITS = PinyinData.highBits(0);
	static final byte[] LOW_BYTES = PinyinData.lowBytes(0);

	private PinyinRangeLow() {
	}
}
