package com.norbevia.jsmcommon.util;

import java.util.List;
import java.util.Set;

/**
 * A map from a key to the list of values put under that key.
 */
public interface IHashList<K, V>
{
	/**
	 * Adds a value to the list of the key.
	 */
	void put(K key, V value);

	/**
	 * @return the values of the key in the order they were put, an empty list if there are none
	 */
	List<V> get(K key);

	/**
	 * @return the number of values of the key
	 */
	int getSize(K key);

	/**
	 * The keys under which values were put.
	 */
	Set<K> keySet();
}
