/*
 * Lets the user pick images from the device gallery and returns the selection. The paths passed in
 * the "list" extra are copied into the adapter's picList as the starting selection. getPic loads
 * every JPEG and PNG from MediaStore and marks those already chosen. The button returns the
 * adapter's picList under "list" with result code 10000. The adapter therefore holds the selection
 * state, and pathList only seeds it.
 */
package com.velleno.bodhi.community.cn.doctor;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.base.ToolsActivity;
import com.velleno.bodhi.community.cn.entity.AlbumPicDate;

import java.util.ArrayList;
import java.util.List;

public class SelectPicActivity extends ToolsActivity {
    GridView gridView;

    List<String> pathList = new ArrayList<>();

    SelectPicAdapter1 selectPicAdapter;

    TextView button;

    @Override
    public int setLayout() {
        return R.layout.select_pic_layout;
    }

    @Override
    public void initVar() {
        // Replaces the empty default list, so initView, which runs after this, sees the caller's
        // paths.
        pathList = getIntent().getStringArrayListExtra("list");
    }

    @Override
    public void initView() {
        button = (TextView) findViewById(R.id.button);
        gridView = (GridView) findViewById(R.id.gridView);
        selectPicAdapter = new SelectPicAdapter1(this, 4);
        gridView.setAdapter(selectPicAdapter);
        // The adapter is seeded with the starting selection before getPic marks the matching
        // gallery items.
        selectPicAdapter.picList.addAll(pathList);
    }

    @Override
    public void initAction() {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent  = new Intent();
                // The cast requires picList to be an ArrayList.
                intent.putStringArrayListExtra("list", (ArrayList<String>)selectPicAdapter.picList);
                setResult(10000, intent);
                finish();
            }
        });
    }

    @Override
    public void initAttr() {
        getPic();
    }

    public void getPic() {
        List<AlbumPicDate> list = new ArrayList<>();
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // Only JPEG and PNG rows are returned, sorted by modification date ascending, since SQL
        // sorts ascending by default.
        Cursor cursor = getContentResolver().query(uri, null, "mime_type=? or mime_type=?", new String[]{"image/jpeg", "image/png"}, MediaStore.Images.Media.DATE_MODIFIED);
        while (cursor.moveToNext()) {
            //获取图片的路径
            String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            AlbumPicDate albumPicDate = new AlbumPicDate();
            albumPicDate.path = path;
            // Selection is matched by exact path string, so the same file under a different path
            // would not be marked.
            if (pathList.contains(path)) {
                albumPicDate.isSelect = true;
            } else {
                albumPicDate.isSelect = false;
            }
            list.add(albumPicDate);
        }
        // Closing the cursor before handing the list to the adapter releases the query's
        // resources.
        cursor.close();

        selectPicAdapter.setData(list);
        selectPicAdapter.notifyDataSetChanged();
    }
}
