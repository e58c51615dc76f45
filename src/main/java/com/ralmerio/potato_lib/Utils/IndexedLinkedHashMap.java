/*
 * A LinkedHashMap with add as another name for put.
 */
package com.ralmerio.potato_lib.Utils;

import java.util.LinkedHashMap;

/**
 * A LinkedHashMap kept in insertion order; add replaces the value of a key already present.
 */
public class IndexedLinkedHashMap<K, V> extends LinkedHashMap<K, V> {

    public void add(K key, V value) {
        // A key added again keeps its first position.
        put(key, value);
    }
}
