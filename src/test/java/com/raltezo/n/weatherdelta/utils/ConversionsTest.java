/*
 * Checks the unit conversions at fixed points: 212°F is 100°C and −40 is the same on both scales.
 * It also checks that 10 inches is 25.4 cm and 10 miles about 16.09 km. Finally, 1013.25 in
 * pressure is about 29.92 inHg and 76 cmHg.
 */
package com.raltezo.n.weatherdelta.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ConversionsTest {
	@Test
	public void convertsTheForecastUnits() {
		assertEquals(100f, Conversions.getCelcius(212), 1e-4);
		assertEquals(-40f, Conversions.getCelcius(-40), 1e-4);
		assertEquals(25.4f, Conversions.getCm(10), 1e-4);
		assertEquals(16.0934f, Conversions.getKm(10f), 1e-4);
		assertEquals(96.56f, Conversions.getKPH(60), 1e-2);
		assertEquals(29.92f, Conversions.getInHG(1013.25f), 1e-2);
		assertEquals(76.0f, Conversions.getCmHG(1013.25f), 1e-2);
	}
}
