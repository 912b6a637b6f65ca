/*
 * Lets the user pick photos from a grid of album images passed in the starting intent, then hands
 * them on depending on how many were picked and which flow started the screen. Extras are read in
 * onCreate before the grid is built, because initView and the adapter callback depend on those
 * flags and on the image list. The adapter reports each pick through its TextCallback, and after a
 * 200 ms delay the shared selection map in the adapter decides the route. One picked image goes to
 * an edit or crop screen. Any other count is stored as draft images and opens the card editor.
 * Going back returns to the album screen and carries the same flags with it.
 */
package com.solnonor.in;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.pelrinor.util.CustomPopupDialog;
import com.pelrinor.util._AbstractActivity;
import com.solnonor.in.album.ImageGridAdapter;
import com.solnonor.in.album.ImageItem;
import com.solnonor.in.db.DraftImage;
import com.solnonor.in.taker.ResourceTaker;
import com.solnonor.in.tools.Utils;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class PhotoSelActivity extends _AbstractActivity {
    private List<ImageItem> dataList;
    private ImageGridAdapter adapter;
    private boolean selUserinfo, selBusiness;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_grid);

        // The image list, the two selection flags and the from_card_edit extra are all supplied by
        // the screen that started this one. Both flags default to false.
        dataList = this.getIntent().getParcelableArrayListExtra("bundle_images");
        selBusiness = this.getIntent().getBooleanExtra("sel_business_photo", false);
        selUserinfo = this.getIntent().getBooleanExtra("sel_userinfo_photo", false);

        initView();

        // Does the same as onBackPressed: it rebuilds the album intent and forwards only the flags
        // that are true, so the album screen reopens in the same mode.
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(PhotoSelActivity.this, AlbumActivity.class);
                if (selBusiness) intent.putExtra("sel_business_photo", true);
                if (selUserinfo) intent.putExtra("sel_userinfo_photo", true);
                if (PhotoSelActivity.this.getIntent().getBooleanExtra("from_card_edit", false))
                    intent.putExtra("from_card_edit", true);
                startActivity(intent);
                finish();
            }
        });
    }

    private void initView() {
        GridView gridView = (GridView) findViewById(R.id.gridview);
        // A transparent selector keeps the grid from drawing its own press highlight over the
        // cells.
        gridView.setSelector(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        if (selBusiness)
            adapter = new ImageGridAdapter(this, dataList, 1);
        else if (selUserinfo)
            adapter = new ImageGridAdapter(this, dataList, 1);
        else
            adapter = new ImageGridAdapter(this, dataList, 1);
        gridView.setAdapter(adapter);
        // count is -1 when the adapter refuses a pick; the warning dialog then shows the adapter's
        // select total. A count of 0 does nothing. Any other value schedules the routing below.
        adapter.setTextCallback(new ImageGridAdapter.TextCallback() {
            public void onListen(int count) {
                if (count == -1) {
                    new CustomPopupDialog(PhotoSelActivity.this)
                            .setContent(getString(R.string.photo_sel_warning, adapter.getSelectTotal()))
                            .setFirstButton(R.string.ok, null)
                            .show();
                } else if (count != 0) {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            // A runnable left from an earlier tap, after the screen moved on or
                            // the pick was undone, does nothing.
                            if (isFinishing() || adapter.map.isEmpty()) return;
                            // Exactly one selection takes the single-image flow. Any other size
                            // takes the draft branch.
                            if (adapter.map.size() == 1) {
                                // The map holds exactly one entry here, so the loop leaves
                                // originPath set to that single key. The empty start value is
                                // never used, because an empty map already returned.
                                String originPath = "";
                                for (String path : adapter.map.keySet()) {
                                    originPath = path;
                                }
                                // Business mode is checked before user-info mode, so if both flags
                                // are set the business extra wins.
                                if (selBusiness) {
                                    Intent intent = new Intent(PhotoSelActivity.this, PhotoEditActivity.class);
                                    intent.putExtra("origin_pic", originPath);
                                    intent.putExtra("sel_business_photo", true);
                                    startActivity(intent);
                                    finish();
                                } else if (selUserinfo) {
                                    Intent intent = new Intent(PhotoSelActivity.this, PhotoEditActivity.class);
                                    intent.putExtra("origin_pic", originPath);
                                    intent.putExtra("sel_userinfo_photo", true);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    // The crop and edit screens read the path from the shared
                                    // checkList.
                                    ResourceTaker.checkList.originPicPath = originPath;
                                    Intent intent = new Intent(PhotoSelActivity.this, PhotoCropActivity.class);
                                    intent.putExtra("origin_pic", originPath);
                                    intent.putExtra("sel_photosel_photo", true);
                                    startActivity(intent);
                                    finish();
                                }
                            } else {
                                // The array is sized to the map's value count, so toArray fills it
                                // in place.
                                ImageGridAdapter.SelPath[] paths =
                                        adapter.map.values().toArray(
                                                new ImageGridAdapter.SelPath[adapter.map.values().size()]);
                                // Sorting by id fixes the order in which drafts are saved. For
                                // example, picks with ids 5, 2 and 9 are saved as 2, 5, then 9.
                                Arrays.sort(paths, new SelComp());

                                for (ImageGridAdapter.SelPath path : paths) {
                                    DraftImage photo = new DraftImage();
                                    photo.originpic = path.path;
                                    // Each draft is saved with page set to -1 and with -1 passed
                                    // to saveDraftImage. CardEditActivity then opens with
                                    // need_edit set.
                                    photo.page = -1;
                                    Utils.saveDraftImage(PhotoSelActivity.this, photo, -1);
                                }
                                Intent intent = new Intent(PhotoSelActivity.this, CardEditActivity.class);
                                intent.putExtra("need_edit", true);
                                startActivity(intent);
                                finish();
                            }

                        }
                    }, 200);
                }
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // A tap only redraws every cell. Selection changes arrive through the TextCallback
                // above.
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(PhotoSelActivity.this, AlbumActivity.class);
        if (selBusiness) intent.putExtra("sel_business_photo", true);
        if (selUserinfo) intent.putExtra("sel_userinfo_photo", true);
        if (PhotoSelActivity.this.getIntent().getBooleanExtra("from_card_edit", false))
            intent.putExtra("from_card_edit", true);
        startActivity(intent);
        finish();
    }


    /**
     * Orders selections by id, ascending. Integer.compareTo returns the sign directly, so large
     * ids cannot overflow as they could with subtraction.
     */
    private class SelComp implements Comparator<ImageGridAdapter.SelPath> {

        @Override
        public int compare(ImageGridAdapter.SelPath lhs, ImageGridAdapter.SelPath rhs) {
            Integer lhsId = lhs.id;
            Integer rhsId = rhs.id;
            return lhsId.compareTo(rhsId);
        }
    }

}
