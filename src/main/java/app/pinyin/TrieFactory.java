/*
 * Builds one Aho-Corasick trie over the union of all dictionaries' words, de-duplicated and sorted
 * in a TreeSet.
 */
package app.pinyin;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import org.ahocorasick.trie.Trie;

final class TrieFactory {

	private TrieFactory() {
	}

	static Trie build(List<PinyinDictionary> dictionaries) {
		Set<String> set = new TreeSet<String>();
		Trie.TrieBuilder builder = Trie.builder();
		if (dictionaries != null) {
			for (PinyinDictionary dict : dictionaries) {
				if (dict != null && dict.words() != null) {
					set.addAll(dict.words());
				}
			}
			// No dictionaries, or no words, yields null, which makes formatPinyin convert
			// character by character.
			if (set.size() > 0) {
				for (String s : set) {
					builder.addKeyword(s);
				}
			} else {
				return null;
			}
		} else {
			return null;
		}
		return builder.build();
	}

}
