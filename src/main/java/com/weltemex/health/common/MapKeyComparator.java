package com.weltemex.health.common;

import java.util.Comparator;

class MapKeyComparator implements Comparator<Long> {

    @Override
    public int compare(Long str1, Long str2) {

        // The arguments are swapped, so larger Long keys sort first, in descending order.
        return str2.compareTo(str1);
    }
}
