/*
 * Reads one value from a Java properties file, either by filesystem path or from the app's assets.
 * Returns an empty string when opening or parsing fails.
 */
package com.elrerel.base;

import android.content.Context;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

public class ReadAccets {
    private static final String TAG = "ReadAccets";
    public static final String UNZIP_FILES_DIR_NAME = // 解压到的目标文件夹
            "assets" + "/";
    /**
     * getInstance ignores its Context and always returns this single instance.
     */
    private static final ReadAccets INSTANCE = new ReadAccets();
    public static ReadAccets getInstance(Context ctx) {
    	return INSTANCE;
    }
    
    //从本地文件中按key读取配置参数
    public static String getParamsFromFile(Context ctx, String filename, String key) {
    	String resultStr = "";
    	try {
			FileInputStream fis = new FileInputStream(filename);
        	Properties pp= new Properties();  
        	try { pp.load(fis); } finally { fis.close(); }
        	// Properties.load reads ISO 8859-1 text, and getProperty returns null for an absent
        	// key. Callers therefore get null for a missing key but an empty string for a missing
        	// file.
        	resultStr = pp.getProperty(key);
			
		} catch (Exception e) {
			Logger.e(TAG, "getParamsFromFile " + e.toString());
		}
    	Logger.i(TAG, "getParamsFromFile resultstr:" + resultStr);
        return resultStr;
    }
    
    //从assets文件中按key读取配置参数
    public static String getParamsFromAssets(Context ctx, String filename, String key) {
    	String resultStr = "";
    	try {
			InputStream is = ctx.getResources().getAssets().open(filename);
        	Properties pp= new Properties();  
        	try { pp.load(is); } finally { is.close(); }
        	resultStr = pp.getProperty(key);		
		} catch (Exception e) {
			Logger.e(TAG, "getParamsFromAssets " + e.toString());
		}
    	Logger.i(TAG, "getParamsFromAssets resultstr:" + resultStr);
        return resultStr;
    }

}
