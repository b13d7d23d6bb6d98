/*
 * Turns the ordered map of WeatherCard entries held by a DataAnalysis2 into RecyclerView rows
 * inflated from item_layout. The adapter takes that map once, in the constructor. The row count is
 * the map's size, and position n shows the card under the nth key in insertion order. Each bind
 * fills in the heading, the subheading, either the card's hint or an attribution link, and an
 * eight-cell colored grid that is hidden when the card turns its table off.
 */
package com.raltezo.n.weatherdelta.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltezo.n.weatherdelta.R;
import com.raltezo.n.weatherdelta.weather.DataAnalysis2;
import com.raltezo.n.weatherdelta.weather.WeatherCard;

import java.util.LinkedHashMap;

public class CardAdapter extends RecyclerView.Adapter<CardAdapter.ViewHolder> {
	private String TAG = "CardAdapter";
	private Context mContext;
	private DataAnalysis2 mDataSource;
	private LayoutInflater mInflator;
	/**
	 * Holds the same map object as the source's dataSet field, not a copy. It stays null when no
	 * source is given.
	 */
	private LinkedHashMap<String, WeatherCard> dataSet;
	public static class ViewHolder extends RecyclerView.ViewHolder {
		public LinearLayout mLayout;

		public ViewHolder(LinearLayout v) {
			super(v);
			mLayout = v;
		}
	}
	
	public CardAdapter(Context c, DataAnalysis2 da) {
		mContext = c;
		mInflator = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With a null source, dataSet is never set, and getItemCount reports 0 so no row is ever
		// bound against the null map.
		if (da != null) {
			mDataSource = da;
			dataSet = da.dataSet;
		} else {
			mDataSource = null;
		}
	}

	@Override
	public CardAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
		LinearLayout convertView = (LinearLayout) mInflator.inflate(
				R.layout.item_layout, parent, false);

		return new ViewHolder(convertView);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		View convertView = holder.itemView;

		// LinkedHashMap keeps insertion order, so position 2 takes the third key inserted. The key
		// set is copied to an array on every bind, which costs time in proportion to the map's
		// size per row.
		WeatherCard weatherCard = dataSet.get(dataSet.keySet().toArray()[position]);
		TextView heading = (TextView) convertView.findViewById(R.id.head);
		heading.setText(weatherCard.heading);
		TextView subheading = (TextView) convertView
				.findViewById(R.id.subhead);
		subheading.setText(weatherCard.subheading);
		TextView hint = (TextView) convertView.findViewById(R.id.hint);
		// When a card turns its hint off, the row shows an HTML anchor instead; LinkMovementMethod
		// is what lets a tap on that anchor open it.
		if (!weatherCard.getShowHint()) {
			hint.setText(Html.fromHtml("<a href='http://forecast.io'>Powered by Forecast</a>"));
			hint.setMovementMethod(LinkMovementMethod.getInstance());
			hint.setTextIsSelectable(true);
			hint.setAutoLinkMask(Linkify.WEB_URLS);
		} else {
			hint.setText(weatherCard.hint);
		}
		if (weatherCard.getShowTable()) {
			String temp00, temp11, temp22, temp33, temp44, temp55, temp66, temp77;
			// These reads sit outside the try below, so a card that shows a table needs at least
			// eight data entries. A null entry would be shown as the text "null".
			temp00 = ""+weatherCard.data.get(0);
			temp11 = ""+weatherCard.data.get(1);
			temp22 = ""+weatherCard.data.get(2);
			temp33 = ""+weatherCard.data.get(3);
			temp44 = ""+weatherCard.data.get(4);
			temp55 = ""+weatherCard.data.get(5);
			temp66 = ""+weatherCard.data.get(6);
			temp77 = ""+weatherCard.data.get(7);
			// Values are stored scaled by ten and shown with one decimal place, for example 215
			// becomes "21.5" and 7 becomes "0.7".
			if (weatherCard.getDivBy10()) {
				temp00 = "" + (weatherCard.data.get(0)/10f);
				temp11 = "" + (weatherCard.data.get(1)/10f);
				temp22 = "" + (weatherCard.data.get(2)/10f);
				temp33 = "" + (weatherCard.data.get(3)/10f);
				temp44 = "" + (weatherCard.data.get(4)/10f);
				temp55 = "" + (weatherCard.data.get(5)/10f);
				temp66 = "" + (weatherCard.data.get(6)/10f);
				temp77 = "" + (weatherCard.data.get(7)/10f);
			}
			// Any exception, such as a color list with fewer than eight entries, stops filling at
			// that cell. It also skips making the grid visible, so the grid keeps whatever
			// visibility the recycled view last had.
			try {
				TextView t0 = (TextView) convertView.findViewById(R.id.t0);
				t0.setText(temp00);
				t0.setTextColor(weatherCard.colorArrayList.get(0));
				TextView t1 = (TextView) convertView.findViewById(R.id.t1);
				t1.setText(temp11);
				t1.setTextColor(weatherCard.colorArrayList.get(1));
				TextView t2 = (TextView) convertView.findViewById(R.id.t2);
				t2.setText(temp22);
				t2.setTextColor(weatherCard.colorArrayList.get(2));
				TextView t3 = (TextView) convertView.findViewById(R.id.t3);
				t3.setText(temp33);
				t3.setTextColor(weatherCard.colorArrayList.get(3));
				TextView t4 = (TextView) convertView.findViewById(R.id.t4);
				t4.setText(temp44);
				t4.setTextColor(weatherCard.colorArrayList.get(4));
				TextView t5 = (TextView) convertView.findViewById(R.id.t5);
				t5.setText(temp55);
				t5.setTextColor(weatherCard.colorArrayList.get(5));
				TextView t6 = (TextView) convertView.findViewById(R.id.t6);
				t6.setText(temp66);
				t6.setTextColor(weatherCard.colorArrayList.get(6));
				TextView t7 = (TextView) convertView.findViewById(R.id.t7);
				t7.setText(temp77);
				t7.setTextColor(weatherCard.colorArrayList.get(7));
				GridLayout gl = (GridLayout) convertView.findViewById(R.id.graph);
				gl.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				
			}
		} else {
			// Rows are recycled, so each branch must set the grid's visibility itself. GONE also
			// removes the space the grid would take.
			GridLayout gl = (GridLayout) convertView.findViewById(R.id.graph);
			gl.setVisibility(View.GONE);
		}

	}
	@Override
	public int getItemCount() {
		return (mDataSource==null) ? 0 : dataSet.keySet().size();
	}

}
