/*
 * Static unit conversions on float values; for example, getCelcius(212) computes 5*(212-32)/9 =
 * 100.
 */
package com.raltezo.n.weatherdelta.utils;

public class Conversions {
	public static float getCelcius (float fahr) {
		return (5*(fahr-32)/9);
	}
	public static float getCm (float inches) {
		return (float) (inches*2.54);
	}
	public static float getCmHG (float mb) {
		return (float) (mb*0.0750061561302644);
	}
	public static Float getKm(Float miles) {
		return (float) (miles*1.60934);
		
	}
	public static float getKPH (float mph) {
		return (float) (mph * 1.609344);
	}

	public static float getInHG(float mb) {
		return (float) (mb * 0.0295299833);
	}
}
