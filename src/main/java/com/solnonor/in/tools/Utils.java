package com.solnonor.in.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.TableUtils;
import com.solnonor.in.data.Recommendation;
import com.solnonor.in.db.City;
import com.solnonor.in.db.DatabaseHelper;
import com.solnonor.in.db.Draft;
import com.solnonor.in.db.DraftImage;
import com.solnonor.in.db.SearchTag;
import com.solnonor.in.db.SearchTagsv2;
import com.solnonor.in.taker.ResourceTaker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/** The app's static helpers: files, drafts, dates, cities and sharing. */
public class Utils {

	private static final String TAG = "Utils";
	/** The one post in progress is kept as the draft row of this id. */
	private static final int DRAFT_ID = 1;
	/** Decoded pictures are halved until their longer side is at most this. */
	private static final int MAX_DECODE_SIDE = 2048;

	private static Dao<Draft, Integer> draftDao(Context context) throws SQLException {
		return OpenHelperManager.getHelper(context, DatabaseHelper.class).getDao(Draft.class);
	}

	private static Dao<DraftImage, Integer> draftImageDao(Context context) throws SQLException {
		return OpenHelperManager.getHelper(context, DatabaseHelper.class).getDao(DraftImage.class);
	}

	/** The stored draft, or a new empty one when there is none: never null. */
	public static Draft getDraft(Context context) {
		try {
			Draft draft = draftDao(context).queryForId(DRAFT_ID);
			if (draft != null) {
				return draft;
			}
		} catch (SQLException e) {
			Log.e(TAG, "getDraft", e);
		}
		Draft draft = new Draft();
		draft.id = DRAFT_ID;
		return draft;
	}

	public static void saveDraft(Context context, Draft draft) {
		try {
			draft.id = DRAFT_ID;
			draftDao(context).createOrUpdate(draft);
		} catch (SQLException e) {
			Log.e(TAG, "saveDraft", e);
		}
	}

	public static boolean hasDraft(Context context) {
		try {
			return draftDao(context).idExists(DRAFT_ID);
		} catch (SQLException e) {
			Log.e(TAG, "hasDraft", e);
			return false;
		}
	}

	/** Drops the draft and its images. */
	public static void clearDraft(Context context) {
		try {
			draftDao(context).deleteById(DRAFT_ID);
		} catch (SQLException e) {
			Log.e(TAG, "clearDraft", e);
		}
		removeAllDraftImage(context);
	}

	/** The draft's images in the order they were saved; never null. */
	public static List<DraftImage> getDraftImages(Context context) {
		try {
			return draftImageDao(context).queryBuilder().orderBy("id", true).query();
		} catch (SQLException e) {
			Log.e(TAG, "getDraftImages", e);
			return new ArrayList<DraftImage>();
		}
	}

	public static void removeAllDraftImage(Context context) {
		try {
			Dao<DraftImage, Integer> dao = draftImageDao(context);
			dao.delete(dao.queryForAll());
		} catch (SQLException e) {
			Log.e(TAG, "removeAllDraftImage", e);
		}
	}

	/**
	 * Stores an image of the draft: a new one goes after the others, a stored one is updated. The
	 * position is -1 (after the others) at every call.
	 */
	public static void saveDraftImage(Context context, DraftImage image, int position) {
		try {
			draftImageDao(context).createOrUpdate(image);
		} catch (SQLException e) {
			Log.e(TAG, "saveDraftImage", e);
		}
	}

	/** Writes a picture into the app's hidden folder, which galleries skip; returns its path. */
	public static String savePicToSdCardHideNorecycle(Bitmap bitmap, String fileName,
			Bitmap.CompressFormat format, int quality) throws IOException {
		File folder = new File(Environment.getExternalStorageDirectory(), ".DishCamera");
		if (folder.mkdirs()) {
			new File(folder, ".nomedia").createNewFile();
		}
		return writePicture(bitmap, new File(folder, fileName), format, quality);
	}

	/** As savePicToSdCardHideNorecycle, then recycles the bitmap. */
	public static String savePicToSdCardHidden(Bitmap bitmap, String fileName,
			Bitmap.CompressFormat format, int quality) throws IOException {
		String path = savePicToSdCardHideNorecycle(bitmap, fileName, format, quality);
		bitmap.recycle();
		return path;
	}

