/*
 * Holds a folder listing: scalar fields sit in the inherited slots, while the list slot keeps a
 * JSON array as raw text. getFolderList and getFileList parse that text on every call, wrapping it
 * through strToJson so JSONObject can read it, and keep only entries whose fkind is D or F
 * respectively. Results go into two lists owned by this object and are returned directly, so a
 * later call to the same getter clears and refills the list a caller already holds.
 */
package com.jay.openapi.network.response;

import android.util.Log;

import com.jay.openapi.network.response.DataSet.CloudFileDataSet;
import com.jay.openapi.network.response.DataSet.CloudFolderDataSet;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudListResponse extends BasicResponse implements Serializable {

    /**
     * Constant names are the keys setValue accepts; the value for getTotalCnt must be stored under
     * toatalCnt, spelled as here.
     */
    public enum DataElement {
        currentFolderId,	// 현재폴더 ID
        toatalCnt,  //전체 아이템 수
        change, // 변경 유무
        currentDt, // 현재 유닉스 타임
        list; // 아이템 리스트
    }


    /**
     * Each getter clears its list and refills it, so repeated calls return the same entries.
     */
    ArrayList<CloudFileDataSet> mCloudFileArray;
    ArrayList<CloudFolderDataSet> mCloudFolderArray;

    @Override
    public Enum[] getElementList() {

        return DataElement.values();
    }

    @Override
    public int getElementIndex(String key) {

        return DataElement.valueOf(key).ordinal();
    }

    public CloudListResponse(){
        super();
        mCloudFileArray = new ArrayList<>();
        // Both lists exist before any getter runs, so clear() never meets null.
        mCloudFolderArray = new ArrayList<>();
    }

    public String getCurrentFolderId() {

        return getValue(DataElement.currentFolderId.name());

    }

    public String getTotalCnt() {
        // Reads the slot named toatalCnt; a value set under totalCnt would throw in
        // getElementIndex and be lost.
        return getValue(DataElement.toatalCnt.name());

    }
    public String getChange() {
        return getValue(DataElement.change.name());

    }

    public String getCurrentDt() {
        return getValue(DataElement.currentDt.name());

    }

    public ArrayList<CloudFolderDataSet> getFolderList(){
        mCloudFolderArray.clear();
        String jsonString = getValue(DataElement.list.name());

        // With no stored list text the method returns the empty list.
        if(jsonString != null) {
            try {
                // Example: stored text [{"fkind":"D",...}] becomes {"list":[{"fkind":"D",...}]},
                // and getJSONArray("list") yields the one-element array.
                JSONArray jsonArray = new JSONObject(strToJson(jsonString)).getJSONArray("list");
                int nArrayLen = jsonArray.length();
                Log.e("All Count", String.valueOf(nArrayLen));
                for (int i = 0; i < nArrayLen; i++) {
                    CloudFolderDataSet mDataSet = new CloudFolderDataSet();
                    JSONObject jSonObject = jsonArray.getJSONObject(i);
                    mDataSet.setFkind(jSonObject.getString("fkind"));
                    // Entries with another fkind are read for fkind only and skipped; a missing
                    // fkind throws JSONException.
                    if(mDataSet.getFkind().equals("D")) {
                        // These getString fields are required: the first missing one throws,
                        // ending the loop, and entries added before it stay in the list.
                        mDataSet.setId(jSonObject.getString("id"));
                        mDataSet.setName(jSonObject.getString("name"));
                        mDataSet.setRegDt(jSonObject.getString("regDt"));
                        mDataSet.setModDt(jSonObject.getString("modDt"));
                        // optString gives an empty string when the key is absent, so these fields
                        // never stop the parse.
                        mDataSet.setChangeType(jSonObject.optString("changeType"));
                        mDataSet.setFullcode(jSonObject.optString("fullcode"));

                        mCloudFolderArray.add(mDataSet);
                    }
                }
            } catch (JSONException e) {
                // Parse failures are only logged; the caller gets whatever was collected before
                // the failure.
                Log.e("UBoxAllContents", "JSon ERR");
            }
        }
        return mCloudFolderArray;
    }

    public ArrayList<CloudFileDataSet> getFileList(){
        mCloudFileArray.clear();
        String jsonString = getValue(DataElement.list.name());
        if(jsonString != null) {
            try {
                JSONArray jsonArray = new JSONObject(strToJson(jsonString)).getJSONArray("list");
                int nArrayLen = jsonArray.length();
                for (int i = 0; i < nArrayLen; i++) {
                    CloudFileDataSet mDataSet = new CloudFileDataSet();
                    JSONObject jSonObject = jsonArray.getJSONObject(i);
                    mDataSet.setFkind(jSonObject.getString("fkind"));
                    // Only files are kept here, the mirror of the D filter in getFolderList.
                    if(mDataSet.getFkind().equals("F")) {
                        // These nine getString fields, id through shotDt, are required; the first
                        // missing one throws and stops the loop.
                        mDataSet.setId(jSonObject.getString("id"));
                        mDataSet.setFolderId(jSonObject.getString("folderId"));
                        mDataSet.setName(jSonObject.getString("name"));
                        mDataSet.setSize(jSonObject.getString("size"));
                        mDataSet.setRegDt(jSonObject.getString("regDt"));
                        mDataSet.setModDt(jSonObject.getString("modDt"));
                        mDataSet.setWidth(jSonObject.getString("width"));
                        mDataSet.setHeight(jSonObject.getString("height"));
                        mDataSet.setShotDt(jSonObject.getString("shotDt"));
                        // The remaining media fields are optional and default to an empty string.
                        mDataSet.setChangeType(jSonObject.optString("changeType"));
                        mDataSet.setBitrate(jSonObject.optString("bitrate"));
                        mDataSet.setArtist(jSonObject.optString("artist"));
                        mDataSet.setSongTitle(jSonObject.optString("songTitle"));
                        mDataSet.setAlbumTitle(jSonObject.optString("albumTitle"));
                        mDataSet.setEncodingStatus(jSonObject.optString("encodingStatus"));
                        mDataSet.setPlaytime(jSonObject.optString("playtime"));
                        mDataSet.setThumbnailUrl(jSonObject.optString("thumbnailUrl"));
                        mCloudFileArray.add(mDataSet);
                    }
                }
            } catch (JSONException e) {
                Log.e("UBoxAllContents", "JSon ERR : changeType 확인");
            }
        }

        return mCloudFileArray;
    }

    private String strToJson(String jsonString) {
        // The stored value is a bare array, which the JSONObject constructor cannot parse, so it
        // is wrapped as the value of a list key.
        String parse = "{\"list\":" + jsonString + "}";
        return parse;
    }

}
