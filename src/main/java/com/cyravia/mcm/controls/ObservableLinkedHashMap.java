/*
 * Adds change notification to a LinkedHashMap: after put, putAll, remove and clear, the single
 * registered listener, if any, gets the map's new size. It is called even when nothing changed,
 * for example remove of an absent key or put of an existing key. Changes made through the key,
 * value or entry views are not reported. Every other overridden method only passes through to
 * LinkedHashMap.
 */
package com.cyravia.mcm.controls;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Map that reports its size to a listener after put, putAll, remove and clear.
 */
public class ObservableLinkedHashMap<S, T> extends LinkedHashMap<S, T> {

    /**
     * Only one listener at a time; setting another replaces it, and null turns notification off.
     */
    private OnChangeListener listener;

    public void setOnChangeListener(OnChangeListener listener)
    {
        this.listener = listener;
    }


    public ObservableLinkedHashMap()
    {
    }

    @Override
    public T put(S key, T value) {
        T previous = super.put(key, value);
        if(listener != null)
            listener.onChange(size());
        return previous;
    }

    @Override
    public boolean containsKey(Object key) {
        return super.containsKey(key);
    }

    @Override
    public boolean isEmpty() {
        return super.isEmpty();
    }

    @Override
    public Collection<T> values() {
        return super.values();
    }

    @Override
    public int size() {
        return super.size();
    }

    @Override
    public Object clone() {
        // The copy is a plain LinkedHashMap with the same entries and order, so it neither
        // notifies nor keeps the listener.
        return new LinkedHashMap<>(this);
    }

    @Override
    public Set<Map.Entry<S, T>> entrySet() {
        // Views of the map; removing through them changes the data without notifying the
        // listener.
        return super.entrySet();
    }

    @Override
    public Set<S> keySet() {
        return super.keySet();
    }

    @Override
    public void putAll(Map<? extends S, ? extends T> map) {
        // One notification for the whole batch: with 2 entries and 3 new keys, the listener gets 5
        // once.
        super.putAll(map);
        if(listener != null)
            listener.onChange(super.size());
    }

    @Override
    public T get(Object key) {
        return super.get(key);
    }

    @Override
    public boolean containsValue(Object value) {
        return super.containsValue(value);
    }

    @Override
    public void clear() {
        super.clear();
        if(listener != null)
            listener.onChange(super.size());
    }

    @Override
    public T remove(Object key) {
        T removed = super.remove(key);
        if(listener != null)
            listener.onChange(size());
        return removed;
    }
}
