/*
 * Converts playback state to and from JSON objects. Each put method adds one nested object (vinfo,
 * vinfoext, vstatus or adstatus) to a root supplied by the caller and returns that root. Each
 * parse method reads the matching nested object, or cstatus, into a new object. Every method
 * catches any exception and returns null instead, so callers must treat null as a failed encode or
 * decode. Parse methods return a default-constructed object, not null, when the nested key is
 * absent.
 */
package app.statejson;

import android.util.Log;

import media.VideoItem;

import org.json.JSONObject;

import app.playback.CardStatus;
import app.playback.MediaStatus2;
import app.playback.PlaybackState;
import app.playback.VideoStatus2;
import tv.belsario.api.VideoStreamInfo;
import tv.belsario.utils.Logger;

/**
 * Helper class to encode state into JSON and to decode it from JSON
 */
public class StatusJson {

	/**
	 * Log tag used by the parse methods.
	 */
	public final static String TAG = "a";

	public static JSONObject putVideoInfo(JSONObject root, VideoItem vi) {
		JSONObject vinfo = new JSONObject();
		try {
			vinfo.put("id", vi.getGuid());
			vinfo.put("url", vi.getStreamInfo().getVideoURL());
			vinfo.put("islive", vi.isLive());

			// root gains vinfo only after every field has been put. If a getter throws, for
			// example when getStreamInfo returns null, root is left unchanged and null is
			// returned.
			root.put("vinfo", vinfo);
		} catch (Exception e) {
			return null;
		}

		return root;
	}

	public static JSONObject putVideoExtInfo(JSONObject root, VideoItem vi) {
		JSONObject vinfoext = new JSONObject();
		try {
			vinfoext.put("title", vi.getTitle());
			vinfoext.put("desc", vi.getMetadata().getDescription());
			vinfoext.put("imgurl", vi.getImageUrl());
			vinfoext.put("cuepoints", vi.getCuePointsJson());
			VideoStreamInfo vInfo = vi.getStreamInfo();
			// Without stream info, the protocol and DRM fields are left out instead of failing the
			// whole encode.
			if (vInfo != null) {
				vinfoext.put("protocoltype", vInfo.getScreenProtocol().getValue());
				vinfoext.put("drmtype", vInfo.getDRM().getValue());
				vinfoext.put("drmlicenseurl", vInfo.getDrmLicenseURL());
				vinfoext.put("drmcustomdata", vInfo.getDrmCustomData());
			}
			root.put("vinfoext", vinfoext);
		} catch (Exception e) {
			return null;
		}
		return root;
	}

	public static JSONObject putVideoStatus(JSONObject root, VideoStatus2 vs) {
		JSONObject vstatus = new JSONObject();
		try {
			vstatus.put("id", vs.guid);
			vstatus.put("st", vs.status.toString());
			vstatus.put("du", vs.duration);
			vstatus.put("po", vs.position);
			// The quality value is written under the key vol. parseVideoStatus reads only id, du,
			// po and st, so vol and caps are not read back.
			vstatus.put("vol", vs.quality);
			vstatus.put("caps", vs.flags);

			root.put("vstatus", vstatus);
		} catch (Exception e) {
			return null;
		}

		return root;
	}

	public static JSONObject putAdStatus(JSONObject root, MediaStatus2 as) {
		JSONObject adstatus = new JSONObject();
		try {
			adstatus.put("id", as.guid);
			adstatus.put("st", as.status.toString());
			adstatus.put("du", as.duration);
			adstatus.put("po", as.position);
			adstatus.put("qu", as.quality);

			root.put("adstatus", adstatus);
		} catch (Exception e) {
			return null;
		}

		return root;
	}

	public static VideoStatus2 parseVideoStatus(JSONObject json) {
		VideoStatus2 vStatus = new VideoStatus2();

		try {
			// Video status
			if (json.has("vstatus")) {
				// A missing vstatus skips this block and yields a VideoStatus2 with default field
				// values.
				JSONObject vstat = json.getJSONObject("vstatus");
				if (vstat.has("id"))
					vStatus.guid = vstat.getString("id");
				if (vstat.has("du"))
					vStatus.duration = vstat.getInt("du");
				if (vstat.has("po"))
					vStatus.position = vstat.getInt("po");
				// The state name is upper-cased before valueOf, so lowercase input matches. An
				// unknown name, or a non-integer du or po, throws, and the method returns null.
				if (vstat.has("st"))
					vStatus.status = PlaybackState.valueOf(vstat
							.getString("st").toUpperCase());
			}
		} catch (Exception e) {
			return null;
		}

		return vStatus;
	}

	public static VideoItem parseVideoInfo(JSONObject json) {
		VideoItem vInfo = new VideoItem();
		try {
			if (json.has("vinfo")) {
				JSONObject vinfo = json.getJSONObject("vinfo");
				if (vinfo.has("id"))
					vInfo.setGuid(vinfo.getString("id"));
				if (vinfo.has("url"))
					vInfo.getStreamInfo().setVideoURL(vinfo.getString("url"));
				if (vinfo.has("islive"))
					vInfo.setLive(vinfo.getBoolean("islive"));
			}

		} catch (Exception e) {
			return null;
		}
		Log.i(TAG, vInfo.toString());
		return vInfo;
	}

	public static MediaStatus2 parseAdStatus(JSONObject json) {
		MediaStatus2 adStatus = new MediaStatus2();

		try {
			// Ad status
			if (json.has("adstatus")) {
				JSONObject adstat = json.getJSONObject("adstatus");
				if (adstat.has("id"))
					adStatus.guid = adstat.getString("id");
				if (adstat.has("du"))
					adStatus.duration = adstat.getInt("du");
				if (adstat.has("po"))
					adStatus.position = adstat.getInt("po");
				if (adstat.has("qu"))
					adStatus.quality = adstat.getInt("qu");
				if (adstat.has("ad_companion_image_url"))
					adStatus.companionImageUrl = adstat.getString("ad_companion_image_url");
				// The companion click URL is stored in the extra field.
				if (adstat.has("ad_companion_click_url"))
					adStatus.extra = adstat.getString("ad_companion_click_url");
				if (adstat.has("st"))
					adStatus.status = PlaybackState.valueOf(adstat.getString(
							"st").toUpperCase());
				Logger.v(TAG, "AdStatus = " + adStatus.toString());
			}
		} catch (Exception e) {
			return null;
		}

		return adStatus;
	}

	public static CardStatus parseCastInfo(JSONObject json) {
		CardStatus cStatus = new CardStatus();

		try {
			if (json.has("cstatus")) {
				JSONObject cstatus = json.getJSONObject("cstatus");
				// Unlike the other parsers, id is required here: a cstatus without an id throws
				// and null is returned.
				cStatus.id = cstatus.getString("id");
			}
		} catch (Exception e) {
			return null;
		}
		Log.i(TAG, cStatus.toString());
		return cStatus;
	}
}
