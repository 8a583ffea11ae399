// Stand-in for the image picker library's selection listener (com.zhihu.matisse.listener.OnSelectedListener): told the
// picked images' URIs and paths when the pick's result is read (Matisse.obtainPathResult).
package com.zhihu.matisse.listener;

import android.net.Uri;

import java.util.List;

public interface OnSelectedListener {
    void onSelected(List<Uri> uriList, List<String> pathList);
}
