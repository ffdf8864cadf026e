/*
 * Fuzzy search that ranks adapter items by how well the key matches somewhere inside each name and
 * keeps those where nearly all key letters matched. filter scores every name with
 * calculateDistance, queues the scores ordered by distance and then name length, and pops them in
 * that order into the result. The three-argument filter stores maxDiff on the instance, so the
 * value stays for later calls on the same object.
 */
package com.obdebex.vmt.common;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Locale;
import java.util.PriorityQueue;

public class StringFilter
{
	public static final int DEFAULT_MAX_DIFF_LETTERS = 2;
	
	private int _maxDiff = DEFAULT_MAX_DIFF_LETTERS;
	
	@SuppressWarnings("unchecked")
	public <T> ArrayList<T> filter(String key, StringFilterAdapter<T> adapter)
	{
		PriorityQueue<ObjectHolder<T>> priorityQueue = new PriorityQueue<ObjectHolder<T>>(11, new ObjectComparator());
		ObjectHolder<T> holder;
		int count = adapter.getCount();
		for (int i = 0; i < count; i++)
		{
			holder = new ObjectHolder<T>();
			holder.data = adapter.getObject(i);
			Distance distance = calculateDistance(key, adapter.getName(i));
			holder.stringDistance = distance.stringDistance;
			holder.nameLength = adapter.getName(i).length();
			holder.numOfMatchLetters = distance.numOfMatchLetters;
			priorityQueue.add(holder);
		}
		
		ArrayList<T> result = new ArrayList<T>();
		int keyLength = key.length();
		// Keys no longer than the limit must match every letter: with the default of 2, "ab"
		// allows 0 misses and "beat" allows 2.
		int maxDiff = (keyLength <= _maxDiff ? 0 : _maxDiff);
		
		// Polling, not iterating, is what yields the items in comparator order.
		while(!priorityQueue.isEmpty())
		{
			holder = priorityQueue.poll();
			if ((keyLength - holder.numOfMatchLetters) <= maxDiff)
			{
				result.add(holder.data);
			}
		}
		
		return result;
	}
	
	public <T> ArrayList<T> filter(String key, StringFilterAdapter<T> adapter, int maxDiff)
	{
		_maxDiff = maxDiff;
		return filter(key, adapter);
	}
	
	/**
	 * Weighted edit distance for finding the key as a substring of the name. Row 0 is all zero, so
	 * a match may start anywhere, and the best cell of the last row lets it end anywhere. A
	 * mismatch costs 10, or 9 next to a space. A match costs 0, or -3 on the name's first letter
	 * and -2 after a space, which favours word starts. For example, "ab" scores -3 against "ab"
	 * and 0 against "xab".
	 */
	private Distance calculateDistance(String key, String string)
	{
		key = key.toLowerCase(Locale.getDefault());
		string = string.toLowerCase(Locale.getDefault());
		int m = key.length() + 1;
		int n = string.length() + 1;
		int[][] distances = new int[m][n];
		
		for (int i = 0; i < m; i++)
		{
			// Skipping key letters costs 10 each, so unmatched key letters keep the score high.
			distances[i][0] = i * 10;
		}
		for (int i = 0; i < n; i++)
		{
			distances[0][i] = 0;
		}
		
		int dis;
		for (int j = 1; j < n; j++)
		{
			for (int i = 1; i < m; i++)
			{
				if (key.charAt(i - 1) == string.charAt(j - 1))
				{
					dis = 0;
					if (j - 1 == 0)
					{
						dis = -3;
					}
					else if (j > 1 && string.charAt(j - 2) == ' ')
					{
						dis = -2;
					}
					distances[i][j] = distances[i - 1][j - 1] + dis;
				}
				else
				{
					if (key.charAt(i - 1) == ' ' || string.charAt(j - 1) == ' ')
					{
						dis = 9;
					}
					else
					{
						dis = 10;
					}
					distances[i][j] = min(distances[i - 1][j] + dis, distances[i][j - 1] + dis, distances[i - 1][j - 1] + dis);
				}
			}
		}
		// With an empty name this loop never runs and the score stays at Integer.MAX_VALUE.
		int stringDistance = Integer.MAX_VALUE;
		int endPosition = 0;
		for (int i = 1; i < n; i++)
		{
			// The strict comparison keeps the earliest end position on ties.
			if (stringDistance > distances[m - 1][i])
			{
				stringDistance = distances[m - 1][i];
				endPosition = i;
			}
		}
		// Walks back from the chosen end and counts equal letters as diagonal matches. On a
		// mismatch it follows whichever neighbour accounts for the cell's cost; "ab" in "xab"
		// yields 2 matched letters.
		int i = m - 1;
		int j = endPosition;
		int numOfMatchLetters = 0;
		while (i > 0 && j > 0)
		{
			if (key.charAt(i - 1) == string.charAt(j - 1))
			{
				i--;
				j--;
				numOfMatchLetters++;
				continue;
			}
			if (key.charAt(i - 1) == ' ' || string.charAt(j - 1) == ' ')
			{
				dis = 9;
			}
			else
			{
				dis = 10;
			}
			if ((distances[i][j] - distances[i - 1][j - 1]) == dis)
			{
				i--;
				j--;
			}
			else if ((distances[i][j] - distances[i][j - 1]) == dis)
			{
				j--;
			}
			else if((distances[i][j] - distances[i - 1][j]) == dis)
			{
				i--;
			}
			else
			{
				break;
			}
		}
		return new Distance(stringDistance, numOfMatchLetters);
	}
	
	private int min(int num1, int num2, int num3)
	{
		int min = num1 < num2 ? num1 : num2;
		return min < num3 ? min : num3;
	}
	
	private class Distance
	{
		public int stringDistance;
		public int numOfMatchLetters;
		
		public Distance(int stringDistance, int numOfMatchLetters)
		{
			this.stringDistance = stringDistance;
			this.numOfMatchLetters = numOfMatchLetters;
		}
	}
	
	private class ObjectHolder<T>
	{
		public T 	data; 
		public int stringDistance;
		public int nameLength;
		public int	numOfMatchLetters;
	}
	
	private class ObjectComparator<T> implements Comparator<ObjectHolder<T>>
	{
		@Override
		public int compare(ObjectHolder<T> lhs, ObjectHolder<T> rhs)
		{
			// Compared, not subtracted: an empty name's Integer.MAX_VALUE would overflow.
			int d = Integer.compare(lhs.stringDistance, rhs.stringDistance);
			if (d == 0)
			{
				// Equal scores put the shorter name first.
				d = lhs.nameLength - rhs.nameLength;
			}
			return d;
		}
	}
	
	/**
	 * Uses a fresh instance, so the default limit applies whatever earlier calls set.
	 */
	public static <T> ArrayList<T> filterList(String key, StringFilterAdapter<T> adapter)
	{
		StringFilter filter = new StringFilter();
		return filter.filter(key, adapter);
	}
	
}
