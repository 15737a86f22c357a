package com.norbevia.jsmcommon.objectid;

/**
 * Something that has the string form of an NCObjectId.
 */
public interface INCObjectIdString
{
	/**
	 * The decimal form NCObjectIdUtil parses; null or blank means no id.
	 */
	String getNCObjectIdString();
}
