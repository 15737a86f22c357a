package com.norbevia.jsmcommon.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A map from a key to the list of values put under that key; keys keep the order of their first put.
 */
public class HashList<K, V> implements IHashList<K, V>
{
	private final Map<K, List<V>> m_map = new LinkedHashMap<K, List<V>>();

	public void put(K key, V value)
	{
		List<V> list = m_map.get(key);
		if (list == null)
		{
			list = new ArrayList<V>();
			// Keys keep the order of their first put. Duplicate values are kept, in put order.
			m_map.put(key, list);
		}
		list.add(value);
	}

	public List<V> get(K key)
	{
		List<V> list = m_map.get(key);
		// A missing key gives a new list that is not stored, so adding to it leaves the map
		// unchanged; a present key gives the live list.
		return list == null ? new ArrayList<V>() : list;
	}

	/**
	 * Same as get.
	 */
	public List<V> getList(K key)
	{
		return get(key);
	}

	public int getSize(K key)
	{
		List<V> list = m_map.get(key);
		return list == null ? 0 : list.size();
	}

	public Set<K> keySet()
	{
		// This is a live view, so removing a key through it drops its list.
		return m_map.keySet();
	}

	public void clear()
	{
		m_map.clear();
	}
}
