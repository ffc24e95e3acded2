/*
 * Sorts Long keys in descending order by reversing natural order, so 5 comes before 3.
 */
package com.weltemex.health.common;

import java.util.Comparator;

class MapKeyComparator implements Comparator<Long> {

    @Override
    public int compare(Long lhs, Long rhs) {

        return rhs.compareTo(lhs);
    }
}
