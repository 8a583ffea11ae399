/*
 * Shows and edits the signed-in user's profile. Fields are first filled from intent extras and are
 * then changed through two child screens (intro, sex), a date picker, and a three-level region
 * picker built from a bundled JSON asset. The avatar can be taken with the camera or picked from
 * the album. A new image uploads at once, and the server's saved name replaces the "avatar" entry
 * in the shared map. The save button fills the rest of that map and posts it with the stored login
 * token, and the result comes back through the Handler, which closes the screen on success.
 * onCreate must parse the region data before setList builds the picker lists.
 */
package com.velleno.bodhi.community.cn.mine;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Color;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.TimePickerView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.luck.picture.lib.entity.LocalMedia;
import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.bean.Status;
import com.velleno.bodhi.community.cn.bean.UploadPicInfo;
import com.velleno.bodhi.community.cn.contants.CHNRegion;
import com.velleno.bodhi.community.cn.entity.LoginResult;
import com.velleno.bodhi.community.cn.log.LoggerZL;
import com.velleno.bodhi.community.cn.net.DataBackInterFace;
import com.velleno.bodhi.community.cn.net.NetworkManager;
import com.velleno.bodhi.community.cn.utils.GlideRoundTransform;
import com.velleno.bodhi.community.cn.utils.SpUtils;
import com.velleno.bodhi.community.cn.utils.ToastUtil;
import com.velleno.bodhi.community.cn.utils.Utils;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.listener.OnSelectedListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds view references, the request map, the avatar name and the region lists as instance state,
 * shared by onCreate's listeners and the asynchronous network callbacks.
 */
public class PersonInfoActivity extends FragmentActivity {

    public static final String TAG = "PersonInfoActivity";


    private ImageView img_head_pic;
    //选择相册
    public static final int ALBUNSELECTLIST = 10000;
    /**
     * Request code for the combined camera and storage permission request;
     * onRequestPermissionsResult acts only on this code.
     */
    public static final int REQUEST_PERMISSION_CODE = 101;

    /**
     * Only its size is read, when the avatar is tapped; while it is empty the count passed is 1.
     */
    private ArrayList<String> mPicList = new ArrayList<>();
    /**
     * File the camera writes to. takePhoto sets it, and the REQUEST_TAKE_PHOTO_CODE branch of
     * onActivityResult reads it, so it must still hold the same file when the camera returns.
     */
    File outputImage;

    public static final int REQUEST_TAKE_PHOTO_CODE = 10001;

