/*
 * Keeps a config file in the app's files directory at the newest version found among three
 * sources: the bundled asset, the copy already in the work directory, and versioned downloads.
 * After that it asks the update server whether a newer file exists. updateFile first picks the
 * local winner, copies it into the work directory, and stores its name and version in the shared
 * modulesInfo before sending the version check. When the reply fills in a download URL and server
 * version, the file is fetched into the download directory. On success the same local selection
 * runs again, so the new download is copied over the work file.
 */
package com.elrerel.update;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.elrerel.base.AppInfoUtils;
import com.elrerel.base.Configs;
import com.elrerel.base.FilesUtils;
import com.elrerel.base.Logger;
import com.elrerel.base.ReadAccets;
import com.elrerel.base.Utils;
import com.elrerel.update.data.CheckMoludesVersion;
import com.elrerel.update.down.DownFileManager;
import com.elrerel.update.model.ModulesInfo;

import java.io.File;
import java.io.IOException;

public class UpdateConfigFileMamnager {
    private Context mCtx = null;
    private String updateUrl = "";
    private String fileName = "";
    private String fileEndName = "";
    private String assetsName = "";

    private String downloadhDir = "";
    private String workDir = "";
    private final String VERSION = "Version";
    /**
     * Shared with CheckMoludesVersion, which writes the server version and download URL into it;
     * downApk reads them back to name and fetch the file.
     */
    private ModulesInfo modulesInfo = new ModulesInfo();

    /**
     * Separator between base name and version in downloaded names, e.g. "cfg_v1.2.0.ini".
     */
    private static final String VERSION_TAG = "_v";

    private final String DOWN_DIR_FILE_NAME = "/download";

    private static final String TAG = "UCFMamnager";

    private static String iniPathDir = "";

    public UpdateConfigFileMamnager(Context ctx,String updateUrl,String fileName,String assetsName){
        this.mCtx = ctx;
        this.updateUrl = updateUrl;
        // The file name must contain a dot and is split at the last one, so "a.b.ini" gives base
        // "a.b" and extension ".ini"; without a dot lastIndexOf gives -1 and substring throws.
        this.fileName = fileName.substring(0,fileName.lastIndexOf("."));
        this.fileEndName = fileName.substring(fileName.lastIndexOf("."));
        this.assetsName = assetsName;
        downloadhDir = setDownLoadPathDir(ctx);
        // The working copy lives at <files dir>/configs/<base><ext>; the download directory is
        // resolved and created here, before any download starts.
        workDir = ctx.getFilesDir().getPath()+"/configs/";
    }

    public void updateFile(){
        final String maxVersion = getMaxVersionAndCopyFileToWorkDir();

        modulesInfo.setModuleName(this.fileName+this.fileEndName);
        modulesInfo.setLocalVersion(maxVersion);
        // Asynchronous; the local version sent is the one just chosen, so the server compares
        // against what is actually in the work directory.
        getServiceVer(mCtx,modulesInfo);
    }

    /**
     * Returns the highest of the three versions and copies the source holding it into the work
     * directory, unless the work copy is already highest. Trace: asset 1.0.1, work 1.0.0, no
     * downloads (so 1.0.0): the download is not above the asset, the asset is above the work copy,
     * so the asset is copied and 1.0.1 returned.
     */
    private String getMaxVersionAndCopyFileToWorkDir(){
        String maxVersion = "1.0.0";
        try {
            String assertsVersion = getAssetsVersion(mCtx, iniPathDir, assetsName);
            String fileVersion = getVersion(mCtx);
            // Starting from the work copy's version means the result stays unchanged when neither
            // other source beats it, and is kept if a later comparison throws.
            maxVersion = fileVersion;
            String downFileVersion = getMaxVersionLocal(mCtx, downloadhDir);
            Log.d(TAG, "assetsVer: " + assertsVersion + " fileVer: " + fileVersion
                    + " downFileVer: " + downFileVersion);
            // The download outranks the asset only when strictly newer; on a tie the asset branch
            // is taken.
            int deff = VersionManagementUtil.compareVersion(downFileVersion, assertsVersion);
            if(deff > 0){
                // Copies only when the download is also newer than the work file, so an up-to-date
                // work file is not overwritten.
                if(VersionManagementUtil.compareVersion(downFileVersion, fileVersion) > 0){
                    maxVersion = downFileVersion;
                    String name = fileName+VERSION_TAG+downFileVersion+fileEndName;
                    FilesUtils.CopyFileToFile(mCtx,downloadhDir,name,workDir,fileName+fileEndName);
                }
            }else{
                if(VersionManagementUtil.compareVersion(assertsVersion, fileVersion) > 0) {
                    maxVersion = assertsVersion;
                    FilesUtils.CopyAssetsFileToFile(mCtx, assetsName, workDir, fileName + fileEndName);
                }
            }
        }catch(Exception e){
            Log.e(TAG, "VersionManagementUtil.compareVersion error:" + e.toString());
        }
        return maxVersion;
    }

    /**
     * 创建下载目录
     */
    private String setDownLoadPathDir(Context ctx) {
        String packageName = AppInfoUtils.getPackageName(ctx);
        String downloadhDir = Utils.checkApkDownpath(ctx, packageName + DOWN_DIR_FILE_NAME);
        if (downloadhDir == null || downloadhDir.equals("")) {
            downloadhDir = Utils.checkDownpath(ctx, DOWN_DIR_FILE_NAME);
        }
        Logger.e(TAG, "downloadhDir " + downloadhDir);
        File apkPathFile = new File(downloadhDir);
        if (!apkPathFile.exists()) {
            try {
                apkPathFile.mkdirs();
            } catch (Exception e) {
                Logger.e(TAG, "createNewFile " + e.toString());
            }
        }
        return downloadhDir;
    }

