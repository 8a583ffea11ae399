/*
 * Shows one of three order pages in a WebView, chosen by the "type" extra: "1" accompany orders,
 * "2" leisure orders, "3" mutual-help orders. Links followed inside the page load in the same
 * WebView instead of leaving the app.
 */
package com.velleno.bodhi.community.cn.mine;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.FragmentActivity;

import com.velleno.bodhi.community.cn.R;

public class WebActivity extends FragmentActivity{
    private String url ;
    private WebView webView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        webView = findViewById(R.id.webView);
        String type = getIntent().getStringExtra("type");
        if(type.equals("1")){
          url = "https://app.example/html/gxf/html/healthHousekeeper/accompanyOrder.html";  //陪护订单
        }else if(type.equals("2")){
            url="https://app.example/html/mx/html/wonderfulActivity/myLeisure.html"; //娱乐订单
        }else if(type.equals("3")){
            url="https://app.example/html/mx/html/helpEach/myrelease.html";   //互助订单
        }
        // The chosen page is loaded and navigation is kept inside this WebView.
        init(url);
    }

    //加载目标网页，并让后续跳转留在当前WebView中
    private void init(String url) {

        webView = (WebView) findViewById(R.id.webView);
        //装载目标网页
        webView.loadUrl(url);
        //设置WebView监听
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String Url) {
                view.loadUrl(Url);// 在当前的webview中跳转到新的url
                return true;
            }
        });
    }
}
