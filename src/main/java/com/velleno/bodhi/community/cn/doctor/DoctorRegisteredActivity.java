/*
 * Collects a registration application (name, phone, gender, optional doctor details) together with
 * two sets of pictures, qualification certificates and identity card, and submits it for one of
 * four roles chosen by the "type" extra. Each picture grid has its own path list and adapter, and
 * the shared picType field records which grid the user last touched so that camera, gallery,
 * viewer and permission results reach the right list. Submitting uploads every picture first.
 * Upload callbacks gather the saved names and count completions, and only when both counts match
 * the list sizes does the handler call setData on the main thread to post the form.
 */
package com.velleno.bodhi.community.cn.doctor;

import android.Manifest;
import android.app.ProgressDialog;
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
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.velleno.bodhi.community.cn.bean.Status;
import com.velleno.bodhi.community.cn.bean.UploadPicInfo;
import com.velleno.bodhi.community.cn.entity.LoginResult;
import com.velleno.bodhi.community.cn.log.LoggerZL;
import com.velleno.bodhi.community.cn.login.LoginActivity;
import com.velleno.bodhi.community.cn.net.DataBackInterFace;
import com.velleno.bodhi.community.cn.net.NetworkManager;
import com.velleno.bodhi.community.cn.uploadpic.GridViewAdapter;
import com.velleno.bodhi.community.cn.uploadpic.PlusImageActivity;
import com.velleno.bodhi.community.cn.utils.SpUtils;
import com.velleno.bodhi.community.cn.utils.ToastUtil;
import com.velleno.bodhi.community.cn.utils.Utils;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.listener.OnSelectedListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The whole flow runs on instance state: both path lists, the upload counters and joined name
 * strings, picType and the reused map must stay consistent across callbacks arriving from network
 * threads and from activity results.
 */
public class DoctorRegisteredActivity extends FragmentActivity {

