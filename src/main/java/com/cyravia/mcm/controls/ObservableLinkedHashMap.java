package com.cyravia.mcm.controls;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Map that reports its size to a listener after put, putAll, remove and clear. Data lives in the
 * inner map, not in the inherited storage.
 */
public class ObservableLinkedHashMap<S, T> extends LinkedHashMap<S, T> {

    private OnChangeListener listener;
    /**
     * All overridden methods go to this map; LinkedHashMap methods that are not overridden act on
     * the empty inherited storage instead.
     */
    private LinkedHashMap<S, T> innerMap;

    public void setOnChangeListener(OnChangeListener listener)
    {
        this.listener = listener;
    }


    public ObservableLinkedHashMap()
    {
        innerMap = new LinkedHashMap<>();
    }

    @Override
    public T put(S key, T value) {
        T previous = innerMap.put(key, value);
        // Fires on every put, even when only an existing value is replaced and the size is
        // unchanged.
        if(listener != null)
            listener.onChange(size());
        return previous;
    }

    @Override
    public boolean containsKey(Object key) {
        return innerMap.containsKey(key);
    }

    @Override
    public boolean isEmpty() {
        return innerMap.isEmpty();
    }

    @Override
    public Collection<T> values() {
        return innerMap.values();
    }

    @Override
    public int size() {
        return innerMap.size();
    }

    @Override
    public Object clone() {
        // Returns a plain LinkedHashMap copy, not an ObservableLinkedHashMap, and the copy carries
        // no listener.
        return innerMap.clone();
    }

    @Override
    public Set<Map.Entry<S, T>> entrySet() {
        // Views of the inner map; removing through them changes the data without notifying the
        // listener.
        return innerMap.entrySet();
    }

    @Override
    public Set<S> keySet() {
        return innerMap.keySet();
    }

    @Override
    public void putAll(Map<? extends S, ? extends T> map) {
        innerMap.putAll(map);
        if(listener != null)
            listener.onChange(innerMap.size());
    }

    @Override
    public T get(Object key) {
        return innerMap.get(key);
    }

    @Override
    public boolean containsValue(Object value) {
        return innerMap.containsValue(value);
    }

    @Override
    public void clear() {
        innerMap.clear();
        if(listener != null)
            listener.onChange(innerMap.size());
    }

    @Override
    public T remove(Object key) {
        T removed = innerMap.remove(key);
        // Fires even when the key was absent and nothing was removed.
        if(listener != null)
            listener.onChange(size());
        return removed;
    }
}
