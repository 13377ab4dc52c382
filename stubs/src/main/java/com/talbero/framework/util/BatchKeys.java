// Stand-in for the platform's key batcher: splits keys into batches for IN predicates.
package com.talbero.framework.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Keys in batches of at most a size.
 */
public class BatchKeys {

    public BatchKeys(Object[] inKeys, int inBatchSize) {
        _keys = inKeys;
        _batchSize = inBatchSize;
    }

    /**
     * @return the batches in order, each an array of the keys' own type
     */
    public Iterator getIterator() {
        List<Object[]> batches = new ArrayList<>();
        for (int from = 0; from < _keys.length; from += _batchSize) {
            batches.add(Arrays.copyOfRange(_keys, from, Math.min(from + _batchSize, _keys.length)));
        }
        return batches.iterator();
    }

    private final Object[] _keys;
    private final int _batchSize;
}
