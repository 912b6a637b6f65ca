package com.pelrinor.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.solnonor.in.taker.ResourceTaker;

/**
 * The diary's city filter: "全部" and the cities of the user's cards by name; a tap tells the
 * listener the city's code, "all" for every city.
 */
public class MyDiaryCityChoiceDialog {

	public interface OnClickListener {
		void onCityClick(String code);
	}

	private final Context context;
	private String[] cities;
	private OnClickListener listener;

	public MyDiaryCityChoiceDialog(Context context) {
		this.context = context;
	}

	/** The city codes to offer; null offers "全部" alone. */
	public void setCities(String[] cities) {
		this.cities = cities;
	}

	public void setOnClickListener(OnClickListener listener) {
		this.listener = listener;
	}

	public void show() {
		int count = cities == null ? 0 : cities.length;
		final String[] codes = new String[count + 1];
		String[] names = new String[count + 1];
		codes[0] = "all";
		names[0] = "全部";
		ResourceTaker taker = new ResourceTaker(context);
		for (int i = 0; i < count; i++) {
			codes[i + 1] = cities[i];
			names[i + 1] = taker.getCurrentCityName(cities[i]);
		}
		new AlertDialog.Builder(context).setItems(names, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (listener != null) {
					listener.onCityClick(codes[which]);
				}
			}
		}).show();
	}
}
