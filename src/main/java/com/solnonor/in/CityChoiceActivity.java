package com.solnonor.in;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.solnonor.in.db.City;
import com.solnonor.in.db.DatabaseHelper;
import com.solnonor.in.taker.ResourceTaker;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks a city from the local city table and hands its code back as "sel_code". The located city
 * ("city_code", unless still "定位中") comes first; from the discover tab ("formdiscover") 全国
 * ("china") is offered before it. For the dates list ("ChangeType" "Search") the pick is also the
 * search city, ResourceTaker.searchcode, which that list reads.
 */
public class CityChoiceActivity extends Activity {

	private final List<String> codes = new ArrayList<String>();
	private final List<String> names = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent().getBooleanExtra("formdiscover", false)) {
			codes.add("china");
			names.add("全国");
		}
		int top = codes.size();
		String located = getIntent().getStringExtra("city_code");
		try {
			List<City> cities = OpenHelperManager.getHelper(this, DatabaseHelper.class).getCitiesDataDao()
					.queryBuilder().orderBy("city_pinyin", true).query();
			for (City city : cities) {
				if (city.city_code.equals(located)) {
					codes.add(top, city.city_code);
					names.add(top, city.city_name);
				} else {
					codes.add(city.city_code);
					names.add(city.city_name);
				}
			}
		} catch (SQLException e) {
			Log.e(getClass().getName(), "cities", e);
		} finally {
			OpenHelperManager.releaseHelper();
		}
		ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if ("Search".equals(getIntent().getStringExtra("ChangeType"))) {
					ResourceTaker.searchcode = codes.get(position);
				}
				setResult(RESULT_OK, new Intent().putExtra("sel_code", codes.get(position)));
				finish();
			}
		});
		setContentView(list);
	}
}
