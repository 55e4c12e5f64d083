/*
 * Sorts school closings by name with String.compareTo, which is case-sensitive, so "Zion" sorts
 * before "adams".
 */
package unnamed;

import java.util.Comparator;

final class ClosingNameComparator implements Comparator {
	final SchoolClosingsManager closingsManager;

	ClosingNameComparator(SchoolClosingsManager closingsManager) {
		this.closingsManager = closingsManager;
	}

	@Override
	public final int compare(Object o1, Object o2) {
		SchoolClosing c1 = (SchoolClosing)o1;
		SchoolClosing c2 = (SchoolClosing)o2;

		return c1.getName().compareTo(c2.getName());
	}
}
