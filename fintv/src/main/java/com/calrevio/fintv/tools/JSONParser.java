/*
 * Turns JSON array text into model objects: Program lists, News lists with images or videos, app
 * suggestion maps and a single springboard image link. Each parser walks the top-level array in
 * order, reads required keys with get calls and reads optional ones only after a has check.
 * Programme image links and video fields pass through removeSpace. One try block wraps each whole
 * loop, so a malformed item ends parsing and the method returns what it built before that item, or
 * an empty list, or null for the springboard, when the text is not a JSON array. Date strings are
 * reshaped with the dateFormat resource, which is why those parsers need a Context.
 */
package com.calrevio.fintv.tools;

import android.content.Context;
import android.util.Log;

import com.calrevio.fintv.R;
import com.calrevio.fintv.model.News;
import com.calrevio.fintv.model.Program;
import com.calrevio.fintv.model.Video;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON Parser
 * 
 */


public class JSONParser {
    
    /**
     * Replace spaces in image link with "%20", a space (" ") makes the
     * image link invalid
     * 
     * @param inputString
     * @return the link with spaces encoded
     */
    public static String removeSpace(String inputString) {

        // replaceAll takes a regex, but a single space matches literally. Only the space character
        // is encoded, so tabs and other reserved characters pass unchanged; for example, a b.jpg
        // becomes a%20b.jpg.
        String filteredString = inputString.replaceAll(" ", "%20");
        return filteredString;
    }

    /**
     * Parse the default programme list data
     * 
     */
    public static ArrayList<Program> parserDefaultProgramme(String result) {
        // An item is added only after all its required keys have been read, so a failing item is
        // never partly added; items before it are kept and later ones are dropped.
        ArrayList<Program> programList = new ArrayList<Program>();

        try {
            JSONArray jsonArray = new JSONArray(result);
            // Items are read by index in array order, so the returned list keeps the order of the
            // input array.
            for (int x = 0; x < jsonArray.length(); x++) {
                JSONObject jsonObject = jsonArray.getJSONObject(x);
                Program program = new Program();

                // ID is required
                program.setID(jsonObject.getInt("id"));
                // CategoryID is required
                program.setCategoryId(jsonObject.getInt("categoryId"));

                // order is optional
                if (jsonObject.has("order")) {
                    // Optional fields check has first, so an absent key leaves the setter uncalled
                    // instead of throwing; a key that is present with a non-numeric value still
                    // throws.
                    program.setOrder(jsonObject.getInt("order"));
                }

                // title is required
                program.setTitle(jsonObject.getString("title"));
                // type is required
                program.setType(jsonObject.getString("type"));

                // link is optional, for webview
                if (jsonObject.has("link")) {
                    program.setLink(jsonObject.getString("link"));
                }

                // isDefault is optional
                if (jsonObject.has("isDefault")) {
                    program.setIsDefault(jsonObject.getInt("isDefault"));
                }

                // position is optional
                if (jsonObject.has("position")) {
                    program.setPosition(jsonObject.getInt("position"));
                }

                // imageList is optional
                if (jsonObject.has("imageList")) {
                    JSONArray jsonArrayImageList = jsonObject
                            .getJSONArray("imageList");

                    // Each key fills its own list and entries lacking that key are skipped, so the
                    // four lists can differ in length and an index in one need not match another.
                    // For example, [{imageHDBig:a, imageLDBig:b}, {imageHDBig:c}] gives HD big [a,
                    // c] and LD big [b].
                    ArrayList<String> hdBigImageList = new ArrayList<String>();
                    ArrayList<String> hdSmallImageList = new ArrayList<String>();
                    ArrayList<String> ldBigImageList = new ArrayList<String>();
                    ArrayList<String> ldSmallImageList = new ArrayList<String>();

                    for (int i = 0; i < jsonArrayImageList.length(); i++) {
                        HashMap<String, String> hashMapImageList = new HashMap<String, String>();
                        JSONObject jsonObjectImageList = jsonArrayImageList
                                .getJSONObject(i);

                        // imageHDBig is optional
                        if (jsonObjectImageList.has("imageHDBig")) {
                            hdBigImageList.add(removeSpace(jsonObjectImageList
                                    .getString("imageHDBig")));
                        }

                        // imageHDSmall is optional
                        if (jsonObjectImageList.has("imageHDSmall")) {
                            hdSmallImageList.add(removeSpace(jsonObjectImageList
                                    .getString("imageHDSmall")));
                        }

                        // imageLDBig is optional
                        if (jsonObjectImageList.has("imageLDBig")) {
                            ldBigImageList.add(removeSpace(jsonObjectImageList
                                    .getString("imageLDBig")));
                        }

                        // imageLDSmall is optional
                        if (jsonObjectImageList.has("imageLDSmall")) {
                            ldSmallImageList.add(removeSpace(jsonObjectImageList
                                    .getString("imageLDSmall")));
                        }
                    }
                    // These setters run only when imageList is present; without it, no image list
                    // is set here.
                    program.setImageHDBigList(hdBigImageList);
                    program.setImageHDSmallList(hdSmallImageList);
                    program.setImageLDBigList(ldBigImageList);
                    program.setImageLDSmall(ldSmallImageList);
                }

                // param1 is optional
                if (jsonObject.has("param1")) {
                    program.setParam1(jsonObject.getString("param1"));
                }

                // param2 is optional
                if (jsonObject.has("param2")) {
                    program.setParam2(jsonObject.getString("param2"));
                }

                programList.add(program);

            }

        } catch (JSONException e) {
            // A missing id, categoryId, title or type in item x ends the loop and returns items 0
            // to x-1.
            e.printStackTrace();
        }
        return programList;
    }

