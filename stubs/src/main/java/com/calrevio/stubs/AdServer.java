/*
 * Stand-in for the ad server that the AMS SDK calls (GetAdsInfo.php, AddImpression.php,
 * AddClick.php, AddPlayTime.php). Ads come from stubs/data/ads/ads.json; the images and the video
 * they name are served from stubs/data/ads/. Impressions, clicks and play times are kept as
 * requests.
 */
package com.calrevio.stubs;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdServer extends StandInServer {

	@Override
	protected Answer answer(Request request) throws Exception {
		String path = request.path;
		if (path.endsWith("/GetAdsInfo.php")) {
			return json(adsInfo(request).toString());
		}
		if (path.endsWith("/AddImpression.php") || path.endsWith("/AddClick.php")) {
			return json(tracked(request).toString());
		}
		if (path.endsWith("/AddPlayTime.php")) {
			return json(new JSONObject().put("success", true).toString());
		}
		if (path.startsWith("/ads/")) {
			return file(path.substring(1));
		}
		return null;
	}

	/** The ads of the asked type whose tags, filters and languages match the request. */
	private JSONObject adsInfo(Request request) throws Exception {
		String type = request.params.get("type");
		String tag = request.params.get("tags");
		String lang = request.params.get("lang");
		String filter = request.params.get("filter");
		JSONArray all = new JSONObject(dataText("ads/ads.json")).getJSONArray("ads");
		JSONArray advertising = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			JSONObject entry = all.getJSONObject(i);
			if (!entry.getString("typeID").equals(type)
					|| !matches(entry.optJSONArray("tags"), tag)
					|| !matches(entry.optJSONArray("filters"), filter)) {
				continue;
			}
			JSONArray infos = entry.getJSONArray("adsInfo");
			JSONArray langInfos = new JSONArray();
			for (int j = 0; j < infos.length(); j++) {
				if (lang == null || infos.getJSONObject(j).getString("langID").equals(lang)) {
					langInfos.put(infos.getJSONObject(j));
				}
			}
			if (langInfos.length() == 0) {
				continue;
			}
			JSONObject ad = new JSONObject(entry.toString());
			ad.remove("tags");
			ad.remove("filters");
			ad.remove("client");
			ad.remove("title");
			ad.put("adsInfo", langInfos);
			advertising.put(ad);
		}
		return new JSONObject().put("advertising", advertising);
	}

	/** An empty or missing list matches any value. */
	private static boolean matches(JSONArray allowed, String value) throws Exception {
		if (allowed == null || allowed.length() == 0 || value == null) {
			return true;
		}
		for (int i = 0; i < allowed.length(); i++) {
			if (allowed.getString(i).equals(value)) {
				return true;
			}
		}
		return false;
	}

	/** The answer to an impression or a click: the ad's client, title and the tag it was shown in. */
	private JSONObject tracked(Request request) throws Exception {
		String adID = request.params.get("adID");
		JSONArray all = new JSONObject(dataText("ads/ads.json")).getJSONArray("ads");
		for (int i = 0; i < all.length(); i++) {
			JSONObject entry = all.getJSONObject(i);
			if (entry.getString("adID").equals(adID)) {
				JSONObject json = new JSONObject();
				json.put("AdsID", adID);
				json.put("AdsTitle", entry.getString("title"));
				json.put("Client", entry.getString("client"));
				json.put("tags", request.params.containsKey("tag") ? request.params.get("tag") : "");
				if (request.params.containsKey("filter")) {
					json.put("filter", request.params.get("filter"));
				}
				return new JSONObject().put("success", true).put("json", json);
			}
		}
		return new JSONObject().put("success", false);
	}
}
