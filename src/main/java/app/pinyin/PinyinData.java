package app.pinyin;

import android.icu.text.Transliterator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The pinyin tables PinyinHelper reads: PINYIN_TABLE holds each syllable once (index 0 = none),
 * and for U+4E00..U+9FA5 the Range classes hold each character's 9-bit table index, split into a
 * low byte and a ninth bit (BIT_MASKS). Built once from the platform's Han-Latin transliterator.
 */
final class PinyinData {
	static final byte[] BIT_MASKS = {1, 2, 4, 8, 16, 32, 64, (byte) 0x80};
	static final int CHINESE_COUNT = 0x9FA5 - 0x4E00 + 1;
	static final String[] PINYIN_TABLE;
	private static final short[] INDEX = new short[CHINESE_COUNT];

	static {
		StringBuilder all = new StringBuilder();
		for (int i = 0; i < CHINESE_COUNT; i++) {
			all.append((char) (0x4E00 + i)).append(',');
		}
		// One call for the whole block: per character the transliterator is several times slower.
		String[] readings = Transliterator.getInstance("Han-Latin; Latin-ASCII; Upper")
				.transliterate(all.toString()).split(",", -1);
		List<String> table = new ArrayList<String>();
		Map<String, Integer> seen = new HashMap<String, Integer>();
		table.add("");
		for (int i = 0; i < CHINESE_COUNT; i++) {
			String p = readings[i].trim();
			if (!p.matches("[A-Z]+")) {
				continue;
			}
			Integer index = seen.get(p);
			if (index == null) {
				index = table.size();
				seen.put(p, index);
				table.add(p);
			}
			INDEX[i] = (short) (int) index;
		}
		PINYIN_TABLE = table.toArray(new String[0]);
	}

	private PinyinData() {
	}

	/** The ninth bits of the characters from first on, 8 to a byte. */
	static byte[] highBits(int first) {
		int count = Math.min(7000, CHINESE_COUNT - first);
		byte[] bits = new byte[(count + 7) / 8];
		for (int i = 0; i < count; i++) {
			if ((INDEX[first + i] & 0x100) != 0) {
				bits[i / 8] |= BIT_MASKS[i % 8];
			}
		}
		return bits;
	}

	/** The low bytes of the characters' table indexes from first on. */
	static byte[] lowBytes(int first) {
		int count = Math.min(7000, CHINESE_COUNT - first);
		byte[] bytes = new byte[count];
		for (int i = 0; i < count; i++) {
			bytes[i] = (byte) INDEX[first + i];
		}
		return bytes;
	}
}