	/** Writes a picture into the gallery's folder of the app; returns its path. */
	public static String savePicToSdCard(Bitmap bitmap, String fileName,
			Bitmap.CompressFormat format, int quality) throws IOException {
		File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
				"DishCamera");
		folder.mkdirs();
		return writePicture(bitmap, new File(folder, fileName), format, quality);
	}

	private static String writePicture(Bitmap bitmap, File file, Bitmap.CompressFormat format,
			int quality) throws IOException {
		OutputStream out = new FileOutputStream(file);
		try {
			if (!bitmap.compress(format, quality, out)) {
				throw new IOException("cannot encode " + file);
			}
		} finally {
			out.close();
		}
		return file.getAbsolutePath();
	}

	/** Decodes a picture file, halved as often as it takes to bring it within 2048 px. */
	public static Bitmap getDecodeBitmap(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inJustDecodeBounds = false;
		options.inSampleSize = 1;
		while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_DECODE_SIDE) {
			options.inSampleSize *= 2;
		}
		return BitmapFactory.decodeFile(path, options);
	}

	/** Fills the city table afresh from the city list that ships in the assets (city.json). */
	public static void parseCityList(Context context) throws Exception {
		City[] cities;
		try (Reader reader = asset(context, "city.json")) {
			cities = new Gson().fromJson(reader, City[].class);
		}
		DatabaseHelper helper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
		TableUtils.clearTable(helper.getConnectionSource(), City.class);
		helper.getCitiesDataDao().create(Arrays.asList(cities));
	}

	/**
	 * Fills both search tag tables from the assets' search_tags.json and notes the time in
	 * "update_search_tag", so that the splash does it once.
	 */
	public static void parseSearchTagList(Context context) throws Exception {
		JsonObject tags;
		try (Reader reader = asset(context, "search_tags.json")) {
			tags = new Gson().fromJson(reader, JsonObject.class);
		}
		DatabaseHelper helper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
		TableUtils.clearTable(helper.getConnectionSource(), SearchTag.class);
		TableUtils.clearTable(helper.getConnectionSource(), SearchTagsv2.class);
		helper.getSeaerchTagDatDao().create(Arrays.asList(new Gson().fromJson(tags.get("search_tags"), SearchTag[].class)));
		helper.getSeaerchTagv2DatDao().create(Arrays.asList(new Gson().fromJson(tags.get("search_tags_v2"), SearchTagsv2[].class)));
		context.getSharedPreferences("DishCamera", Context.MODE_PRIVATE).edit()
				.putLong("update_search_tag", System.currentTimeMillis() / 1000).commit();
	}

	/** The city code of a city name (e.g. "上海市" or "上海" gives "021"), "china" for none. */
	public static String getCityCode(Context context, String cityName) {
		return new ResourceTaker(context).searchCityCode(cityName);
	}

	/** The meal of a time of day: 1 breakfast (5-10 h), 2 lunch (to 14 h), 5 afternoon tea (to 17 h), 3 dinner (to 21 h), 4 late-night. */
	public static int getTimeType(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		return hour < 5 ? 4 : hour < 10 ? 1 : hour < 14 ? 2 : hour < 17 ? 5 : hour < 21 ? 3 : 4;
	}

	/** The comment suggestions that ship in the assets (comment_list.json), ids as the server's. */
	public static List<Recommendation> getCommentList(Context context) {
		try (Reader reader = asset(context, "comment_list.json")) {
			return new ArrayList<Recommendation>(Arrays.asList(new Gson().fromJson(reader, Recommendation[].class)));
		} catch (IOException e) {
			Log.e(TAG, "getCommentList", e);
			return new ArrayList<Recommendation>();
		}
	}

	private static Reader asset(Context context, String name) throws IOException {
		return new InputStreamReader(context.getAssets().open(name), "UTF-8");
	}

	/** The web page that a shared card links to. */
	public static String getShareUrl(String shareId, String userId) {
		return ResourceTaker.getSpecialShare() + "/card?id=" + shareId + "&user_id=" + userId;
	}

	/** The day of target as seen from now: 今天, 明天, 后天, else its weekday (周一 … 周日). */
	public static String getDatePlus(Date now, Date target) {
		Calendar from = Calendar.getInstance();
		from.setTime(now);
		Calendar to = Calendar.getInstance();
		to.setTime(target);
		switch (dayOfEpoch(to) - dayOfEpoch(from)) {
		case 0:
			return "今天";
		case 1:
			return "明天";
		case 2:
			return "后天";
		default:
			return "周" + "日一二三四五六".charAt(to.get(Calendar.DAY_OF_WEEK) - 1);
		}
	}

	private static int dayOfEpoch(Calendar calendar) {
		return (int) ((calendar.getTimeInMillis() + calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET)) / 86400000L);
	}
}
