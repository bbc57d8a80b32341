/*
 * Pins the order TrafficLight.max uses: NONE below RED below GREEN below DARK_GREEN. A null
 * argument gives the other light, and both null gives null.
 */
package com.mimerio.director.pivot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class TrafficLightTest
{
	@Test
	void maxRanksNoneBelowRedBelowGreenBelowDarkGreen()
	{
		assertEquals(TrafficLight.RED, TrafficLight.max(TrafficLight.NONE, TrafficLight.RED));
		// A stopped server beside a running one leaves the instance running.
		assertEquals(TrafficLight.GREEN, TrafficLight.max(TrafficLight.RED, TrafficLight.GREEN));
		assertEquals(TrafficLight.DARK_GREEN, TrafficLight.max(TrafficLight.DARK_GREEN, TrafficLight.GREEN));
	}

	@Test
	void maxTakesTheOtherLightWhenOneIsNull()
	{
		// Null counts as absent on either side.
		assertEquals(TrafficLight.RED, TrafficLight.max(TrafficLight.RED, null));
		assertEquals(TrafficLight.NONE, TrafficLight.max(null, TrafficLight.NONE));
		assertNull(TrafficLight.max(null, null));
	}
}
