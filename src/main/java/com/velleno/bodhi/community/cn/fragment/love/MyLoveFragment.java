/*
 * Shows a profile form for the signed-in user, fills it from the server and lets the user change
 * the photo and fields and submit them through MyLovePresenter, which reports back through the
 * MyLoveView callbacks. The profile is loaded when the view is built and again each time the
 * hidden state changes; with no stored "User" object a login screen opens instead. A new photo
 * comes from the camera or an album result handed to onActivityResult1 and is kept as a local
 * path. On submit that file is uploaded first, and only the returned save name is then sent with
 * the form. Without a new photo, the picture name already on the server is sent directly. The
 * region picker is built once from the bundled area.json into three parallel name lists.
 */
package com.velleno.bodhi.community.cn.fragment.love;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.bigkoo.pickerview.OptionsPickerView;
import com.google.gson.Gson;
import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.contants.CHNRegion;
import com.velleno.bodhi.community.cn.entity.CurrencyResult;
import com.velleno.bodhi.community.cn.entity.LoginResult;
import com.velleno.bodhi.community.cn.entity.LoveInfoResult;
import com.velleno.bodhi.community.cn.fragment.BaseFragment;
import com.velleno.bodhi.community.cn.login.LoginActivity;
import com.velleno.bodhi.community.cn.love.GenderDialog;
import com.velleno.bodhi.community.cn.love.LoveActivity;
import com.velleno.bodhi.community.cn.love.SelectPicDialog;
import com.velleno.bodhi.community.cn.presenter.MyLoveView;
import com.velleno.bodhi.community.cn.presenter.impl.MyLovePresenter;
import com.velleno.bodhi.community.cn.utils.SpUtils;
import com.velleno.bodhi.community.cn.utils.ToastUtil;
import com.zhihu.matisse.Matisse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class MyLoveFragment extends BaseFragment implements MyLoveView {

    /**
     * Request code that onActivityResult1 treats as an album pick, whose chosen path is read from
     * the result's "Uri" extra.
     */
    public static final int ALBUNSELECTLIST = 10000;
    /**
     * 系统权限管理页面的参数
     */
    public static final int REQUEST_PERMISSION_CODE = 101;
    /**
     * 拍照
     */
    public static final int REQUEST_TAKE_PHOTO_CODE = 10001;
    ImageView img;
    EditText name;
    TextView gender;
    EditText age;
    TextView region;
    EditText work;
    EditText height;
    EditText weight;
    EditText hobby;
    EditText declaration;
    TextView button;
    TextView hobby_num;
    TextView declaration_num;
    /**
     * Static, so every instance shares one value; it is filled from the loaded profile, sent
     * unchanged with each submit, and reset to "" in onDestroy.
     */
    public static String sex = "";
    PopupWindow window;
    /**
     * Target file of the last camera request; onActivityResult1 reads it when the photo result
     * returns, so takePhoto must have run first.
     */
    File outputImage;
    /**
     * Local path of a newly chosen photo; when it is set, submit uploads this file instead of
     * reusing urlPic.
     */
    String path;
    MyLovePresenter myLovePresenter;
    CHNRegion chnRegion;
    /**
     * Picker data, filled by setList: province names, city names per province, and area names per
     * city, all with the same index order as chnRegion.
     */
    ArrayList<String> list1 = new ArrayList<>();
    ArrayList<ArrayList<String>> list2 = new ArrayList<>();
    ArrayList<ArrayList<ArrayList<String>>> list3 = new ArrayList<>();
    /**
     * Picture name of the profile already on the server, taken from getInfo and sent again when no
     * new photo is picked.
     */
    String urlPic;

    @Override
    protected View initContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mylove, container, false);
    }

    @Override
    public void initView(View view) {
        // The presenter must exist before the profile request below, and it calls this fragment
        // back through MyLoveView.
        myLovePresenter = new MyLovePresenter(this);
        img = view.findViewById(R.id.img);
        name = view.findViewById(R.id.name);
        gender = view.findViewById(R.id.gender);
        age = view.findViewById(R.id.age);
        region = view.findViewById(R.id.region);
        work = view.findViewById(R.id.work);
        height = view.findViewById(R.id.height);
        weight = view.findViewById(R.id.weight);
        hobby = view.findViewById(R.id.hobby);
        declaration = view.findViewById(R.id.declaration);
        hobby_num = view.findViewById(R.id.hobby_num);
        declaration_num = view.findViewById(R.id.declaration_num);
        button = view.findViewById(R.id.button);

        // The stored "User" object is the only login check here; its token goes with every
        // presenter request.
        LoginResult user=(LoginResult) SpUtils.getObject(getActivity(),"User");
        if(user!=null) {
            myLovePresenter.getInfo(user.data.token);
        }else {
            //没有登录就跳到登录页面
            startActivity(new Intent(getActivity(), LoginActivity.class));
        }

        // The asset is parsed when the view is built, so the picker lists are ready before the
        // region field can be tapped.
        chnRegion = getRegion(getJson(getActivity()));
        setList();
    }

    @Override
    public void initListener() {

        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Runtime permission checks apply only from API 23 on; older versions open the
                // picture dialog straight away.
                if (Build.VERSION.SDK_INT >= 23) {
                    if (!checkPermission()) {
                        requestPermissions();
                    } else {
                        new SelectPicDialog(getActivity(), MyLoveFragment.this).show();
                    }
                } else {
                    new SelectPicDialog(getActivity(), MyLoveFragment.this).show();
                }


            }
        });

        gender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new GenderDialog(getActivity(), gender).show();
            }
        });

        region.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPickerView();
            }
        });

        hobby.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The counter shows the live length against 28, e.g. typing "hiking" shows "6/28";
                // no limit is enforced here.
                hobby_num.setText(s.toString().length() + "/" + 28);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        declaration.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                declaration_num.setText(s.toString().length() + "/" + 28);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in form order and stop at the first empty field, so only one message
                // shows at a time; the photo counts as present if either a new local file or a
                // server picture name exists.
                if (TextUtils.isEmpty(path)&&TextUtils.isEmpty(urlPic)) {
                    ToastUtil.showMessage("头像不能为空");
                } else if (TextUtils.isEmpty(name.getText().toString().trim())) {
                    ToastUtil.showMessage("姓名不能为空");
                } else if (TextUtils.isEmpty(gender.getText().toString().trim())) {
                    ToastUtil.showMessage("性别不能为空");
                } else if (TextUtils.isEmpty(age.getText().toString().trim())) {
                    ToastUtil.showMessage("年龄不能为空");
                } else if (TextUtils.isEmpty(region.getText().toString().trim())) {
                    ToastUtil.showMessage("地区不能为空");
                } else if (TextUtils.isEmpty(work.getText().toString().trim())) {
                    ToastUtil.showMessage("工作不能为空");
                } else if (TextUtils.isEmpty(height.getText().toString().trim())) {
                    ToastUtil.showMessage("身高不能为空");
                } else if (TextUtils.isEmpty(weight.getText().toString().trim())) {
                    ToastUtil.showMessage("体重不能为空");
                } else if (TextUtils.isEmpty(hobby.getText().toString().trim())) {
                    ToastUtil.showMessage("兴趣爱好不能为空");
                } else if (TextUtils.isEmpty(declaration.getText().toString().trim())) {
                    ToastUtil.showMessage("交友宣言不能为空");
                } else {

                    // No new local photo means the current server picture is reused and the form
                    // is sent in one step.
                    if (TextUtils.isEmpty(path)){
                        LoginResult user=(LoginResult) SpUtils.getObject(getActivity(),"User");
                        if(user!=null) {
                            myLovePresenter.addInfo(urlPic, name.getText().toString().trim(), sex,
                                    age.getText().toString().trim(), region.getText().toString().trim()
                                    , work.getText().toString().trim(), height.getText().toString().trim(), weight.getText().toString().trim(), hobby.getText().toString().trim(),
                                    declaration.getText().toString().trim(),user.data.token);
                        }else {
                            //没有登录就跳到登录页面
                            Intent intent=new Intent(getActivity(), LoginActivity.class);
                            startActivity(intent);
                        }
                    }else {
                        // With a new photo, only the upload starts here; the form is sent from
                        // upLoadPic once the server returns the saved name.
                        try {
                            LoginResult user=(LoginResult) SpUtils.getObject(getActivity(),"User");
                            if(user!=null) {
                                myLovePresenter.upLoadPic(new File(path),user.data.token);
                            }else {
                                //没有登录就跳到登录页面
                                Intent intent=new Intent(getActivity(), LoginActivity.class);
                                startActivity(intent);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }


        });
    }

    //fragment隐藏状态改变时执行的方法
    @Override
    public void onHiddenChanged(boolean hidden) {
        // Runs on both hiding and showing, so the profile is fetched again in each case.
        super.onHiddenChanged(hidden);
        System.out.println("+++:"+hidden);
        LoginResult user=(LoginResult) SpUtils.getObject(getActivity(),"User");
        if(user!=null) {
            myLovePresenter.getInfo(user.data.token);
        }else {
            //没有登录就跳到登录页面
            startActivity(new Intent(getActivity(), LoginActivity.class));
        }
    }

    @Override
    public void upLoadPic(CurrencyResult currencyResult) {
        LoginResult user=(LoginResult) SpUtils.getObject(getActivity(),"User");
        if(user!=null) {
            // Second half of the two-step submit: the returned save_name takes the place of
            // urlPic, and the form is read again at this moment, so edits made during the upload
            // are included.
            myLovePresenter.addInfo(currencyResult.data.save_name, name.getText().toString().trim(), sex,
                    age.getText().toString().trim(), region.getText().toString().trim()
                    , work.getText().toString().trim(), height.getText().toString().trim(), weight.getText().toString().trim(), hobby.getText().toString().trim(), declaration.getText().toString().trim(),user.data.token);
        }else {
            //没有登录就跳到登录页面
            startActivity(new Intent(getActivity(), LoginActivity.class));
        }


    }

    @Override
    public void getInfo(LoveInfoResult loveInfoResult) {
        // With no profile data the form keeps whatever it already shows.
        if (loveInfoResult.data==null){
            return;
        }
        // Keeping the server name lets a later submit go through without picking a new photo.
        urlPic=loveInfoResult.data.pic;
        ((LoveActivity) getActivity()).setImage(this.img, "https://media.example/uploads/" + loveInfoResult.data.pic, 5);
        name.setText(loveInfoResult.data.name);
        sex=loveInfoResult.data.sex;
        // Only "2" shows 女; any other value shows 男.
        if (loveInfoResult.data.sex.equals("2")) {
            gender.setText("女");
        } else {
            gender.setText("男");
        }
        age.setText(loveInfoResult.data.age);
        region.setText(loveInfoResult.data.address);
        work.setText(loveInfoResult.data.job);
        height.setText(loveInfoResult.data.height);
        weight.setText(loveInfoResult.data.weight);
        hobby.setText(loveInfoResult.data.interest);
        declaration.setText(loveInfoResult.data.manifesto);
    }

    @Override
    public void fail(String msg) {
        ToastUtil.showMessage(msg);
    }

    @Override
    public void addInfo(CurrencyResult currencyResult) {
        // After a save the host activity changes page and reloads the profile; the casts require
        // the host to be LoveActivity.
        ToastUtil.showMessage("上传成功");
        ((LoveActivity) getActivity()).setPage();
        LoginResult user=(LoginResult) SpUtils.getObject(getActivity(),"User");
        if(user!=null) {
            ((LoveActivity) getActivity()).getInfo(user.data.token);
        }
    }

    @Override
    public void reLogin() {
        startActivity(new Intent(getActivity(), LoginActivity.class));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the shared static keeps a later instance from sending this profile's value
        // before its own profile loads.
        sex = "";
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);


        switch (requestCode) {
            case REQUEST_PERMISSION_CODE:
                /**
                 * 判断权限是否拒绝,-1 表示拒绝 ，0 表示者同意设置
                 */
                int a = -1;
                // A denial anywhere stops the loop with a = -1; e.g. results [0, -1] give -1, and
                // an empty array leaves the initial -1, so the dialog opens only when every
                // permission is granted.
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        a = -1;
                        break;
                    } else {
                        a = 0;
                    }
                }

                if (a == 0) {
                    new SelectPicDialog(getActivity(), this).show();

                } else {

                    Toast.makeText(getActivity(), "该功能需要授权方可使用", Toast.LENGTH_SHORT).show();

                }
                return;
            default:
                return;
        }

    }


    /**
     * Result handler for the photo flows: the album code and 10101 read a path from the returned
     * intent, the camera code uses the file prepared by takePhoto, and other codes go to the base
     * handler.
     */
    public void onActivityResult1(int requestCode, int resultCode, Intent date) {
        System.out.println(requestCode);
        System.out.println(resultCode);
        System.out.println(getActivity().RESULT_OK);
        System.out.println(REQUEST_TAKE_PHOTO_CODE);


        //选择相册图片
        if (requestCode == ALBUNSELECTLIST) {

            // The album branch does not look at resultCode, only at whether an intent came back.
            if (date == null) return;

            path = date.getStringExtra("Uri");
            ((LoveActivity) getActivity()).setImage(this.img, path, 5);

            return;
        }
        //拍照
        else if (resultCode == getActivity().RESULT_OK && requestCode == REQUEST_TAKE_PHOTO_CODE) {

            // The camera app writes to outputImage, so the path comes from that file, not from the
            // returned intent.
            path = outputImage.getAbsolutePath();


            ((LoveActivity) getActivity()).setImage(img, path, 5);

        }
        //选择知乎相册
        else if (requestCode == 10101) {

            if (date == null) {
                return;
            }

            // Only the first picked item is used as the new photo.
            List<String> pathList = Matisse.obtainPathResult(date);
            path = pathList.get(0);

            ((LoveActivity) getActivity()).setImage(img, pathList.get(0), 5);

            return;
        }
        // Reached only when no branch above handled the code, including a camera result that was
        // not RESULT_OK.
        super.onActivityResult(requestCode, resultCode, date);

    }

    /**
     * Starts the camera with outputImage as its output target, so the saved image appears at that
     * path when the result arrives.
     */
    public void takePhoto() {

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Named by the current time in milliseconds, e.g. 1700000000000.jpg, in the app's own
        // Pictures folder.
        outputImage = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES) + File.separator + System.currentTimeMillis() + ".jpg");

        // Before API 24 a plain file Uri is passed; later versions need a FileProvider content Uri
        // under "<package>.fileprovider" plus write permission for the camera app.
        if (Build.VERSION.SDK_INT < 24) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(outputImage));

        } else {

            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileprovider", outputImage));
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        // The request starts from the activity, so the result goes to the activity, and
        // onActivityResult1 expects it with REQUEST_TAKE_PHOTO_CODE.
        getActivity().startActivityForResult(intent, REQUEST_TAKE_PHOTO_CODE);
    }

    /**
     * Reads the whole file at inPath into memory in 1024-byte chunks; a missing or unreadable file
     * raises an exception to the caller.
     */
    public static byte[] readStream(String inPath) throws Exception {
        FileInputStream inStream = new FileInputStream(inPath);
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        while ((len = inStream.read(buffer)) != -1) {
            outStream.write(buffer, 0, len);
        }
        outStream.close();
        inStream.close();
        return outStream.toByteArray();
    }

    /**
     * Builds the three-level picker over list1, list2 and list3; the chosen indices are mapped
     * back through chnRegion, which has the same order.
     */
    private void showPickerView() {
        OptionsPickerView pvOptions = new OptionsPickerView.Builder(getActivity(), new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                String tx = chnRegion.province.get(options1).name
                        + chnRegion.province.get(options1).city.get(option2).name
                        + chnRegion.province.get(options1).city.get(option2).area.get(options3).name;
                // Names are joined with no separator; e.g. province "A", city "B", area "C" give
                // "ABC".
                region.setText(tx);
            }
        }).setTitleText("地区选择")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK)
                .setContentTextSize(20)
                .build();
        pvOptions.setPicker(list1, list2, list3);
        pvOptions.show();
    }

    /**
     * Reads assets/area.json into a String with the platform default charset; any failure is
     * printed and gives null.
     */
    public static String getJson(Context context) {

        ByteArrayOutputStream out = null;
        InputStream inputStream = null;

        try {
            // The asset is read in 4096-byte chunks into memory before conversion, so a multi-byte
            // character split across reads is not cut.
            inputStream = context.getAssets().open("area.json");
            out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int rsz = 0;
            while ((rsz = inputStream.read(buf)) != -1) {
                out.write(buf, 0, rsz);
            }
            String json = new String(out.toByteArray());
            return json;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Sets the chnRegion field as well as returning it, so initView assigning the result again
     * leaves the same object.
     */
    public CHNRegion getRegion(String json) {
        return chnRegion = new Gson().fromJson(json, CHNRegion.class);
    }

    /**
     * Appends to the lists rather than replacing them, so index i in list1, list2 and list3 always
     * refers to the same province as chnRegion.province.get(i).
     */
    public void setList() {
        for (int i = 0; i < chnRegion.province.size(); i++) {
            ArrayList<String> cityNames = new ArrayList<>();
            ArrayList<ArrayList<String>> cityAreaNames = new ArrayList<>();
            for (int j = 0; j < chnRegion.province.get(i).city.size(); j++) {
                ArrayList<String> areaNames = new ArrayList<>();
                for (int k = 0; k < chnRegion.province.get(i).city.get(j).area.size(); k++) {
                    areaNames.add(chnRegion.province.get(i).city.get(j).area.get(k).name);
                }
                cityNames.add(chnRegion.province.get(i).city.get(j).name);
                cityAreaNames.add(areaNames);
            }

            // Province data is added only after its cities and areas are collected, keeping the
            // three lists the same length.
            list1.add(chnRegion.province.get(i).name);
            list2.add(cityNames);
            list3.add(cityAreaNames);
        }
    }

    /**
     * 检测是否说有的权限都已经授权
     *
     */
    private boolean checkPermission() {
        // Camera and storage write are both needed; the picture dialog offers camera and album,
        // and either one missing counts as not granted.
        int cameraPermission = ContextCompat.checkSelfPermission(mContext,
                Manifest.permission.CAMERA);
        int storagePermission = ContextCompat.checkSelfPermission(mContext,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        return cameraPermission == PackageManager.PERMISSION_GRANTED
                && storagePermission == PackageManager.PERMISSION_GRANTED;
    }


    /**
     * 请求权限
     */
    private void requestPermissions() {
        // The fragment's own request is used, so the answer returns to onRequestPermissionsResult
        // here under REQUEST_PERMISSION_CODE.
        requestPermissions(
                new String[]{Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE},
                REQUEST_PERMISSION_CODE);
    }
}
