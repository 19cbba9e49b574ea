package app.pinyin;

/** Pinyin table indexes of U+4E00 + 14000 and the up to 7000 characters after it (see PinyinData). */
final class PinyinRangeHigh {
	static final byte[] HIGH_BITS = PinyinData.highBits(14000);
	static final byte[] LOW_BYTES = PinyinData.lowBytes(14000);

	private PinyinRangeHigh() {
	}
}
