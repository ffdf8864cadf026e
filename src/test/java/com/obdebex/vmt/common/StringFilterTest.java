/*
 * Tests StringFilter.filterList through a StringFilterAdapter over plain strings. The tests cover
 * ranking by where the key matches, ties broken by name length, and how many missed letters a key
 * may have and still match, depending on its length.
 */
package com.obdebex.vmt.common;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class StringFilterTest {

	/**
	 * Each name is its own object, so the filtered list can be compared with the expected strings
	 * directly.
	 */
	private static StringFilterAdapter<String> names(final String... names) {
		return new StringFilterAdapter<String>() {
			@Override
			public String getName(int index) {
				return names[index];
			}

			@Override
			public String getObject(int index) {
				return names[index];
			}

			@Override
			public int getCount() {
				return names.length;
			}
		};
	}

	@Test
	public void ranksAMatchAtTheStartFirstThenAfterASpaceThenInsideAndDropsShortKeysThatMissALetter() {
		// "ab" scores -3 against "ab", -2 against "x ab", 0 against "xab"; "ax" misses the "b".
		assertEquals(Arrays.asList("AB", "x ab", "xab"), StringFilter.filterList("ab", names("xab", "ax", "x ab", "AB")));
	}

	@Test
	public void breaksTiesByTheShorterNameAndLetsLongerKeysMissUpToTwoLetters() {
		// "zabcd" and "zzabcd" hold the key at the same rank, and the shorter comes first. "abxx"
		// misses two letters and is kept, while "axxx" misses three and is dropped.
		List<String> result = StringFilter.filterList("abcd", names("zzabcd", "zabcd", "abxx", "axxx"));
		assertEquals(Arrays.asList("zabcd", "zzabcd", "abxx"), result);
	}
}
