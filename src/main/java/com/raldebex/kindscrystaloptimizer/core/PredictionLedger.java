/*
 * Tracks crystals removed locally before the server confirms them, plus block bases where
 * placement is briefly held, with timeouts derived from smoothed ping. tryTrack records a break
 * and drops any pending placement at the same base; confirm removes it when the server reports the
 * removal, and drainExpired or drainAll hand unconfirmed entities to a restore callback. Ping
 * samples from observePing lengthen or shorten both timeouts. The class uses no synchronization.
 */
package com.raldebex.kindscrystaloptimizer.core;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

public final class PredictionLedger<E> {
	/**
	 * Caps both maps; a new break or placement past 64 entries is refused rather than evicting an
	 * older one.
	 */
	private static final int CAPACITY = 64;
	private static final long NANOS_PER_MILLISECOND = 1_000_000L;

	private final Map<Integer, PendingBreak<E>> breaks = new LinkedHashMap<>();
	private final Map<Long, PendingPlacement> placements = new LinkedHashMap<>();
	private boolean hasPing;
	private double smoothedPing;
	private double jitter;

	/**
	 * A different entity under an already tracked id replaces the old record even when the map is
	 * full, since no slot is added.
	 */
	public boolean tryTrack(int id, E entity, long basePos, long now) {
		Objects.requireNonNull(entity);
		PendingBreak<E> existing = breaks.get(id);
		if (existing != null && existing.entity() == entity) {
			return false;
		}
		if (existing == null && breaks.size() >= CAPACITY) {
			return false;
		}

		breaks.put(id, new PendingBreak<>(entity, basePos, now, breakTimeout()));
		placements.remove(basePos);
		return true;
	}

	public E confirm(int id) {
		return remove(id);
	}

	public E remove(int id) {
		PendingBreak<E> removed = breaks.remove(id);
		return removed == null ? null : removed.entity();
	}

	/**
	 * Expired entities are collected before any callback runs, so a restore that touches the
	 * ledger cannot disturb the iteration.
	 */
	public void drainExpired(long now, Consumer<E> restore) {
		Objects.requireNonNull(restore);
		ArrayList<E> expired = new ArrayList<>();
		Iterator<PendingBreak<E>> iterator = breaks.values().iterator();
		while (iterator.hasNext()) {
			PendingBreak<E> pending = iterator.next();
			if (elapsed(now, pending.started(), pending.timeout())) {
				iterator.remove();
				expired.add(pending.entity());
			}
		}
		prunePlacements(now);
		restoreAll(expired, restore);
	}

	public void drainAll(Consumer<E> restore) {
		Objects.requireNonNull(restore);
		ArrayList<E> pending = new ArrayList<>(breaks.size());
		for (PendingBreak<E> entry : breaks.values()) {
			pending.add(entry.entity());
		}
		breaks.clear();
		placements.clear();
		restoreAll(pending, restore);
	}

	/**
	 * Every entity is attempted even after a failure; the first exception is rethrown at the end
	 * with later distinct ones suppressed, and the identity check avoids suppressing an exception
	 * into itself.
	 */
	private static <E> void restoreAll(ArrayList<E> entities, Consumer<E> restore) {
		RuntimeException firstFailure = null;
		for (E entity : entities) {
			try {
				restore.accept(entity);
			} catch (RuntimeException failure) {
				if (firstFailure == null) {
					firstFailure = failure;
				} else if (firstFailure != failure) {
					firstFailure.addSuppressed(failure);
				}
			}
		}

		if (firstFailure != null) {
			throw firstFailure;
		}
	}

	/**
	 * Expired entries are pruned first so they neither block this base nor count toward the cap.
	 */
	public boolean recordPlacement(long basePos, long now) {
		prunePlacements(now);
		if (placements.containsKey(basePos) || placements.size() >= CAPACITY) {
			return false;
		}
		placements.put(basePos, new PendingPlacement(now, placementTimeout()));
		return true;
	}

	public void confirmPlacement(long basePos) {
		placements.remove(basePos);
	}

	/**
	 * An expired entry found here is removed on the spot and never blocks.
	 */
	public boolean blocksPlacement(long basePos, long now) {
		PendingPlacement pending = placements.get(basePos);
		if (pending == null) {
			return false;
		}
		if (elapsed(now, pending.started(), pending.timeout())) {
			placements.remove(basePos);
			return false;
		}
		return true;
	}

	public boolean contains(int id) {
		return breaks.containsKey(id);
	}

	public int size() {
		return breaks.size();
	}

	/**
	 * Negative samples are skipped, values above 10000 are clamped and the first sample seeds the
	 * average; after that jitter moves a quarter and the average an eighth of the way, so from 100
	 * with sample 180 jitter becomes 20 and the average 110.
	 */
	public void observePing(int pingMilliseconds) {
		if (pingMilliseconds < 0) {
			return;
		}

		double sample = Math.min(pingMilliseconds, 10_000);
		if (!hasPing) {
			hasPing = true;
			smoothedPing = sample;
			jitter = 0;
			return;
		}

		jitter += (Math.abs(sample - smoothedPing) - jitter) * 0.25;
		smoothedPing += (sample - smoothedPing) * 0.125;
	}

	public void clear() {
		breaks.clear();
		placements.clear();
		hasPing = false;
		smoothedPing = 0;
		jitter = 0;
	}

	private void prunePlacements(long now) {
		placements.values().removeIf(pending -> elapsed(now, pending.started(), pending.timeout()));
	}

	/**
	 * With average 110 and jitter 20 this gives 110 + 80 + 100 = 290 ms; with no samples 400 ms is
	 * used, and the result is held between 150 and 1500 ms.
	 */
	private long breakTimeout() {
		double milliseconds = hasPing
				? smoothedPing + jitter * 4.0 + 100.0
				: 400.0;
		return Math.round(Math.clamp(milliseconds, 150.0, 1_500.0)) * NANOS_PER_MILLISECOND;
	}

	/**
	 * With the same 110 and 20 this gives 55 + 20 = 75 ms, held between 50 and 250 ms.
	 */
	private long placementTimeout() {
		double milliseconds = hasPing
				? smoothedPing * 0.5 + jitter
				: 100.0;
		return Math.round(Math.clamp(milliseconds, 50.0, 250.0)) * NANOS_PER_MILLISECOND;
	}

	/**
	 * Subtracting before comparing keeps the test valid when nanoTime values overflow.
	 */
	private static boolean elapsed(long now, long started, long timeout) {
		return now - started >= timeout;
	}

	private record PendingBreak<E>(E entity, long basePos, long started, long timeout) {
	}

	private record PendingPlacement(long started, long timeout) {
	}
}
