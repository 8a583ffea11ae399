/*
 * Shows a web page whose address comes from the launching intent and links it to native screens.
 * onCreate sets up the WebView and pushes the stored login token into the page. It exposes
 * JavaScriptinterface to scripts as "android", adds a chrome client for image and camera pickers,
 * and adds a view client that keeps only https links to APP_HOSTS inside the view. Picker
 * callbacks are held in fields and completed in onActivityResult, so each chooser launch must be
 * matched by one result. Page calls start payment, withdrawal, dialling, banner routing and map
 * navigation, which uses the first installed map app.
 */
package com.velleno.bodhi.community.cn.home;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.entity.BannerJSON;
import com.velleno.bodhi.community.cn.entity.CurrencyResult;
import com.velleno.bodhi.community.cn.entity.LoginResult;
import com.velleno.bodhi.community.cn.entity.PayJSON;
import com.velleno.bodhi.community.cn.entity.mapJSON;
import com.velleno.bodhi.community.cn.life.VideoDetailsActivity;
import com.velleno.bodhi.community.cn.log.LoggerZL;
import com.velleno.bodhi.community.cn.login.LoginActivity;
import com.velleno.bodhi.community.cn.mine.WithdrawalActivity;
import com.velleno.bodhi.community.cn.mine.WithdrawalRecordActivity;
import com.velleno.bodhi.community.cn.net.DataBackInterFace;
import com.velleno.bodhi.community.cn.net.NetworkManager;
import com.velleno.bodhi.community.cn.presenter.impl.WebViewPresenter;
import com.velleno.bodhi.community.cn.travel.TravelDetailsActivity;
import com.velleno.bodhi.community.cn.utils.SpUtils;
import com.velleno.bodhi.community.cn.utils.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Also serves as the view for webViewPresenter, which reports errors and re-login requests through
 * fail and reLogin.
 */
public class WebViewActivity extends AppCompatActivity implements WebViewPresenter.WebViewView {

    WebView webView;
    String url;
    String isHealth;
    WebViewPresenter webViewPresenter;

    /**
     * Pending callback from the openFileChooser overloads; it is given exactly one value in
     * onActivityResult and then set to null.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Pending callback from onShowFileChooser; only one is held at a time, and a newer request
     * first completes the older one with null.
     */
    private ValueCallback<Uri[]> mUploadMessageArray;
    public static final int REQUEST_PERMISSION_CODE = 101;
    /**
     * All three chooser paths start with this code, and onActivityResult completes a callback only
     * when the returned code equals it.
     */
    private final static int FILE_CHOOSER_REQUEST_CODE = 1;
    /**
     * Stored with a "file:" prefix so that Uri.parse yields a file URI, which is used as the
     * upload result when the camera returns no data.
     */
    private String mCameraPhotoPath;

