package com.fw.gps.util;

import com.fw.gtrack3g.R;

/**
 * Resources for a device's heading: its map icon by status and direction, and the compass name.
 */
public class CaseData {
	// One row per status: 0 not enabled, 1 moving, 2 stationary, 3 offline, 4 arrears; one column
	// per direction, north first, clockwise.
	private static final int[][] icons = {
			{R.drawable.map_s0_0, R.drawable.map_s0_1, R.drawable.map_s0_2, R.drawable.map_s0_3, R.drawable.map_s0_4, R.drawable.map_s0_5, R.drawable.map_s0_6, R.drawable.map_s0_7},
			{R.drawable.map_s1_0, R.drawable.map_s1_1, R.drawable.map_s1_2, R.drawable.map_s1_3, R.drawable.map_s1_4, R.drawable.map_s1_5, R.drawable.map_s1_6, R.drawable.map_s1_7},
			{R.drawable.map_s2_0, R.drawable.map_s2_1, R.drawable.map_s2_2, R.drawable.map_s2_3, R.drawable.map_s2_4, R.drawable.map_s2_5, R.drawable.map_s2_6, R.drawable.map_s2_7},
			{R.drawable.map_s3_0, R.drawable.map_s3_1, R.drawable.map_s3_2, R.drawable.map_s3_3, R.drawable.map_s3_4, R.drawable.map_s3_5, R.drawable.map_s3_6, R.drawable.map_s3_7},
			{R.drawable.map_s4_0, R.drawable.map_s4_1, R.drawable.map_s4_2, R.drawable.map_s4_3, R.drawable.map_s4_4, R.drawable.map_s4_5, R.drawable.map_s4_6, R.drawable.map_s4_7}};

	/**
	 * Same order as the icon columns, so one direction index serves both tables.
	 */
	private static final int[] courses = {R.string.dir_n, R.string.dir_ne, R.string.dir_e,
			R.string.dir_se, R.string.dir_s, R.string.dir_sw, R.string.dir_w, R.string.dir_nw};

	/**
	 * The nearest of eight directions to a heading in degrees, 0 being north.
	 */
	private static int direction(int course) {
		// Folds any int, negatives included, into 0..359, then adds 22 so each 45-degree sector is
		// centred on its point. 22 gives (44)/45 = 0, N; 23 gives 1, NE; -90 becomes 270, and
		// (292)/45 = 6, W; 359 gives 381/45 = 8, which % 8 wraps to N.
		return ((course % 360 + 360) % 360 + 22) / 45 % 8;
	}

	public static int returnIconInt(int course, int status) {
		// status must be 0..4, or the lookup throws ArrayIndexOutOfBoundsException.
		return icons[status][direction(course)];
	}

	public static int returnCourse(int course) {
		return courses[direction(course)];
	}
}
