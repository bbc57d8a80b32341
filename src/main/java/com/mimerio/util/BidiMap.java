package com.mimerio.util;

import java.util.HashMap;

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

	/**
	 * @return The key mapped to the value, or <code>null</code>.
	 */
	public K getKey(Object value)
	{
		return keysByValue.get(value);
	}
}
