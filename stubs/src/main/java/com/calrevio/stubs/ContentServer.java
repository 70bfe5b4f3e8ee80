/*
 * Stand-in for the app's content server: every URL that NetworkAddress builds (springboard,
 * default programmes, favourites, categories and their programmes, paged item lists, items by id,
 * search, app suggestions, device registration). The content comes from
 * stubs/data/content/content.json, where each text is given as {"Zhtw": ..., "Zhcn": ...} and the
 * language in the URL picks one; the images and the clip it names are served from
 * stubs/data/content/. A page past the last, and any other URL, answers 404 Not Found.
 */
package com.calrevio.stubs;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContentServer extends StandInServer {
	private static final Pattern LANG = Pattern.compile("/(Zhtw|Zhcn)/");
	private static final Pattern PROGRAMMES = Pattern.compile("/list/(-?\\d+)/LANG/programme\\.json");
	private static final Pattern PAGE = Pattern.compile("/category/(-?\\d+)/LANG/list/(\\d+)\\.json");

	private final List<String> tokens = new ArrayList<String>();

	@Override
	protected Answer answer(Request request) throws Exception {
		String path = request.path;
		if (path.equals("/app/springboard.json")) {
			return json(new JSONObject(dataText("content/content.json")).getJSONArray("springboard").toString());
		}
		if (path.equals("/device/android/")) {
			return json(register(request.params.get("token")).toString());
		}
		if (path.startsWith("/content/") && !path.endsWith(".json")) {
			return file(path.substring(1));
		}
		Matcher lang = LANG.matcher(path);
		if (!lang.find()) {
			return null;
		}
		JSONObject content = content(lang.group(1));
		// the path with its language written LANG, e.g. /list/LANG/category.json
		String rule = lang.replaceFirst("/LANG/");
		if (rule.equals("/list/LANG/category.json")) {
			return json(content.getJSONArray("categories").toString());
		}
		if (rule.equals("/list/LANG/programme.json")) {
			return json(select(content.getJSONArray("programmes"), "isDefault", "1").toString());
		}
		if (rule.equals("/app/android/LANG/appSuggestion.json")) {
			return json(content.getJSONArray("appSuggestions").toString());
		}
		if (rule.equals("/getProgramme/LANG/")) {
			return json(byIds(content.getJSONArray("programmes"), request.params, null).toString());
		}
		if (rule.equals("/getProgrammeItem/LANG/")) {
			return json(byIds(items(content), request.params, request.params.get("type")).toString());
		}
		if (rule.startsWith("/search/LANG/")) {
			return json(search(items(content), request.params.get("word")).toString());
		}
		Matcher matcher = PROGRAMMES.matcher(rule);
		if (matcher.matches()) {
			JSONArray programmes = select(content.getJSONArray("programmes"), "categoryId", matcher.group(1));
			return programmes.length() == 0 ? null : json(programmes.toString());
		}
		matcher = PAGE.matcher(rule);
		if (matcher.matches()) {
			return page(content, matcher.group(1), Integer.parseInt(matcher.group(2)));
		}
		return null;
	}

	/** The tokens devices registered with, oldest first. */
	public List<String> tokens() {
		synchronized (tokens) {
			return new ArrayList<String>(tokens);
		}
	}

	/** Keeps the token and answers the uid (one per token) and an access token derived from it. */
	private JSONObject register(String token) throws Exception {
		int index;
		synchronized (tokens) {
			index = tokens.indexOf(token);
			if (index < 0) {
				tokens.add(token);
				index = tokens.size() - 1;
			}
		}
		String accessToken = UUID.nameUUIDFromBytes(String.valueOf(token).getBytes(StandardCharsets.UTF_8)).toString();
		return new JSONObject().put("uid", String.valueOf(1001 + index)).put("accessToken", accessToken);
	}

	/** The data in one language; each item also gets its programme's title as "programme". */
	private JSONObject content(String lang) throws Exception {
		JSONObject content = new JSONObject(dataText("content/content.json"));
		JSONArray programmes = content.getJSONArray("programmes");
		JSONObject lists = content.getJSONObject("lists");
		for (int i = 0; i < programmes.length(); i++) {
			JSONObject programme = programmes.getJSONObject(i);
			JSONArray items = lists.getJSONArray(programme.getString("id"));
			for (int j = 0; j < items.length(); j++) {
				items.getJSONObject(j).put("programme", programme.get("title"));
			}
		}
		return (JSONObject) localized(content, lang);
	}

	/** The value with every {"Zhtw": ..., "Zhcn": ...} object replaced by its text in lang. */
	private static Object localized(Object value, String lang) throws Exception {
		if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			JSONArray copy = new JSONArray();
			for (int i = 0; i < array.length(); i++) {
				copy.put(localized(array.get(i), lang));
			}
			return copy;
		}
		if (value instanceof JSONObject) {
			JSONObject object = (JSONObject) value;
			if (object.has(lang)) {
				return object.get(lang);
			}
			JSONObject copy = new JSONObject();
			for (Iterator<String> keys = object.keys(); keys.hasNext();) {
				String key = keys.next();
				copy.put(key, localized(object.get(key), lang));
			}
			return copy;
		}
		return value;
	}

	/** The entries whose key has the given value. */
	private static JSONArray select(JSONArray entries, String key, String value) throws Exception {
		JSONArray selected = new JSONArray();
		for (int i = 0; i < entries.length(); i++) {
			if (entries.getJSONObject(i).getString(key).equals(value)) {
				selected.put(entries.getJSONObject(i));
			}
		}
		return selected;
	}

	/** The items of every list, list by list. */
	private static JSONArray items(JSONObject content) throws Exception {
		JSONArray items = new JSONArray();
		JSONObject lists = content.getJSONObject("lists");
		for (Iterator<String> keys = lists.keys(); keys.hasNext();) {
			JSONArray list = lists.getJSONArray(keys.next());
			for (int i = 0; i < list.length(); i++) {
				items.put(list.get(i));
			}
		}
		return items;
	}

	/**
	 * The entries named by the parameters id[0], id[1]..., in the order asked, unknown ids left out.
	 * With a type, only items of that type: "video" asks for videos, any other for the rest.
	 */
	private static JSONArray byIds(JSONArray entries, Map<String, String> params, String type) throws Exception {
		JSONArray found = new JSONArray();
		for (Map.Entry<String, String> param : params.entrySet()) {
			if (!param.getKey().matches("id\\[\\d+\\]")) {
				continue;
			}
			for (int i = 0; i < entries.length(); i++) {
				JSONObject entry = entries.getJSONObject(i);
				if (entry.getString("id").equals(param.getValue())
						&& (type == null || "video".equals(type) == "video".equals(entry.getString("type")))) {
					found.put(entry);
				}
			}
		}
		return found;
	}

	/** The items whose title or text (HTML tags left out) holds the word, ignoring case. */
	private static JSONArray search(JSONArray items, String word) throws Exception {
		JSONArray found = new JSONArray();
		if (word == null || word.isEmpty()) {
			return found;
		}
		word = word.toLowerCase();
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			String text = item.getString("title") + "\n" + item.getString("content").replaceAll("<[^>]*>", "");
			if (text.toLowerCase().contains(word)) {
				found.put(item);
			}
		}
		return found;
	}

	/** One page of a programme's items (pageSize a page, from 1), or null (404) past the last. */
	private static Answer page(JSONObject content, String programmeID, int page) throws Exception {
		JSONArray list = content.getJSONObject("lists").optJSONArray(programmeID);
		int size = content.getInt("pageSize");
		if (list == null || page < 1 || (page - 1) * size >= list.length()) {
			return null;
		}
		JSONArray items = new JSONArray();
		for (int i = (page - 1) * size; i < Math.min(page * size, list.length()); i++) {
			items.put(list.get(i));
		}
		return json(items.toString());
	}
}
