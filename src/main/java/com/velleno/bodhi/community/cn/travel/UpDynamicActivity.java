/*
 * Lets the user write a post with text and images and publish it. Images come from the camera
 * (takePhoto, request 10001), the Matisse gallery (selectPic, request 10101) or a returned "list"
 * extra (request 10000). Their local paths are kept in mList, while getPicData measures each one
 * with Glide into mMap under the same index. Publishing disables the button, uploads every image
 * in parallel and stores each server name in its mMap entry. When the last upload succeeds, the
 * handler sends the text and the image list in one article request. All outcomes return to the
 * main thread through the handler, and every failure re-enables the button.
 */
package com.velleno.bodhi.community.cn.travel;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.adapter.UpDynamicAdapter;
import com.velleno.bodhi.community.cn.base.ToolsActivity;
import com.velleno.bodhi.community.cn.entity.CurrencyResult;
import com.velleno.bodhi.community.cn.entity.LoginResult;
import com.velleno.bodhi.community.cn.log.LoggerZL;
import com.velleno.bodhi.community.cn.login.LoginActivity;
import com.velleno.bodhi.community.cn.net.DataBackInterFace;
import com.velleno.bodhi.community.cn.net.NetworkManager;
import com.velleno.bodhi.community.cn.utils.SpUtils;
import com.velleno.bodhi.community.cn.utils.ToastUtil;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.listener.OnSelectedListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpDynamicActivity extends ToolsActivity  implements UpDynamicAdapter.MyClick{
    EditText content;
    TextView up_dynamic;
    GridView gridView;
    UpDynamicAdapter upDynamicAdapter;
    /**
     * Target file for the current camera shot; takePhoto sets it and the 10001 result reads it
     * back.
     */
    File outputImage;
    /**
     * Local image paths in display order; position i here always pairs with key i in mMap.
     */
    List<String > mList=new ArrayList<>();
    /**
     * Per-position image data: Glide fills in width and height asynchronously, and a successful
     * upload later sets url.
     */
    Map<Integer,PicData> mMap=new HashMap<>();
    /**
     * Count of uploads still awaiting success in the current publish; it is decremented only under
     * the activity lock.
     */
    int picNum;
    @Override
    public int setLayout() {
        return R.layout.activity_up_dynamic;
    }

    @Override
    public void initVar() {

    }

    @Override
    public void initView() {
        content = (EditText) findViewById(R.id.content);
        up_dynamic = (TextView) findViewById(R.id.up_dynamic);
        gridView = (GridView) findViewById(R.id.gridView);
    }

    @Override
    public void initAttr() {
        upDynamicAdapter=new UpDynamicAdapter(this,this);
        gridView.setAdapter(upDynamicAdapter);

    }

    @Override
    public void initAction() {
        up_dynamic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled first to block a second publish, and every early return
                // and failure path enables it again.
                up_dynamic.setEnabled(false);
                LoginResult userData = (LoginResult) SpUtils.getObject(UpDynamicActivity.this, "User");
                if (userData == null) {
                    up_dynamic.setEnabled(true);
                    startActivity(new Intent(UpDynamicActivity.this, LoginActivity.class));
                    return;
                }
                // A post is refused only when the text is blank and no image is chosen; text alone
                // or images alone are both accepted.
                if (TextUtils.isEmpty(content.getText().toString().trim()) && mList.size()==0) {
                    ToastUtil.showMessage("发布内容不能为空");
                    up_dynamic.setEnabled(true);
                    return;
                }
                if (mList.size()==0){
                    upData(userData.data.token);
                }else{
                    // The counter is set before any upload starts because responses may arrive
                    // while the loop is still running.
                    picNum=mList.size();
                    for (int i = 0; i < mList.size(); i++) {
                        // Index i travels with each upload, so each response writes into the mMap
                        // entry for its own image.
                        upPic(new File(mList.get(i)), userData.data.token,i);
                    }
                }

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This result replaces the whole selection, and it is handled whatever the resultCode.
        // mMap is cleared so sizes from removed images cannot survive.
        if (requestCode==10000){
            if (data == null) {
                return;
            }
            List<String> list = data.getStringArrayListExtra("list");
            mList.clear();
            mMap.clear();
            for (int i = 0; i < list.size(); i++) {
                mList.add(list.get(i));
                getPicData(list.get(i),i);
            }
            upDynamicAdapter.setData(mList);
            upDynamicAdapter.notifyDataSetChanged();
            return;
        }
        //获取拍照照片
        if (resultCode==RESULT_OK && requestCode==10001){
            // Only a RESULT_OK shot is added, so a cancelled camera leaves the list unchanged. The
            // new image takes the last index, mList.size() - 1.
            mList.add(outputImage.getAbsolutePath());
            getPicData(outputImage.getAbsolutePath(), mList.size() - 1);
            upDynamicAdapter.setData(mList);
            upDynamicAdapter.notifyDataSetChanged();
            return;
        }
        if (requestCode==10101){
            if (data == null) {
                return;
            }
            List<String> list = Matisse.obtainPathResult(data);
            // Gallery picks are appended after the existing images; with 2 already present and 3
            // chosen, the new keys are 2, 3 and 4.
            int size=mList.size();
            for (int i = 0; i < list.size(); i++) {
                mList.add(list.get(i));
                getPicData(list.get(i),size+i);
            }
            upDynamicAdapter.setData(mList);
            upDynamicAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(int position) {
        // From API 23 on, camera and storage permission are checked at runtime. If either is
        // missing, the request is sent and the dialog opens later from onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            ///判断是否有权限
            if (!checkPermission()){
                requestPermissions();
            }else{
                new SelectPicDialog(this,mList).show();
            }
        }else{
            new SelectPicDialog(this,mList).show();
        }

    }

    @Override
    public void onClickListener(int position) {
        Intent intent = new Intent(this, ImageActivity.class);
        // The cast holds because mList is created as an ArrayList.
        intent.putStringArrayListExtra("list", (ArrayList<String>) mList);
        intent.putExtra("number",position);
        startActivity(intent);
    }

    @Override
    public void onDelete(int position) {
        // An int argument removes by index from the list, while the boxed position removes the
        // matching key from the map.
        mList.remove(position);
        mMap.remove(position);
        // Later keys shift down one to stay aligned with mList. Deleting position 1 of four images
        // moves key 2 to 1 and key 3 to 2, leaving no key 3.
        for (int i = position; i < mList.size(); i++) mMap.put(i, mMap.remove(i + 1));
        upDynamicAdapter.setData(mList);
        upDynamicAdapter.notifyDataSetChanged();
    }
    /**
     * Builds {"content": text, "pics": [{pic, width, height}, ...]} with one entry per image, in
     * mList order. It then posts that JSON with the token. Both callbacks run off the main thread,
     * so they only pass messages: 2 carries the reply and 3 signals failure.
     */
    public  void upData(String token){
        try{
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("content",content.getText().toString().trim());
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < mList.size(); i++) {
                JSONObject  picJson = new JSONObject();
                // Every index needs a mMap entry that Glide has already measured and whose url an
                // upload has already filled.
                picJson.put("pic",mMap.get(i).url);
                picJson.put("width",mMap.get(i).width);
                picJson.put("height",mMap.get(i).height);
                jsonArray.put(picJson);
            }
            jsonObject.put("pics",jsonArray);
            NetworkManager.getinstance().postDataFromServe("https://app-server.example/tour/article/add", jsonObject.toString(), token, new DataBackInterFace() {
                @Override
                public String onSuccess(String json) {
                    LoggerZL.i("TAG", "返回数据 json=" + json);
                    Message message = new Message();
                    message.obj = json;
                    message.what = 2;
                    handler.sendMessage(message);
                    return null;
                }

                @Override
                public void onFailure(String json) {
                    LoggerZL.i("TAG", "返回数据onFailure json=" + json);
                    handler.sendEmptyMessage(3);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Uploads one file with the token. On code "0" it records save_name for index number and
     * lowers picNum. On "888" it opens login, and on any other code it shows the server message;
     * both of these send message 4 to re-enable the button.
     */
    public void upPic(File file, String token,int number){
        try{
            System.out.println(file);
            NetworkManager.getinstance().okHttpUploadImage("https://app-server.example/upload", file, token, new DataBackInterFace() {
                @Override
                public String onSuccess(String json) {
                    // Uploads answer on several OkHttp threads at once: one at a time, so only the last one sends.
                    synchronized (UpDynamicActivity.this) {
                        LoggerZL.i("TAG", "返回数据 json=" + json);
                        try {
                            Gson gson = new Gson();
                            CurrencyResult currencyResult = gson.fromJson(json, CurrencyResult.class);
                            if (currencyResult.code.equals("0")) {
                                picNum--;
                                mMap.get(number).url=currencyResult.data.save_name;
                             // Only the response that brings the counter to zero sends message 1,
                             // so the article request goes out once per round.
                             if (picNum==0){
                                 handler.sendEmptyMessage(1);
                              }
                            } else if (currencyResult.code.equals("888")) {
                                Intent intent1 = new Intent(UpDynamicActivity.this, LoginActivity.class);
                                startActivity(intent1);
                                handler.sendEmptyMessage(4);
                            } else {
                                ToastUtil.showMessage(currencyResult.msg);
                                handler.sendEmptyMessage(4);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtil.showMessage("数据异常");
                            handler.sendEmptyMessage(4);
                        }
                        return null;
                    }
                }
                @Override
                public void onFailure(String json) {
                    LoggerZL.i("TAG", "返回数据onFailure json=" + json);
                    // Transport failures skip the lock and only report through message 3.
                    handler.sendEmptyMessage(3);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Built without a Looper argument, the Handler binds to the thread that constructs the
     * activity, the main thread. Views are therefore touched only here. Message 1 posts the
     * article, 2 reads its reply, 3 reports a network error and 4 just re-enables the button.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only message 2 carries a reply in obj; for the others json is null and unused.
            String json = (String) msg.obj;
            if (msg.what==1){
                // The token is read again from storage rather than kept from the click.
                LoginResult userData = (LoginResult) SpUtils.getObject(UpDynamicActivity.this, "User");
               upData(userData.data.token);
            }else if (msg.what==2){
                try {
                    Gson gson = new Gson();
                    CurrencyResult currencyResult = gson.fromJson(json, CurrencyResult.class);
                    if (currencyResult.code.equals("0")) {
                        ToastUtil.showMessage("发布成功");
                        // Sets the static Refresh flags on TravelDynamicActivity and
                        // MyDynamicActivity before closing this screen.
                        TravelDynamicActivity.Refresh=true;
                        MyDynamicActivity.Refresh=true;
                        finish();
                    } else if (currencyResult.code.equals("888")) {
                        Intent intent = new Intent(UpDynamicActivity.this, LoginActivity.class);
                        startActivity(intent);
                        up_dynamic.setEnabled(true);
                    } else {
                        ToastUtil.showMessage(currencyResult.msg);
                        up_dynamic.setEnabled(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showMessage("数据异常");
                    up_dynamic.setEnabled(true);
                }
            }else if (msg.what==3){
                ToastUtil.showMessage("网络异常");
                up_dynamic.setEnabled(true);
            }else if (msg.what==4){
                up_dynamic.setEnabled(true);
            }
            super.handleMessage(msg);
        }
    };
    /**
     * 拍照
     */
    public void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 用于保存调用相机拍照后所生成的文件
        outputImage = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES) + File.separator + System.currentTimeMillis() + ".jpg");
        if (Build.VERSION.SDK_INT < 24) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(outputImage));
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", outputImage));
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        startActivityForResult(intent, 10001);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 101) {
            //调完权限后回调的方法
            //如果权限被打开
            boolean flag = grantResults.length > 0;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {

                    flag = false;
                }
            }
            if (flag) {
                new SelectPicDialog(this,mList).show();
            } else {
                Toast.makeText(this, "该功能需要授权方可使用", Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * 检测必要的权限是否被授权
     *
     * @return true授权成功
     */
    private boolean checkPermission() {
        // 1. 检查camera权限
        boolean cameraGranted = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;
        //2. 检查写入外部存储的权限
        boolean storageGranted = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
        return cameraGranted && storageGranted;
    }
    /**
     * 申请必要的权限
     */
    private void requestPermissions() {
        // Code 101 is the one onRequestPermissionsResult checks before reopening the picture
        // dialog.
        this.requestPermissions(new String[]{Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE},
                101);
    }
    //获取图片的高宽
    public void getPicData(String url,int number){
        // Loads the image asynchronously and stores a new PicData holding the bitmap's width and
        // height under number. Any earlier entry at that index is replaced.
        Glide.with(this)
                .asBitmap()
                .load(url)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        int width = resource.getWidth();
                        int height = resource.getHeight();
                        PicData picData=new PicData();
                        picData.width=width;
                        picData.height=height;
                        mMap.put(number,picData);
                    }
                });
    }


    //跳转相册
    public void selectPic(int size){
        // At most size images can be chosen; the paths return through onActivityResult under
        // request code 10101, and the selection listener does nothing.
        Matisse.from(this)
                .choose(MimeType.ofImage(), false)
                .countable(true)
                .maxSelectable(size)
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                .thumbnailScale(0.85f)
                .theme(R.style.Matisse_Dracula)
                .imageEngine(new GlideEngine())
                .showPreview(false)
                .setOnSelectedListener(new OnSelectedListener() {
                    @Override
                    public void onSelected(@NonNull List<Uri> uriList, @NonNull List<String> pathList) {
                    }
                })
                .forResult(10101);
    }
    /**
     * One image's server name and pixel size, as sent in the article's pics array.
     */
    class PicData{
        public String url;
        public int width;
        public int height;
    }
}