    //百度地图
    private final String BAIDU_MAP_NAVI_URI = "baidumap://map/navi?query=";
    //高德地图
    private final String GAODE_MAP_NAVI_URI = "androidamap://viewMap?sourceApplication=";
    //Google地图
    private final String GOOGLE_MAP_NAVI_URI = "google.navigation:q=";
    //百度地图包名
    private final String BAIDU_MAP_APP = "com.baidu.BaiduMap";
    //高德地图包名
    private final String GAODE_MAP_APP = "com.autonavi.minimap";
    //Google地图包名
    private final String GOOGLE_MAP_APP = "com.google.android.apps.maps";
    //腾讯地图
    private final String TENCENT_MAP_APP = "com.tencent.map";
    //腾讯地图web端url
    private final String QQ_MAP_URL = "https://apis.map.qq.com/uri/v1/routeplan?type=drive&";
    // The hosts of the app's own pages: only these open in this view, with the bridge and the token
    private static final List<String> APP_HOSTS = Arrays.asList("api.example", "app.example", "backend.example",
            "community.example", "portal.example", "server.example", "service.example", "shop.example");


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ADJUST_PAN moves the window so the focused field in the page stays visible, instead of
        // resizing the layout when the keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        webViewPresenter = new WebViewPresenter(this);
        setContentView(R.layout.activity_webview);
        webView = (WebView) findViewById(R.id.webView);
        // The setter is looked up and called by reflection on API 16 and above; any exception is
        // printed and the rest of setup goes on.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                Method m = webView.getSettings().getClass().getMethod("setAllowUniversalAccessFromFileURLs", boolean.class);
                if (m != null) {
                    m.invoke(webView.getSettings(), false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // The launching intent must carry extras; a launch that sets only "Url", as bannerPush
        // does, leaves isHealth null.
        url = getIntent().getExtras().getString("Url");
        isHealth = getIntent().getExtras().getString("Health");
        webView.loadUrl(url);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAppCacheEnabled(true);
        // LOAD_NO_CACHE fetches every resource from the network and skips the cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDefaultTextEncodingName("utf-8");
        //支持缩放
        settings.setSupportZoom(true);
        settings.setUseWideViewPort(true);
        //设置适应屏幕
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        //是否显示缩放按钮
        settings.setDisplayZoomControls(true);
        settings.setDefaultFontSize(12);
        settings.setAllowFileAccess(true);
        settings.setAllowFileAccessFromFileURLs(false);

        // Sends the stored token to the page's token() function once at creation; onPageStarted
        // sends it again for each page that starts.
        LoginResult result = (LoginResult) SpUtils.getObject(WebViewActivity.this, "User");
        if (result != null) {
            if (result.data != null) {
                webView.loadUrl("javascript:token('" + result.data.token + "')");
            }
        }

        // Page scripts reach the bridge methods below through the global name "android".
        webView.addJavascriptInterface(new JavaScriptinterface(this), "android");
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            // For Android  >= 5.0
            @Override
            public boolean onShowFileChooser(WebView mWebView, final ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {

                // The WebView waits for its callback, so an older pending callback is completed
                // with null before it is replaced.
                if (mUploadMessageArray != null) {
                    mUploadMessageArray.onReceiveValue(null);
                }
                mUploadMessageArray = filePathCallback;

                // Create the File where the photo should go
                File photoFile = null;
                Intent takePictureIntent = null;
                takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // A camera option is offered only when some app can handle ACTION_IMAGE_CAPTURE.
                if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                    try {
                        photoFile = createImageFile();
                        takePictureIntent.putExtra("PhotoPath", mCameraPhotoPath);
                    } catch (IOException ex) {
                        Log.e("TAG", "Image file creation failed", ex);
                    }
                    if (photoFile != null) {
                        mCameraPhotoPath = "file:" + photoFile.getAbsolutePath();
                        // The FileProvider authority must match the provider declared for this
                        // package, or getUriForFile throws; the write grant lets the camera app
                        // fill the file.
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(WebViewActivity.this, getPackageName() + ".fileprovider", photoFile));
                        takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    } else {
                        // If the image file could not be created, the camera intent is dropped and
                        // only the gallery picker is offered.
                        takePictureIntent = null;
                    }
                }
                Intent intentArray[];
                // An empty array keeps EXTRA_INITIAL_INTENTS valid when no camera option exists.
                intentArray = takePictureIntent != null ? new Intent[]{takePictureIntent} : new Intent[0];

                //Intent select
                Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");

                //Intent dispatch
                chooserIntent.putExtra(Intent.EXTRA_INTENT, intent);
                chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
                startActivityForResult(chooserIntent, FILE_CHOOSER_REQUEST_CODE);

                // Returning true tells the WebView that mUploadMessageArray will be completed
                // later in onActivityResult.
                return true;
            }

            // These overloads have no @Override because they are not part of the public
            // WebChromeClient API; older WebView builds call them by name with a single-Uri
            // callback.
            public void openFileChooser(ValueCallback<Uri> filePathCallback) {
                mUploadMessage = filePathCallback;
                Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
                galleryIntent.setType("image/*");
                startActivityForResult(Intent.createChooser(galleryIntent, "File Chooser"), FILE_CHOOSER_REQUEST_CODE);
            }

            public void openFileChooser(ValueCallback filePathCallback, String fileType) {
                mUploadMessage = filePathCallback;

                Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
                galleryIntent.setType("image/*");
                startActivityForResult(Intent.createChooser(galleryIntent, "File Browser"), FILE_CHOOSER_REQUEST_CODE);
            }

            public void openFileChooser(ValueCallback<Uri> filePath, String fileType, String capture) {
                mUploadMessage = filePath;

                // The photo goes into a "TestApp" folder in the shared Pictures directory, which
                // is created if it does not exist.
                File imageStorageDir = new File(
                        Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_PICTURES)
                        , "TestApp");

                if (!imageStorageDir.exists()) {
                    imageStorageDir.mkdirs();
                }

                // Create camera captured image file path and name
                File file = new File(
                        imageStorageDir + File.separator + "IMG_"
                                + String.valueOf(System.currentTimeMillis())
                                + ".jpg");

                // The capture URI is a plain file URI; onActivityResult falls back to this path
                // when the result intent has no data.
                mCameraPhotoPath = "file:" + file.getAbsolutePath();

                Uri imageUri = Uri.fromFile(file);

                // Camera capture image intent
                final Intent captureIntent = new Intent(
                        android.provider.MediaStore.ACTION_IMAGE_CAPTURE);

                captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

                // Gallery pick intent
                Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                // Create file chooser intent
                Intent chooserIntent = Intent.createChooser(new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("image/*"), "Image Chooser");

                // Set camera and gallery intents to file chooser
                chooserIntent.putExtra
                        (Intent.EXTRA_INITIAL_INTENTS, new Parcelable[]
                                {captureIntent, pickIntent});

                // On select image call onActivityResult method of activity
                startActivityForResult
                        (chooserIntent, FILE_CHOOSER_REQUEST_CODE);

            }

        });


        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(final WebView webView, int errorCode, String description, String failingUrl) {
                Toast.makeText(getApplicationContext(), "Failed loading app!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url_webview) {
                Uri link = Uri.parse(url_webview);
                if ("https".equals(link.getScheme()) && APP_HOSTS.contains(link.getHost())) {
                    webView.loadUrl(url_webview);
                } else {
                    try {
                        // Any other link goes to whichever app handles ACTION_VIEW; if none does,
                        // the exception is printed and nothing opens.
                        startActivity(new Intent(Intent.ACTION_VIEW, link));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }

                // Always returns true, so the WebView never loads a link by itself; every
                // navigation goes through the branch above.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url_webview) {
                super.onPageFinished(view, url_webview);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                // The token is read from SpUtils on every page start, so a login made while this
                // screen is open reaches the next page.
                LoginResult result = (LoginResult) SpUtils.getObject(WebViewActivity.this, "User");
                if (result != null) {
                    if (result.data != null) {
                        webView.loadUrl("javascript:token('" + result.data.token + "')");
                    }
                }

                // Calls the page's getBackVal function with "1" at the start of every page load.
                webView.loadUrl("javascript:getBackVal('" + "1" + "')");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // From API 21 the result goes to the Uri[] callback; older builds use the single-Uri
        // callback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // results stays null unless the result is OK for the chooser request, and a null value
            // tells the WebView the pick was cancelled.
            Uri[] results = null;
            // Check that the response is a good one
            if (resultCode == RESULT_OK) {
                if (requestCode == FILE_CHOOSER_REQUEST_CODE) {
                    if (mUploadMessageArray == null) {
                        return;
                    }
                    // The camera writes to EXTRA_OUTPUT and may return no data, so the stored
                    // photo path is used instead.
                    if (data == null) {
                        // If there is not data, then we may have taken a photo
                        if (mCameraPhotoPath != null) {
                            results = new Uri[]{Uri.parse(mCameraPhotoPath)};
                        }
                    } else {
                        String dataString = data.getDataString();
                        if (dataString != null) {
                            results = new Uri[]{Uri.parse(dataString)};
                        }
                    }
                }
            }
            // The callback is completed and cleared even on cancel or on another request code, so
            // the next chooser can open.
            if (mUploadMessageArray != null) {
                mUploadMessageArray.onReceiveValue(results);
                mUploadMessageArray = null;
            }
        } else {
            if (requestCode == FILE_CHOOSER_REQUEST_CODE) {
                if (mUploadMessage == null) {
                    return;
                }
                Uri result = null;
                // On older builds, missing data picks the camera path whatever resultCode is; with
                // data, a URI is taken only for RESULT_OK.
                if (data == null) {
                    // If there is not data, then we may have taken a photo
                    if (mCameraPhotoPath != null) {
                        result = Uri.parse(mCameraPhotoPath);
                    }
                } else if (resultCode == RESULT_OK) {
                    result = data.getData();
                }
                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;
            }

        }

    }

    @Override
    public void fail(String errorMsg) {
        // Shows the presenter's error text as a toast.
        ToastUtil.showMessage(errorMsg);
    }

    @Override
    public void comment(CurrencyResult currencyResult) {

    }

    @Override
    public void upPic(CurrencyResult currencyResult) {

    }

    @Override
    public void reLogin() {
        // Opens the login screen; this activity stays on the back stack.
        Intent intent = new Intent(WebViewActivity.this, LoginActivity.class);
        startActivity(intent);
    }

    public class JavaScriptinterface {
        Context context;

        public JavaScriptinterface(Context c) {
            context = c;
        }

        @JavascriptInterface
        public void back(String Url) {
            // Ends this screen; the Url argument is not used.
            finish();
        }

        @JavascriptInterface
        public void toGoods() {
            // WebView calls must happen on the UI thread, so the load is posted with
            // runOnUiThread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("https://community.example/html/zwm/html/goods/index.html");
                }
            });
        }

        @JavascriptInterface
        public void toDetails() {
        }

        @JavascriptInterface
        public void toExamine() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("https://community.example/html/zwm/html/examine/index.html");
                }
            });
        }

        @JavascriptInterface
        public void loginback() {
            Intent intent = new Intent(WebViewActivity.this, LoginActivity.class);
            startActivity(intent);
        }

        @JavascriptInterface
        public void payback(String payjson) {
            System.out.println(payjson);
            // Parses the page's JSON into PayJSON and passes its fields to PayActivity.
            PayJSON payJSON = new Gson().fromJson(payjson, PayJSON.class);
            Intent intent = new Intent(WebViewActivity.this, PayActivity.class);
            intent.putExtra("Order", payJSON.oid);
            intent.putExtra("Type", payJSON.type);
            // Appends three zeros to the time text, so "1700" becomes "1700000".
            intent.putExtra("Time", payJSON.time + "000");
            // Money holds the price divided by 100 as text, for example "1250" becomes "12.5".
            intent.putExtra("Money", getPrice(payJSON.price));
            startActivity(intent);
        }

        @JavascriptInterface
        public void bannerPush(String banner) {
            System.out.println(banner);
            BannerJSON bannerJSON = new Gson().fromJson(banner, BannerJSON.class);
            LoginResult result = (LoginResult) SpUtils.getObject(WebViewActivity.this, "User");
            if (result != null) {
                // Reports the click with the stored token before routing; without a stored user no
                // click is reported.
                bannerClick(result.data.token);
            }
            // The type string chooses the target: "1" opens a goods detail page with type_id as
            // sg_id, "2" opens video details, "3" opens travel details, and "99" loads type_id
            // itself as the URL. Any other value opens nothing.
            if (bannerJSON.type.equals("1")) {
                Intent intent = new Intent(WebViewActivity.this, WebViewActivity.class);
                intent.putExtra("Url", "https://community.example/html/zwm/html/goods/goods_detail.html?sg_id=" + bannerJSON.type_id);
                startActivity(intent);
            } else if (bannerJSON.type.equals("2")) {
                Intent intent = new Intent(WebViewActivity.this, VideoDetailsActivity.class);
                intent.putExtra("id", bannerJSON.type_id);
                startActivity(intent);
            } else if (bannerJSON.type.equals("3")) {
                Intent intent = new Intent(WebViewActivity.this, TravelDetailsActivity.class);
                intent.putExtra("id", bannerJSON.type_id);
                startActivity(intent);
            } else if (bannerJSON.type.equals("99")) {
                Intent intent = new Intent(WebViewActivity.this, WebViewActivity.class);
                intent.putExtra("Url", bannerJSON.type_id);
                startActivity(intent);
            }
        }


        @JavascriptInterface
        public void call(String phone) {
            // ACTION_DIAL only fills in the number in the dialer and does not place the call.
            Intent intent = new Intent(Intent.ACTION_DIAL);
            Uri data = Uri.parse("tel:" + phone);
            intent.setData(data);
            startActivity(intent);
        }

        @JavascriptInterface
        public void Withdrawal(String type) {
            Intent intent = new Intent(WebViewActivity.this, WithdrawalActivity.class);
            // Concatenating with "" turns a null type into the text "null" rather than leaving the
            // extra null.
            intent.putExtra("type", "" + type);
            startActivity(intent);
        }

        @JavascriptInterface
        public void WithdrawalRecord(String type) {
            Intent intent = new Intent(WebViewActivity.this, WithdrawalRecordActivity.class);
            intent.putExtra("type", "" + type);
            startActivity(intent);
        }

        @JavascriptInterface
        public String getTokens() {
            // Returns "" when no user is stored or the stored result has no data, so the page
            // always gets a string.
            LoginResult result = (LoginResult) SpUtils.getObject(WebViewActivity.this, "User");
            if (result != null) {
                if (result.data != null) {
                    return result.data.token;
                } else {
                    return "";
                }
            } else {
                return "";
            }
        }

        @JavascriptInterface
        public void map(String MapJSON) {
            System.out.println(MapJSON);
            // Parses the JSON into mapJSON and passes lat, lng and address to
            // navigateForDestination.
            mapJSON mapJSON = new Gson().fromJson(MapJSON, mapJSON.class);
            navigateForDestination(mapJSON.lat, mapJSON.lng, mapJSON.address);
        }

        @JavascriptInterface
        public String comment(String data) {
            // The regex removes every backslash, and the substring then drops the first and last
            // characters; for the input "{\"a\":1}" with its quotes, the result is {"a":1}.
            String comment = data.replaceAll("\\\\", "");
            String objResult = comment.substring(1, comment.length() - 1);
            System.out.println("++++:" + objResult);
            return objResult;
        }

    }

    /**
     * 判断权限集合
     */
    private boolean checkPermission() {
        // Both CAMERA and WRITE_EXTERNAL_STORAGE must be granted for this to return true.
        boolean camera = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        boolean externalStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        return camera && externalStorage;
    }

    /**
     * 请求权限
     */
    private void requestPermissions() {
        String[] permissions = new String[]{Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // The result arrives in onRequestPermissionsResult with REQUEST_PERMISSION_CODE.
        requestPermissions(permissions, REQUEST_PERMISSION_CODE);
    }

    /**
     * 请求权限结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_PERMISSION_CODE:
                // In spite of its name, deny ends up true only when the result list is not empty
                // and every entry is granted; an empty list counts as refused and shows the toast.
                boolean deny = grantResults.length > 0;
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        deny = false;
                    }
                }
                if (deny) {
                    // Permission Granted
                } else {
                    // Permission Denied
                    Toast.makeText(this, "该功能需要授权方可使用", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    //按返回键触发
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the page history, and only when there is none does the default handling
        // close the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }

    /**
     * 高德地图的导航调用，通过此方法调用高德地图导航功能
     *
     * @param lat     纬度
     * @param lon     经度
     */
    private void goNaviByGaoDeMap(String lat, String lon, String dev, String style) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.addCategory("android.intent.category.DEFAULT");
        // setPackage limits the intent to the same package as GAODE_MAP_APP; the caller checks
        // that it is installed first.
        Uri mUri = Uri.parse("androidamap://viewMap?sourceApplication=Test&lat=" + lat + "&lon=" + lon + "&dev=" + dev + "&style=" + style);
        intent.setData(mUri);
        intent.setPackage("com.autonavi.minimap");
        startActivity(intent);
    }

    private void goNaviByBaiDuMap(String address){
        Intent intent = new Intent();
        // The address is appended without encoding, so an address "X" gives the URI
        // BAIDU_MAP_NAVI_URI followed by X.
        Uri mUri = Uri.parse(BAIDU_MAP_NAVI_URI + address);
        intent.setData(mUri);
        startActivity(intent);
    }

    private void goNaviByGoogleMap(String lat, String lon, String address){
        // The destination is sent as "lat,lon,address" after GOOGLE_MAP_NAVI_URI, and the intent
        // is limited to GOOGLE_MAP_APP.
        Uri mUri = Uri.parse(GOOGLE_MAP_NAVI_URI + lat +"," + lon +"," + address);
        Intent intent = new Intent(Intent.ACTION_VIEW,mUri);
        intent.setPackage(GOOGLE_MAP_APP);
        startActivity(intent);
    }
    /**
     * 调用腾讯地图进行导航
     */
    private void goNaviByTencentMap(String from , String to ,String policy , String referer){
        // Builds a route URL from from, to, policy and referer as query parameters and lets any
        // browser or handler open it.
        Uri mUri = Uri.parse(QQ_MAP_URL+"from="+from+"&to="+to+"&policy="+policy+"&referer="+referer);
        Intent intent = new Intent(Intent.ACTION_VIEW,mUri);
        startActivity(intent);
    }

    /**
     * 去往目的地
     */
    private void navigateForDestination(String lat, String lon, String address){
        // Packages are tried in a fixed order, GAODE_MAP_APP, then BAIDU_MAP_APP, then
        // GOOGLE_MAP_APP, and the first installed one is used; with none installed a toast is
        // shown.
        if (isApplicationInstall(GAODE_MAP_APP)) {
            Log.e("Tminstore", "已安装高德地图");
            goNaviByGaoDeMap(lat, lon, "1", "2");
        } else if (isApplicationInstall(BAIDU_MAP_APP)) {
            Log.e("Tminstore", "已安装百度地图");
            goNaviByBaiDuMap(address);
        } else if (isApplicationInstall(GOOGLE_MAP_APP)) {
            Log.e("Tminstore", "已安装谷歌地图");
            goNaviByGoogleMap(lat, lon, address);
        } else {
            ToastUtil.showMessage("您尚未安装地图软件");
        }
    }


    /**
     * 判断应用是否安装
     */
    private boolean isApplicationInstall(String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for a package it cannot find, and that
            // exception becomes false.
            getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }


    private File createImageFile() throws IOException {
        // The name is "img_" plus a yyyyMMdd_HHmmss timestamp and "_"; createTempFile then adds a
        // unique number before ".jpg", so two photos taken in the same second still get different
        // files.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "img_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // The file is created empty in the app's own external Pictures directory; if
        // getExternalFilesDir returns null, createTempFile uses the default temporary directory.
        return File.createTempFile(imageFileName, ".jpg", storageDir);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    public String getPrice(String price) {
        BigDecimal fen = new BigDecimal(price);
        // Dividing by 100 always ends, so divide with no rounding mode never throws here; "5"
        // gives "0.05" and "1200" gives "12".
        fen = fen.divide(new BigDecimal(100));
        return fen.toString();
    }

    /**
     * 点击数
     */
    public void bannerClick(String token) {
        try {
            Map params = new HashMap();
            //以下是参数
            params.put("source", "8");
            String json = NetworkManager.getinstance().mapToJson(params);
            //补充URL
            String url = "https://community.example/click";
            // The click is posted with the token as the credential; the reply is only logged, so a
            // failure changes nothing on screen.
            NetworkManager.getinstance().postDataFromServe(url, json, token, new DataBackInterFace() {
                @Override
                public String onSuccess(String result) {
                    LoggerZL.i("TAG", "返回数据 json=" + result);
                    return null;
                }

                @Override
                public void onFailure(String result) {
                    LoggerZL.i("TAG", "返回数据onFailure json=" + result);
                }

            });
        } catch (Exception e) {
            // Any exception thrown while building or sending the request is printed and ignored,
            // so banner routing still goes on.
            e.printStackTrace();
        }
    }

}
