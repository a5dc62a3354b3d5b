/*
 * Keeps one client id per app install, reached through a lazily built singleton and stored in
 * three places: an in-memory field, the PreferenceStore key "clientId", and a file named
 * "clientId" in an external-storage folder. getClientId checks those places in that order and
 * generates a new id only when all are empty, then writes it back to the stores it was missing
 * from. refreshClientId ignores the memory copy and reconciles the two persistent stores, and the
 * preference value wins when they disagree. File reads and writes are skipped unless both storage
 * permissions are granted, and PreferenceStore must already be initialised for the preference copy
 * to take effect.
 */
package com.dallatro.orion.sdk.oversea.identity;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.dallatro.orion.sdk.oversea.storage.PreferenceStore;
import com.dallatro.orion.sdk.oversea.log.OrionLogger;
import com.dallatro.sdk.core.util.HashUtil;
import com.dallatro.sdk.core.util.PermissionUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.UUID;

/**
 * 管理client id
 */
public class ClientIdManager {

    /**
     * This field is volatile so the double-checked locking in getInstance cannot hand another
     * thread a reference to a partly constructed manager.
     */
    private static volatile ClientIdManager instance;
    /**
     * In-memory copy of the id; once it is non-empty, getClientId returns it without touching
     * preferences or the file.
     */
    private String cachedClientId;
    /**
     * PermissionUtil checks both permissions together before any file read or write, and if either
     * is missing the file behaves as if it were absent.
     */
    private String[] permissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };


    /**
     * Checks instance once without the lock as a fast path and again inside it, so concurrent
     * first calls still create only one manager.
     */
    public static ClientIdManager getInstance(){
        if (instance == null){
            synchronized (ClientIdManager.class){
                if (instance == null){
                    instance = new ClientIdManager();
                }
            }
        }
        return instance;
    }



    /**
     * 生成 client id
     */
    private String generateClientId(Context context) {
        // The hashed input joins a random UUID and the current time in milliseconds, separated by
        // "&", so two calls practically never produce the same id.
        return HashUtil.hash(UUID.randomUUID().toString() + "&" + System.currentTimeMillis());
    }


    /**
     * 将client id 作持久化
     */
    private void persistClientId(Context context, String clientId){
        //cache to local storage
        cacheClientId(clientId);
        //cache to file
        writeClientIdToFile(context, clientId);
    }


    /**
     * 将client id 缓存到本地存储中
     */
    private void cacheClientId(String clientId) {
        try {
            // PreferenceStore.put does nothing if PreferenceStore.init has not run, and the id
            // then survives only in memory and in the file.
            PreferenceStore.put("clientId", clientId);
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * 获取缓存中的client id
     */
    private String loadCachedClientId() {
        String clientId;
        try {
            // An empty string is the "not found" value that callers test with TextUtils.isEmpty;
            // it is also what comes back when PreferenceStore is not ready.
            clientId = PreferenceStore.getString("clientId", "");
        }catch (Exception e){
            e.printStackTrace();
            clientId = "";
        }
        return clientId;
    }


    private String getStorageDir(Context context){
        // Below Android 10 (API 29, Q) the file lives in a shared "orion" folder at the root of
        // external storage; from Q on it lives in this app's external files directory.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return Environment.getExternalStorageDirectory() + File.separator + "orion";
        }
        File dir = context.getExternalFilesDir(Environment.MEDIA_MOUNTED);
        if (dir != null && dir.exists()) {
            return dir.getPath();
        }
        // The empty string tells both file methods to give up, which happens when the app
        // directory is unavailable or does not exist.
        return "";
    }

    /**
     * 将client id 写入文件
     */
    private boolean writeClientIdToFile(Context context, String clientId){
        // Empty ids are never written, so a blank file cannot later be mistaken for a stored id.
        if (TextUtils.isEmpty(clientId)){
            return false;
        }
        if (!PermissionUtil.hasPermissions(context, permissions)){
            return false;
        }
        try{
            //判断内置sd卡的目录中是否可读可写
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
                // created holds the outcome of the last creation step attempted; when the folder
                // and file already exist it stays true, so the result then depends only on the
                // write.
                boolean created = true;
               String folderPath = getStorageDir(context);
                if (TextUtils.isEmpty(folderPath)){
                    return false;
                }
                File folder = new File(folderPath);
                if (!folder.exists()){
                    created = folder.mkdirs();
                }
                File clientIdFile = new File(folder, "clientId");
                if (!clientIdFile.exists()){
                    created = clientIdFile.createNewFile();
                }
                FileOutputStream out = null;
                boolean written = false;
                try {
                    // Opening without append mode truncates the file, so the new id replaces any
                    // earlier contents.
                    out = new FileOutputStream(clientIdFile);
                    out.write(clientId.getBytes());
                    written = true;
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (out != null){
                        out.close();
                    }
                }
                // Reports success only if the bytes were written and the last creation step
                // attempted did not fail.
                return written && created;
            }
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 从文件中获取client id
     */
    private String readClientIdFromFile(Context context) {
        // Without both permissions the file counts as absent; in getClientId this leads to a fresh
        // id when preferences are also empty.
        if (!PermissionUtil.hasPermissions(context, permissions)) {
            return "";
        }
        String clientId = "";
        try {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                String folderPath = getStorageDir(context);
                if (TextUtils.isEmpty(folderPath)){
                    return "";
                }
                FileInputStream in = null;
                InputStreamReader reader = null;
                BufferedReader bufReader = null;
                try {
                    File folder = new File(folderPath);
                    File clientIdFile = new File(folder, "clientId");
                    if (!clientIdFile.exists()) {
                        return "";
                    }

                    in = new FileInputStream(clientIdFile);
                    reader = new InputStreamReader(in);
                    bufReader = new BufferedReader(reader);
                    StringBuilder result = new StringBuilder();
                    String line;
                    // readLine strips line breaks and the lines are joined. The writer stores the
                    // id with no newline, so the file content equals the id.
                    while ((line = bufReader.readLine()) != null) {
                        result.append(line);
                    }
                    clientId = result.toString();
                } catch (Exception e) {
                    // On a read error clientId is never assigned and stays "", which callers treat
                    // as no stored id.
                    OrionLogger.log(e);
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (bufReader != null) {
                        try {
                            bufReader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return clientId;
    }




    public String getClientId(Context context) {
        try{
            // Fast path: a non-empty memory copy is returned without any storage access.
            if (!TextUtils.isEmpty(cachedClientId)){
                return cachedClientId;
            }
            //从本地存储中取
            cachedClientId = loadCachedClientId();
            if (!TextUtils.isEmpty(cachedClientId)){
                return cachedClientId;
            }
            //从文件中取
            cachedClientId = readClientIdFromFile(context);
            if (TextUtils.isEmpty(cachedClientId)) {
                //重新生成client id
                cachedClientId = generateClientId(context);
                persistClientId(context, cachedClientId);
            }else{
                cacheClientId(cachedClientId);
            }
        }catch (Exception e){
            OrionLogger.log(e);
        }
        // If PreferenceStore or file access throws, this may return an empty string or null.
        return cachedClientId;
    }

    /**
     * Always reads both stores, even when an id is already in memory, and replaces cachedClientId
     * with the reconciled value.
     */
    public void refreshClientId(Context context) {
        try {
            String clientIdFromCache = loadCachedClientId();
            String clientIdFromFile = readClientIdFromFile(context);
            if (TextUtils.isEmpty(clientIdFromCache) && TextUtils.isEmpty(clientIdFromFile)) {
                cachedClientId = generateClientId(context);
                persistClientId(context, cachedClientId);
            } else if (!TextUtils.isEmpty(clientIdFromCache) && !TextUtils.isEmpty(clientIdFromFile)) {
                cachedClientId = clientIdFromCache;
                if (!cachedClientId.equals(clientIdFromFile)) {
                    writeClientIdToFile(context, cachedClientId);
                }
            } else {
                // Exactly one store is empty here, and it is filled from the other so that both
                // end up equal.
                if (TextUtils.isEmpty(clientIdFromCache)) {
                    cachedClientId = clientIdFromFile;
                    cacheClientId(cachedClientId);
                } else if (TextUtils.isEmpty(clientIdFromFile)) {
                    cachedClientId = clientIdFromCache;
                    writeClientIdToFile(context, cachedClientId);
                }
            }
        }catch (Exception e){
            OrionLogger.log(e);
        }
    }



}
