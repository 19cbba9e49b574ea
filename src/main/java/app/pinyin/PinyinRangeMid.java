package app.pinyin;

/** Pinyin table indexes of U+4E00 + 7000 and the up to 7000 characters after it (see PinyinData). */
final class PinyinRangeMid {
	static final byte[] HIGH_BITS = PinyinData.highBits(7000);
	static final byte[] LOW_BYTES = PinyinData.lowBytes(7000);

	private PinyinRangeMid() {
	}
}
