/*
 * Checks that a fence built from a center and two radii keeps its edges inside, rejects points
 * past either radius, and flags invalid fences.
 */
package com.tm.geo;

import static org.junit.Assert.*;

import com.tm.y.config.GeoFencingElement;
import org.junit.Test;

public class GeoFenceTest {

	@Test
	public void fenceBoundsAreInclusiveAndDefaultsInvalid() {
		var fence = new GeoFencingElement(48.0, 11.0, 0.5, 0.25);
		var area = fence.toFence();
		// 48.5 is 48.0 + 0.5 and 10.75 is 11.0 - 0.25, so a point lying exactly on both edges
		// counts as inside.
		assertTrue(BoundingAreaChecker.isWithin(48.5, 10.75, area));
		assertFalse(BoundingAreaChecker.isWithin(48.6, 11.0, area));
		assertFalse(BoundingAreaChecker.isWithin(48.0, 11.3, area));
		assertFalse(BoundingAreaChecker.isWithin(-1.0, -1.0, new BoundingArea()));
		assertEquals("ba{clat{48.0}clon{11.0}rlat{0.5}rlon{0.25}}", area.serialize());
		assertTrue(fence.isValid());
		assertFalse(new GeoFencingElement(48.0, 11.0, 0.5, -1.0).isValid());
	}
}