    public static final String TAG = "DoctorRegistered";
    private GridView gridView;
    private GridView gridView_shenfenz;
    private Context mContext;
    private GridViewAdapter mGridViewAddImgAdapter;
    private GridViewAdapter mGridViewAddImgAdaptershenp;
    private ArrayList<String> mPicList = new ArrayList<>();
    private ArrayList<String> mPicListshenF = new ArrayList<>();
    /**
     * Role taken from the "type" extra: 0 rider, 1 doctor, 2 escort, 3 merchant. It drives the
     * title, which rows are visible, which fields setData checks and which endpoint receives the
     * form. Any other value leaves the title unset and posts nothing.
     */
    int status;
    UploadPicInfo uploadPicInfo;
    /**
     * Count of certificate (type 1) uploads that have succeeded in the current submit. It is reset
     * to 0 on each button press and compared with mPicList.size() to decide when the form can be
     * sent.
     */
    private int certsUploaded;
    /**
     * Same as certsUploaded but for identity-card uploads (type 2), compared with
     * mPicListshenF.size().
     */
    private int idsUploaded;
    /**
     * Comma-joined server save names of the uploaded certificates, sent as "cert_pics". Names are
     * appended in the order the upload responses are handled, not in grid order.
     */
    private String certPicNames;
    private String picS;
    /**
     * Request body fields. It is a field, not a local, so keys put by an earlier setData call stay
     * in it on later submits; the non-doctor branch only overwrites its five keys.
     */
    Map<String, String> map = new HashMap<>();
    private EditText ed_name;
    private EditText ed_age;
    private EditText ed_tel;
    private EditText ed_hospital_name;
    private EditText ed_department;
    private CheckBox check_box_nan;
    private CheckBox check_box_nv;
    /**
     * Gender code sent as "sex": 0 if neither box was ever ticked, 1 after ticking check_box_nan,
     * 2 after ticking check_box_nv. Unticking a box does not reset it, so it keeps the last ticked
     * value.
     */
    public int checkStatus;
    private Button btn_save;
    /**
     * Moves network results onto the main thread. 1 means every picture has uploaded, so the form
     * is sent. 200 means the server answered with code 0, which opens AuditActivity and closes
     * this screen. 201 means the server answered with another code, and 202 means an upload or the
     * post failed. Both of those only show a toast.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 200) {
                // mStatus is written in save's onSuccess before message 200 is sent, so it is
                // already set when this runs; the code is checked again here before leaving the
                // screen.
                if (mStatus.getCode() == 0) {
                    Intent intent = new Intent(DoctorRegisteredActivity.this, AuditActivity.class);
                    startActivity(intent);
                    finish();
                    Toast.makeText(DoctorRegisteredActivity.this, "注册成功等待审核！", Toast.LENGTH_SHORT).show();
                }

            } else if (msg.what == 201) {
                Toast.makeText(DoctorRegisteredActivity.this, "注册失败！", Toast.LENGTH_SHORT).show();
            } else if (msg.what == 202) {
                Toast.makeText(DoctorRegisteredActivity.this, "注册失败！", Toast.LENGTH_SHORT).show();
            } else if (msg.what == 1) {
                setData();
            }
        }
    };
    /**
     * Parsed reply of the registration post, handed from the network callback to the handler.
     */
    Status mStatus;
    private ProgressDialog dialog;
    /**
     * Which grid the current picture action belongs to: 1 for certificates, 2 for identity card.
     * It is set on every grid tap and read later by onActivityResult, refreshAdapter and
     * onRequestPermissionsResult, so a result always goes to the grid tapped last.
     */
    private int picType;
    /**
     * Request code for the Matisse picker started by selectPic(int); its result is appended to the
     * list chosen by picType.
     */
    private int REQUEST_CODE_CHOOSE = 10101;
    /**
     * Target file of the last camera capture, made by takePhoto and read back when request 10001
     * returns RESULT_OK.
     */
    File outputImage;
    TextView tv_title;
    private RelativeLayout rl_age;
    private RelativeLayout rl_h_name;
    private RelativeLayout rl_department;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_doctor_registered);

        // The progress dialog is only shown in setData, right before the post, and is dismissed in
        // both save callbacks. Picture uploads run without it.
        dialog = new ProgressDialog(DoctorRegisteredActivity.this);
        dialog.setTitle("等待");
        dialog.setMessage("正在注册中...");

        Intent intent = getIntent();
        status = intent.getIntExtra("type", 0);

        ImageView img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_title = findViewById(R.id.tv_title);
        rl_age = findViewById(R.id.rl_3);
        rl_h_name = findViewById(R.id.rl_5);
        rl_department = findViewById(R.id.rl_6);
        // Only the doctor role (1) shows the age, hospital and department rows; setData also
        // checks those fields only for role 1.
        if (status == 0) {
            tv_title.setText("骑手注册");
            rl_age.setVisibility(View.GONE);
            rl_h_name.setVisibility(View.GONE);
            rl_department.setVisibility(View.GONE);
        } else if (status == 1) {
            tv_title.setText("医生注册");
            rl_age.setVisibility(View.VISIBLE);
            rl_h_name.setVisibility(View.VISIBLE);
            rl_department.setVisibility(View.VISIBLE);
        } else if (status == 2) {
            tv_title.setText("陪诊注册");
            rl_age.setVisibility(View.GONE);
            rl_h_name.setVisibility(View.GONE);
            rl_department.setVisibility(View.GONE);
        } else if (status == 3) {
            tv_title.setText("商户注册");
            rl_age.setVisibility(View.GONE);
            rl_h_name.setVisibility(View.GONE);
            rl_department.setVisibility(View.GONE);
        }

        mContext = this;
        gridView = (GridView) findViewById(R.id.gridView);
        gridView_shenfenz = (GridView) findViewById(R.id.gridView_shenfenz);
        initGridView();
        initGridViewshenfen();

        ed_name = findViewById(R.id.ed_name);
        ed_age = findViewById(R.id.ed_age);
        ed_tel = findViewById(R.id.ed_tel);
        ed_hospital_name = findViewById(R.id.ed_hospital_name);
        ed_department = findViewById(R.id.ed_department);
        check_box_nan = findViewById(R.id.check_box_nan);
        check_box_nv = findViewById(R.id.check_box_nv);

        // Only the name field gets the space and punctuation filters; the other fields take any
        // input.
        setEditTextInhibitInputSpaChat(ed_name);

        // The two gender boxes act as a pair of radio buttons: ticking one unticks the other. The
        // unticked box's listener then sees isChecked false and leaves checkStatus alone.
        check_box_nan.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    checkStatus = 1;
                    check_box_nv.setChecked(false);
                }
            }
        });
        check_box_nv.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    checkStatus = 2;
                    check_box_nan.setChecked(false);
                }
            }
        });
        btn_save = findViewById(R.id.btn_save);
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing saved "User" object means the user is not logged in, so the login
                // screen opens and nothing is uploaded. This screen stays open underneath.
                LoginResult loginResult = (LoginResult) SpUtils.getObject(DoctorRegisteredActivity.this, "User");
                if (loginResult == null) {
                    Intent intent = new Intent(DoctorRegisteredActivity.this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    // Accumulators are cleared before each submit so that a second press does not
                    // append to names or counts from an earlier attempt.
                    certPicNames = "";
                    picS = "";
                    certsUploaded = 0;
                    idsUploaded = 0;
                    // Both picture sets are required, so the text fields are not checked until
                    // after the uploads. For example, with two certificates and one identity
                    // photo, three uploads start here, and setData runs once certsUploaded is 2
                    // and idsUploaded is 1.
                    if (mPicList.size() == 0) {
                        ToastUtil.showMessage("请上传资质证书");
                        return;
                    }
                    if (mPicListshenF.size() == 0) {
                        ToastUtil.showMessage("请上传身份证");
                        return;
                    }
                    // All uploads start at once without waiting for each other; completion is
                    // detected by the counters in uploadPic, not by loop order.
                    for (int i = 0; i < mPicList.size(); i++) {
                        uploadPic(mPicList.get(i), loginResult.data.token, 1);
                    }
                    for (int i = 0; i < mPicListshenF.size(); i++) {
                        uploadPic(mPicListshenF.get(i), loginResult.data.token, 2);
                    }
                }
            }
        });
    }

    /**
     * Called through handler message 1 after all uploads finish, so certPicNames and picS already
     * hold every save name. Any validation failure here returns after the pictures are on the
     * server, and pressing save again uploads them all anew.
     */
    public void setData() {
        // The login is read again here and assumed to be present, since the save button checked it
        // before the uploads started.
        LoginResult loginResult = (LoginResult) SpUtils.getObject(DoctorRegisteredActivity.this, "User");
        String name = ed_name.getText().toString();
        String age = ed_age.getText().toString();
        String tel = ed_tel.getText().toString();
        String hospital_name = ed_hospital_name.getText().toString();
        String department = ed_department.getText().toString();
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(DoctorRegisteredActivity.this, "请填写姓名！", Toast.LENGTH_SHORT).show();
            return;
        }
        // Doctors need age, hospital and department in addition to the common fields. The other
        // roles send only phone, sex, name and the two picture-name lists.
        if (status == 1) {
            if (TextUtils.isEmpty(age)) {
                Toast.makeText(DoctorRegisteredActivity.this, "请填写年龄！", Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(hospital_name)) {
                Toast.makeText(DoctorRegisteredActivity.this, "请填写医院名称！", Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(department)) {
                Toast.makeText(DoctorRegisteredActivity.this, "请填写科室！", Toast.LENGTH_SHORT).show();
                return;
            }
            map.put("phone", tel);
            map.put("sex", String.valueOf(checkStatus));
            map.put("name", name);
            map.put("cert_pics", certPicNames);
            map.put("id_pics", picS);
            map.put("age", age);
            map.put("hospital", hospital_name);
            map.put("section", department);
        } else {
            map.put("phone", tel);
            map.put("sex", String.valueOf(checkStatus));
            map.put("name", name);
            map.put("cert_pics", certPicNames);
            map.put("id_pics", picS);
        }
        System.out.println(certPicNames);
        System.out.println(picS);

        // The dialog is shown only after validation passes, so a toast-and-return above never
        // leaves it on screen.
        String json = NetworkManager.getinstance().mapToJson(map);
        dialog.show();
        // The role picks the endpoint. With status 2, for example, the same JSON goes to the nurse
        // registration path, and an unknown role shows the dialog but posts nothing.
        if (status == 0) {
            save("https://api.example/register/ride", json, loginResult.data.token);
        } else if (status == 1) {
            save("https://api.example/register/doctor", json, loginResult.data.token);
        } else if (status == 2) {
            save("https://api.example/register/nurse", json, loginResult.data.token);
        } else if (status == 3) {
            save("https://api.example/register/shop", json, loginResult.data.token);
        }
    }

    /**
     * Posts the JSON body with the login token and turns the reply into a handler message, because
     * the callbacks are not on the main thread and the UI work is done in handleMessage.
     */
    public void save(String url, String content, String token) {

        NetworkManager.getinstance().postDataFromServe(url, content, token, new DataBackInterFace() {
            @Override
            public String onSuccess(String json) {
                dialog.dismiss();
                LoggerZL.i(TAG, "注册成功 json=" + json);
                // mStatus is stored before the message is sent because the handler reads it. With
                // an empty reply no message is sent, so only the dialog closes.
                mStatus = Utils.jsonToStatus(json);
                if (!TextUtils.isEmpty(json)) {
                    System.out.println(json);
                    if (mStatus.getCode() == 0) {
                        handler.sendEmptyMessage(200);
                    } else {
                        handler.sendEmptyMessage(201);
                    }
                }
                return null;
            }

            @Override
            public void onFailure(String json) {
                // Any transport failure becomes message 202, the same generic failure toast as a
                // refused upload.
                dialog.dismiss();
                LoggerZL.i(TAG, "注册成功返回数据onFailure json=" + json);
                handler.sendEmptyMessage(202);
            }
        });
    }

    /**
     * Wires the identity-card grid. It mirrors initGridView but uses picType 2 and mPicListshenF.
     */
    private void initGridViewshenfen() {
        mGridViewAddImgAdaptershenp = new GridViewAdapter(mContext, mPicListshenF);
        gridView_shenfenz.setAdapter(mGridViewAddImgAdaptershenp);
        gridView_shenfenz.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The last visible cell is the add button while the list has room. Once the list
                // holds GridViewAdapter.MAX paths, the last cell is a picture, so tapping it opens
                // the viewer instead of the picker.
                if (position == parent.getChildCount() - 1) {
                    if (mPicListshenF.size() == GridViewAdapter.MAX) {
                        picType = 2;
                        viewPluImg(position);
                    } else {
                        //添加图片
                        picType = 2;
                        // Passes the remaining room, MAX minus the current count, so a selection
                        // cannot push the list past MAX.
                        selectPic(GridViewAdapter.MAX - mPicListshenF.size(), mPicListshenF);

                    }
                } else {
                    picType = 2;
                    viewPluImg(position);
                }
            }
        });
    }

    /**
     * Wires the certificate grid: picture cells open the full-size viewer and the add cell opens
     * the picture source dialog, with picType set to 1 first so the result comes back to mPicList.
     */
    private void initGridView() {
        mGridViewAddImgAdapter = new GridViewAdapter(mContext, mPicList);
        gridView.setAdapter(mGridViewAddImgAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == parent.getChildCount() - 1) {
                    if (mPicList.size() == GridViewAdapter.MAX) {
                        picType = 1;
                        viewPluImg(position);
                    } else {
                        //添加图片
                        picType = 1;
                        selectPic(GridViewAdapter.MAX - mPicList.size(), mPicList);
                    }
                } else {
                    picType = 1;
                    viewPluImg(position);
                }
            }
        });
    }

    /**
     * 查看大图
     *
     * @param position
     */
    private void viewPluImg(int position) {
        // The viewer receives the whole list for the grid picked by picType plus the tapped index.
        // It may hand back an edited list under resultCode 11, which onActivityResult uses to
        // replace that grid's list.
        Intent intent = new Intent(mContext, PlusImageActivity.class);
        if (picType == 1) {
            intent.putStringArrayListExtra("img_list", mPicList);
        } else {
            intent.putStringArrayListExtra("img_list", mPicListshenF);
        }


        intent.putExtra("position", position);
        startActivityForResult(intent, 10);
    }

    /**
     * From API 23 on, CAMERA and WRITE_EXTERNAL_STORAGE must both be granted before the source
     * dialog opens. If they are not, the request is made and onRequestPermissionsResult opens the
     * dialog once both are granted. maxSelectable is not used on this path.
     */
    private void selectPic(int maxSelectable, List<String> picList) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!checkPermission()) {
                requestPermissions();
            } else {
                SelectPicDialog dialog = new SelectPicDialog(this, picList);
                dialog.show();
            }
        } else {
            SelectPicDialog dialog = new SelectPicDialog(this, picList);
            dialog.show();
        }
    }

    /**
     * Appends only items that carry a compressed path; uncompressed items are skipped. The target
     * list is again chosen by picType.
     */
    private void refreshAdapter(List<LocalMedia> paths) {
        for (LocalMedia localMedia : paths) {
            if (localMedia.isCompressed()) {
                String path = localMedia.getCompressPath();
                LoginResult loginResult = (LoginResult) SpUtils.getObject(DoctorRegisteredActivity.this, "User");
                if (picType == 1) {
                    mPicList.add(path);
                    mGridViewAddImgAdapter.notifyDataSetChanged();
                } else {
                    mPicListshenF.add(path);
                    mGridViewAddImgAdaptershenp.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // Request 10000 replaces the chosen list with the returned "list" extra instead of
        // appending to it. A null intent, such as a cancelled pick, returns early and leaves the
        // list unchanged.
        if (requestCode == 10000) {
            //系统相册返回
            if (data == null) {
                return;
            }
            if (picType == 1) {
                List<String> imageList = data.getStringArrayListExtra("list");
                mPicList.clear();
                for (int i = 0; i < imageList.size(); i++) {
                    mPicList.add(imageList.get(i));
                }
                mGridViewAddImgAdapter.notifyDataSetChanged();
            } else {
                List<String> imageListshenf = data.getStringArrayListExtra("list");
                mPicListshenF.clear();
                for (int i = 0; i < imageListshenf.size(); i++) {
                    mPicListshenF.add(imageListshenf.get(i));
                }
                mGridViewAddImgAdaptershenp.notifyDataSetChanged();
            }

        } else if (resultCode == RESULT_OK && requestCode == 10001) {
            if (picType == 1) {
                mPicList.add(outputImage.getAbsolutePath());
                mGridViewAddImgAdapter.notifyDataSetChanged();
            } else {
                mPicListshenF.add(outputImage.getAbsolutePath());
                mGridViewAddImgAdaptershenp.notifyDataSetChanged();
            }
        }

        // The viewer signals changes with resultCode 11. Its list fully replaces the current one,
        // so removals made in the viewer show up in the grid.
        if (requestCode == 10 &&
                resultCode == 11) {
            //查看大图返回
            ArrayList<String> tempList = data.getStringArrayListExtra("img_list");

            if (picType == 1) {
                mPicList.clear();
                mPicList.addAll(tempList);
                mGridViewAddImgAdapter.notifyDataSetChanged();
            } else {
                mPicListshenF.clear();
                mPicListshenF.addAll(tempList);
                mGridViewAddImgAdaptershenp.notifyDataSetChanged();
            }


        } else if (requestCode == REQUEST_CODE_CHOOSE) {
            if (data == null) {
                return;
            }
            List<String> paths = Matisse.obtainPathResult(data);
            if (picType == 1) {
                for (int i = 0; i < paths.size(); i++) {
                    mPicList.add(paths.get(i));
                }
                mGridViewAddImgAdapter.notifyDataSetChanged();
            } else {
                for (int i = 0; i < paths.size(); i++) {
                    mPicListshenF.add(paths.get(i));
                }
                mGridViewAddImgAdaptershenp.notifyDataSetChanged();
            }


        }
    }

    /**
     * Parses an upload reply into UploadPicInfo, whose data holds the server's save name for the
     * stored file.
     */
    public static UploadPicInfo jsonToUploadPicInfo(String json) {
        return new Gson().fromJson(json, UploadPicInfo.class);
    }

    /**
     * Uploads one picture and records its server name. type 1 adds to certPicNames and
     * certsUploaded, and any other type adds to picS and idsUploaded. The call that brings both
     * counters up to their list sizes sends message 1. Each failure or refusal sends 202, so
     * several failed uploads can each show a toast.
     */
    public void uploadPic(String path, String token, final int type) {
        File file = new File(path);
        NetworkManager.getinstance().okHttpUploadImage("https://api.example/upload", file, token, new DataBackInterFace() {
            @Override
            public String onSuccess(String json) {
                // Uploads answer on several OkHttp threads at once: one at a time, so only the last one sends.
                synchronized (DoctorRegisteredActivity.this) {
                    android.util.Log.i(TAG, "json=" + json);
                    uploadPicInfo = jsonToUploadPicInfo(json);
                    System.out.println(uploadPicInfo);
                    if (uploadPicInfo.getData() == null) { // refused, e.g. the login is no longer valid: nothing was saved
                        handler.sendEmptyMessage(202);
                        return null;
                    }

                    // Names are comma-joined without a leading comma. For example, replies "a.jpg"
                    // and then "b.jpg" give "a.jpg,b.jpg" for the certificate set.
                    if (type == 1) {
                        if (TextUtils.isEmpty(certPicNames)) {
                            certPicNames = uploadPicInfo.getData().getSave_name();
                        } else {
                            certPicNames = certPicNames + "," + uploadPicInfo.getData().getSave_name();
                        }
                        certsUploaded++;
                    } else {
                        if (TextUtils.isEmpty(picS)) {
                            picS = uploadPicInfo.getData().getSave_name();
                        } else {
                            picS = picS + "," + uploadPicInfo.getData().getSave_name();
                        }
                        idsUploaded++;
                    }
                    System.out.println(certsUploaded + "----" + idsUploaded + "----" + mPicList.size() + "----" + mPicListshenF.size());


                    // Both sets must be complete. With three certificates and two ID photos, only
                    // the fifth successful reply passes this check, whatever order the replies
                    // arrive in.
                    if (certsUploaded == mPicList.size() && idsUploaded == mPicListshenF.size()) {
                        handler.sendEmptyMessage(1);
                    }
                    return null;
                }
            }

            @Override
            public void onFailure(String json) {
                android.util.Log.i(TAG, "json=" + json);
                handler.sendEmptyMessage(202);
            }
        });
    }

    /**
     * Starts the system camera with a new file in the app's external pictures folder, named by the
     * current time in milliseconds. outputImage is kept so the result handler can add its path.
     */
    public void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        outputImage = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                + File.separator + System.currentTimeMillis() + ".jpg");
        // Before API 24 a plain file Uri is passed. From 24 on, a FileProvider content Uri with
        // the authority packageName + ".fileprovider" is used, and write permission is granted to
        // the camera app so it can save into the file.
        if (Build.VERSION.SDK_INT < 24) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(outputImage));
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, this.getPackageName() + ".fileprovider", outputImage));
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        startActivityForResult(intent, 10001);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 101:
                // The dialog opens only if every result is granted. One denial breaks out with per
                // false, and an empty grantResults array also leaves it false, which shows the
                // toast.
                boolean per = false;
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        per = false;
                        break;
                    } else {
                        per = true;
                    }
                }
                if (per) {
                    // The permission request comes from selectPic, so picType still names the grid
                    // that started it and its list is passed to the dialog.
                    if (picType == 1) {
                        SelectPicDialog dialog = new SelectPicDialog(this, mPicList);
                        dialog.show();
                    } else {
                        SelectPicDialog dialog = new SelectPicDialog(this, mPicListshenF);
                        dialog.show();
                    }

                } else {
                    Toast.makeText(this, "该功能需要授权方可使用", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Both permissions must already be granted; if either is missing, the caller requests both
     * together under code 101.
     */
    private boolean checkPermission() {
        boolean isGranted = false, isGranted2 = false;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            isGranted = true;
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            isGranted2 = true;
        }
        return isGranted && isGranted2;
    }

    private void requestPermissions() {
        requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
    }

    /**
     * Opens the Matisse image picker, images only, with numbered selection capped at
     * maxSelectable, Glide thumbnails and no preview. The chosen paths come back in
     * onActivityResult under REQUEST_CODE_CHOOSE.
     */
    public void selectPic(int maxSelectable) {
        Matisse.from(this)
                .choose(MimeType.ofImage())
                .countable(true)
                .maxSelectable(maxSelectable)
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                .thumbnailScale(0.85f)
                .imageEngine(new GlideEngine())
                .theme(R.style.Matisse_Dracula)
                .showPreview(false)
                .setOnSelectedListener(new OnSelectedListener() {
                    @Override
                    public void onSelected(List<Uri> uriList, List<String> pathList) {

                    }
                })
                .forResult(REQUEST_CODE_CHOOSE);
    }


    /**
     * Android edittext禁止输入特殊字符
     *
     * @param editText
     */
    public static void setEditTextInhibitInputSpaChat(EditText editText) {
        // An InputFilter returning "" discards the inserted text and returning null keeps it
        // unchanged. This one drops a single typed space; longer input that contains a space is
        // left to the second filter.
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (source.equals(" "))
                    return "";
                return null;
            }
        };
        // Rejects the whole inserted chunk if it contains any listed ASCII or full-width
        // punctuation, space included. Pasting "Li,Wei", for example, inserts nothing rather than
        // "LiWei".
        InputFilter filter1 = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String speChat = "[`~!@#_$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）—— +|{}【】‘；：”“’。，、？]";
                Pattern pattern = Pattern.compile(speChat);
                Matcher matcher = pattern.matcher(source.toString());
                if (matcher.find())
                    return "";
                return null;
            }
        };
        // setFilters replaces any filters the field already had. Both filters run on each edit,
        // and the space filter runs first.
        editText.setFilters(new InputFilter[]{filter, filter1});
    }
}
