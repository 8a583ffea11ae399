/*
 * Builds and submits a health consultation from free text, a category label and optional images.
 * Labels are fetched from the server at startup, and the first one becomes the default title.
 * Images come from camera or gallery results into mList (file paths), while mMap holds a PicData
 * per index; the two must stay index-aligned. On submit, every image is uploaded. Each success
 * writes its returned save_name into mMap and posts message 1, and once all have succeeded, upData
 * posts the text, the comma-joined names and the title. Every network callback is routed through
 * the handler's message codes 1–4, which also re-enable the submit button.
 */
package com.velleno.bodhi.community.cn.home;

import android.Manifest;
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
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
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
import com.velleno.bodhi.community.cn.adapter.FeedBackAdapter;
import com.velleno.bodhi.community.cn.adapter.UpDynamicAdapter;
import com.velleno.bodhi.community.cn.base.ToolsActivity;
import com.velleno.bodhi.community.cn.entity.ConfResult;
import com.velleno.bodhi.community.cn.entity.CurrencyResult;
import com.velleno.bodhi.community.cn.entity.LoginResult;
import com.velleno.bodhi.community.cn.log.LoggerZL;
import com.velleno.bodhi.community.cn.login.LoginActivity;
import com.velleno.bodhi.community.cn.net.DataBackInterFace;
import com.velleno.bodhi.community.cn.net.NetworkManager;
import com.velleno.bodhi.community.cn.travel.ImageActivity;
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

import org.json.JSONObject;

public class HealthConsultationActivity extends ToolsActivity implements UpDynamicAdapter.MyClick {
    EditText content;
    TextView botton;
    GridView gridView;
    GridView rv_tag;
    UpDynamicAdapter upDynamicAdapter;
    TextView record;
    TextView num;

    /**
     * Local paths of the attached images, in display order; an index here is the key of the same
     * image in mMap.
     */
    List<String> mList = new ArrayList<>();
    /**
     * Per-image data keyed by the image's index in mList; upData reads keys 0..size-1 in order, so
     * the keys must stay contiguous.
     */
    Map<Integer, PicData> mMap = new HashMap<>();
    /**
     * Counts successful uploads in the current submit attempt; submission happens only when it
     * equals mList.size().
     */
    int picNum;
    /**
     * Target file for the camera capture, set in takePhoto and read back when request 10001
     * returns.
     */
    File outputImage;
    FeedBackAdapter feedBackAdapter;
    /**
     * Selected category label value; it is empty until labels load, and submitting is refused
     * while it is empty.
     */
    String title;

    @Override
    public void initVar() {

    }

    @Override
    public void initView() {
        content = findViewById(R.id.content);
        botton = findViewById(R.id.botton);
        record = findViewById(R.id.record);
        gridView = findViewById(R.id.gridView);
        rv_tag = findViewById(R.id.rv_tag);
        num = findViewById(R.id.num);
    }

    @Override
    public void initAttr() {
        // title is still unset at this point; it gets its value when the label response (message
        // 3) arrives.
        feedBackAdapter = new FeedBackAdapter(this, title);
        rv_tag.setAdapter(feedBackAdapter);
        upDynamicAdapter = new UpDynamicAdapter(this, this);
        gridView.setAdapter(upDynamicAdapter);
        LoginResult user = (LoginResult) SpUtils.getObject(this, "User");
        // Without a stored user, the labels are still requested, with an empty token.
        getFeedBackLabel(user != null ? user.data.token : "");
    }

