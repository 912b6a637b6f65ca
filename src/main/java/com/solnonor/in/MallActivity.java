/*
 * Shows the points mall as plain text rows, one per item the server returns, and opens
 * RedeemActivity with the tapped item's id. The list is fetched in onResume rather than onCreate,
 * so it reloads every time the screen comes back. The items list and the adapter rows are rebuilt
 * together in the same order, so a row's position indexes the matching item.
 */
package com.solnonor.in;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.pelrinor.util._AbstractActivity;
import com.solnonor.in.data.MallItems;
import com.solnonor.in.taker.ResourceTaker;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The points mall: the server's items with their score and stock; a tapped item opens its redeem form. */
public class MallActivity extends _AbstractActivity {

	/**
	 * Matches the list rows by position. It is cleared and refilled only on a successful answer,
	 * so a failed load keeps the previous items.
	 */
	private List<MallItems> items = new ArrayList<MallItems>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mall);
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((ListView) findViewById(R.id.mall_list)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes items directly because the adapter's rows were built in the
				// same order as items.
				startActivity(new Intent(MallActivity.this, RedeemActivity.class).putExtra("id", items.get(position).id));
			}
		});
	}

	/** Loaded on each return, so a redeemed item shows its new stock. */
	@Override
	protected void onResume() {
		super.onResume();
		cQuery.ajax(ResourceTaker.getMallItems(), JSONObject.class, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject object, AjaxStatus status) {
				try {
					// A null object or any result_code other than 1 leaves both the items and the
					// shown list as they were.
					if (object != null && object.getInt("result_code") == 1) {
						items.clear();
						List<String> rows = new ArrayList<String>();
						JSONArray array = object.getJSONArray("items");
						for (int i = 0; i < array.length(); i++) {
							JSONObject itemObject = array.getJSONObject(i);
							MallItems item = new MallItems();
							item.id = itemObject.getInt("id");
							item.name = itemObject.getString("name");
							item.thumb = itemObject.getString("thumb");
							item.score = itemObject.getInt("score");
							item.leftCount = itemObject.getInt("leftCount");
							item.leftDay = itemObject.getInt("leftDay");
							items.add(item);
							// Example: an item with score 500, leftCount 3 and leftDay 7 gives a
							// row with its name followed by 500积分  剩3件  还有7天.
							rows.add(item.name + "  " + item.score + "积分  剩" + item.leftCount + "件  还有" + item.leftDay + "天");
						}
						((ListView) findViewById(R.id.mall_list)).setAdapter(
								new ArrayAdapter<String>(MallActivity.this, android.R.layout.simple_list_item_1, rows));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
