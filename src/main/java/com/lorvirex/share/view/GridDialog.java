/*
 * Shows a share picker as a dialog pinned to the bottom of the screen, with one grid cell per
 * sharing platform that is currently opened. The constructor turns each opened platform into its
 * name and stores it in enList, so the list is filled before onCreate builds the view. The grid
 * adapter reads that same list. A click maps the cell's position back to a platform and passes it,
 * with the stored ShareData, to BMShare.
 */
package com.lorvirex.share.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lorvirex.CustomStyle;
import com.lorvirex.common.util.BitmapUtils;
import com.lorvirex.common.util.Util;
import com.lorvirex.share.BMShare;
import com.lorvirex.share.adapter.GridViewAdapter;
import com.lorvirex.share.domain.BMPlatform;
import com.lorvirex.share.domain.ShareData;

import java.util.ArrayList;
import java.util.List;

public class GridDialog extends Dialog implements AdapterView.OnItemClickListener {
	/**
	 * Upper limit on grid columns per row.
	 */
	private int column = 3;
	/**
	 * Platform names in the order getOpenedShare returns them; grid positions index straight into
	 * this list.
	 */
	private ArrayList<String> enList = new ArrayList<String>();
	protected Context act;
	private GridViewAdapter adapter;
	private BMShare bmShare;
	private ShareData shareData;
	private String mWindowKey;

	public GridDialog(Context context, BMShare bmShare, ShareData shareData, String windowKey) {
		super(context);
		this.act = context;
		this.bmShare = bmShare;
		this.shareData = shareData;
		this.mWindowKey = windowKey;

		// Only the platforms named in the switch add an entry; any other value is skipped. A
		// platform returned twice appears twice.
		List<BMPlatform> opened = BMPlatform.getOpenedShare();
		for (BMPlatform bmPlatform : opened) {
			switch (bmPlatform) {
			case PLATFORM_WXSESSION:
				enList.add(BMPlatform.getPlatformName(BMPlatform.PLATFORM_WXSESSION));
				break;
			case PLATFORM_WXTIMELINE:
				enList.add(BMPlatform.getPlatformName(BMPlatform.PLATFORM_WXTIMELINE));
				break;
			case PLATFORM_TENCENTWEIBO:
				enList.add(BMPlatform.getPlatformName(BMPlatform.PLATFORM_TENCENTWEIBO));
				break;
			case PLATFORM_EMAIL:
				enList.add(BMPlatform.getPlatformName(BMPlatform.PLATFORM_EMAIL));
				break;
			case PLATFORM_MESSAGE:
				enList.add(BMPlatform.getPlatformName(BMPlatform.PLATFORM_MESSAGE));
				break;
			case PLATFORM_COPYLINK:
				enList.add(BMPlatform.getPlatformName(BMPlatform.PLATFORM_COPYLINK));
				break;
			case PLATFORM_SINAWEIBO:
				enList.add(BMPlatform.getPlatformName(BMPlatform.PLATFORM_SINAWEIBO));
				break;
			case PLATFORM_RENN:
				enList.add(BMPlatform.getPlatformName(BMPlatform.PLATFORM_RENN));
				break;
			case PLATFORM_QQ:
				enList.add(BMPlatform.getPlatformName(BMPlatform.PLATFORM_QQ));
				break;
			case PLATFORM_QZONE:
				enList.add(BMPlatform.getPlatformName(BMPlatform.PLATFORM_QZONE));
				break;
			case PLATFORM_MORE_SHARE:
				enList.add(BMPlatform.getPlatformName(BMPlatform.PLATFORM_MORE_SHARE));
				break;
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Android requires this call before setContentView, which is why it comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 無Title

		Window w = getWindow();
		w.setGravity(Gravity.BOTTOM);// 摆放在screen的底部
		w.setBackgroundDrawable(new BitmapDrawable()); // 調整Dialog背景透明,才能調圓角

		this.setContentView(initView());
	}

	/**
	 * initialize the view
	 */
	private LinearLayout initView() {
		LinearLayout mainLinear = new LinearLayout(act);
		mainLinear.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams mainLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// This params object, with 25px top and bottom margins, is also reused for the grid view
		// below.
		mainLayoutParams.setMargins(0, 25, 0, 25);
		mainLinear.setLayoutParams(mainLayoutParams);
		
        // Rounded background with a corner radius of 15; its colour is chosen by the window key.
        ShapeDrawable shapeDrawable = BitmapUtils.createRoundCornerShapeDrawable(15, CustomStyle.getSocialPopUpBg(mWindowKey));
        
		GridView gridView = new GridView(act);
		gridView.setSelector(new BitmapDrawable()); // 調整GridView背景透明
		// The column count is the smaller of the entry count and column. For example, 2 platforms
		// give 2 columns, and 7 platforms give 3 columns over 3 rows.
		int columns = enList.size();
		if (columns < column) {
			gridView.setNumColumns(columns);
		} else {
			gridView.setNumColumns(column);
		}
		gridView.setBackgroundDrawable(shapeDrawable);
		gridView.setLayoutParams(mainLayoutParams);
		gridView.setPadding(0, 40, 0, 40);
		// The adapter gets the same enList, so the position passed to onItemClick matches an index
		// in it.
		adapter = new GridViewAdapter(act, enList, mWindowKey);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		mainLinear.addView(gridView);
		return mainLinear;
	}

	/**
	 * the click listener of the GridView
	 */
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// When offline, only a short toast is shown and the dialog stays open so the user can try
		// again.
		if (Util.isNetworkEnabled(act)) {
			// The stored name is converted back to its platform before sharing.
			bmShare.doListShare(BMPlatform.getBMPlatformByName(enList.get(position)), shareData);
			this.dismiss();
		} else {
			Toast.makeText(act, "无网络连接，请查看您的网络情况", Toast.LENGTH_SHORT).show();
		}
	}

}
