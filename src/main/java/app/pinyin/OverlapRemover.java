package app.pinyin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import org.ahocorasick.trie.Emit;

final class OverlapRemover implements IntervalSelector {

	static final PinyinFormatter.IntervalComparator COMPARATOR = new PinyinFormatter.IntervalComparator();

	// keeps the first match at each position and drops matches overlapping a kept one
	@Override
	public List<Emit> select(Collection<Emit> intervals) {
		if (intervals == null) {
			return null;
		}

		List<Emit> list = new ArrayList<Emit>(intervals);
		Collections.sort(list, COMPARATOR);

		Set<Emit> useless = new TreeSet<Emit>();

		// max holds getEnd() of the last kept interval. A later interval is kept only if both its getStart()
		// and getEnd() exceed it. Null input returns null.
		int max = -1;
		for (Emit interval : list) {
			if (interval.getStart() > max && interval.getEnd() > max) {
				max = interval.getEnd();
			} else {
				useless.add(interval);
			}
		}

		list.removeAll(useless);
		return list;
	}
}
