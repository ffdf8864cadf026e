/*
 * Lets StringFilter read any list as getCount items, each with a name to match and the object
 * returned on a hit.
 */
package com.obdebex.vmt.common;

public abstract class StringFilterAdapter<T>
{
	public abstract String getName(int index);
	
	
	public abstract T getObject(int index);
	
	public abstract int getCount();
}
