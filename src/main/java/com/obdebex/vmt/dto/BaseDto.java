package com.obdebex.vmt.dto;

import java.io.Serializable;

/**
 * Base entity for Android.
 */
public abstract class BaseDto implements Comparable<BaseDto>, Serializable {
	private static final long serialVersionUID = 1L;

	public BaseDto() {
	}

	/**
	 * Returns the compare value. The greater the value, the earlier the
	 * entity is ordered.
	 * 
	 * @return
	 */
	protected abstract long getCompareValue();

	/**
	 * Orders by descending compare value, then by hash code.
	 */
	@Override
	public int compareTo(BaseDto another) {
		// Larger compare values sort first: values 5 and 3 give 3 - 5 = -2, so the 5 entity comes
		// first.
		int result = (int) (another.getCompareValue() - this.getCompareValue());
		if (result == 0)
			result = another.hashCode() - this.hashCode();
		else if (this.equals(another))
			result = 0;

		return result;
	}

	@Override
	public abstract boolean equals(Object o);

	@Override
	public abstract int hashCode();
}
