/*
 * String checks and JSON field extraction: a named field of a JSON object, or by default the first
 * non-empty of data, item and items, is taken as text and mapped by Gson to the requested type,
 * with null returned when nothing usable is found.
 */
package com.gc.app.common.util;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class StringUtil
{
    /**
     * 是否空
     */
    public static boolean isEmpty(Object str)
    {
        // Only null or an object equal to "" counts as empty; whitespace-only strings do not.
        return ((str == null) || "".equals(str)) ? true : false;
    }

    /**
     * 是否由数字组成的字符串
     */
    public static boolean isNumeric(String str)
    {
        if (str == null || str.length() <= 0)
        {
            return false;
        }

        // Matches ASCII digits only, so "-1", "1.5" and " 12" give false; the empty string, which
        // this pattern would accept, is ruled out above.
        Pattern pattern = Pattern.compile("^[0-9]*$");
        return pattern.matcher(str).matches();
    }
    
    public static <T> T getJSONObjFromString(String response, String name, Class<?> clazz) 
    {
        // The cast to Type selects the Type overload instead of calling this one again.
        return getJSONObjFromString(response, name, (Type)clazz);
    }
    
    /**
     * 解析 JSON 中指定字段；未指定字段时依次尝试 data、item、items
     */
    public static <T> T getJSONObjFromString(String response, String name, Type type) 
    {
        T model = null;
        if(!TextUtils.isEmpty(response)) 
        {    
            try 
            {
                JSONObject obj = new JSONObject(response);
                String result = null;
                if(!TextUtils.isEmpty(name)) 
                {
                    // A missing name throws JSONException, which the outer catch turns into a null
                    // result; nested objects and arrays come back as their JSON text, which Gson
                    // then parses.
                    result = obj.getString(name); 
                } 
                else 
                {
                    try
                    {
                        // Each fallback key is tried only while result is still empty, and a
                        // missing key resets result to null and moves on. Example:
                        // {"data":"","item":{"id":1}} yields the text {"id":1}.
                        result = obj.getString("data");
                    }
                    catch (Exception e)
                    {
                        result = null;
                    }
                    try
                    {
                        if (TextUtils.isEmpty(result)) {
                            result = obj.getString("item");
                        }
                    }
                    catch (Exception e)
                    {
                        result = null;
                    }
                    try
                    {
                        if (TextUtils.isEmpty(result)) {
                            result = obj.getString("items");
                        }
                    }
                    catch (Exception e)
                    {
                        result = null;
                    }
                }
                
                if(!TextUtils.isEmpty(result)) 
                {
                    // Gson parse errors are not JSONException, so malformed field content reaches
                    // the caller as an unchecked exception.
                    model = new Gson().fromJson(result, type); 
                }        
            } 
            catch (JSONException e) 
            {
                // Invalid response JSON is printed and null returned.
                e.printStackTrace();
            }
        }
        return model;    
    }
    
    public static <T> T getJSONObjFromString(String response, Type type) 
    {
        return getJSONObjFromString(response,null,type);
    }
    
}
