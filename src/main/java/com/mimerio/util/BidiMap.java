package com.mimerio.util;

import java.util.HashMap;
import java.util.Map;

/**
 * A HashMap that can also look a key up by its value. Each value should belong to one key only.
 */
public class BidiMap<K, V> extends HashMap<K, V>
{
	private static final long serialVersionUID = 1L;

	private final HashMap<V, K> keysByValue = new HashMap<V, K>();

	@Override
	public V put(K key, V value)
	{
		V old = super.put(key, value);
		if (old != null) {
			keysByValue.remove(old);
		}
		keysByValue.put(value, key);
		return old;
	}

	@Override
	public V remove(Object key)
	{
		V old = super.remove(key);
		if (old != null) {
			keysByValue.remove(old);
		}
		return old;
	}

	/*
	 * HashMap's own clear, putAll, putIfAbsent and replace bypass put, so they go through it here.
	 */
	@Override
	public void clear()
	{
		super.clear();
		keysByValue.clear();
	}

	@Override
	public void putAll(Map<? extends K, ? extends V> m)
	{
		for (Map.Entry<? extends K, ? extends V> entry : m.entrySet()) {
			put(entry.getKey(), entry.getValue());
		}
	}

	@Override
	public V putIfAbsent(K key, V value)
	{
		V old = get(key);
		return old == null ? put(key, value) : old;
	}

	@Override
	public V replace(K key, V value)
	{
		return containsKey(key) ? put(key, value) : null;
	}

	/**
	 * @return The key mapped to the value, or <code>null</code>.
	 */
	public K getKey(Object value)
	{
		return keysByValue.get(value);
	}
}
