/*
 * Builds JSON request bodies from folder and file ids, and splits ';'-separated paths. One eagerly
 * created instance is shared through getInstance, and it holds no state besides the log tag.
 * makeJsonIds and makeJsonFolderName use org.json, while makeFileControlJson assembles its text by
 * hand. Each logs its result at error level before returning it.
 */
package com.jay.openapi.utils;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpenUtils {
    /**
     * Created when the class loads, so getInstance needs no locking.
     */
    private static OpenUtils instance = new OpenUtils();
    private final String TAG = "OpenUtils";

    public static final String FOLDERIDS = "folderIds";
    public static final String FILEIDS = "fileIds";

    public static OpenUtils getInstance()
    {
        return instance;
    }

    /**
     * Example: key FOLDERIDS with values {"a","b"} gives {"folderIds":["a","b"]}. An empty array
     * gives an empty list, and a null array throws NullPointerException at length.
     */
    public String makeJsonIds(String jsonKey, String[] jsonValues)
    {
        JSONObject obj = new JSONObject();
        JSONArray arr = new JSONArray();

        for(int idx = 0; idx < jsonValues.length; idx++)
        {
            arr.put(jsonValues[idx]);
        }

        try {
            // On failure the object stays empty, and "{}" is returned.
            obj.put(jsonKey,arr);
        } catch (JSONException e) {
            Log.e(TAG,"makeJsonIds Failed");
        }

        Log.e(TAG,obj.toString());
        return obj.toString();
    }

    public String makeJsonFolderName(String folderName)
    {
        JSONObject obj = new JSONObject();
        try {
            obj.put("folderName",folderName);
        } catch (JSONException e) {
            Log.e(TAG,"makeFolderName Failed");
        }

        Log.e(TAG,obj.toString());
        return obj.toString();
    }

    /**
     * Example: destFolderId "d1", fileids {"a","b"} and overwriteMode 1 give
     * {"destFolderId":"d1","fileIds":["a","b"],"overwriteMode":"1"}. The mode is sent as a quoted
     * string, and ids are copied between quotes as they are.
     */
    public String makeFileControlJson(String destFolderId, String[] fileids, int overwriteMode)
    {
        StringBuilder str = new StringBuilder();

        str.append("{");
        str.append("\"destFolderId\":");
        str.append("\"");
        str.append(destFolderId);
        str.append("\"");
        str.append(",");
        str.append("\"");
        str.append(FILEIDS);
        str.append("\"");
        str.append(":[");

        for(int idx = 0; idx < fileids.length; idx++)
        {
            str.append("\"");
            str.append(fileids[idx]);
            str.append("\"");

            // Adds a comma after every id except the last, so a single id gives ["a"] and none
            // gives [].
            if(fileids.length > idx +1)
                str.append(",");
        }

        str.append("]");

        str.append(",");
        str.append("\"");
        str.append("overwriteMode");
        str.append("\"");
        str.append(":\"");
        str.append(String.valueOf(overwriteMode));
        str.append("\"");

        str.append("}");
        Log.e(TAG,str.toString());
        return str.toString();
    }

    /**
     * ';' 로 구분된 경로를 나누어 돌려준다
     */
    public String[] getFullPath(String fullPath)
    {
        // String.split drops trailing empty pieces, so "a;b;" gives {"a","b"}, while "" gives one
        // empty string and a null path throws NullPointerException.
        String[] tmp = fullPath.split(";");
        return tmp;
    }

}
