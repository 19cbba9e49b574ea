/*
 * Converts a string to pinyin units joined by a separator. formatPinyin asks the trie for every
 * dictionary word in the text and lets the selector keep a subset. It then walks the text left to
 * right, emitting a kept match's syllables from lookupWordPinyin and converting every other
 * character through PinyinHelper.getPinyin. IntervalComparator orders the matches by start, with
 * the longer match first on ties.
 */
package app.pinyin;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import org.ahocorasick.trie.Emit;
import org.ahocorasick.trie.Trie;

final class PinyinFormatter {

	static final IntervalComparator COMPARATOR = new IntervalComparator();

	private PinyinFormatter() {
	}

	/**
	 * Null or empty input is returned unchanged; the separator goes between units and never after
	 * the last one.
	 */
	static String formatPinyin(String chinese, Trie trie,
			List<PinyinDictionary> dicts, String separator,
			IntervalSelector selector) {
		if (chinese == null || chinese.length() == 0) {
			return chinese;
		}

		if (trie == null || selector == null) {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < chinese.length(); i++) {
				sb.append(PinyinHelper.getPinyin(chinese.charAt(i)));
				if (i != chinese.length() - 1) {
					sb.append(separator);
				}
			}
			return sb.toString();
		}

		// The selector promises no order, so the kept matches are sorted by start before the walk;
		// i indexes the text and p the next unused match.
		List<Emit> intervals = selector.select(trie.parseText(chinese));
		Collections.sort(intervals, COMPARATOR);

		StringBuffer pinyin = new StringBuffer();
		int i = 0;
		int p = 0;
		while (i < chinese.length()) {
			// An interval is used only when i equals its getStart() exactly. Otherwise the single
			// character is converted.
			if (p >= intervals.size() || i != intervals.get(p).getStart()) {
				pinyin.append(PinyinHelper.getPinyin(chinese.charAt(i)));
				++i;
			} else {
				String[] pinyins = lookupWordPinyin(intervals.get(p).getKeyword(), dicts);
				for (int m = 0; m < pinyins.length; ++m) {
					pinyin.append(pinyins[m].toUpperCase());
					if (m != pinyins.length - 1) {
						pinyin.append(separator);
					}
				}
				// Emit end is inclusive, so size() is the word length and i jumps past the whole
				// word. Example: text length 4 with one match at start 1, size 2, gives char 0,
				// separator, the word's syllables, separator, char 3.
				i += intervals.get(p).size();
				++p;
			}
			if (i != chinese.length()) {
				pinyin.append(separator);
			}
		}
		return pinyin.toString();
	}

	/**
	 * The first dictionary in list order that holds the word wins; if none holds it,
	 * IllegalArgumentException is thrown.
	 */
	static String[] lookupWordPinyin(String word, List<PinyinDictionary> dicts) {
		String[] result = null;
		if (dicts != null) {
			for (PinyinDictionary dict : dicts) {
				if (dict != null && dict.words() != null) {
					if (dict.words().contains(word)) {
						result = dict.toPinyin(word);
						return result;
					}
				}
			}
		}
		throw new IllegalArgumentException("No pinyin dict contains word: "
				+ word);
	}

	// orders by start position, longer matches first at the same start
	static final class IntervalComparator implements Comparator<Emit> {
		@Override
		public int compare(Emit o1, Emit o2) {
			int i1 = o1.getStart();
			int i2 = o2.getStart();
			// Ties on getStart() are broken by size, larger first.
			if (i1 == i2) {
				int pre1 = o1.size();
				int pre2 = o2.size();
				if (pre1 < pre2) {
					return 1;
				} else if (pre1 == pre2) {
					return 0;
				} else {
					return -1;
				}
			} else {
				if (o1.getStart() < o2.getStart()) {
					return -1;
				} else if (o1.getStart() == o2.getStart()) {
					return 0;
				} else {
					return 1;
				}
			}
		}

	}

}
