package app.pinyin;

import java.util.Set;

/**
 * A user dictionary of words whose pinyin differs from that of their characters one by one.
 */
public interface PinyinDictionary {
	Set<String> words();

	String[] toPinyin(String word);
}