	private void downApk(Context ctx,String downPath){
        // Both names embed the server version: base "cfg", extension ".ini" and version "2.0.1"
        // give "cfg_v2.0.1.ini" and the temporary "cfg_v2.0.1.tmp".
        String downName =  fileName+"_v"+modulesInfo.getServerVersion()+fileEndName;
        String tempDownSoName = fileName+"_v"+modulesInfo.getServerVersion()+".tmp";
        // The version comes from the server reply, so a value containing separators or ".." could
        // point elsewhere; both names must resolve to files directly inside the download directory
        // or nothing is downloaded.
        if (!isDirectChild(downPath, downName) || !isDirectChild(downPath, tempDownSoName)) {
            Logger.e(TAG, "downApk invalid file name: " + downName);
            return;
        }
        UpdateManager.downFile(ctx,mHandler,modulesInfo.getDownUrl(),downPath,downName,tempDownSoName);
	}

    /**
     * Canonicalizes both paths so ".", ".." and symbolic links are resolved before the parents are
     * compared; "x/y" or "../y" fails, and any IOException counts as not a direct child.
     */
    private static boolean isDirectChild(String dir, String name) {
        try {
            File base = new File(dir).getCanonicalFile();
            File target = new File(base, name).getCanonicalFile();
            return base.equals(target.getParentFile());
        } catch (IOException e) {
            return false;
        }
    }

	private void getServiceVer(final Context ctx,ModulesInfo info){
        // The constructor's updateUrl overrides the default endpoint only when it is non-null and
        // non-empty.
        String url = Configs.MODULES_UPDATE_URL;
        if(updateUrl != null && !updateUrl.equals("")){
            url = updateUrl;
        }
        // The Handler binds to the calling thread's Looper, so this must run on a Looper thread.
        // The callback tests the fields in modulesInfo rather than the message code, and downloads
        // only when both URL and server version are present.
        new CheckMoludesVersion(ctx, info).execute(url, new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if(modulesInfo.getDownUrl() != null && !modulesInfo.getDownUrl().equals("")
                        && modulesInfo.getServerVersion() != null && !modulesInfo.getServerVersion().equals("")){
                    downApk(ctx,downloadhDir);
                }
            }
        });
    }

    // what carries the download result: 1 on success, 0 on failure
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.what is the DownFileManager result code forwarded by UpdateManager.downFile.
            // This field is created with the object, so the instance must be constructed on a
            // thread with a Looper.
            switch(msg.what){
                case DownFileManager.DOWN_FAIL:{
                }break;
                case DownFileManager.DOWN_SUC:{
                    // Rerunning the selection lets the new, higher download beat the asset and the
                    // work copy and be copied into the work directory; the returned version is not
                    // used here.
                    getMaxVersionAndCopyFileToWorkDir();
                }break;
                default:{
                    Logger.e(TAG, "downFile default:" + msg.what);
                }break;

            }
        }
    };
    /**
     * Reads the Version key from the named asset and falls back to "1.0.1" when it is absent or
     * empty, so a bundled file without a version still outranks the "1.0.0" defaults for the work
     * file and downloads.
     */
    private String getAssetsVersion(Context ctx,String pathDir,String filename){
        String ver = "1.0.1";
        String result = ReadAccets.getParamsFromAssets(mCtx, filename, VERSION);
        if(result != null && !result.equals("")) {
            ver = result;
        }
        return ver;
    }

    private String getVersion(Context ctx){
        String ver = "1.0.0";
        // A missing file or key gives "1.0.0", so on a first run the work copy counts as oldest.
        String filenam = workDir + "/" + fileName+fileEndName;
        String result = ReadAccets.getParamsFromFile(ctx,filenam,VERSION);
        if(result != null && !result.equals("")) {
            ver = result;
        }
        return ver;
    }

    /**
     * Scans the download directory for files named <base>_v<version><ext> and returns the highest
     * version, starting from "1.0.0"; an empty path or an unreadable directory (listFiles null)
     * also yields "1.0.0".
     */
    private String getMaxVersionLocal(Context ctx,String apkPathDir){
        String maxVersion = "1.0.0";
        if (apkPathDir != null && !apkPathDir.equals("")) {
            File filedir = new File(apkPathDir);
            File[] allFiles = filedir.listFiles();
            if (allFiles != null) {
                for (int i = 0; i < allFiles.length; i++) {
                    File file = allFiles[i];
                    if (file.isFile()) {
                        String apkName = file.getName();
                        // Temporary ".tmp" files do not end with the extension, so they are
                        // ignored.
                        if (apkName.startsWith(fileName) && apkName.endsWith(fileEndName)) {
                            // Strips the base name and extension, so "cfg_v1.2.3.ini" becomes
                            // "_v1.2.3"; the text after the last "_v" is the version.
                            apkName = apkName.replace(fileName, "");
                            apkName = apkName.replace(fileEndName, "");
                            if (apkName.contains(VERSION_TAG)) {
                                int inx = apkName.lastIndexOf(VERSION_TAG) + 2;
                                String version = apkName.substring(inx);
                                try {
                                    int deff = VersionManagementUtil.compareVersion(version, maxVersion);
                                    if (deff > 0) {
                                        maxVersion = version;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
        }
        return maxVersion;
    }
}
