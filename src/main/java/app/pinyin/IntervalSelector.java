package app.pinyin;

import java.util.Collection;
import java.util.List;

interface IntervalSelector {
	/**
	 * Returns the intervals to convert as words. PinyinFormatter sorts the result itself.
	 */
	List<c.a.a.a_2> select(Collection<c.a.a.a_2> intervals);
}
