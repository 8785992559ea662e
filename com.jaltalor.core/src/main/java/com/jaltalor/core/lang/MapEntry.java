/*
 * Holds a fixed key and a replaceable value, and both may be null. Equality and hash follow the
 * Map.Entry rules, so an instance equals any Map.Entry implementation with an equal key and value.
 */
package com.jaltalor.core.lang;

import java.util.Map;
import java.util.Objects;

/**
 * A mutable key/value pair that keeps the Map.Entry contract for equals and hashCode.
 */
public class MapEntry<K, V> implements Map.Entry<K, V> {

    private final K key;
    /**
     * The only mutable field; changing it changes equals and hashCode, so an entry held in a
     * hash-based collection can no longer be found.
     */
    private V value;

    public MapEntry(K key) {
        // A key-only entry starts with a null value.
        this(key, null);
    }

    public MapEntry(K key, V value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public K getKey() {
        return key;
    }

    @Override
    public V getValue() {
        return value;
    }

    @Override
    public V setValue(V value) {
        // Returns the value being replaced, as Map.Entry.setValue requires.
        V old = this.value;
        this.value = value;
        return old;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Map.Entry))
            return false;
        Map.Entry<?, ?> e = (Map.Entry<?, ?>) o;
        return Objects.equals(key, e.getKey()) && Objects.equals(value, e.getValue());
    }

    @Override
    public int hashCode() {
        // XOR of both hashes; a null key and null value give 0, and so does key "a" with value
        // "a".
        return Objects.hashCode(key) ^ Objects.hashCode(value);
    }
}
