/*
 * A chainable holder for one card's text, its eight table values and colors, and flags for the
 * hint, table and divide-by-ten display. The flags default to showing the hint and the table,
 * without scaling.
 */
package com.raltezo.n.weatherdelta.weather;

import java.util.ArrayList;

public class WeatherCard {
	public String heading, subheading, hint;
	
	public ArrayList<Integer> data, colorArrayList;
	boolean showHint = true, divBy10 = false, showTable = true;
	
	public WeatherCard(String head, String subhead, String hint) {
		heading = head;
		subheading = subhead;
		this.hint = hint;
		// The capacity of eight only sizes the backing array; both lists start empty until setData
		// or setColor supplies filled lists.
		data = new ArrayList<Integer>(8);
		colorArrayList = new ArrayList<Integer>(8);
		showHint = true;
	}
	public WeatherCard setShowHint(boolean yes) {
		showHint = yes;
		return this;
	}
	public boolean getShowHint() {
		return showHint;
	}
	public WeatherCard setDivBy10 (boolean yes) {
		divBy10 = yes;
		return this;
	}
	public boolean getDivBy10() {
		return divBy10;
	}
	public WeatherCard setShowTable(boolean yes) {
		showTable = yes;
		return this;
	}
	public boolean getShowTable() {
		return showTable;
	}
	/**
	 * Keeps the caller's list itself, so later changes the caller makes to it show up on this
	 * card.
	 */
	public WeatherCard setData (ArrayList<Integer> data) {
		this.data = data;
		return this;
	}
	public WeatherCard setColor(ArrayList<Integer> colorArrayList) {
		this.colorArrayList = colorArrayList;
		return this;
	}
}
