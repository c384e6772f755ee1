/*
 * Plain JUnit check of CaseData with no Android host. Each pair gives a heading and the compass
 * string it must map to, covering sector edges, negative headings and turns past 360. It also
 * checks that the 5 statuses times 8 directions give 40 different icons.
 */
package com.fw.gps.util;

import static org.junit.Assert.assertEquals;

import com.fw.gtrack3g.R;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class CaseDataTest {
	@Test
	public void headingsGiveEightCompassPointsAndIconsPerStatusAndDirection() {
		// Traced through the rounding: 22 stays N because (22 + 22) / 45 = 0, and 44 gives NE
		// because (44 + 22) / 45 = 1. -1 becomes 359, and (359 + 22) / 45 = 8, which wraps to 0,
		// N. 765 reduces to 45 and gives NE.
		int[][] courses = { { 0, R.string.dir_n }, { 22, R.string.dir_n }, { 44, R.string.dir_ne }, { 45, R.string.dir_ne },
				{ 46, R.string.dir_ne }, { 90, R.string.dir_e }, { 135, R.string.dir_se }, { 180, R.string.dir_s },
				{ 225, R.string.dir_sw }, { 270, R.string.dir_w }, { 315, R.string.dir_nw }, { 359, R.string.dir_n },
				{ 360, R.string.dir_n }, { -90, R.string.dir_w }, { -1, R.string.dir_n }, { 450, R.string.dir_e },
				{ 765, R.string.dir_ne } };
		for (int[] c : courses)
			assertEquals("course " + c[0], c[1], CaseData.returnCourse(c[0]));

		Set<Integer> icons = new HashSet<>();
		for (int status = 0; status <= 4; status++)
			for (int course = 0; course < 360; course += 45)
				icons.add(CaseData.returnIconInt(course, status));
		// 40 distinct values shows that no two status and direction cells share a drawable.
		assertEquals(40, icons.size());
		assertEquals(R.drawable.map_s1_2, CaseData.returnIconInt(90, 1));
		assertEquals(R.drawable.map_s3_6, CaseData.returnIconInt(-90, 3));
		assertEquals(R.drawable.map_s2_0, CaseData.returnIconInt(359, 2));
	}
}
