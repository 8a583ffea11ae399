/*
 * Callbacks for a video screen. getVideoList passes a type string with the VideoListResult, so one
 * implementation can tell lists of different types apart. It also receives a classification
 * result, carousel data and failure text.
 */
package com.velleno.bodhi.community.cn.presenter;

import com.velleno.bodhi.community.cn.entity.LunboResult;
import com.velleno.bodhi.community.cn.entity.VideoClassificationResult;
import com.velleno.bodhi.community.cn.entity.VideoListResult;

public interface VideoView extends BaseView {

    void getVideoList(String type, VideoListResult videoListResult);

    void getClassification(VideoClassificationResult videoClassificationResult);

    void lunbo(LunboResult lunboResult);

    void fail(String reason);
}
