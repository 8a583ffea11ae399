/*
 * Lets the user build a health-case record from a chosen category, up to five images and a remark,
 * then send it to the server. Images from the grid dialog, a camera capture, the Matisse album
 * picker or the image viewer all end up in mPicList, and every change is followed by
 * notifyDataSetChanged so the grid matches the list. On commit each image is uploaded on its own.
 * The upload callbacks gather the server's saved names into picNames and count finished uploads in
 * uploadedCount, and the last one to finish posts the record. The post's reply goes to the
 * main-thread handler, which closes the screen on success or opens login.
 */
package com.velleno.bodhi.community.cn.mine;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.luck.picture.lib.entity.LocalMedia;
import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.bean.UploadPicInfo;
import com.velleno.bodhi.community.cn.entity.CurrencyResult;
import com.velleno.bodhi.community.cn.entity.LoginResult;
import com.velleno.bodhi.community.cn.log.LoggerZL;
import com.velleno.bodhi.community.cn.login.LoginActivity;
import com.velleno.bodhi.community.cn.net.DataBackInterFace;
import com.velleno.bodhi.community.cn.net.NetworkManager;
import com.velleno.bodhi.community.cn.uploadpic.GridViewAdapter;
import com.velleno.bodhi.community.cn.uploadpic.PlusImageActivity;
import com.velleno.bodhi.community.cn.utils.SpUtils;
import com.velleno.bodhi.community.cn.utils.ToastUtil;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddHealthActivity extends FragmentActivity {
    private EditText beizhu;
    private GridView gridView;//添加病例的时候展示图片
    private GridViewAdapter mGridViewAddImgAdapter;//展示上传的图片的适配器
    private static final String TAG = "AddHealthActivity";
    private Context mContext;
    private Button btn_commit;
    private ImageView img_back;
    /**
     * The same list object is handed to the grid adapter and the picture dialog, so it is changed
     * in place with clear and add rather than replaced; it holds local file paths.
     */
    private ArrayList<String> mPicList = new ArrayList(); //照片数据源


    /**
     * Target file of the latest camera capture; it is set in takePhoto before the camera starts
     * and read back when request 10001 returns OK.
     */
    File outputImage;
    /**
     * Last parsed upload reply, overwritten by each upload callback.
     */
    UploadPicInfo uploadPicInfo;
    /**
     * Created while the activity is constructed on the main thread, so the record reply (what 1)
     * sent from a network callback is handled where finish, startActivity and toasts can run.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    try {
                        String json = (String) msg.obj;
                        Gson gson = new Gson();
                        CurrencyResult currencyResult = gson.fromJson(json, CurrencyResult.class);
                        // Code "0" means the record was saved and the screen closes; "888" opens
                        // login without closing this screen; any other code shows the server's
                        // msg.
                        if (currencyResult.code.equals("0")) {
                            finish();
                        } else if (currencyResult.code.equals("888")) {
                            Intent intent = new Intent(AddHealthActivity.this, LoginActivity.class);
                            startActivity(intent);
                        } else {
                            ToastUtil.showMessage(currencyResult.msg);
                        }
                    } catch (Exception e) {
                        // A malformed reply or a null code (equals on null throws) lands here and
                        // only shows a generic toast.
                        e.printStackTrace();
                        ToastUtil.showMessage("数据异常");

                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };
    private RelativeLayout rl_leibie;
    private TextView tv_category;
    /**
     * Category name last returned by ChangeCategoryActivity under request 100.
     */
    String category;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_health);
        TextView title = findViewById(R.id.tv_title);
        title.setText("添加病例");
        img_back = findViewById(R.id.img_back);
        gridView = (GridView) findViewById(R.id.gridView);
        beizhu = (EditText) findViewById(R.id.beizhu);
        mContext = this;
        initGridView();
        btn_commit = findViewById(R.id.btn_commit);
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btn_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // tv_category is looked up at the end of onCreate, after this listener is set, but
                // it is only read on click, by which time it is assigned.
                String type = tv_category.getText().toString().trim();
                if (TextUtils.isEmpty(type)) {
                    ToastUtil.showMessage("请选择类别");
                    return;
                }
                if (mPicList.size() == 0) {
                    ToastUtil.showMessage("请添加病例图片");
                    return;
                }
                // The stored "User" login object supplies the token; without it no upload starts
                // and login opens instead.
                LoginResult object = (LoginResult) SpUtils.getObject(AddHealthActivity.this, "User");
                if (object != null) {
                    // Counters are reset so a second commit does not append to names from an
                    // earlier attempt; all uploads then start at once and may finish in any order.
                    uploadedCount = 0;
                    picNames = "";
                    for (int i = 0; i < mPicList.size(); i++) {
                        uploadPic(mPicList.get(i), object.data.token);
                    }
                } else {
                    Intent intent = new Intent(AddHealthActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
            }
        });
        rl_leibie = findViewById(R.id.rl_leibie);
        rl_leibie.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AddHealthActivity.this, ChangeCategoryActivity.class);
                startActivityForResult(intent, 100);
            }
        });
        tv_category = findViewById(R.id.tv_category);

    }


    private void initGridView() {
        mGridViewAddImgAdapter = new GridViewAdapter(mContext, mPicList);
        gridView.setAdapter(mGridViewAddImgAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The last child is treated as the add slot while fewer than five images exist; at
                // five it opens the viewer instead. Example: with 3 images, tapping the last cell
                // asks for 5 - 3 = 2 more.
                if (position == parent.getChildCount() - 1) {
                    if (mPicList.size() == 5) {
                        viewPluImg(position);
                    } else {
                        selectPic(5 - mPicList.size());
                    }
                } else {
                    viewPluImg(position);
                }

            }
        });
    }

    //查看大图
    private void viewPluImg(int position) {
        // The viewer gets the whole list and the tapped index; it answers request 10 with result
        // code 11 and an edited img_list, handled in onActivityResult.
        Intent intent = new Intent(mContext, PlusImageActivity.class);
        intent.putStringArrayListExtra("img_list", mPicList);
        intent.putExtra("position", position);
        startActivityForResult(intent, 10);
    }

    //选择图片
    private void selectPic(int requestCount) {


        // Before Android 6.0 permissions are granted at install, so the dialog opens at once; from
        // 6.0 on both CAMERA and WRITE_EXTERNAL_STORAGE must be granted, otherwise they are
        // requested and the dialog opens from onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (!checkPermission()) {

                //动态申请权限
                requestPermissions();
            } else {
                new SelectPicDialog1(AddHealthActivity.this, mPicList).show();
            }

        } else {
            new SelectPicDialog1(AddHealthActivity.this, mPicList).show();

        }

    }

    private void refreshAdapter(List<LocalMedia> list) {
        // Only compressed items are added, using their compressed path; uncompressed entries are
        // skipped.
        for (LocalMedia localMedia : list) {
            if (localMedia.isCompressed()) {
                String path = localMedia.getCompressPath();//压缩后的地址
                mPicList.add(path);
                mGridViewAddImgAdapter.notifyDataSetChanged();
            }

        }
    }

    public static UploadPicInfo jsonToUploadPicInfo(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, UploadPicInfo.class);
    }

    /**
     * Sends one local file with the token; the callback adds that file's saved name to picNames
     * and, once uploadedCount equals the size of mPicList, posts the record with the category, the
     * joined names and the remark.
     */
    public void uploadPic(String picPath, String token) {
        File file = new File(picPath);
        NetworkManager.getinstance().okHttpUploadImage("https://api.example/upload", file, token, new DataBackInterFace() {
            @Override
            public String onSuccess(String json) {
                // Uploads answer on several OkHttp threads at once: one at a time, so only the last one sends.
                synchronized (AddHealthActivity.this) {
                    Log.i(TAG, "json=" + json);
                    uploadPicInfo = jsonToUploadPicInfo(json);
                    // Names are joined with commas in completion order, not list order. Example:
                    // three uploads finishing as b, a, c give "b", then "b,a", then "b,a,c".
                    if (TextUtils.isEmpty(picNames)) {
                        picNames = uploadPicInfo.getData().getSave_name();
                    } else {
                        picNames = picNames + "," + uploadPicInfo.getData().getSave_name();
                    }
                    uploadedCount += 1;
                    // Example: with 3 images the third finished callback raises uploadedCount to 3
                    // and is the one that calls setHealthRecord; the first two only append names.
                    if (uploadedCount == mPicList.size()) {
                        LoginResult object = (LoginResult) SpUtils.getObject(AddHealthActivity.this, "User");
                        setHealthRecord(tv_category.getText().toString().trim(), picNames, beizhu.getText().toString().trim(), object.data.token);
                    }
                    Log.i(TAG, "picNames=" + picNames);
                    return null;
                }
            }

            @Override
            public void onFailure(String json) {
                // A failure only logs and shows a toast; uploadedCount and picNames are left
                // unchanged.
                Log.i(TAG, "json=" + json);
                ToastUtil.showMessage("网络异常");
            }
        });

    }

    /**
     * Number of uploads finished in the current commit; reset to 0 on each commit and compared
     * with mPicList.size().
     */
    private int uploadedCount;

    /**
     * Posts the record as JSON with uh_id "0", the category as type, the comma-joined saved names
     * as pics, and the remark. The success reply is passed to the handler as message what 1, so
     * finishing and toasting happen on the main thread.
     */
    public void setHealthRecord(String type, String pic, String remark, String token) {
        try {
            Map<String, String> map = new HashMap<>();
            map.put("uh_id", "0");
            map.put("type", type);
            map.put("pics", pic);
            map.put("remark", remark);
            String mapToJson = NetworkManager.getinstance().mapToJson(map);
            NetworkManager.getinstance().postDataFromServe("https://api.example/health/add", mapToJson, token, new DataBackInterFace() {
                @Override
                public String onSuccess(String json) {
                    LoggerZL.i("TAG", "返回数据 json=" + json);
                    Message message = new Message();
                    message.obj = json;
                    message.what = 1;
                    handler.sendMessage(message);
                    return null;
                }

                @Override
                public void onFailure(String Json) {
                    LoggerZL.i("TAG", "返回数据onFailure json=" + Json);
                    ToastUtil.showMessage("网络异常");
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Comma-joined saved names from the current commit's uploads; emptied before each commit.
     */
    String picNames = "";

    //添加病例的时候图片选择完成返回
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 10000 replaces the whole list with the returned "list" extra whenever data is
        // present, whatever the result code.
        if (requestCode == 10000) {
            if (data == null) {
                return;
            }
            // 用返回的图片列表替换当前列表
            ArrayList<String> list = data.getStringArrayListExtra("list");
            mPicList.clear();
            for (int i = 0; i < list.size(); i++) {
                mPicList.add(list.get(i));
            }
            mGridViewAddImgAdapter.notifyDataSetChanged();

        } else if (resultCode == RESULT_OK && requestCode == 10001) {//拍照之后返回
            // The camera writes straight to outputImage, so only on RESULT_OK is its path added.
            mPicList.add(outputImage.getAbsolutePath());
            mGridViewAddImgAdapter.notifyDataSetChanged();

        } else if (requestCode == REQUEST_CODE_CHOOSE) {
            if (data == null) {
                return;
            }
            // Matisse returns local paths of the chosen images; they are appended after the
            // current ones.
            List<String> images = Matisse.obtainPathResult(data);
            for (int i = 0; i < images.size(); i++) {
                mPicList.add(images.get(i));
            }
            mGridViewAddImgAdapter.notifyDataSetChanged();

        } else if (requestCode == 10 && resultCode == 11) {
            if (data == null) {
                return;
            }
            ArrayList<String> images = data.getStringArrayListExtra("img_list");
            mPicList.clear();
            mPicList.addAll(images);
            mGridViewAddImgAdapter.notifyDataSetChanged();
        }
        // Checked on its own rather than in the chain above; none of those request codes is 100,
        // so only the category result reaches it.
        if (requestCode == 100) {
            if (data == null) {
                return;
            }
            category = data.getStringExtra("leibie");
            // A missing leibie extra leaves the shown category as it was.
            if (category != null) {
                tv_category.setText(category);
            }

        }

    }

    //拍照
    public void takePhoto() {
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        // The name is the current time in milliseconds plus .jpg, under the app's own external
        // pictures directory.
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
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 101) {
            // Each result sets the flag, and the loop stops at the first denial; an empty
            // grantResults array, as when the request is cancelled, leaves it false and shows the
            // toast.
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
                // 所有权限都已授予, 打开图片选择对话框
                new SelectPicDialog1(AddHealthActivity.this, mPicList).show();
            } else {
                Toast.makeText(this, "该功能需要授权方可使用", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private boolean checkPermission() {
        boolean cameraGranted = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) ==
                PackageManager.PERMISSION_GRANTED;

        boolean storageGranted = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED;

        // Both must be granted; if either is missing, both are requested together.
        return cameraGranted && storageGranted;

    }

    private void requestPermissions() {
        String permission[] = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        //自动弹出权限框，让用户选择，申请权限
        requestPermissions(permission, 101);
    }


    /**
     * Request code for the Matisse album picker, matched in onActivityResult.
     */
    private int REQUEST_CODE_CHOOSE = 10101;

    /**
     * Opens Matisse for images only, with numbered selections and at most requestCount picks; the
     * chosen paths come back under REQUEST_CODE_CHOOSE.
     */
    public void pickFromAlbum(int requestCount) {


        //选择图片
        Matisse.from(this)
                .choose(MimeType.ofImage())
                .countable(true)
                //数量选择
                .maxSelectable(requestCount)
                //列表方向
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                .thumbnailScale(0.85f)
                //图片加载
                .imageEngine(new GlideEngine())
                //主题
                .theme(R.style.Matisse_Dracula)
                //关闭预览
                .showPreview(false)
                .forResult(REQUEST_CODE_CHOOSE);
    }


}
