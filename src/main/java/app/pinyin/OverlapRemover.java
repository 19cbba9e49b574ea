package app.pinyin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

final class OverlapRemover implements IntervalSelector {

	static final PinyinFormatter.IntervalComparator COMPARATOR = new PinyinFormatter.IntervalComparator();

	// keeps the first match at each position and drops matches overlapping a kept one
	@Override
	public List<c.a.a.a_2> select(Collection<c.a.a.a_2> intervals) {
		if (intervals == null) {
			return null;
		}

		List<c.a.a.a_2> list = new ArrayList<c.a.a.a_2>(intervals);
		Collections.sort(list, COMPARATOR);

		Set<c.a.a.a_2> useless = new TreeSet<c.a.a.a_2>();

		// max holds E() of the last kept interval. A later interval is kept only if both its F()
		// and E() exceed it. Null input returns null.
		int max = -1;
		for (c.a.a.a_2 interval : list) {
			if (interval.F() > max && interval.E() > max) {
				max = interval.E();
			} else {
				useless.add(interval);
			}
		}

		list.removeAll(useless);
		return list;
	}
}
