/*
 * Lets the user pick an image from the gallery, crop it to a small square JPEG, and reports the
 * outcome to Unity. A call to startChoosePhoto first checks the media permission, then either
 * requests it or opens the gallery picker. The activity must forward its
 * onRequestPermissionsResult and onActivityResult callbacks to this shared instance, which then
 * moves the flow on: picked image, then UCrop, then the cropped file path. Every ending, success
 * or failure, goes through callUnity as one JSON message.
 */
package com.rallalia.baloot.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.rallalia.baloot.JavaBridge;
import com.rallalia.baloot.MainActivity;
import com.unity3d.player.UnityPlayer;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoChooseUtil {
    private static PhotoChooseUtil instance;

    /**
     * The same request code tags both the permission request and the gallery pick. Android
     * delivers them to different callbacks, so they do not clash.
     */
    public static final int CHOOSE_PHOTO=10086;
    public static PhotoChooseUtil getInstance(){
        if (instance==null){
            instance=new PhotoChooseUtil();
        }
        return instance;
    }

    public void startChoosePhoto(){
        checkPermission();
    }

    /**
     * 检查权限
     */
    private void checkPermission(){
        String permission;
        // Android 13 (API 33) and later use the image-specific media permission; older versions
        // use external storage access.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            permission=Manifest.permission.READ_MEDIA_IMAGES;
        }else {
            permission=Manifest.permission.WRITE_EXTERNAL_STORAGE;
            }
        if (ContextCompat.checkSelfPermission(MainActivity.getInstance(),permission)!= PackageManager.PERMISSION_GRANTED){
            // The request is asynchronous. When it is granted, the gallery opens later from
            // onRequestPermissionsResult instead of here.
            ActivityCompat.requestPermissions(MainActivity.getInstance(),new String[]{permission},CHOOSE_PHOTO);
        }else {
            openAlbum();
        }
    }

    /**
     * 打开相册
     */
    private void openAlbum(){
        Intent intent=new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        MainActivity.getInstance().startActivityForResult(intent,CHOOSE_PHOTO);
    }

    /**
     * 请求权限结果
     * @param req
     * @param per
     * @param res
     */
    public void onRequestPermissionsResult(int req,String per[],int res[]){
        switch(req){
            case CHOOSE_PHOTO:
                // An empty result array, as when the request is cancelled, counts as a denial.
                // Denial is reported with photoPath "permission", which sets it apart from other
                // failures that send an empty path.
                if(res.length<=0||res[0]!=PackageManager.PERMISSION_GRANTED){
                    callUnity(false,"permission");
                }else{
                    openAlbum();
                }

                break;
        }
    }

    /**
     * AcitivityForRes处理
     * @param req
     * @param res
     * @param data
     */
    public void onActivityResult(int req,int res,Intent data){
        switch (req){
            case CHOOSE_PHOTO:
                // Both a cancelled pick and a result with no data Uri are reported to Unity as
                // failure with an empty path.
                if(res==Activity.RESULT_OK){
                    if(data!=null&&data.getData()!=null){
                        cropPhoto(true,data.getData());
                    }else{
                        System.out.println("照片是空的");
                        callUnity(false,"");
                    }
                }else{
                    callUnity(false,"");
                }
                break;
            case UCrop.REQUEST_CROP:
                if(res==Activity.RESULT_OK){
                    // The output Uri is the file Uri built in cropPhoto, so getPath gives the file
                    // path inside the cache directory.
                    Uri uri=UCrop.getOutput(data);
                    if(uri!=null){
                        callUnity(true,uri.getPath());
                    }else{
                        callUnity(false,"");
                    }
                }else{
                    callUnity(false,"");
                }
                break;
        }
    }

    /**
     * 裁剪照片
     * @param success
     * @param uri
     */
    private void cropPhoto(boolean success,Uri uri){
        if(success){
            // The target name is fixed, so each crop replaces the previous file and Unity always
            // receives the same path. The old file is deleted before cropping starts.
            File targetFile=new File(MainActivity.getInstance().getCacheDir(),"photo.jpg");
            if (targetFile.exists()){
                targetFile.delete();
            }
            System.out.println("目标照片路径->"+targetFile.getAbsolutePath());
            UCrop uCrop=UCrop.of(uri,Uri.fromFile(targetFile));
            UCrop.Options options = new UCrop.Options();
            options.setAllowedGestures(UCropActivity.SCALE, UCropActivity.ROTATE, UCropActivity.ALL);
            options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
            // The result is a JPEG at quality 60, cropped to 1:1 and capped at 250 by 250 pixels.
            // The circular dimmed layer only changes the on-screen overlay.
            options.setCompressionQuality(60);
            options.setCircleDimmedLayer(true);
            options.setShowCropFrame(false);
            options.setHideBottomControls(true);
            options.setToolbarTitle("قص");
            uCrop.withOptions(options);
            uCrop.withAspectRatio(1, 1);
            uCrop.withMaxResultSize(250, 250);
            // The crop result comes back to onActivityResult with request code UCrop.REQUEST_CROP.
            uCrop.start(MainActivity.getInstance());
        }else{
            callUnity(false,"");
        }
    }


    /**
     * 向Unity回调
     * @param success
     * @param photoPath
     */
    private void callUnity(boolean success,String photoPath){
        System.out.println("是否成功:"+success+" imagePath路径："+photoPath);
        try{
            JSONObject resultJs=new JSONObject();
            JSONObject resultData=new JSONObject();
            // Unity receives {"returnFunStr": ..., "data": {"ret": 0 on success or -1 on failure,
            // "photoPath": ...}}. It goes to the object and method named by JavaBridge's fields.
            // If building the JSON throws, no message is sent at all.
            resultJs.put("returnFunStr",JavaBridge.returnFunStr);
            resultData.put("ret",success?0:-1);
            resultData.put("photoPath",photoPath);
            resultJs.put("data",resultData);
            UnityPlayer.UnitySendMessage(JavaBridge.receiveObjStr,JavaBridge.receiveCsharpStr,resultJs.toString());
        }catch (JSONException jsonException){

        }
    }


}
