/*
 * Loads plugin modules shipped as jar files. loadModule makes sure <name>.jar exists under
 * files/modules, getting it through FilesUtils.CopyFile when it is absent. It then wraps that jar
 * in a DexClassLoader whose parent is the app's loader, and loadPluginClass resolves a class name
 * through such a loader. load_status and its constants are per-instance state that callers set and
 * read.
 */
package com.elrerel.base;

import android.content.Context;

import dalvik.system.DexClassLoader;

import java.io.File;

public class DynamicLoad {

	private final static String TAG = DynamicLoad.class.getName();
	/**
	 * -1 means unset; it matches none of the constants below.
	 */
	private  int load_status = -1;
	public final static int LOAD_FAIL = 0;
	public final static int LOAD_SUC = 1;
	public final static int LOAD_DOWNING = 2;
	public final static int LOAD_DOWN = 3;

	public int getLoad_status() {
		return load_status;
	}

	public void setLoad_status(int load_status) {
		this.load_status = load_status;
	}

	public static Class<?> loadPluginClass(ClassLoader mClassLoader, String classStr) {
        Class<?> mainClass = null;
        try {
        	if(mClassLoader!=null){
        		if (classStr != null && !classStr.equals("")) {
                	// Passing true initializes the class, running the plugin's static
                	// initializers; a null loader or an empty name returns null without trying.
                	mainClass = Class.forName(classStr, true, mClassLoader);
                }
        	}
		} catch (ClassNotFoundException e) {
			Logger.e(TAG, "loadPluginClass " + e.toString());
		}
		return mainClass;
	}

    public static DexClassLoader loadModule(Context ctx,String modulesName){
        String dexPackageName = getDexPackageName(modulesName);
        String loadDir = ctx.getFilesDir().getPath()+"/modules";
        String loadFile = loadDir +"/"+ dexPackageName;

        File tempFile = new File(loadFile);
        // An existing jar is reused without copying it again, so the loader gets whatever file is
        // already in modules.
        if(!tempFile.exists()){
            boolean isSuc = FilesUtils.CopyFile(ctx, dexPackageName, "plugins", loadDir, 1);
            if (!isSuc) {
                // Deletes whatever the failed copy left behind, so the next call tries again.
                tempFile.delete();
                return null;
            }
        }
        return createDexClassLoader(ctx,loadFile,modulesName);
    }

    public static String getDexPackageName(String name){
        return name+".jar";
    }
    private static DexClassLoader createDexClassLoader(Context ctx,String dexPath,String moduleName) {
        File dexOutputDir = ctx.getDir("dex", Context.MODE_PRIVATE);
        String dexOutputPath = dexOutputDir.getAbsolutePath();
        String mNativeLibDir = ctx.getDir("lib", Context.MODE_PRIVATE).getAbsolutePath();
        // Optimized dex goes to the app's private "dex" directory, and native libraries are looked
        // up in its "lib" directory.
        DexClassLoader loader = new DexClassLoader(dexPath,
                dexOutputPath, mNativeLibDir,
                ctx.getClassLoader());
        return loader;
    }

}
