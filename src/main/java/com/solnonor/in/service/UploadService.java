/*
 * Each start intent for the upload task runs on its own thread. That thread reads the draft and
 * its images through Utils, builds the whole multipart body in memory, and posts it. It then
 * broadcasts one final intent. Field order follows the insertion order of the LinkedHashMap, so
 * the text fields come first and the photos last. No state is shared between runs except
 * ResourceTaker.userInfo, which must be set before an upload starts.
 */
package com.solnonor.in.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.solnonor.in.data.PostTag;
import com.solnonor.in.db.Draft;
import com.solnonor.in.db.DraftImage;
import com.solnonor.in.taker.ResourceTaker;
import com.solnonor.in.tools.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends the stored draft as a card: its photos and fields in one multipart POST to
 * ResourceTaker.getUploadCardURL(), on a thread of its own. It reports on the broadcast action
 * "com.night.snack.POST_ACTION": "sending_progress" (the share of the bytes sent, e.g. "40%"),
 * then "failed_sending_sycon", or "finish_sending" with the server's "post_id", "circle_id",
 * "poi_id" and reward "message". The draft stays stored either way: the card editor reads it on
 * success and retries from it on failure.
 */
public class UploadService extends Service {

	public static final String ACTION = "com.night.snack.POST_ACTION";
	public static final int TASK_UPLOAD_CARD = 1048577;
	private static final String BOUNDARY = "----DishCardBoundary";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		// Intents without this task_type value, including redelivered nulls, start no upload.
		if (intent != null && intent.getIntExtra("task_type", 0) == TASK_UPLOAD_CARD) {
			new Thread(new Runnable() {
				public void run() {
					upload();
					// stopSelf(startId) stops the service only when no later start came in, so
					// overlapping uploads each finish before it stops.
					stopSelf(startId);
				}
			}).start();
		}
		// A killed service is not restarted; the draft stays stored, so the editor's retry covers
		// it.
		return START_NOT_STICKY;
	}

	private void upload() {
		Intent result = new Intent(ACTION);
		try {
			JSONObject reply = post(Utils.getDraft(this), Utils.getDraftImages(this));
			// A missing result_code reads as 0, so any reply other than 1 goes to the failure
			// broadcast with error_msg.
			if (reply.optInt("result_code") != 1) {
				throw new Exception(reply.optString("error_msg"));
			}
			// getInt throws when card_id or circle_id is absent, so such a reply also ends as a
			// failure.
			result.putExtra("finish_sending", true).putExtra("post_id", reply.getInt("card_id"))
					.putExtra("circle_id", reply.getInt("circle_id"))
					.putExtra("poi_id", reply.optString("poi_id"))
					.putExtra("message", reply.optString("message", null));
		} catch (Exception e) {
			Log.e("UploadService", "upload", e);
			// Network, file, JSON and null-user errors all end in this same single extra.
			result.putExtra("failed_sending_sycon", true);
		}
		sendBroadcast(result);
	}

	private JSONObject post(Draft draf, List<DraftImage> images) throws Exception {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		// A null userInfo throws here and is reported as a failed send.
		params.put("auth_token", ResourceTaker.userInfo.authToken);
		params.put("comment", draf.ownercomment);
		params.put("kind", draf.cardtype);
		params.put("type", draf.timetype);
		params.put("post_at", draf.time);
		// The same share id that the card editor keeps with the local copy of the card.
		params.put("share_id", "a" + ResourceTaker.userInfo.userId + draf.time);
		params.put("date_id", draf.dateid);
		params.put("show_in_card_list", draf.showincardlist ? 1 : 0);
		params.put("poi_id", draf.poiId);
		params.put("rest_name", draf.shopname);
		params.put("address", draf.address);
		params.put("rest_phone", draf.shoptel);
		// A non-blank city name is mapped to its code; otherwise the draft's stored adcode is
		// sent.
		params.put("city_code", draf.city != null && !draf.city.trim().equals("")
				? Utils.getCityCode(this, draf.city) : draf.cityadcode);
		params.put("lat", draf.lat);
		params.put("lon", draf.lng);
		params.put("price", draf.price);
		JSONArray tags = new JSONArray();
		for (PostTag tag : draf.tags) {
			tags.put(new JSONObject().put("name", tag.content).put("x_percent", tag.xPercent)
					.put("y_percent", tag.yPercent).put("kind", tag.type)
					.put("align", tag.rotated ? "right" : "left"));
		}
		params.put("tags", tags.toString());
		for (int i = 0; i < images.size(); i++) {
			// Named photo0, photo1, … in draft order, after every text field.
			params.put("photo" + i, new File(images.get(i).editpic));
		}

		ByteArrayOutputStream form = new ByteArrayOutputStream();
		for (Map.Entry<String, Object> param : params.entrySet()) {
			if (param.getValue() instanceof File) {
				form.write(header(param.getKey(), true));
				form.write(readAll(new FileInputStream((File) param.getValue())));
				form.write("\r\n".getBytes("UTF-8"));
			} else if (param.getValue() != null) {
				form.write(header(param.getKey(), false));
				form.write((param.getValue() + "\r\n").getBytes("UTF-8"));
			}
		}
		form.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		byte[] body = form.toByteArray();

		HttpURLConnection http = (HttpURLConnection) new URL(ResourceTaker.getUploadCardURL())
				.openConnection();
		http.setDoOutput(true);
		// The body length is known in advance, so the request streams with that Content-Length
		// instead of buffering again.
		http.setFixedLengthStreamingMode(body.length);
		http.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
		OutputStream out = http.getOutputStream();
		// Sent in tenths, each told to the editor as the share sent so far.
		for (int tenth = 1; tenth <= 10; tenth++) {
			// For a 25-byte body the chunks start at 0,2,5,7,10,12,15,17,20,22 with lengths
			// 2,3,2,3,…, totalling 25, so no byte is skipped or repeated.
			out.write(body, body.length * (tenth - 1) / 10, body.length * tenth / 10 - body.length * (tenth - 1) / 10);
			sendBroadcast(new Intent(ACTION).putExtra("sending_progress", tenth * 10 + "%"));
		}
		out.close();
		// For an HTTP error status, getInputStream throws, which gives the failure broadcast.
		return new JSONObject(new String(readAll(http.getInputStream()), "UTF-8"));
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream all = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0; ) {
			all.write(buffer, 0, n);
		}
		in.close();
		return all.toByteArray();
	}

	private static byte[] header(String name, boolean file) throws Exception {
		// Every file part is labelled name.jpg and image/jpeg, whatever the file holds.
		return ("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + name + "\""
				+ (file ? "; filename=\"" + name + ".jpg\"\r\nContent-Type: image/jpeg" : "")
				+ "\r\n\r\n").getBytes("UTF-8");
	}
}