    @Override
    public void initAction() {
        botton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginResult user = (LoginResult) SpUtils.getObject(HealthConsultationActivity.this, "User");
                if (user == null) {
                    ToastUtil.showMessage("尚未登录");
                } else {
                    if (TextUtils.isEmpty(content.getText().toString().trim())) {
                        ToastUtil.showMessage("内容不能为空");
                        return;
                    }

                    if (TextUtils.isEmpty(title)) {
                        ToastUtil.showMessage("请选择类型");
                        return;
                    }

                    // With no images, the post is sent at once; otherwise it waits until message 1
                    // has counted every upload.
                    if (mList.size() == 0) {
                        upData(user.data.token);
                    }
                    // Reset before starting uploads, so successes from an earlier failed attempt
                    // don't count toward this one.
                    picNum = 0;
                    for (int i = 0; i < mList.size(); i++) {
                        upPic(new File(mList.get(i)), user.data.token, i);
                    }
                    // Disabled to block duplicate submissions; messages 2, 3 and 4 enable it
                    // again.
                    botton.setEnabled(false);
                }
            }
        });

        content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only updates the counter text; for example, 12 characters show "12/200".
                num.setText(s.toString().length() + "/" + 200);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HealthConsultationActivity.this, MessageActivity.class);
                intent.putExtra("Type", 1);
                startActivity(intent);
            }
        });
    }


    @Override
    public int setLayout() {
        return R.layout.activity_health_consultation;
    }

    /**
     * Message codes: 1 is one upload done, 2 is the submit response JSON, 3 is the label list
     * JSON, and 4 carries a text to show after a failure.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            String json = (String) msg.obj;
            if (msg.what == 1) {
                // Example: with 3 images, successes raise picNum to 1, 2 and 3, and only the third
                // calls upData; a failed upload sends 4 instead, so the count never reaches the
                // size and nothing is posted.
                picNum++;
                if (picNum == mList.size()) {
                    LoginResult user = (LoginResult) SpUtils.getObject(HealthConsultationActivity.this, "User");
                    upData(user.data.token);
                }
            } else if (msg.what == 2) {
                botton.setEnabled(true);
                try {
                    CurrencyResult result = new Gson().fromJson(json, CurrencyResult.class);
                    // Code "0" means success and closes the screen; "888" opens the login screen;
                    // any other code shows the server's msg, and a parse exception shows a generic
                    // error.
                    if (result.code.equals("0")) {
                        ToastUtil.showMessage("提交成功");
                        finish();
                    } else if (result.code.equals("888")) {
                        Intent intent = new Intent(HealthConsultationActivity.this, LoginActivity.class);
                        startActivity(intent);
                    } else {
                        ToastUtil.showMessage(result.msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showMessage("数据异常");
                }
            } else if (msg.what == 3) {
                botton.setEnabled(true);
                try {
                    ConfResult result = new Gson().fromJson(json, ConfResult.class);
                    if (result.code.equals("0")) {
                        feedBackAdapter.setData(result.data);
                        feedBackAdapter.notifyDataSetChanged();
                        if (result.data.size() > 0) {
                            // Defaults to the first label, so a user who never taps a label still
                            // submits with a title.
                            title = result.data.get(0).val;
                        }

                        // The listener keeps this response's list; a later label response installs
                        // a new listener with its own list.
                        rv_tag.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                title = result.data.get(position).val;
                                feedBackAdapter.setPos(position);
                            }
                        });
                    } else if (result.code.equals("888")) {
                        Intent intent = new Intent(HealthConsultationActivity.this, LoginActivity.class);
                        startActivity(intent);
                    } else {
                        ToastUtil.showMessage(result.msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showMessage("数据异常");
                }

            } else if (msg.what == 4) {
                botton.setEnabled(true);
                ToastUtil.showMessage(json);
            }
            super.handleMessage(msg);
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request 10000 replaces all images with the "list" extra and does not check resultCode,
        // only that the intent is not null.
        if (requestCode == 10000) {
            if (intent == null) {
                return;
            }

            ArrayList<String> list = intent.getStringArrayListExtra("list");
            // Both collections are cleared so that the map keys start again at 0 and match the new
            // list.
            mList.clear();
            mMap.clear();
            for (int i = 0; i < list.size(); i++) {
                mList.add(list.get(i));
                getPicData(list.get(i), i);
            }
            upDynamicAdapter.setData(mList);
            upDynamicAdapter.notifyDataSetChanged();
        } else if (resultCode == RESULT_OK && requestCode == 10001) {
            // The camera result is appended, and its map key is the new last index, mList.size() -
            // 1.
            mList.add(outputImage.getAbsolutePath());
            getPicData(outputImage.getAbsolutePath(), mList.size() - 1);
            upDynamicAdapter.setData(mList);
            upDynamicAdapter.notifyDataSetChanged();
        } else if (requestCode == 10101) {
            if (intent == null) {
                return;
            }
            List<String> list = Matisse.obtainPathResult(intent);
            // Picked images are appended after the existing ones; with 2 images already present
            // and 3 picked, the new map keys are 2, 3 and 4.
            int position = mList.size();
            for (int i = 0; i < list.size(); i++) {
                mList.add(list.get(i));
                getPicData(list.get(i), position + i);
            }

            upDynamicAdapter.setData(mList);
            upDynamicAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(int position) {
        // From API 23, camera and storage permissions are checked first; if one is missing, the
        // dialog is instead opened from onRequestPermissionsResult after both are granted.
        if (Build.VERSION.SDK_INT >= 23) {
            if (!checkPermission()) {
                requestPermissions();
            } else {
                new SelectPicDialog(this, mList).show();

            }
        } else {
            new SelectPicDialog(this, mList).show();
        }
    }

    @Override
    public void onClickListener(int position) {
        Intent intent = new Intent(this, ImageActivity.class);
        // mList is declared as an ArrayList, so this cast holds.
        intent.putStringArrayListExtra("list", (ArrayList<String>) mList);
        intent.putExtra("number", position);
        startActivity(intent);
    }

    @Override
    public void onDelete(int position) {
        mList.remove(position);
        // Shifts the map entries down to close the gap. Example: with 3 images and index 0
        // deleted, key 0 takes entry 1, key 1 takes entry 2, and key 2 is then removed.
        for (int i = position; i < mList.size(); i++) {
            mMap.put(i, mMap.get(i + 1));
        }
        mMap.remove(mList.size());
        upDynamicAdapter.setData(mList);
        upDynamicAdapter.notifyDataSetChanged();
    }

    /**
     * Joins the uploaded names in index order, for example "a,b" for two images; an empty map
     * gives an empty pic string. A success response goes to message 2 and a failure to message 4.
     */
    public void upData(String token) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("content", content.getText().toString().trim());
            String url = "";
            for (int i = 0; i < mMap.size(); i++) {
                System.out.println(mMap.get(i));
                if (i == 0) {
                    url = mMap.get(i).url;
                } else {
                    url = url + "," + mMap.get(i).url;
                }
            }
            jsonObject.put("pic", url);
            jsonObject.put("title", title);
            NetworkManager.getinstance().postDataFromServe("https://consult-api.example/message/health/add", jsonObject.toString(), token, new DataBackInterFace() {
                @Override
                public String onSuccess(String json) {
                    LoggerZL.i("TAG", "返回数据" + " json=" + json);
                    Message msg = new Message();
                    msg.obj = json;
                    msg.what = 2;
                    handler.sendMessage(msg);
                    return null;
                }

                @Override
                public void onFailure(String json) {
                    LoggerZL.i("TAG", "返回数据onFailure" + " json=" + json);
                    handler.obtainMessage(4, "网络异常").sendToTarget();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Uploads one image. On code "0", it stores the returned save_name in the PicData at this
     * index and then posts message 1; every other outcome posts message 4, which enables the
     * button again.
     */
    public void upPic(File file, String token, int position) {
        try {
            System.out.println(file);
            NetworkManager.getinstance().okHttpUploadImage("https://consult-api.example/upload", file, token, new DataBackInterFace() {
                @Override
                public String onSuccess(String json) {
                    LoggerZL.i("TAG", "返回数据" + " json=" + json);
                    try {
                        CurrencyResult result = new Gson().fromJson(json, CurrencyResult.class);
                        if (result.code.equals("0")) {
                            System.out.println("0:" + result.data.save_name);
                            System.out.println(mMap.toString());
                            mMap.get(position).url = result.data.save_name;
                            handler.sendEmptyMessage(1);
                        } else if (result.code.equals("888")) {
                            Intent intent = new Intent(HealthConsultationActivity.this, LoginActivity.class);
                            startActivity(intent);
                            // After opening the login screen, message 4 is also sent so the submit
                            // button is enabled again.
                            handler.obtainMessage(4, result.msg).sendToTarget();
                        } else {
                            handler.obtainMessage(4, result.msg).sendToTarget();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.obtainMessage(4, "数据异常").sendToTarget();
                    }
                    return null;
                }

                @Override
                public void onFailure(String json) {
                    LoggerZL.i("TAG", "返回数据onFailure" + " json=" + json);
                    handler.obtainMessage(4, "网络异常").sendToTarget();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the label list with the fixed "consult_" key; the raw response is handled as
     * message 3.
     */
    public void getFeedBackLabel(String token) {
        try {
            Map<String, String> map = new HashMap<>();
            map.put("key", "consult_");
            String json = NetworkManager.getinstance().mapToJson(map);
            NetworkManager.getinstance().postDataFromServe("https://consult-api.example/conf/list", json, token, new DataBackInterFace() {
                @Override
                public String onSuccess(String json) {
                    Message msg = new Message();
                    msg.obj = json;
                    msg.what = 3;
                    handler.sendMessage(msg);
                    return null;
                }

                @Override
                public void onFailure(String json) {
                    LoggerZL.i("TAG", "返回数据onFailure" + " json=" + json);
                    handler.obtainMessage(4, "网络异常").sendToTarget();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void takePhoto() {
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        // The file name is the current time in milliseconds, inside the app's external pictures
        // directory.
        outputImage = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES) + File.separator + System.currentTimeMillis() + ".jpg");
        // Below API 24, a plain file Uri is passed; from API 24 a FileProvider Uri with the
        // package-based authority is used, with a write grant so the camera app can store the
        // photo.
        if (Build.VERSION.SDK_INT < 24) {
            Uri uri = Uri.fromFile(outputImage);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", outputImage));
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        startActivityForResult(intent, 10001);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 101 is the code used by requestPermissions below.
        if (requestCode == 101) {
            // Starts as false, so an empty grantResults array, as when the request is interrupted,
            // shows the refusal toast rather than the dialog.
            boolean isAllGranted = false;
            // 判断是否所有的权限都已经授予了
            for (int grant : grantResults) {
                if (grant == PackageManager.PERMISSION_GRANTED) {
                    isAllGranted = true;
                } else {
                    isAllGranted = false;
                    break;
                }
            }
            if (isAllGranted) {
                // 如果所有的权限都授予了, 则显示选择图片对话框
                new SelectPicDialog(this, mList).show();
            } else {
                // 提示用户该功能需要授权
                Toast.makeText(this, "该功能需要授权方可使用", Toast.LENGTH_SHORT).show();
            }
        }
    }

    //判断是否授权
    private boolean checkPermission() {
        int camera = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        int storage = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Both the camera and storage permissions must be granted.
        return camera == PackageManager.PERMISSION_GRANTED && storage ==
                PackageManager.PERMISSION_GRANTED;

    }

    private void requestPermissions() {
        requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
    }

    public void getPicData(String filePath, int position) {
        PicData picData = new PicData();
        // The PicData is registered immediately, so upPic can later set its url by index; width
        // and height fill in only when Glide finishes decoding.
        mMap.put(position, picData);
        Glide.with(this).asBitmap().load(filePath).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap>
                    transition) {
                picData.width = resource.getWidth();
                picData.height = resource.getHeight();
            }
        });
    }

    /**
     * Upload result and decoded size for one attached image; url stays null until that image's
     * upload succeeds.
     */
    class PicData {
        public int width;
        public int height;
        public String url;
    }

    /**
     * 选择图片
     */
    public void selectPic(int num) {
        // Opens the Matisse picker for images only, allowing up to num selections, and returns
        // through request code 10101 in onActivityResult.
        Matisse.from(this)
                .choose(MimeType.ofImage(), false)
                .countable(true)
                .maxSelectable(num)
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                .thumbnailScale(0.85f)
                .theme(R.style.Matisse_Dracula)
                .imageEngine(new GlideEngine())
                .showPreview(false)
                .setOnSelectedListener(new OnSelectedListener() {
                    @Override
                    public void onSelected(
                            @androidx.annotation.NonNull List<Uri> uriList, @androidx.annotation.NonNull List<String> pathList) {
                    }
                })
                .forResult(10101);
    }
}
