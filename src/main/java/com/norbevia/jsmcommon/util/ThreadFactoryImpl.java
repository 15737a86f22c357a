package com.norbevia.jsmcommon.util;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes the threads of a pool, named by a prefix and a number ("TaskRunner:1", ...).
 */
public class ThreadFactoryImpl implements ThreadFactory
{
	private final String m_prefix;
	private final AtomicInteger m_count = new AtomicInteger();

	public ThreadFactoryImpl(String prefix)
	{
		m_prefix = prefix;
	}

	public Thread newThread(Runnable r)
	{
		// Numbers start at 1 and count up across all threads of this factory. The prefix is used
		// as is, so "TaskRunner:" gives "TaskRunner:1".
		return new Thread(r, m_prefix + m_count.incrementAndGet());
	}
}
