/*
 * Lets the user pick pictures from the device's media store and returns the chosen paths to the
 * caller. initVar reads the incoming paths from the "list" extra, and initView seeds the grid
 * adapter with them. initAttr then fills the grid with existing image files, newest first, marking
 * the ones already chosen. The button click sends the adapter's picList back with result code
 * 10000, so that list is the shared selection from start to finish.
 */
package com.velleno.bodhi.community.cn.travel;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.base.ToolsActivity;
import com.velleno.bodhi.community.cn.doctor.SelectPicAdapter1;
import com.velleno.bodhi.community.cn.entity.AlbumPicDate;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SelectPicActivity extends ToolsActivity{
    TextView button;
    SelectPicAdapter1 selectPicAdapter;
    GridView gridView;
    List<String> pathList = new ArrayList<>();

    @Override
    public void initVar() {
        // Replaces the empty default list; initView and getPic both read pathList, so it must be
        // set before either runs.
        pathList = getIntent().getStringArrayListExtra("list");
    }

    @Override
    public void initView() {
        button = findViewById(R.id.button);
        gridView = findViewById(R.id.gridView);
        selectPicAdapter = new SelectPicAdapter1(SelectPicActivity.this,9);
        gridView.setAdapter(selectPicAdapter);
        // Seeds the adapter's selection with the paths passed in, so returning without changes
        // hands the same paths back.
        selectPicAdapter.picList.addAll(pathList);
    }

    @Override
    public void initAttr() {
        getPic();
    }

    @Override
    public void initAction() {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // Sends the adapter's current selection rather than pathList, so picks made in the
                // grid are included.
                intent.putStringArrayListExtra("list", (ArrayList<String>) selectPicAdapter.picList);
                setResult(10000,intent);
                finish();
            }
        });
    }

    @Override
    public int setLayout() {
        return R.layout.select_pic_layout;
    }

    /**
     * Queries only the _ID and DATA columns, ordered by DATE_ADDED descending, so the grid lists
     * the newest images first.
     */
    public  void getPic(){
        List<AlbumPicDate> picList = new ArrayList<>();
        //1.初始化Uri
        Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        //2.获取内容解析者
        ContentResolver resolver = getContentResolver();
        //3.开始查询
        Cursor cursor = resolver.query(imageUri, new String[]{MediaStore.Images.Media._ID,MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " desc");
        //4.解析cursor
        while (cursor.moveToNext()){
            // the stored path ends with a trailing NUL byte, which is dropped
            byte[] data = cursor.getBlob(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            String path = new String(data, 0, data.length - 1);

            File file = new File(path);
            // Rows whose file no longer exists on disk are skipped, so stale media-store entries
            // never reach the grid.
            if(file.exists()){
                AlbumPicDate albumPicDate = new AlbumPicDate();
                albumPicDate.path = path;
                // An image counts as already selected only when its exact path string equals one
                // of the paths passed in by the caller.
                if(pathList.contains(path)){
                    albumPicDate.isSelect =true;
                }else {
                    albumPicDate.isSelect =false;
                }

                picList.add(albumPicDate);
                System.out.println("tupian:"+path);
            }
        }
        cursor.close();
        selectPicAdapter.setData(picList);
        selectPicAdapter.notifyDataSetChanged();

    }
}
