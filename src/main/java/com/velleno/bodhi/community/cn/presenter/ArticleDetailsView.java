/*
 * Callbacks that receive an ArticleDetailsResult on success, or a reason string on failure.
 */
package com.velleno.bodhi.community.cn.presenter;

import com.velleno.bodhi.community.cn.entity.ArticleDetailsResult;

public interface ArticleDetailsView extends BaseView {

    void getDetails(ArticleDetailsResult articleDetailsResult);

    void fail(String reason);
}
