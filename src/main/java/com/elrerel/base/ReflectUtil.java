/*
 * Calls into classes by reflection, finding each class through a DexClassLoader registered under a
 * module name or through Class.forName. No call targets the named method directly; each goes to a
 * static setParams(String, Object[]) on the class, which receives the method name and the
 * arguments. Failures are logged and give a null result.
 */
package com.elrerel.base;

import dalvik.system.DexClassLoader;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;

public class ReflectUtil {
	
	private final static String TAG = "ReflectUtil";
	/**
	 * Public and replaceable through setLoaders, so it may be null; invoke checks for that.
	 */
	public static HashMap<String, DexClassLoader> loaders = new HashMap<String, DexClassLoader>();
	
	public static HashMap<String, DexClassLoader> getLoaders() {
		return loaders;
	}

	public static void setLoaders(HashMap<String, DexClassLoader> loaders) {
		ReflectUtil.loaders = loaders;
	}

	public static Object invoke(String moduleName, String className, String methodName, Object ... params) {
		DexClassLoader loader = null;
		Object o = null;
		// A null or empty module name skips the map and uses Class.forName, which searches this
		// class's own loader.
		if(moduleName == null || moduleName.equals("")){
			//..do nothing
		} else{
			if (loaders == null) {
				Logger.e(TAG, "invoke loaders is null");
				return o;
			}
			loader = loaders.get(moduleName);
			if(loader == null){
				Logger.e(TAG, "invoke moduleName is error");
				return o;
			}
		}
		
		Class<?> clazz = null;
		if(loader!=null){
			clazz = DynamicLoad.loadPluginClass(loader, className);
	    } else{
		    try {
				clazz = Class.forName(className);
			} catch (Exception e) {
				Logger.e(TAG, "invoke get clazz exception " + e.toString());
			}
	    }
		o = invoke(clazz,methodName,params);
		return o;
	}

    public static Object invoke(Class<?> clazz, String methodName, Object ... params) {
        Object o = null;
        if (clazz != null) {
            try {
                Method setParams = clazz.getMethod("setParams", String.class, Object[].class);
                if(params == null) {
                    Logger.e(TAG, "invoke " + methodName + " params is null");
                    // The arguments given to Method.invoke become setParams' two parameters; when
                    // params is null, setParams gets a one-element array holding null. Passing the
                    // Class as the receiver only works for a static setParams.
                    o = setParams.invoke(clazz, methodName, new Object[]{null});
                } else {
                    o = setParams.invoke(clazz, methodName, params);
                }
            } catch (Exception e) {
                Logger.e(TAG, "invoke " + methodName + " " + e.toString());
            }
        }
        return o;
    }
	
	public static Object getField(String classname, String name) {
		Object o = "";
		try {
			Class<?> strClass = Class.forName(classname);
			Field[] sField = strClass.getDeclaredFields();
			for (Field field : sField) {
				field.setAccessible(true);
				if (field.getName().equals(name)) {
					// Passing the Class as the receiver reads a static field. An instance field
					// throws, and the empty-string default is returned, as it also is when no
					// field matches.
					o = field.get(strClass);
				}
			}
		} catch (Exception e) {
			Logger.e(TAG, e.toString() + "");
		}
		Logger.e(TAG, name + ":" + o);
		return o;
	}
	
}
