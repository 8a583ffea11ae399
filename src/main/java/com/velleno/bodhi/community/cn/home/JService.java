package com.velleno.bodhi.community.cn.home;

import cn.jpush.android.service.JCommonService;

/**
 * 极光推送service
 */
public class JService extends JCommonService {
}
