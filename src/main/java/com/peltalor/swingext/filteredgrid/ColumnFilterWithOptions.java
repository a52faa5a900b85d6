/*
 * Column filter whose values can be switched on or off one by one from a set.
 */
package com.peltalor.swingext.filteredgrid;

import java.util.Set;

public interface ColumnFilterWithOptions<COLUMNTYPE,TYPE> extends ColumnFilter<COLUMNTYPE,TYPE>{

	Set<COLUMNTYPE> getAllPossibleValues();
	void setFiltered(COLUMNTYPE object, boolean onOff);
	boolean isIncluded(COLUMNTYPE value);
}
