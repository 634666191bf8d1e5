/*
 * Checks ObmeZa.ConvertirUnite against known pairs, several in both directions, and that a pair it
 * does not convert returns the value unchanged.
 */
package com.minotro;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UniteTest {

	private static double conv(double v, int de, int vers) {
		return ObmeZa.ConvertirUnite(v, de, vers);
	}

	@Test
	public void conversionsDesUnites() {
		// 12 inches per foot times 5280 feet per mile gives 63360 inches in a mile.
		assertEquals(1.0, conv(63360, ObmeZa.UNITE_DISTANCE_INCH, ObmeZa.UNITE_DISTANCE_MILES), 1e-6);
		// Both directions use a factor of 1.163: 116.3 / 1.163 = 100.
		assertEquals(100.0, conv(116.3, ObmeZa.UNITE_ENERGIE_WATT, ObmeZa.UNITE_ENERGIE_KCAL), 1e-9);
		assertEquals(116.3, conv(100, ObmeZa.UNITE_ENERGIE_KCAL, ObmeZa.UNITE_ENERGIE_WATT), 1e-9);
		// 37 × 9/5 + 32 = 98.6.
		assertEquals(98.6, conv(37, ObmeZa.UNITE_TEMPERATURE_CELSIUS, ObmeZa.UNITE_TEMPARATURE_FARENHEIT), 1e-9);
		assertEquals(37.0, conv(98.6, ObmeZa.UNITE_TEMPARATURE_FARENHEIT, ObmeZa.UNITE_TEMPERATURE_CELSIUS), 1e-9);
		assertEquals(12.0, conv(120, ObmeZa.UNITE_TENSION_MMHG, ObmeZa.UNITE_TENSION_CMSHG), 1e-9);
		// an unknown pair leaves the value as it is
		assertEquals(42.0, conv(42, ObmeZa.UNITE_POULS, ObmeZa.UNITE_DISTANCE_KM), 0);
	}
}