    private TextView tv_nick_name;
    private TextView tv_sex;
    private TextView tv_birthday;
    private TextView tv_address;
    private TextView tv_tel;
    private TextView tv_intro;
    private RelativeLayout rl_birthday;
    private RelativeLayout rl_address;
    private RelativeLayout rl_sex;
    private RelativeLayout rl_in_tro;
    private ImageView img_back;
    private Button btn_save;
    private TextView tv_id;
    private ProgressDialog dialog;
    /**
     * Server-side name of the avatar. It starts as the "Avatar" extra and is replaced after each
     * accepted upload; save refuses to run while it is null or empty.
     */
    String uploadPath;
    /**
     * Last parsed upload response; it stays on the field after the callback returns.
     */
    UploadPicInfo uploadPicInfo;
    /**
     * Parameters posted by save. "avatar" is written in onCreate and by upload callbacks, and
     * every other key is overwritten on each tap of the save button.
     */
    Map<String, String> map = new HashMap<>();
    /**
     * Created during construction on the main thread, so messages are handled there. save sends
     * 200 for server code 0, 201 for any other code, and 202 for a transport failure.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 200) {
                finish();
                Toast.makeText(PersonInfoActivity.this, "修改个人信息成功！", Toast.LENGTH_SHORT).show();
            } else if (msg.what == 201) {
                Toast.makeText(PersonInfoActivity.this, "修改个人信息失败！", Toast.LENGTH_SHORT).show();
            } else if (msg.what == 202) {
                Toast.makeText(PersonInfoActivity.this, "修改个人信息失败！", Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_info);
        // Shown by save and dismissed in both of its callbacks.
        dialog = new ProgressDialog(this);
        dialog.setTitle("保存");
        dialog.setMessage("正在保存中...");

        ((TextView) findViewById(R.id.tv_title)).setText("个人信息");
        btn_save = findViewById(R.id.btn_save);
        tv_nick_name = findViewById(R.id.tv_nick_name);
        tv_sex = findViewById(R.id.tv_sex);
        tv_birthday = findViewById(R.id.tv_birthday);
        tv_address = findViewById(R.id.tv_address);
        tv_tel = findViewById(R.id.tv_tel);
        tv_intro = findViewById(R.id.tv_intro);
        rl_in_tro = findViewById(R.id.rl_in_tro);
        tv_id = findViewById(R.id.tv_id);

        // Must run before setList, which walks chnRegion.province to fill list1, list2 and list3.
        chnRegion = getRegion(getJson(this));
        setList();

        // Each extra is applied only when present, so a missing extra leaves the layout's own
        // text.
        if (getIntent().getStringExtra("instro") != null) {
            tv_intro.setText(getIntent().getStringExtra("instro"));
        }
        if (getIntent().getStringExtra("nickname") != null) {
            tv_nick_name.setText(getIntent().getStringExtra("nickname"));
        }
        if (getIntent().getStringExtra("birthday") != null) {
            tv_birthday.setText(getIntent().getStringExtra("birthday"));
        }
        if (getIntent().getStringExtra("address") != null) {
            tv_address.setText(getIntent().getStringExtra("address"));
        }
        if (getIntent().getStringExtra("tel") != null) {
            tv_tel.setText(getIntent().getStringExtra("tel"));
        }
        // Sex extra 1 gives 男 and 2 gives 女; anything else, including the default 0, leaves tv_sex
        // untouched.
        if (getIntent().getIntExtra("sex", 0) == 1) {
            tv_sex.setText("男");
        }
        if (getIntent().getIntExtra("sex", 0) == 2) {
            tv_sex.setText("女");
        }
        if (getIntent().getStringExtra("id") != null) {
            tv_id.setText("ID:" + getIntent().getStringExtra("id"));
        }

        uploadPath = getIntent().getStringExtra("Avatar");
        // Prefilling the avatar lets a save without a new upload resend the existing avatar name.
        map.put("avatar", uploadPath);


        // The child screen's answer is matched in onActivityResult by result code 100 and read
        // from the "insto1" extra, not by this request code.
        rl_in_tro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String str_intro = tv_intro.getText().toString();
                Intent intent = new Intent(PersonInfoActivity.this, ChangeInfoActivity.class);
                intent.putExtra("intro", str_intro);
                startActivityForResult(intent, 100);
            }
        });
        img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        rl_sex = findViewById(R.id.rl_sex);
        // The current label is passed in; the answer comes back under result code 200 in the "sex"
        // extra.
        rl_sex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PersonInfoActivity.this, ChangeSexActivity.class);
                intent.putExtra("sex", tv_sex.getText().toString());
                startActivityForResult(intent, 200);
            }
        });

        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String str_name = tv_nick_name.getText().toString();
                String str_sex = tv_sex.getText().toString();
                String str_birthday = tv_birthday.getText().toString();
                String str_address = tv_address.getText().toString();
                String str_tel = tv_tel.getText().toString();
                String str_intro = tv_intro.getText().toString();

                // The map is filled before validation, so a failed check leaves these values in it
                // until the next tap overwrites them.
                map.put("nickname", str_name);
                // Only the exact text 男 sends "1"; 女 or an empty label both send "2".
                if (str_sex.equals("男")) {
                    map.put("sex", "1");
                } else {
                    map.put("sex", "2");
                }
                map.put("intro", str_intro);
                // The nickname is sent under both "nickname" and "name".
                map.put("name", str_name);
                map.put("birthday", str_birthday);
                map.put("address", str_address);

                // Checks run in order (nickname, intro, birthday, address, avatar), and only the
                // first empty field is reported.
                if (TextUtils.isEmpty(str_name)) {
                    Toast.makeText(PersonInfoActivity.this, "请填写昵称！", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(str_intro)) {
                    Toast.makeText(PersonInfoActivity.this, "请填写简介！", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(str_birthday)) {
                    Toast.makeText(PersonInfoActivity.this, "请填写生日！", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(str_address)) {
                    Toast.makeText(PersonInfoActivity.this, "请填写地址！", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(str_address)) {
                    Toast.makeText(PersonInfoActivity.this, "请填写地址！", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(uploadPath)) {
                    Toast.makeText(PersonInfoActivity.this, "请上传头像！", Toast.LENGTH_SHORT).show();
                } else {

                    // Token comes from the stored "User" login; with none stored, nothing is sent
                    // and no message appears.
                    LoginResult loginResult = (LoginResult) SpUtils.getObject(PersonInfoActivity.this, "User");
                    if (loginResult != null) {
                        save("https://community.example/user/info/edit", map, loginResult.data.token);
                    }
                }
            }
        });
        img_head_pic = findViewById(R.id.img_head_pic);
        img_head_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPic(1 - mPicList.size());
            }
        });

        // The first avatar is loaded by joining uploadPath to the server's uploads base and
        // rounding it with GlideRoundTransform at 50.
        Glide.with(this).load("https://community.example/uploads/" + uploadPath).apply(new RequestOptions().transform(new GlideRoundTransform(this, 50))).into(img_head_pic);


        //时间处理

        Calendar selectedDate = Calendar.getInstance();
        // The range runs from 1900-01-23 to today's date; the picker opens on today.
        Calendar startDate = Calendar.getInstance();
        startDate.set(1900, 0, 23);
        Calendar endDate = Calendar.getInstance();
        endDate.set(selectedDate.get(Calendar.YEAR), selectedDate.get(Calendar.MONTH), selectedDate.get(Calendar.DATE));
        //时间选择器
        final TimePickerView pvTime = new TimePickerView.Builder(PersonInfoActivity.this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                TextView btn = (TextView) v;
                btn.setText(getTimes(date));
            }
        })
                .setType(new boolean[]{true, true, true, false, false, false})// 只显示年月日
                .setLabel("年", "月", "日", "时", "", "")
                .isCenterLabel(true) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .setDividerColor(Color.DKGRAY)
                .setContentSize(16)
                .setDate(selectedDate)
                .setRangDate(startDate, endDate)
                .setDecorView(null)
                .build();
        rl_birthday = findViewById(R.id.rl_birthday);
        rl_birthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing tv_birthday is what lets onTimeSelect know which text view to write.
                pvTime.show(tv_birthday);
            }
        });
        rl_address = findViewById(R.id.rl_address);
        rl_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPickerView();
            }
        });


    }

    /**
     * Formats only the date part, e.g. 5 March 1990 becomes "1990-03-05", the form sent as
     * "birthday".
     */
    private String getTimes(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(date);
    }

