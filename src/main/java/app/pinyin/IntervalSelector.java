/*
 * Strategy that picks which dictionary-word matches PinyinFormatter converts as whole words.
 */
package app.pinyin;

import java.util.Collection;
import java.util.List;
import org.ahocorasick.trie.Emit;

interface IntervalSelector {
	List<Emit> select(Collection<Emit> intervals);
}
