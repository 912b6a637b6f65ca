/*
 * Shows the image buckets from AlbumHelper in a grid. A tap opens PhotoSelActivity with that
 * bucket's image list in a bundle. The helper singleton is initialised with this activity before
 * each load. Intent flags naming the screen that opened this one are passed on to the photo picker
 * and also decide where back leads.
 */
package com.solnonor.in;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.pelrinor.util._AbstractActivity;
import com.solnonor.in.album.AlbumHelper;
import com.solnonor.in.album.ImageBucket;
import com.solnonor.in.album.ImageBucketAdapter;

import java.util.List;

public class AlbumActivity extends _AbstractActivity {

    public static final String BUNDLE_IMAGE_LIST = "bundle_images";
    /**
     * Decoded from default_photo on every initData call and exposed as a public static so other
     * code can read it.
     */
    public static Bitmap bitmap;
    private AlbumHelper helper;
    private List<ImageBucket> dataList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_bucket);
        helper = AlbumHelper.getHelper();
        helper.init(this);

        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        initData();
        initView();
    }

    private void initData() {
        dataList = helper.getImagesBucketList(false);
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_photo);
    }

    /**
     * This also runs right after onCreate, so on first start the list is read and the adapter
     * built twice. Later resumes rebuild the grid from a fresh list.
     */
    @Override
    protected void onResume() {
        helper = AlbumHelper.getHelper();
        helper.init(this);
        initData();
        initView();
        super.onResume();
    }

    private void initView() {
        GridView gridView = (GridView) findViewById(R.id.gridview);
        ImageBucketAdapter adapter = new ImageBucketAdapter(this, dataList);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(AlbumActivity.this, PhotoSelActivity.class);
                // The extras carry the tapped bucket's image list under BUNDLE_IMAGE_LIST. The
                // position indexes dataList, which is the same list the adapter shows.
                Bundle bundle = new Bundle();
                // 传递数据
                bundle.putParcelableArrayList(BUNDLE_IMAGE_LIST, dataList.get(position).imageList);
                intent.putExtras(bundle);

                // Each of the three flags is copied only when it is true, so PhotoSelActivity
                // receives the same origin this activity was started with.
                if (getIntent().getBooleanExtra("from_card_edit", false)) {
                    intent.putExtra("from_card_edit", true);
                }
                if (getIntent().getBooleanExtra("sel_business_photo", false)) {
                    intent.putExtra("sel_business_photo", true);
                }
                if (getIntent().getBooleanExtra("sel_userinfo_photo", false)) {
                    intent.putExtra("sel_userinfo_photo", true);
                }

                startActivity(intent);
                // Finishing removes this album list from the back stack once a bucket is chosen.
                finish();
            }
        });

    }

    /**
     * The flags are checked in order: from_card_edit, then sel_business_photo, then
     * sel_userinfo_photo. The first true one starts its screen as a new activity and finishes this
     * one, so when several are set only the first counts. With none set, back behaves as normal.
     */
    @Override
    public void onBackPressed() {
        if (getIntent().getBooleanExtra("from_card_edit", false)) {
            Intent intent = new Intent(this, CardEditActivity.class);
            startActivity(intent);
            finish();
        } else if (getIntent().getBooleanExtra("sel_business_photo", false)) {
            Intent intent = new Intent(this, LocationSelActivityV2.class);
            startActivity(intent);
            finish();

        } else if (getIntent().getBooleanExtra("sel_userinfo_photo", false)) {
            Intent intent = new Intent(this, UserInfoActivity.class);
            startActivity(intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }
}