    /**
     * Parse the programme list data.
     * 
     */
    public static ArrayList<Program> parserProgramme(String result) {
        // Uses the same required keys and image handling as parserDefaultProgramme, but never
        // reads link or isDefault, and reads position after the image lists.
        ArrayList<Program> programList = new ArrayList<Program>();

        try {
            JSONArray jsonArray = new JSONArray(result);
            for (int x = 0; x < jsonArray.length(); x++) {
                JSONObject jsonObject = jsonArray.getJSONObject(x);

                Program program = new Program();

                // ID is required
                program.setID(jsonObject.getInt("id"));
                // CategoryID is required
                program.setCategoryId(jsonObject.getInt("categoryId"));

                // order is optional
                if (jsonObject.has("order")) {
                    program.setOrder(jsonObject.getInt("order"));
                }

                // title is required
                program.setTitle(jsonObject.getString("title"));
                // type is required
                program.setType(jsonObject.getString("type"));

                // imageList is optional
                if (jsonObject.has("imageList")) {
                    JSONArray jsonArrayImageList = jsonObject
                            .getJSONArray("imageList");

                    ArrayList<String> hdBigImageList = new ArrayList<String>();
                    ArrayList<String> hdSmallImageList = new ArrayList<String>();
                    ArrayList<String> ldBigImageList = new ArrayList<String>();
                    ArrayList<String> ldSmallImageList = new ArrayList<String>();

                    for (int i = 0; i < jsonArrayImageList.length(); i++) {
                        JSONObject jsonObjectImageList = jsonArrayImageList
                                .getJSONObject(i);

                        // imageHDBig is optional
                        if (jsonObjectImageList.has("imageHDBig")) {
                            hdBigImageList.add(removeSpace(jsonObjectImageList
                                    .getString("imageHDBig")));
                        }

                        // imageHDSmall is optional
                        if (jsonObjectImageList.has("imageHDSmall")) {
                            hdSmallImageList.add(removeSpace(jsonObjectImageList
                                    .getString("imageHDSmall")));
                        }

                        // imageLDBig is optional
                        if (jsonObjectImageList.has("imageLDBig")) {
                            ldBigImageList.add(removeSpace(jsonObjectImageList
                                    .getString("imageLDBig")));
                        }

                        // imageLDSmall is optional
                        if (jsonObjectImageList.has("imageLDSmall")) {
                            ldSmallImageList.add(removeSpace(jsonObjectImageList
                                    .getString("imageLDSmall")));
                        }
                    }

                    program.setImageHDBigList(hdBigImageList);
                    program.setImageHDSmallList(hdSmallImageList);
                    program.setImageLDBigList(ldBigImageList);
                    program.setImageLDSmall(ldSmallImageList);
                }

                // position is optional
                if (jsonObject.has("position")) {
                    program.setPosition(jsonObject.getInt("position"));
                }

                // param1 is optional
                if (jsonObject.has("param1")) {
                    program.setParam1(jsonObject.getString("param1"));
                }

                // param2 is optional
                if (jsonObject.has("param2")) {
                    program.setParam2(jsonObject.getString("param2"));
                }

                programList.add(program);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return programList;
    }

    /**
     * Parse the app suggestion list
     * 
     */
    public static ArrayList<HashMap<String, Object>> parserAppSuggestion(
            String result) {
        // Each map gets name, icon and location as strings, with the icon stored without
        // removeSpace. Any Exception, not only JSONException, ends the loop, so a missing key
        // keeps only the apps before it.
        ArrayList<HashMap<String, Object>> appList = new ArrayList<HashMap<String, Object>>();

        try {
            JSONArray jsonArray = new JSONArray(result);
            for (int x = 0; x < jsonArray.length(); x++) {
                JSONObject jsonObject = jsonArray.getJSONObject(x);

                HashMap<String, Object> app = new HashMap<String, Object>();
                app.put("name", jsonObject.getString("name"));
                app.put("icon", jsonObject.getString("icon"));
                app.put("location", jsonObject.getString("location"));

                appList.add(app);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appList;
    }

    /**
     * Parse the springboard image link
     * 
     */
    public static String parserSpringboard(String result) {
        // Every item overwrites imageLink, so the last item's image is returned; for example,
        // [{image:A}, {image:B}] gives B. An empty array or unparsable text returns null, and an
        // item lacking image returns the link from the item before it, or null.
        String imageLink = null;

        try {
            JSONArray jsonArray = new JSONArray(result);
            for (int x = 0; x < jsonArray.length(); x++) {
                JSONObject jsonObject = jsonArray.getJSONObject(x);

                imageLink = jsonObject.getString("image");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imageLink;
    }

    /**
     * Parse the News Programme data
     * 
     */
    public static ArrayList<News> parserNewsProgramme(String result,
            Context context) {
        Log.i("jsonText", result);
        ArrayList<News> newsList = new ArrayList<News>();

        try {
            JSONArray jsonArray = new JSONArray(result);
            for (int x = 0; x < jsonArray.length(); x++) {
                JSONObject jsonObject = jsonArray.getJSONObject(x);

                News newsData = new News();
                // id and title are required, and either one missing ends the parse with the items
                // built so far.
                newsData.setNewsID(jsonObject.getInt("id"));
                newsData.setNewsTitle(jsonObject.getString("title"));

                // image is optional

                if (jsonObject.has("imageList")) {
                    // Each imageList entry needs image, dimension and thumbnail, which are stored
                    // unchanged without removeSpace; a missing one ends the whole parse, not just
                    // this item.
                    JSONArray jsonArrayImageList = jsonObject
                            .getJSONArray("imageList");
                    ArrayList<HashMap<String, Object>> imageList = new ArrayList<HashMap<String, Object>>();

                    for (int i = 0; i < jsonArrayImageList.length(); i++) {
                        HashMap<String, Object> itemIdImage = new HashMap<String, Object>();
                        JSONObject jsonObjectImageList = jsonArrayImageList
                                .getJSONObject(i);
                        itemIdImage.put("image",
                                jsonObjectImageList.getString("image"));
                        itemIdImage.put("dimension",
                                jsonObjectImageList.getString("dimension"));
                        itemIdImage.put("thumbnail",
                                jsonObjectImageList.getString("thumbnail"));

                        imageList.add(itemIdImage);
                    }

                    // The list keeps the input order of images, and each map holds three string
                    // values.
                    newsData.setNewsImageList(imageList);

                }

                // date is required, so a missing key ends the parse, but any failure inside the
                // reshaping below keeps the raw string as the date.
                String date = jsonObject.getString("date");
                // Modify date format
                try {
                    // Expects Y-M-D h:m with optional seconds. Splitting on - gives Y, M and D
                    // h:m:s; splitting the last part on a space gives D and h:m:s; splitting that
                    // on : gives h and m, so seconds are dropped. A string without a time part
                    // throws ArrayIndexOutOfBoundsException here and is kept as sent.
                    String[] split_date = date.split("-");
                    String year = split_date[0];
                    String month = split_date[1];
                    String[] split_date_2 = split_date[2].split(" ");

                    String day = split_date_2[0];
                    String time = split_date_2[1];
                    String[] split_time = time.split(":");
                    String hour = split_time[0];
                    String minute = split_time[1];

                    // R.string.dateFormat uses "a" in place of "%"
                    String oriDateFormat = context.getString(R.string.dateFormat);
                    // Every letter a in the resource becomes %, so a text such as a1$s becomes
                    // %1$s; the resource text therefore may contain no other letter a.
                    String dateFormat = oriDateFormat.replace("a", "%");
                    // Arguments are passed as strings in the order year, month, day, hour, minute.
                    // A pattern asking for a numeric conversion throws
                    // IllegalFormatConversionException, which is caught below.
                    date = String.format(dateFormat, year, month, day,
                            hour, minute);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                
                newsData.setNewsDate(date);
                newsData.setNewsDesc(jsonObject.getString("content"));

                newsList.add(newsData);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return newsList;
    }

    /**
     * Parse the Video Programme data, contains image, video and length
     * of each video, also with ID, date, title and description
     * 
     */
    public static ArrayList<News> parserVideoProgramme(String result,
            Context context) {
        // Handles id, title, date reshaping and content the same way as parserNewsProgramme,
        // without the logging or imageList, and each item must also carry a videoList array.
        ArrayList<News> newsList = new ArrayList<News>();

        try {
            String jsonText = new String(result);
            JSONArray jsonArray = new JSONArray(jsonText);
            for (int x = 0; x < jsonArray.length(); x++) {
                JSONObject jsonObject = jsonArray.getJSONObject(x);

                News newsData = new News();
                newsData.setNewsID(jsonObject.getInt("id"));
                newsData.setNewsTitle(jsonObject.getString("title"));

                String date = jsonObject.getString("date");

                // Modify date format
                try {
                    String[] split_date = date.split("-");
                    String year = split_date[0];
                    String month = split_date[1];
                    String[] split_date_2 = split_date[2].split(" ");

                    String day = split_date_2[0];
                    String time = split_date_2[1];
                    String[] split_time = time.split(":");
                    String hour = split_time[0];
                    String minute = split_time[1];

                    // R.string.dateFormat uses "a" in place of "%"
                    String oriDateFormat = context.getString(R.string.dateFormat);
                    String dateFormat = oriDateFormat.replace("a", "%");
                    date = String.format(dateFormat, year, month, day,
                            hour, minute);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                newsData.setNewsDate(date);
                newsData.setNewsDesc(jsonObject.getString("content"));

                // videoList is required here, unlike imageList in the news parser. Each video
                // needs image, video and length, and all three pass through removeSpace.
                JSONArray videoImageArray = jsonObject
                        .getJSONArray("videoList");

                ArrayList<Video> videoList = new ArrayList<Video>();
                // An empty videoList gives an empty list for that item, not an error.
                for (int j = 0; j < videoImageArray.length(); j++) {
                    Video video_data = new Video();

                    JSONObject _videoImageArray = videoImageArray
                            .getJSONObject(j);
                    video_data.image = removeSpace(_videoImageArray
                            .getString("image"));
                    video_data.video = removeSpace(_videoImageArray
                            .getString("video"));
                    video_data.length = removeSpace(_videoImageArray
                            .getString("length"));

                    videoList.add(video_data);
                }
                newsData.setVideoList(videoList);

                newsList.add(newsData);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return newsList;
    }

}
