/*
 * Provides a null-or-empty string check and a routine that rebuilds the phone and Sina binding
 * flags in preferences from a stored JSON array under "bindings".
 */
package com.weltemex.health.common;

import com.weltemex.health.MyApplication;
import com.weltemex.health.ctl.PreferenceUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComUtil {

    public static boolean isEmpty(String str) {
        if (str == null) return true;
        // Only null and "" count as empty; a string of spaces such as " " returns false.
        if (str.equals("")) return true;

        return false;
    }

    /**
     * 根据已保存的绑定信息刷新手机、新浪绑定状态
     */
    public static void setBindingsString(String strBindings)  {
        // The flags are cleared and sinaName is deleted before the loop, because the loop only
        // ever sets values. A binding absent from the stored list therefore ends up unbound.
        try {
            PreferenceUtils.setBoolean(MyApplication.getInstance(), "isBindPhone", false);
            PreferenceUtils.setBoolean(MyApplication.getInstance(), "isBindSina", false);
            PreferenceUtils.delString(MyApplication.getInstance(), "sinaName");
            String strJsonStr = PreferenceUtils.getString(MyApplication.getInstance(), "bindings");
            // If the stored text is not a JSON array, the catch below takes over, and every flag
            // stays cleared.
            JSONArray oJSONArrayOld = new JSONArray(strJsonStr) ;

            int count = oJSONArrayOld.length();
            for (int i = 0; i < count; i++) {
                JSONObject objOld = oJSONArrayOld.getJSONObject(i);
                String type = objOld.optString("type");
                // optString gives "" when "name" is missing, so a Sina entry without a name stores
                // an empty sinaName. With duplicate Sina entries, the last one wins.
                String name = objOld.optString("name");
                if ("mobile".equals(type)) {
                    PreferenceUtils.setBoolean(MyApplication.getInstance(), "isBindPhone", true);
                }
                if ("sina".equals(type)) {
                    PreferenceUtils.setBoolean(MyApplication.getInstance(), "isBindSina", true);
                    PreferenceUtils.setString(MyApplication.getInstance(), "sinaName", name);
                }
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
