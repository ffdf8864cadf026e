/*
 * Orders entities by a subclass-supplied long with larger values first, breaking ties by hash
 * code, and gives zero for equal objects whose values differ.
 */
package com.obdebex.vmt.entity;

import java.io.Serializable;

public abstract class BaseEntity implements Comparable<BaseEntity>, Serializable
{
	private static final long serialVersionUID = 1L;

	protected abstract long getCompareValue();

	@Override
	public int compareTo(BaseEntity another)
	{
		int diff = (int) (another.getCompareValue() - getCompareValue());
		if (diff == 0)
		{
			diff = another.hashCode() - hashCode();
		}
		else if (equals(another))
		{
			diff = 0;
		}
		return diff;
	}

	@Override
	public abstract boolean equals(Object o);
}
