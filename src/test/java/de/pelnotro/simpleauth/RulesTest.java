/*
 * Checks three rules without starting a server. ServerTime turns values such as 15m into
 * milliseconds and decides whether a start time plus a duration has passed. createRandomCode is
 * sampled 200 times against its pattern. BroadcastBreak keeps its entry in a shared map between
 * Throw and Pick, and check compares its own start time with a pause.
 */
package de.pelnotro.simpleauth;

import static org.junit.jupiter.api.Assertions.*;

import de.pelnotro.simpleauth.ServerTime.ServerTimeType;

import java.util.HashMap;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

/** Expiry times, the code's form and the reminder pause. */
class RulesTest {

	@Test
	void serverTimeParsesSuffixesAndExpires() {
		ServerTime time = ServerTime.getNewInstance();
		assertEquals(15 * 60 * 1000L, time.convertTimeValue(time.getTime("15m"), time.convertServerTimeType("15m")));
		assertEquals(2 * 60 * 60 * 1000L, time.convertTimeValue(time.getTime("2h"), time.convertServerTimeType("2h")));
		// 30 d = 30 × 24 × 60 × 60 × 1000 = 2,592,000,000 ms, which is above the int maximum, so
		// the conversion must stay in long.
		assertEquals(2_592_000_000L, time.convertTimeValue(time.getTime("30d"), time.convertServerTimeType("30d")));
		// A number without a unit suffix and an empty string both give -1.
		assertEquals(-1, time.getTime("15"));
		assertEquals(-1, time.getTime(""));
		assertEquals(ServerTimeType.UNSUPPORTED_VALUE, time.convertServerTimeType("10M"));
		long now = System.currentTimeMillis();
		// An unsupported unit yields a duration that is already expired when measured from now.
		assertTrue(time.hasExpired(now, time.convertTimeValue(10, ServerTimeType.UNSUPPORTED_VALUE)));
		assertFalse(time.hasExpired(now, 60000));
		assertTrue(time.hasExpired(now - 120000, 60000));
	}

	@Test
	void randomCodeIsDigitLetterDigitLetter() {
		for(int i = 0; i < 200; i++) {
			assertTrue(Authentification.createRandomCode().matches("[0-9][a-zA-Z][0-9][a-zA-Z]"));
		}
	}

	@Test
	void broadcastBreakKeepsEntriesAndWaitsPastTheBoundary() {
		HashMap<Player, Long> entries = new HashMap<>();
		Player player = new Player("alice");
		// Started 2900 ms ago, under the 3000 ms pause, so check is false. The second instance,
		// started 3100 ms ago, is past the pause.
		BroadcastBreak bb = new BroadcastBreak(player, System.currentTimeMillis() - 2900, entries);
		assertFalse(bb.search());
		bb.Throw();
		assertTrue(bb.search());
		assertFalse(bb.check(3000));
		assertTrue(new BroadcastBreak(player, System.currentTimeMillis() - 3100, entries).check(3000));
		bb.Pick();
		assertFalse(bb.search());
	}
}
