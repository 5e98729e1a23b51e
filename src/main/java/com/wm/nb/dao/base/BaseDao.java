/*
 * Declares a generic data-access contract for entity type T keyed by a serializable KEY, with
 * varargs batch insert and delete and key-based lookup.
 */
package com.wm.nb.dao.base;

import java.io.Serializable;
import java.util.List;

public interface BaseDao<T, KEY extends Serializable> {

    int insertEntry(T... entries);

    int insertEntryCreateId(T entry);

    int deleteByKey(KEY... keys);

    int deleteByKey(T entry);

    int updateByKey(T entry);

    T selectEntry(KEY key);

    List<T> selectEntryList(KEY... keys);

    List<T> selectEntryList(T entry);

    Integer selectEntryListCount(T entry);

}