    /**
     * From API 23, the dialog opens only once camera and storage access are both held. Otherwise
     * permission is requested, and onRequestPermissionsResult opens the dialog if it is granted.
     * Older versions grant these at install.
     */
    private void selectPic(int maxSelectable) {
        if (Build.VERSION.SDK_INT >= 23) {
            //判断有没有拍照权限
            if (!checkPermission()) {
                //如果没有拍照权限，申请权限
                requestPermissions();
                return;
            } else {
                new SelectPicDialog(this).show();
            }
        } else {
            new SelectPicDialog(this).show();
        }
    }

    /**
     * 刷新头像
     */
    private void refreshHead(List<LocalMedia> result) {
        // Only compressed items are previewed and uploaded. Each starts its own upload, so
        // whichever finishes last sets uploadPath.
        for (LocalMedia media : result) {
            if (media.isCompressed()) {
                String path = media.getCompressPath();
                Glide.with(this).load(path).apply(new RequestOptions().transform(new GlideRoundTransform(this, 50))).into(img_head_pic);
                uploadPic(path);
            }
        }
    }

    /**
     * Maps the upload response JSON onto UploadPicInfo with a fresh Gson instance.
     */
    public static UploadPicInfo jsonToUploadPicInfo(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, UploadPicInfo.class);
    }

    /**
     * Uploads the image with the stored login token. Callers set the preview themselves, so after
     * a refused or failed upload the new picture is shown while uploadPath and the map keep the
     * old name.
     */
    public void uploadPic(String imgPath) {
        //上传图片
        File file = new File(imgPath);

        // Uses the same stored "User" login that the save button reads.
        LoginResult loginResult = (LoginResult) SpUtils.getObject(this, "User");
        NetworkManager.getinstance().okHttpUploadImage("https://community.example/upload", file, loginResult.data.token, new DataBackInterFace() {
            @Override
            public String onSuccess(String json) {
                Log.i(TAG, "json=" + json);
                uploadPicInfo = jsonToUploadPicInfo(json);
                if (uploadPicInfo.getData() == null) { // refused, e.g. the login is no longer valid: the old avatar stays
                    ToastUtil.showMessage(uploadPicInfo.msg);
                    return null;
                }
                // save_name becomes both uploadPath and the map's "avatar", so the next save posts
                // the new image.
                uploadPath = uploadPicInfo.getData().getSave_name();
                System.out.println(uploadPath);
                map.put("avatar", uploadPath);
                return null;
            }

            @Override
            public void onFailure(String json) {
                Log.i(TAG, "json=" + json);
                // A transport failure leaves uploadPath and the map unchanged.
                ToastUtil.showMessage("网络异常");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The album screen returns the file path in the "Uri" extra. Only the request code is
        // checked, and null data is ignored.
        if (requestCode == ALBUNSELECTLIST) {
            if (data == null) {
                return;
            }
            String picPath = data.getStringExtra("Uri");
            uploadPic(picPath);
            Glide.with(this).load(picPath).apply(new RequestOptions().transform(new GlideRoundTransform(this, 50))).into(img_head_pic);
            return;
        } else if (resultCode == RESULT_OK && requestCode == REQUEST_TAKE_PHOTO_CODE) {
            uploadPic(outputImage.getAbsolutePath());
            Glide.with(PersonInfoActivity.this).load(outputImage.getAbsolutePath()).apply(new RequestOptions().transform(new GlideRoundTransform(this, 50))).into(img_head_pic);
        } else if (requestCode == 10101) {
            if (data == null) {
                return;
            } else {
                List<String> selectedPath = Matisse.obtainPathResult(data);
                uploadPic(selectedPath.get(0));//上传图片
                Glide.with(PersonInfoActivity.this).load(selectedPath.get(0)).apply(new RequestOptions().transform(new GlideRoundTransform(this, 50))).into(img_head_pic);
                img_head_pic.setImageURI(android.net.Uri.parse(selectedPath.get(0)));
                return;
            }
        }


        // Results from the intro and sex screens are told apart by result code alone. Control
        // reaches here only when no image branch has returned.
        if (resultCode == 100) {
            String insro1 = data.getStringExtra("insto1");
            if (!TextUtils.isEmpty(insro1)) {
                tv_intro.setText(insro1);
            }
        }
        if (resultCode == 200) {
            String sex = data.getStringExtra("sex");
            if (!TextUtils.isEmpty(sex)) {
                tv_sex.setText(sex);
            }
        }
    }


    /**
     * Serializes the map to JSON and posts it with the token, showing the dialog until either
     * callback dismisses it.
     */
    public void save(String url, Map<String, String> param, String token) {
        dialog.show();
        String json = NetworkManager.getinstance().mapToJson(param);
        LoggerZL.i(TAG, "上传参数 json=" + json);
        NetworkManager.getinstance().postDataFromServe(url, json, token, new DataBackInterFace() {
            @Override
            public String onSuccess(String json) {
                LoggerZL.i(TAG, "修改个人信息 json=" + json);
                // A non-empty reply is needed before any message is sent. An empty body dismisses
                // the dialog and sends nothing, so the screen stays open with no toast.
                Status status = Utils.jsonToStatus(json);
                dialog.dismiss();
                if (!TextUtils.isEmpty(json)) {
                    if (status.getCode() == 0) {
                        handler.sendEmptyMessage(200);
                    } else {
                        handler.sendEmptyMessage(201);
                    }
                }
                return null;
            }

            @Override
            public void onFailure(String json) {
                dialog.dismiss();
                // Transport failures always end in message 202, the same failure toast as a
                // non-zero code.
                handler.sendEmptyMessage(202);
                LoggerZL.i(TAG, "修改个人信息onFailure json=" + json);
            }
        });
    }


    // 调用系统相机
    public void takePhoto() {
        // The photo goes to a new file, named by the current time in milliseconds, in the app's
        // own pictures folder.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        outputImage = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                + File.separator + System.currentTimeMillis() + ".jpg");
        // Below API 24 a file Uri is passed. From 24 on, file Uris can no longer be shared with
        // other apps, so a FileProvider content Uri under package name plus ".fileprovider" is
        // used, with write access granted to the camera.
        if (Build.VERSION.SDK_INT < 24) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(outputImage));
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, this.getPackageName() + ".fileprovider", outputImage));
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }

        startActivityForResult(intent, REQUEST_TAKE_PHOTO_CODE);
    }

    /**
     * 申请权限结果返回
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION_CODE) {
            // The result is true only if every entry is granted. An empty grantResults, as when
            // the request is interrupted, stays false and shows the toast.
            boolean storageAccepted = false;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    storageAccepted = false;
                    break;
                }
                storageAccepted = true;
            }
            if (storageAccepted) {
                new SelectPicDialog(this).show();
            }else {
                Toast.makeText(this, "该功能需要授权方可使用", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 检查是否有拍照和存储权限
     */
    private boolean checkPermission() {
        // Both camera and external-storage write access must be held for true.
        int cameraPermission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA);
        int storagePermission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return cameraPermission == PackageManager.PERMISSION_GRANTED &&
                storagePermission == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 请求权限
     */
    private void requestPermissions() {
        // Uses REQUEST_PERMISSION_CODE so onRequestPermissionsResult recognizes the answer.
        this.requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION_CODE);
    }


    /**
     * Opens Matisse for images only, capped at maxSelectable; paths come back to onActivityResult
     * under request code 10101.
     */
    public void pickFromAlbum(int maxSelectable) {
        Matisse.from(this)
                .choose(MimeType.ofImage(), false)
                .countable(true)
                .maxSelectable(maxSelectable)
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                .thumbnailScale(0.85f)
                .theme(R.style.Matisse_Dracula)
                .imageEngine(new GlideEngine())
                .showPreview(false)
                .setOnSelectedListener(new OnSelectedListener() {

                    @Override
                    public void onSelected(
                            List<Uri> uriList, List<String> pathList) {

                    }
                })
                .forResult(10101);
    }

    /**
     * Parallel lists for the picker: list1[i] holds province names, list2[i][c] city names, and
     * list3[i][c][a] area names. Indices must line up with chnRegion so onOptionsSelect can map
     * positions back.
     */
    ArrayList<String> list1 = new ArrayList<>();
    ArrayList<ArrayList<String>> list2 = new ArrayList<>();
    ArrayList<ArrayList<ArrayList<String>>> list3 = new ArrayList<>();

    /**
     * Parsed region tree, set by getRegion and read by setList and the picker callback.
     */
    CHNRegion chnRegion;

    /**
     * Builds a new picker on every tap. The chosen names are joined with no separator, province
     * then city then area.
     */
    private void showPickerView() {// 弹出选择器
        OptionsPickerView pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                String tx = chnRegion.province.get(options1).name
                        + chnRegion.province.get(options1).city.get(option2).name
                        + chnRegion.province.get(options1).city.get(option2).area.get(options3).name;
                tv_address.setText(tx);
            }
        }).setTitleText("地区选择").setDividerColor(Color.BLACK).setTextColorCenter(Color.BLACK).setContentTextSize(20).build();


        // Loads the three prebuilt lists so picker positions match chnRegion indices.
        pvOptions.setPicker(list1, list2, list3);//三级选择器
        pvOptions.show();
    }

    /**
     * Appends without clearing, so a second call would duplicate every entry; onCreate calls it
     * once.
     */
    public void setList() {
        for (int i = 0; i < chnRegion.province.size(); i++) {// 省份遍历
            ArrayList<String> list2b = new ArrayList<>();
            ArrayList<ArrayList<String>> list3b = new ArrayList<>();
            for (int c = 0; c < chnRegion.province.get(i).city.size(); c++) {// 城市遍历
                ArrayList<String> list3c = new ArrayList<>();
                for (int a = 0; a < chnRegion.province.get(i).city.get(c).area.size(); a++) {// 地区遍历
                    // 添加一个城市下面的所有区
                    list3c.add(chnRegion.province.get(i).city.get(c).area.get(a).name);
                }
                list2b.add(chnRegion.province.get(i).city.get(c).name);// 添加城市
                list3b.add(list3c);
            }
            list1.add(chnRegion.province.get(i).name);
            list2.add(list2b);
            list3.add(list3b);
        }
    }

    /**
     * Sets the field and returns it, so onCreate's assignment stores the same object twice.
     */
    public CHNRegion getRegion(String json) {
        Gson gson = new Gson();
        chnRegion = gson.fromJson(json, CHNRegion.class);
        return chnRegion;
    }


    /**
     * Reads the whole "area.json" asset in 4096-byte chunks and decodes it with the platform
     * default charset. On any error it logs, closes both streams in finally, and returns null.
     */
    public static String getJson(Context context) {

        //获取assets资源管理器
        AssetManager assetManager = context.getAssets();
        //通过管理器打开文件并读取
        InputStream is = null;
        ByteArrayOutputStream baos = null;
        try {
            is = assetManager.open("area.json");
            baos = new ByteArrayOutputStream();
            int len = 0;
            byte[] buffer = new byte[4096];
            while ((len = is.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }
            return new String(baos.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null) is.close();
                if (baos != null) baos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

}
