package com.pelrinor.util;

/**
 * Experience to level, shared by the activity and fragment bases' checkUserLevel: level n starts
 * at EXPERIENCE[n - 1]; a negative experience has no level (0), which leaves the badge as it is.
 */
final class UserLevel {

	static final int[] EXPERIENCE = { 0, 50, 150, 300, 600, 1000, 2000, 4000, 8000 };

	private UserLevel() {
	}

	static int of(int exp) {
		int level = 0;
		while (level < EXPERIENCE.length && exp >= EXPERIENCE[level]) {
			level++;
		}
		return level;
	}
}
