/*
 * Tests PredictionLedger. The ledger tracks predicted breaks by entity id and records placements
 * by position key. It holds at most 64 of each, and times are in nanoseconds. drainExpired
 * restores the breaks whose ping-dependent timeout has passed. A break at a position cancels the
 * placement recorded there.
 */
package com.raldebex.kindscrystaloptimizer.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class PredictionLedgerTest {
	/**
	 * Nanoseconds per millisecond, since the ledger's times are nanoseconds.
	 */
	private static final long MS = 1_000_000L;

	private final PredictionLedger<String> ledger = new PredictionLedger<>();

	// The first millisecond at which a break tracked at 0 has expired.
	private long breakExpiry() {
		ledger.tryTrack(1, "crystal", 0, 0);
		List<String> restored = new ArrayList<>();
		long milliseconds = 0;
		// Steps one millisecond at a time and stops at the first drain that restores something; if
		// nothing comes back within 2000 ms, it returns 2000.
		while (restored.isEmpty() && milliseconds < 2_000) {
			ledger.drainExpired(++milliseconds * MS, restored::add);
		}
		return milliseconds;
	}

	@Test
	void tryTrackRefusesATrackedEntityAndNewIdsWhileFullButReplacesAnother() {
		assertTrue(ledger.tryTrack(0, "first", 0, 0));
		assertFalse(ledger.tryTrack(0, "first", 0, 0));
		// Ids 0 to 63 fill all 64 slots, so the new id 64 is refused. Id 0 can still take a
		// different entity, because that replaces an existing entry.
		for (int id = 1; id < 64; id++) {
			assertTrue(ledger.tryTrack(id, "other", id, 0));
		}
		assertFalse(ledger.tryTrack(64, "new", 64, 0));
		assertTrue(ledger.tryTrack(0, "second", 0, 0));
		assertEquals("second", ledger.confirm(0));
	}

	@Test
	void placementsAreRefusedWhenDuplicateOrFullExpireAndAreCancelledByABreakAtTheirBase() {
		assertTrue(ledger.recordPlacement(0, 0));
		assertFalse(ledger.recordPlacement(0, 0));
		for (long position = 1; position < 64; position++) {
			assertTrue(ledger.recordPlacement(position, 0));
		}
		assertFalse(ledger.recordPlacement(64, 0));
		// 100 ms before any ping.
		assertTrue(ledger.blocksPlacement(0, 99 * MS));
		assertFalse(ledger.blocksPlacement(0, 100 * MS));
		ledger.tryTrack(1, "crystal", 1, 0);
		assertFalse(ledger.blocksPlacement(1, 0));
	}

	@Test
	void drainExpiredRestoresOnlyExpiredEntriesAfterItsLoopAndRethrowsTheFirstFailure() {
		ledger.tryTrack(1, "a", 0, 0);
		ledger.tryTrack(2, "b", 0, 0);
		ledger.tryTrack(3, "late", 0, 300 * MS);
		List<String> attempted = new ArrayList<>();
		// At 400 ms, the two breaks tracked at 0 have expired, but the one tracked at 300 ms has
		// not. Each restore throws; the first failure is rethrown with the second suppressed on
		// it.
		RuntimeException failure = assertThrows(IllegalStateException.class, () -> ledger.drainExpired(400 * MS, entity -> {
			attempted.add(entity);
			// Changing the ledger here would break a loop still running over it.
			ledger.tryTrack(10 + attempted.size(), entity, 0, 400 * MS);
			throw new IllegalStateException(entity);
		}));
		assertEquals(List.of("a", "b"), attempted);
		assertEquals("a", failure.getMessage());
		assertEquals("b", failure.getSuppressed()[0].getMessage());
		assertTrue(ledger.contains(3));
	}

	@Test
	void drainAllRestoresEveryBreakAndDropsThePlacements() {
		ledger.tryTrack(1, "a", 0, 0);
		ledger.recordPlacement(5, 0);
		List<String> restored = new ArrayList<>();
		ledger.drainAll(restored::add);
		assertEquals(List.of("a"), restored);
		assertEquals(0, ledger.size());
		assertFalse(ledger.blocksPlacement(5, 0));
	}

	@Test
	void breakTimeoutIs400MsBeforeAnyPingThenFollowsSmoothedPingAndJitterWithinItsBounds() {
		// With no ping yet, the timeout is 400 ms. After pings of 100, 180 and -1 the test expects
		// 290 ms. A ping of 0 gives the 150 ms floor, and 5000 gives the 1500 ms ceiling.
		assertEquals(400, breakExpiry());
		ledger.observePing(100);
		ledger.observePing(180);
		ledger.observePing(-1);
		assertEquals(290, breakExpiry());
		ledger.clear();
		ledger.observePing(0);
		assertEquals(150, breakExpiry());
		ledger.clear();
		ledger.observePing(5_000);
		assertEquals(1_500, breakExpiry());
	}
}
