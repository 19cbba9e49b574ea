/*
 * Converts single Chinese characters to pinyin from packed static tables, and holds the shared
 * state that format uses for word-level conversion. init and addDictionary store the dictionary
 * list, a trie built from it by TrieFactory, and a selector in static fields. format hands these
 * to PinyinFormatter, which falls back to per-character getPinyin when the trie or selector is
 * null.
 */
package app.pinyin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.ahocorasick.trie.Trie;

public final class PinyinHelper {

	static Trie trie;
	static IntervalSelector selector;
	static List<PinyinDictionary> dictionaries;

	private PinyinHelper() {
	}

	/**
	 * An invalid builder leaves the current state untouched; a null builder clears all three
	 * fields.
	 */
	public static void init(Builder builder) {
		if (builder != null) {
			if (!builder.isValid()) {
				return;
			}
			dictionaries = Collections.unmodifiableList(builder.getDictionaries());
			trie = TrieFactory.build(builder.getDictionaries());
			selector = builder.getSelector();
		} else {
			PinyinHelper.dictionaries = null;
			PinyinHelper.trie = null;
			PinyinHelper.selector = null;
		}
	}

	public static boolean isChinese(char c) {

		// The && short-circuit means pinyinIndex is read only for chars inside the range, and a
		// table entry of 0 counts as non-Chinese; 0x3007 is accepted on its own.
		return ('\u4e00' <= c && c <= '\u9fa5' && pinyinIndex(c) > 0) || '\u3007' == c;
	}

	public static String getPinyin(char c) {
		
		if (isChinese(c)) {
			if (c == (char) 0x3007) {
				return "LING";
			} else {
				return PinyinData.PINYIN_TABLE[pinyinIndex(
						c)];
			}
		} else {
			return String.valueOf((c));
		}
	}

	public static void addDictionary(PinyinDictionary dictionary) {
		if (dictionary != null && dictionary.words() != null
				&& dictionary.words().size() != 0) {
			// Each added dictionary copies the current list into a new Builder and re-runs init,
			// so the trie is rebuilt over all dictionaries.
			init(new Builder(dictionaries)
					.addDictionary(dictionary));
		}
	}

	public static Builder builder() {
		return new Builder(null);
	}

	public static String format(String chinese, String separator) {
		return PinyinFormatter.formatPinyin(chinese, trie, dictionaries, separator,
				selector);
	}

	public static final class Builder {

		List<PinyinDictionary> dictionaries;
		IntervalSelector selector;

		private Builder(List<PinyinDictionary> dictionaries) {
			if (dictionaries != null) {
				this.dictionaries = new ArrayList<PinyinDictionary>(dictionaries);
			}
			this.selector = new OverlapRemover();
		}

		public Builder addDictionary(PinyinDictionary dictionary) {
			if (dictionary != null) {
				if (this.dictionaries == null) {
					this.dictionaries = new ArrayList<PinyinDictionary>();
					this.dictionaries.add(dictionary);
				} else {
					if (!this.dictionaries.contains(dictionary)) {
						this.dictionaries.add(dictionary);
					}
				}

			}
			return this;
		}

		List<PinyinDictionary> getDictionaries() {
			return dictionaries;
		}

		IntervalSelector getSelector() {
			return selector;
		}

		boolean isValid() {
			return getDictionaries() != null && getSelector() != null;
		}

	}
	private static int pinyinIndex(char c) {
		// Tables are split into chunks of 7000 entries: c = 0x4E00 + 7005 gives i = 7005, which is
		// read from the Mid table at index 5.
		int i = (int) c - 0x4E00;

		if (0 <= i && i < 7000) {
			return readEntry(PinyinRangeLow.HIGH_BITS,
					PinyinRangeLow.LOW_BYTES, i);
		} else if (7000 <= i && i < 14000) {
			return readEntry(PinyinRangeMid.HIGH_BITS,
					PinyinRangeMid.LOW_BYTES, i - 7000);
		} else {
			return readEntry(PinyinRangeHigh.HIGH_BITS,
					PinyinRangeHigh.LOW_BYTES, i - 14000);
		}
	}

	private static short readEntry(final byte[] annotated, final byte[] pinyin,
			final int index) {
		// Each entry has nine bits: the low eight come from pinyin[index], and the ninth from bit
		// BIT_MASKS[inner] of flag byte outer. Index 20 checks byte 2 with BIT_MASKS[4], and a set
		// flag adds 256.
		int outer = index / 8;
		int inner = index % 8;
		short result = (short) (pinyin[index] & 0xff);
		if ((annotated[outer] & PinyinData.BIT_MASKS[inner]) != 0) { // flag adds the ninth bit
			result |= 0x100;
		}
		return result;
	}

}
