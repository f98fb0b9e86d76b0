/*
 * Hosts a web page in a WebView and registers itself with the page's JavaScript as hpapi, so the
 * page calls execute(action, data, recall) to start native work: camera or gallery photos, barcode
 * scans, logout, a version check, an FTP download of an Excel file, WeChat sharing and printing.
 * Results return to the page as JavaScript calls, either to the function name kept in mRecall or
 * to fixed names such as recall_prod, get_config and search_result. A broadcast receiver
 * registered in onCreate passes scanner and info broadcasts into the page the same way. For
 * printing, set_config stores templates in the config preferences, print() loads the request into
 * the f00xx fields, pdata and bmp, and then either printdata() drives the shared ZQPrinterSDK
 * object or the payload is written to a socket.
 */
package com.hp.hpwork.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.dtr.zxing.activity.CaptureActivity;
import com.example.hpwork.R;
import com.hp.hpwork.utils.CommonUtils;
import com.hp.hpwork.utils.ConfirmDialog;
import com.hp.hpwork.utils.HpParams;
import com.hp.hpwork.utils.HpVersion;
import com.hp.hpwork.utils.MyTransferListener;
import com.hp.hpwork.utils.NToast;
import com.hp.hpwork.utils.ReadIni;
import com.hp.hpwork.utils.coder;
import com.hp.hpwork.utils.hpScan;
import com.hp.hpwork.utils.hpquest;
import com.hp.hpwork.utils.wxuser;
import com.lib.actionsheet.ActionSheet;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zqprintersdk.ZQPrinterSDK;

import it.sauronsoftware.ftp4j.FTPClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ActionSheet.ActionSheetListener so that the photo sheet opened by execute("photo")
 * reports the chosen button back to onOtherButtonClick.
 */
@SuppressLint("SetJavaScriptEnabled")
public class RongWebActivity extends Activity implements ActionSheet.ActionSheetListener {

    private  Context mContext;
    private WebView mWebView = null;
    /**
     * Start page, passed in as the weburl extra; it is also the reference for back-key handling
     * and for deciding which links MyWebViewClient lets the WebView load.
     */
    private String weburl = "";
    /**
     * Name of the page function given on the most recent execute call; onActivityResult calls it
     * with photo or scan results, so any later execute call changes where a pending result is
     * delivered.
     */
    private String mRecall = "";
    /**
     * Cached by getVersion; when the package lookup fails, the last stored value is used instead,
     * which is empty at first.
     */
    private String version="";
    /**
     * A single receiver object, registered for three actions in onCreate and unregistered once in
     * onDestroy.
     */
    BroadcastReceiver broadcastReceiver;
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult.
     */
    public static final int TAKE_PHOTO = 1;
    public static final int PICK_PHOTO = 2;
    public static final int SCAN_PHOTO = 3;

    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
    /**
     * sp and editor both point at the config preferences file; set_localParams writes templates
     * through editor, and the readers open the same file by name.
     */
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    private IWXAPI api;


    /**
     * Page body from the last print request (fpagebody plus a newline); printdata() reuses it for
     * every copy it prints.
     */
    private String pdata="";
    /**
     * Decoded from the Base64 fshopqrcode of the last print request that carried printdata;
     * BitmapFactory gives null when the bytes do not decode.
     */
    private Bitmap bmp=null;
    /**
     * Like the other Y/N flags here, print() resets it to N and sets it only when its printparam
     * entry is exactly Y; printdata() prints bmp only while it is Y.
     */
    private String f0018="N";
    /**
     * print() splits this on the colon for the socket path, so a value such as printer:9100 gives
     * the host printer and the port 9100.
     */
    private String f0001="";   //网络打印机地址(ip:端口)
    private String f0013="";
    /**
     * When Y, the finally blocks of both print() and printdata() skip the disconnect, so the SDK
     * connection stays open after the call.
     */
    private String f0014="N";   //是否保持打印机连接
    /**
     * Parsed with Integer.parseInt in printdata(); keeps its value from the previous request when
     * a new printparam supplies none.
     */
    private String f0015="1";      //打印份数
    /**
     * When Y, printdata() asks for confirmation before each copy after the first.
     */
    private String f0017="N";   //逐联确认打印
    private String f0019="";
    private String f0020="N";
    private String f0021="";
    private String f0022="N";
    /**
     * When Y, print() connects to f0025 instead of trying the bonded Bluetooth devices.
     */
    private String f0024="N";   //wifi打印
    private String f0025="";   //wifi打印机地址

    /**
     * First element of the request's printdata array; when it is set, print() can take the SDK
     * printer path.
     */
    private JSONObject printdata = null;
    /**
     * Payload for the socket path; print() adds hpsizes to it before serializing.
     */
    private JSONObject netdata = null;
    /**
     * fprintname from the cached template; sent as the second field of the socket frame.
     */
    private String local_printname = "";
    private String isNet = "";
    /**
     * Static, so every instance of this activity shares it; each onCreate replaces it with a new
     * SDK object.
     */
    private static ZQPrinterSDK prn = null;
    /**
     * Scanner helper; onCreate closes it and sets output mode 0, while the openPandianji and
     * closePandianji actions each build a fresh one.
     */
    private  hpScan myscan;

    /**
     * Sets up the WebView and the JavaScript bridge, loads the start page, and then registers the
     * receiver that passes scanner and info broadcasts into the page.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rong_web);
        this.getActionBar().hide();
        regToWx();
        //允许调试WebView内容
        if (Build.VERSION.SDK_INT > 19) {
            // The check lets only API levels above 19 enable remote inspection of the page.
            WebView.setWebContentsDebuggingEnabled(true);
        }

        //初始化打印机SDK
        prn = new ZQPrinterSDK();
        weburl = this.getIntent().getStringExtra("weburl");
        sp = this.getSharedPreferences("config", MODE_PRIVATE);
        editor = sp.edit();
        mContext = this;
        mWebView = this.findViewById(R.id.rongweb_webview);
        // Empties cacheDir/WebView before the first load, so each start fetches the page again
        // instead of reusing cached copies.
        clearWebViewCache();
        // A fixed 100 percent text zoom keeps the page layout independent of the system font size
        // setting.
        mWebView.getSettings().setTextZoom(100);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);//缩放至屏幕大小
        mWebView.getSettings().setBuiltInZoomControls(true);//设置内置的缩放控件
        mWebView.getSettings().setSupportZoom(true);//缩放

        if (android.os.Build.VERSION.SDK_INT >= 21)
        {
            // Blocks http resources inside an https page; the setting exists only from API 21.
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

        }

        // Exposes this activity to page JavaScript as window.hpapi; the page can call only methods
        // annotated @JavascriptInterface, which here is execute.
        mWebView.addJavascriptInterface(this, "hpapi");
        mWebView.loadUrl(weburl);
        mWebView.setWebViewClient(
                new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url){
                        view.loadUrl(url);
                        return true;
                    }
                }
        );

        // MyWebViewClient shows the loading dialog and limits which links the WebView loads.
        MyWebViewClient mMyWebViewClient = new MyWebViewClient();
        mWebView.setWebViewClient(mMyWebViewClient);


        /**
         * 观察者模式，接受广播
         */
        broadcastReceiver = new BroadcastReceiver() {
            // 当接受到广播时，调用此方法

            @Override
            public void onReceive(Context arg0, Intent data) {


                    // An info broadcast carries noti; it is handed to the page's recall_info as a
                    // quoted and escaped JavaScript string literal.
                    String info = data.getExtras().getString("noti");

                    if(info!=null){
                        mWebView.loadUrl("javascript:recall_info(" + JSONObject.quote(info) + ")");
                    }else{
                        // Scanner broadcasts carry raw bytes in barocode plus a length, and only
                        // the first length bytes are decoded: a 64-byte buffer with length 13
                        // yields a 13-character code. Without barocode the code is read from the
                        // qrcode extra.
                        byte[] barcode = data.getByteArrayExtra("barocode");
                        int barcodelen = data.getIntExtra("length", 0);
                        String qrcode = "";

                        if (barcode != null){
                            qrcode = new String(barcode, 0, barcodelen);
                        }
                        else
                            qrcode = data.getExtras().getString("qrcode");

                        // evaluateJavascript is used instead of loadUrl so that the page's return
                        // value from recall_prod reaches scan_result.
                        mWebView.evaluateJavascript("javascript:recall_prod(" + JSONObject.quote(qrcode) + ")", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {
                                scan_result(value);
                            }
                        });
                    }

            }

        };

        // The same receiver object is used for all three actions, so the single unregisterReceiver
        // call in onDestroy removes every registration.
        IntentFilter filter = new IntentFilter("jason.broadcast.action");//action是广播的标识
        // 动态注册BroadcastReceiver
        this.registerReceiver(broadcastReceiver, filter);

        IntentFilter infofilter = new IntentFilter("jason.broadcast.info");//action是广播的标识
        // 动态注册BroadcastReceiver
        this.registerReceiver(broadcastReceiver, infofilter);

        //注册broadcastReceiver接收scan广播
        try {
            // If the scanner helper throws, the scan.rcv.message registration is skipped, but the
            // two registrations made earlier stay in place.
            myscan = new hpScan();
            myscan.CloseScan();
            myscan.setOutScanMode(0);
            IntentFilter filter_scan = new IntentFilter();
            filter_scan.addAction("scan.rcv.message");
            registerReceiver(broadcastReceiver, filter_scan);
        }
        catch(Exception e){

        }


    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    public void clearWebViewCache(){
        // Recursively deletes the WebView folder under the app cache directory.
        deleteFile(new File(getCacheDir(), "WebView"));
    }

    /**
     * Works depth first: children are removed before their directory, because File.delete fails on
     * a directory that is not empty. A path that does not exist is only logged.
     */
    public void deleteFile(File file) {
        Log.i("TAG", "delete file path=" + file.getAbsolutePath());
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                File files[] = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    deleteFile(files[i]);
                }
            }
            file.delete();
        } else {
            Log.e("TAG", "delete file no exists " + file.getAbsolutePath());
        }
    }

    /**
     * Page JavaScript calls this on a WebView background thread, not on the UI thread. Each action
     * string matches at most one branch, and unknown actions do nothing. recall is saved first so
     * that results arriving later know which page function to call.
     */
    @JavascriptInterface
    public void execute(String action, String data,String recall) {

        mRecall = recall;

        if(action.equals("logout")){
            try {
                // logout blocks this thread until the request ends, and the login screen opens
                // afterwards; it also opens when logout only shows the no-network toast.
                logout(data);
                Intent intent = new Intent(this, LoginActivity.class);
                this.startActivity(intent);
            } catch (InterruptedException e) {
                NToast.longToast(mContext, e.toString());
            }
        }

        if(action.equals("photo")){
            // The sheet takes its look from the activity theme, so the theme is set before the
            // sheet is built; the choice comes back in onOtherButtonClick.
            this.setTheme(R.style.ActionSheetStyleiOS7);
            ActionSheet.createBuilder(RongWebActivity.this, getFragmentManager())
                    .setCancelButtonTitle("取消")
                    .setOtherButtonTitles("拍照", "图库")
                    .setCancelableOnTouchOutside(true).setListener(RongWebActivity.this).show();
        }

        //连续扫描
        if(action.equals("scan_more")){
            // Started without requesting a result, so onActivityResult receives nothing from this
            // mode.
            Intent intent = new Intent(mContext, CaptureActivity.class);
            intent.putExtra("scan_mode","scan");
            this.startActivity(intent);
        }
        //扫描返回结果
        if(action.equals("scan")){
            // Single scan: data travels as scanSearch, and the result comes back to
            // onActivityResult under SCAN_PHOTO.
            Intent intent = new Intent(mContext, CaptureActivity.class);
            intent.putExtra("scan_mode","scan_one");
            intent.putExtra("scanSearch",data);
            startActivityForResult(intent,SCAN_PHOTO);
        }

        if(action.equals("update_version")){
            Update_Version();
        }

        if(action.equals("openPandianji")){
            try {
                // Builds a new hpScan for each call instead of reusing myscan from onCreate;
                // exceptions are only logged.
                myscan = new hpScan();
                myscan.OpenScan();
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }

        if(action.equals("closePandianji")){
            try {
                myscan = new hpScan();
                myscan.CloseScan();
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }

        if (action.equals("toast")) {
            NToast.shortToast(this, data);
        }

        if(action.equals("boxup")){
            // Sends the same scanfailed.action broadcast that scan_result uses to report a
            // failure.
            Intent intent = new Intent("scanfailed.action");
            intent.putExtra("scan_result","failed");
            sendBroadcast(intent);

        }

        //微信分享
        if(action.equals("wxshare")){
            wxShare(data);
        }

        if(action.equals("dlExcel")){
            dlExcel(data);
        }

        if(action.equals("testNoti")) {
            // Test notification with the fixed id 1, so a repeated call replaces the previous one.
            NotificationManager notifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            Notification notification = new Notification.Builder(this)
                    .setContentText("通知内容")
                    .setContentTitle("通知标题")
                    .setSmallIcon(R.drawable.hpicon)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(),R.drawable.hpicon))
                    .setWhen(System.currentTimeMillis())
                    .setDefaults(Notification.DEFAULT_ALL)
                    .build();
            notifyManager.notify(1,notification);
        }

        //打印功能
        if(action.equals("print")){
            print(data);
        }

        //设置本地打印参数
        if(action.equals("set_config")){
            set_localParams(data);
        }

        //获取本地打印参数
        if(action.equals("get_config")){
            get_localParams(data);
        }

        //获取打印参数
        if (action.equals("get_PrintParam")){
            get_PrintParam(data);
        }

    }



    //从本地配置读取打印参数并回传页面
    public void get_PrintParam(String code){

        // Switches to the UI thread, because the WebView may only be used there and execute runs
        // off it. Passes the JSON stored under code, or an empty string when there is none, to the
        // page's get_PrintParam.
        runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            SharedPreferences shp = RongWebActivity.this
                                    .getSharedPreferences("config", MODE_PRIVATE);
                            String printParam = shp.getString(code,"");
                            mWebView.loadUrl("javascript:get_PrintParam(" + JSONObject.quote(printParam) + ")");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
        );
    }

    /**
     * Stores the whole template JSON text under its own param_code in the config preferences;
     * print() and the two getters read it back by that key. Text that is not JSON, or that has no
     * param_code, stores nothing.
     */
    public void set_localParams(String printModal){
        try {
            JSONObject json = new JSONObject(printModal);
            String ModalCode = json.getString("param_code");
            editor.putString(ModalCode, printModal);
            // apply returns before the write reaches disk, but later reads in this process already
            // see the new value.
            editor.apply();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void get_localParams(String code){

        // Works the same way as get_PrintParam, except that the result goes to the page's
        // get_config.
        runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            SharedPreferences shp = RongWebActivity.this
                                    .getSharedPreferences("config", MODE_PRIVATE);
                            String lModal = shp.getString(code,"");
                            mWebView.loadUrl("javascript:get_config(" + JSONObject.quote(lModal) + ")");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
        );
    }

    /**
     * Builds the client version tag: versionName 2.1 gives HPWork_And_2.1. On failure the last
     * cached version is used, which is empty at first.
     */
    public  String getVersion(){
        try {
            String pkName = this.getPackageName();
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(pkName, 0);
            version = info.versionName;
            return "HPWork_And_" + version;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return  "HPWork_And_" + version;
    }

    /**
     * Fills a wxuser for server requests. Session fields are blank, the version comes from
     * getVersion, the customer code and uuid come from HelloActivity's static fields, and the F
     * parameters are copied from HpParams.
     */
    public wxuser userParams(){
        wxuser iu = new wxuser();
        iu.setusername("");
        iu.setusercode("");
        iu.setfshopcode("");
        iu.setfshopid("");
        iu.setfshopname("");
        iu.setfversionno(getVersion());
        iu.setuserid("");
        iu.setcustcode(HelloActivity.hp_custcode);
        iu.setuuid(HelloActivity.hp_uuid);
        iu.setFposid("");
        iu.setFposname("");

        iu.setF1101(HpParams.getF1101());
        iu.setF1102(HpParams.getF1102());
        iu.setF1103(HpParams.getF1103());
        iu.setF1104(HpParams.getF1104());
        iu.setF1105(HpParams.getF1105());
        iu.setF1140(HpParams.getF1140());
        iu.setF1141(HpParams.getF1141());
        iu.setF1142(HpParams.getF1142());
        iu.setF1143(HpParams.getF1143());
        iu.setF1144(HpParams.getF1144());
        iu.setF2022(HpParams.getF2022());
        iu.setF3301(HpParams.getF3301());
        iu.setF817(HpParams.getF817());

        iu.setFseekday("");
        iu.setFislog("Y");
        iu.setZdline("");
        iu.setMachineno("");
        iu.setFtime("");
        iu.setToken("");
        iu.setuuid(HelloActivity.hp_uuid);
        return iu;
    }

    //退出登录
    private void logout(final String guid) throws InterruptedException{
        /**
         * 检查网络连接
         */
        if (!CommonUtils.isNetworkConnected(mContext)) {
            // Without a network connection no request is made and only a toast is shown.
            NToast.shortToast(mContext, R.string.check_network);
        }else{
            /**
             * 向服务器提交退出登录
             */
            Thread t = new Thread(){
                public void run() {

                    try {
                        // Network I/O runs on this worker thread because Android does not allow it
                        // on the main thread; connect and read each time out after 5 seconds.
                        URL url=new URL(HelloActivity.hp_url);
                        HttpURLConnection conn=(HttpURLConnection)url.openConnection();
                        conn.setRequestMethod("POST");
                        conn.setReadTimeout(5*1000);
                        conn.setConnectTimeout(5*1000);
                        hpquest hpq = new hpquest();

                        JSONObject jo = new JSONObject();

                        jo.put("uuid",HelloActivity.hp_uuid);
                        wxuser iu =userParams();
                        iu.setGuid(guid);
                        iu.setFislog("Y");
                        hpq.setuser(iu);


                        String hpdata = hpq.getString();
                        // A fresh key from coder.randKey goes through encryptByPublicKey with
                        // coder's public key and is sent Base64-encoded as hpinit; the request
                        // text goes through aesEncrypt with that same key and is sent as hpdata.
                        String key = coder.randKey();

                        byte[] hpinit_b = coder.encryptByPublicKey(key.getBytes(), coder.get_publickey());
                        String hpinit = coder.encryptBASE64(hpinit_b);
                        hpdata = coder.aesEncrypt(hpdata, key);
                        // Spaces are removed, then both values are URL-encoded so that Base64
                        // characters such as + and / survive in the form body.
                        hpdata = hpdata.replace(" ", "");
                        hpinit = URLEncoder.encode(hpinit,"UTF-8");
                        hpdata = URLEncoder.encode(hpdata,"UTF-8");

                        // Form body with the fields hpaction, hpbusiness=app_logout, hpdata and
                        // hpinit.
                        String data_send = "hpaction=action&hpbusiness=app_logout&hpdata="+hpdata+"&hpinit="+hpinit;
                        byte[] data_outputBytes = data_send.getBytes("UTF-8");

                        //设置请求体的长度:
                        conn.setRequestProperty("Content-Length", Integer.toString(data_outputBytes.length));
                        //获得输出流, 向服务器写出数据:
                        //post参数:
                        conn.setDoOutput(true);
                        OutputStream os = conn.getOutputStream();
                        os.write(data_outputBytes);//写出参数:
                        os.close();
                        // Only a 200 response is read, and its body is consumed and discarded; any
                        // failure is only logged.
                        if(conn.getResponseCode()==200){
                            InputStream is=conn.getInputStream();
                            inputStream2String(is);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                };
            };
            t.start();
            // join makes logout synchronous for its caller, which is the JavaScript bridge thread,
            // and join is where InterruptedException comes from.
            t.join();

        }
    }

    /**
     * Reads the stream to its end in 1 KB chunks and then closes it; toString decodes the bytes
     * with the platform default charset.
     */
    public static String inputStream2String(InputStream is) throws IOException{
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int len=-1;
        byte[] buffer = new byte[1024];
        while((len=is.read(buffer))!=-1){
            baos.write(buffer,0,len);
        }
        is.close();
        return baos.toString();
    }


    @Override
    public boolean onKeyDown (int keyCode, KeyEvent event) {
        // Back steps through the WebView history unless the current page is the start URL; there,
        // or when there is no history, the default handling applies, which finishes the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()){
            if(!mWebView.getUrl().equals(weburl)){
                mWebView.goBack();
                return true;
            }

        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
    }

    /**
     * Both are set when the camera is launched and read in onActivityResult to find the saved
     * photo.
     */
    String mImagePath = "";
    String mImageName = "";
    public void createFile(){
        mImagePath = Environment.getExternalStorageDirectory() + "/takePic/";
        File f = new File(mImagePath);
        // mkdir creates only the last level, so the storage root above takePic must already exist.
        if (!f.exists()) {
            f.mkdir();
        }

    }

    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {


        // Index 0 is the first other button, 拍照 (take photo), and index 1 is 图库 (gallery).
        if(index==0) {
            // 调用系统相机拍照
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {//判断存储卡是否可用
                createFile();
                // A millisecond timestamp as the name keeps each photo separate.
                mImageName = System.currentTimeMillis() + ".jpg";

                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                //通过FileProvider指定照片保存位置
                Uri imageUri = FileProvider.getUriForFile(this,
                        "com.example.hpwork.fileprovider",
                        new File(mImagePath+mImageName));
                // The camera writes to the FileProvider URI; its authority must match a provider
                // declared for the app, otherwise getUriForFile throws.
                intent.putExtra(MediaStore.EXTRA_OUTPUT,imageUri);

                startActivityForResult(intent, TAKE_PHOTO);

            } else {
                NToast.shortToast(this,"相机不可用");
            }
        }
        else if(index==1){
            // Gallery pick; the chosen image URI comes back under PICK_PHOTO.
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, PICK_PHOTO);
        }
    }

    /**
     * Scales any bitmap to exactly 460x650 without keeping its aspect ratio, encodes it as JPEG at
     * quality 100 and returns the Base64 text; returns null if any step throws.
     */
    public String BitmapToString(Bitmap bitmap) {
        //将Bitmap转换成字符串
        String des =null;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();

            //先把图片压缩
            Bitmap bitmap1 = Bitmap.createBitmap(
                    Bitmap.createScaledBitmap(bitmap, 460, 650, true));
            bitmap1.compress(Bitmap.CompressFormat.JPEG, 100, out);
            Log.i("wechat", "压缩后图片的大小" + (bitmap1.getByteCount()) / 1024 + "KB" + "宽度为"
                    + bitmap1.getWidth() + "高度为" + bitmap1.getHeight());

            out.flush();
            out.close();

            byte [] bitmapByte =  out.toByteArray();
            byte[] bt=Base64.encode(bitmapByte, Base64.DEFAULT);
            des =  new String(bt);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return des;
    }

    /**
     * Scales both sides to one fifth, so 1000x2000 becomes 200x400; the source bitmap is left
     * intact.
     */
    private Bitmap readBitMap(Bitmap bitmap) {
        Bitmap bm = null;
        // 创建操作图片用的matrix对象
        Matrix matrix = new Matrix();

        // 缩放图片动作
        matrix.setScale(0.2f, 0.2f);
        bm = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        Log.i("wechat", "压缩后图片的大小" + (bm.getByteCount()) / 1024 / 1024 + "M"
                + "宽度为" + bm.getWidth() + "高度为" + bm.getHeight());
        return bm;
    }

    /**
     * Keeps the aspect ratio: for an 800x600 bitmap and newWidth 400, temp is 0.75, newHeight is
     * 300 and both scale factors are 0.5. The input bitmap is recycled, so callers must not use it
     * afterwards.
     */
    public static Bitmap ResizeBitmap(Bitmap bitmap, int newWidth) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float temp = (float) height / width;
        int newHeight = (int) (newWidth * temp);
        float scaleWidth = (float) newWidth / width;
        float scaleHeight = (float) newHeight / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width,
                height, matrix, true);
        bitmap.recycle();
        return resizedBitmap;
    }

    /**
     * Reads the host, port, credentials and file name from the page's JSON, downloads that file
     * over FTP into the 示例Excel folder on external storage, then offers to open it. Runs on the
     * thread that calls execute, and any failure shows the export-failed toast.
     */
    public void dlExcel(String data){
        FTPClient client = new FTPClient();

        try {
            JSONObject exData = new JSONObject(data);
            final String file = exData.getString("file");
            String servername = exData.getString("servername");
            String[]  ips = servername.split(":");
            if(ips.length==0){
                NToast.shortToast(this,"获取服务器地址失败！");
            }else{
                String ip= ips[1].substring(2);
                String username = exData.getString("username");
                String password = exData.getString("password");
                client.connect(ip, Integer.parseInt(ips[2]));
                client.login(username,password);

                String dir = Environment.getExternalStorageDirectory()+"/示例Excel/";
                File fileDir = new File(dir);

                if(!fileDir.exists()) {
                    fileDir.mkdirs();
                }



                final String path = dir+file;
                File nfile = new File(path);
                // The canonical-path check rejects names such as ../x that would resolve to a
                // place outside the folder.
                if (!isInsideDir(fileDir, nfile)) {
                    throw new IOException("invalid file name: " + file);
                }
                // Any earlier copy is deleted first, so the download writes a new file.
                if (nfile.exists()) {
                    nfile.delete();
                    Log.i("delete","file deleted");
                }
                client.download(file, nfile,  new MyTransferListener());

                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                alertDialog.setTitle("提示");
                alertDialog.setMessage("Excel导出成功，文件位置："+path+"");

                alertDialog.setPositiveButton("打开", new DialogInterface.OnClickListener() {
                    // Keeps the final path for the click handler.
                    String p = path;
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        try {
                            // Shares the file through FileProvider and grants read permission so
                            // that the viewing app can open it.
                            Uri uri = FileProvider.getUriForFile(RongWebActivity.this,
                                    "com.example.hpwork.fileprovider", new File(p));

                            intent.addCategory("android.intent.category.DEFAULT");
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.setDataAndType(uri, "application/vnd.ms-excel");
                            startActivity(intent);
                        } catch (Exception e) {
                            Log.d("test", e.toString());
                        }
                    }
                });
                alertDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                alertDialog.show();


            }

        }
        catch (Exception e){
            e.printStackTrace();
            NToast.longToast(this,"Excel导出失败！");
        } finally {
            try {
                // disconnect(true) is tried even after an error, and its own failures are ignored.
                client.disconnect(true);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Compares canonical paths with a separator added to the end of the base, so a sibling such as
     * /data/abc is not treated as inside /data/ab.
     */
    private static boolean isInsideDir(File dir, File target) throws IOException {
        String base = dir.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return target.getCanonicalPath().startsWith(base);
    }

    /**
     * Turns camera, gallery and single-scan results into calls to page functions. resultCode is
     * not checked; when the camera is cancelled, no file exists, decodeFile gives null and nothing
     * is sent.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case TAKE_PHOTO: {
                    // Reads the file the camera wrote, at the path chosen in onOtherButtonClick.
                    Bitmap photo = BitmapFactory.decodeFile(mImagePath+mImageName);
                    if(photo!=null) {
                        // The Base64 image is passed to the page function stored in mRecall.
                        String base64 = BitmapToString(photo);
                        //运行javascript
                        mWebView.loadUrl("javascript:"+mRecall+"('" + base64 + "')");
                }
            }
            break;

            case PICK_PHOTO: {
                if (data != null
                        && (data.getData() != null || data.getExtras() != null)) {
                    Uri selectedImage = data.getData();
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};

                    // Resolves the picked content URI to a file path through the media store's
                    // DATA column.
                    Cursor cursor = getContentResolver().query(selectedImage,
                            filePathColumn, null, null, null);
                    cursor.moveToFirst();

                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    String picturePath = cursor.getString(columnIndex);
                    cursor.close();

                    Bitmap photo = BitmapFactory.decodeFile(picturePath);

                    if (photo != null) {
                        String base64 = BitmapToString(photo);
                        //运行javascript
                        mWebView.loadUrl("javascript:"+mRecall+"('" + base64 + "')");

                    }

                }
            }
            break;

                case SCAN_PHOTO:

                    if(data !=null){

                        // When scanSearch is present, the code goes to search_result and the
                        // return value is ignored; otherwise the page's recall function gets it
                        // and its answer goes through scan_result.
                        String qrcode = data.getStringExtra("qrcode");
                        String scanSearch =  data.getStringExtra("scanSearch");

                        if(scanSearch==null){
                            mWebView.evaluateJavascript("javascript:"+mRecall+"("+JSONObject.quote(qrcode)+")", new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String value) {//value是返回的数据
                                    scan_result(value);
                                }
                            });
                        }else{
                            mWebView.evaluateJavascript("javascript:search_result("+JSONObject.quote(qrcode)+")", new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String value) {//value是返回的数据

                                }
                            });
                        }


                    }



                    break;
            default:break;
        }

    }

    /**
     * value is the return value from evaluateJavascript in JSON form, so a string from the page
     * arrives with its quotes included. Each known outcome is broadcast on scanfailed.action; a
     * multi-match also reports failed, and any other value does nothing.
     */
    public void scan_result(String value){
        if(value.equals("\"scan_failed\"")){

            Intent intent = new Intent("scanfailed.action");
            intent.putExtra("scan_result","failed");
            sendBroadcast(intent);

            Toast toast = Toast.makeText(this, "未查询到对应商品！", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();

        }else if(value.equals("\"scan_success\"")){

            Intent intent = new Intent("scanfailed.action");
            intent.putExtra("scan_result","success");
            sendBroadcast(intent);

        }else if(value.equals("\"scan_multi\"")){

            Intent intent = new Intent("scanfailed.action");
            intent.putExtra("scan_result","failed");
            sendBroadcast(intent);

            Toast toast = Toast.makeText(this, "查询到多款条码,请修改商品信息！", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();

        }
    }
    /**
     * 升级检验
     */
    public void  Update_Version() {
        // Compares the installed versionName with the version key read by ReadIni; a negative
        // compareVersion result means the installed version is older, and the download prompt
        // appears.
        ReadIni cfgini = new ReadIni();
        String check_andvernew =cfgini.getProperty("version");
        try {
            String pkName = this.getPackageName();
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(pkName, 0);
            String version = info.versionName;
            if(HpVersion.compareVersion(version,check_andvernew)<0){
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                alertDialog.setTitle("提示");
                alertDialog.setMessage("检测到有最新版本，是否下载最新版本程序？");

                alertDialog.setPositiveButton("是",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(RongWebActivity.this, DownloadActivity.class);
                                startActivity(intent);
                            }
                        });
                alertDialog.setNegativeButton("否",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                alertDialog.show();
            }else{
                NToast.shortToast(this, "当前已是最新版本！");
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Parses one print request from the page. Flags are reset to N, but the value parameters keep
     * earlier values unless this request supplies new ones. It then loads the template cached
     * under hp_billcode: type 1 with printdata drives the SDK printer, otherwise netdata with
     * isNet N or YN is written to a socket. The SDK connection is dropped at the end unless f0014
     * is Y.
     */
    public void print(String data) {
        try {

            JSONObject prints = new JSONObject(data);

            //清掉上一次打印的数据和Y标志
            printdata = null;
            netdata = null;
            f0014 = f0017 = f0018 = f0020 = f0022 = f0024 = "N";

            // printdata is first tested as text for emptiness, then read as an array, and only its
            // first element is used.
            if(!prints.getString("printdata").isEmpty())
                printdata = new JSONObject(prints.getJSONArray("printdata").get(0).toString());

            JSONArray printparams = prints.getJSONArray("printparam");

            if(!prints.getString("netdata").isEmpty()){
                netdata = new JSONObject(prints.getString("netdata"));
                isNet = prints.getString("isNet");
            }


            if(printparams!=null) {
                for (int i = 0; i < printparams.length(); i++) {
                    // Each entry holds fcode and fvalue; flag codes take effect only for Y, and
                    // value codes only for text that is not empty.
                    JSONObject param = new JSONObject(printparams.get(i).toString());

                    if (param.getString("fcode").equals("0001")
                            && !param.getString("fvalue").isEmpty())
                        f0001 = param.getString("fvalue");
                    else if (param.getString("fcode").equals("0013")
                            && !param.getString("fvalue").isEmpty())
                        f0013 = param.getString("fvalue");
                    else if (param.getString("fcode").equals("0014")
                            && param.getString("fvalue").equals("Y"))
                        f0014 = param.getString("fvalue");
                    else if (param.getString("fcode").equals("0015")
                            && !param.getString("fvalue").isEmpty())
                        f0015 = param.getString("fvalue");
                    else if (param.getString("fcode").equals("0017")
                            && param.getString("fvalue").equals("Y"))
                        f0017 = param.getString("fvalue");
                    else if (param.getString("fcode").equals("0019")
                            && !param.getString("fvalue").isEmpty())
                        f0019 = param.getString("fvalue");
                    else if (param.getString("fcode").equals("0020")
                            && param.getString("fvalue").equals("Y"))
                        f0020 = param.getString("fvalue");
                    else if (param.getString("fcode").equals("0021")
                            && !param.getString("fvalue").isEmpty())
                        f0021 = param.getString("fvalue");
                    else if (param.getString("fcode").equals("0022")
                            && param.getString("fvalue").equals("Y"))
                        f0022 = param.getString("fvalue");
                    else if (param.getString("fcode").equals("0018")
                            && param.getString("fvalue").equals("Y"))
                        f0018 = param.getString("fvalue");
                    else if (param.getString("fcode").equals("0024")
                            && param.getString("fvalue").equals("Y"))
                        f0024 = param.getString("fvalue");
                    else if (param.getString("fcode").equals("0025")
                            && !param.getString("fvalue").isEmpty())
                        f0025 = param.getString("fvalue");
                }
            }

            if(printdata!=null) {

                String shopqr= printdata.getString("fshopqrcode");
                //利用Base64将我们编码后的字符串解码成字节数组
                byte[] b = Base64.decode(shopqr,0);
                //利用图片工厂，将字节数组转化为bitmap图片
                bmp = BitmapFactory.decodeByteArray(b, 0, b.length);

                // The newline makes anything printed after the body start on a new line.
                pdata = printdata.getString("fpagebody") + "\n";
            }


            SharedPreferences shp = RongWebActivity.this
                    .getSharedPreferences("config", MODE_PRIVATE);
            // Template that set_localParams stored under the bill code; without one, nothing is
            // printed.
            String lModal = shp.getString(prints.getString("hp_billcode"),"");

            if(lModal.isEmpty()){
                NToast.longToast(this,"取不到缓存模板！");
                return;
            }

            JSONObject local = new JSONObject(lModal);
            String localFtype = local.getString("ftype");
            local_printname = local.getString("fprintname");

            // ftype 1 selects the SDK path; without printdata the request falls through to the
            // socket check.
            if (localFtype.equals("1") && printdata!=null) {

                    NToast.longToast(this, "当前打印模板是蓝牙！");

                    // WiFi mode connects directly to f0025; a return value other than 0 counts as
                    // failure and shows a dialog.
                    if(f0024.equals("Y")){
                        prn.Prn_Disconnect();

                        int nRet = prn.Prn_Connect(f0025, this);
                        prn.Prn_Status();

                        if (nRet != 0) {
                            prn.Prn_Disconnect();
                            //打印失败，打印机连接不正常
                            AlertDialog.Builder normalDialog = new AlertDialog.Builder(this);
                            normalDialog.setTitle("提示").setMessage("WIFI打印机连接失败!");
                            normalDialog.setPositiveButton("确定",
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    });
                            normalDialog.show();
                            return;
                        }
                    }else {

                        // Tries the bonded devices in order, disconnecting before each attempt,
                        // and stops at the first one that returns 0. With no bonded devices this
                        // block does nothing and printing goes ahead.
                        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                        Set<BluetoothDevice> devices = mBluetoothAdapter.getBondedDevices();
                        if (devices.size() > 0) {
                            boolean conn_OK = false;
                            for (BluetoothDevice bluetoothDevice : devices) {
                                prn.Prn_Disconnect();

                                int nRet = prn.Prn_Connect(bluetoothDevice.getAddress(), this);
                                prn.Prn_Status();

                                if (nRet == 0) {
                                    conn_OK = true;
                                    break;
                                }
                            }

                            if (!conn_OK) {
                                prn.Prn_Disconnect();
                                NToast.longToast(this, "蓝牙打印机连接失败！");
                                return;
                            }
                        }
                    }

                    printdata(printdata);
            }
            else if(netdata!=null && (isNet.equals("N")||isNet.equals("YN"))){


                // The request's hp_size array is added to netdata before it is serialized.
                JSONArray hpsizes =  prints.getJSONArray("hp_size");
                netdata.put("hpsizes",hpsizes);

                String info = netdata.toString();

                // f0001 must have the form host:port; without a colon, strarray[1] throws and the
                // catch shows the failure toast.
                String[]  strarray = f0001.split(":");

                String ip = strarray[0];
                String port= strarray[1];

                Socket socket = new Socket(ip,Integer.parseInt(port));
                try {
                    OutputStream outputStream = socket.getOutputStream();

                    // 利用PrintStream对象向Server发送消息

                    PrintStream ps = new PrintStream(outputStream);
                    // Frame layout is 00&&printer name&&JSON&&$, for example 00&&P1&&{...}&&$,
                    // sent as UTF-8.
                    info = "00&&"+local_printname+"&&"+info+"&&$";
                    byte[] b = info.getBytes("UTF-8");
                    ps.write(b); // 发送

                    ps.flush();

                    // Half-closes the socket so that the other side sees the end of the stream; no
                    // reply is read.
                    socket.shutdownOutput(); // 关闭输出流


                    // 关闭资源
                    ps.close();
                } finally {
                    // Closed in finally, so an exception while writing still releases the socket.
                    socket.close();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            NToast.longToast(this, "打印失败检查参数是否有误！");
            return;
        } finally {
            // Runs on every exit, including the early returns, so the connection stays open only
            // when f0014 is Y.
            if(!f0014.equals("Y")){
                prn.Prn_Disconnect();
            }
        }


    }

    /**
     * Creates the WeChat API object for APP_ID and registers it; onCreate calls this once.
     */
    private void regToWx(){
        //注册到微信
        api = WXAPIFactory.createWXAPI(this, APP_ID, true);
        api.registerApp(APP_ID);
    }

    private void wxShare(String data){

        try {
            String path="";

            String fshopname="";
            String fdate="";
            String ftype="";

            // Data containing .jpg is used directly as the image URL; anything else must be JSON
            // with vshopname, fpath, fdate and ftype, otherwise the exception is only logged.
            if(!data.contains(".jpg")) {
                JSONObject shareData = new JSONObject(data);
                fshopname = shareData.getString("vshopname");
                path = shareData.getString("fpath");
                fdate = shareData.getString("fdate");
                ftype = shareData.getString("ftype");
            }else{
                path = data;
            }

            // The title becomes shopname(type) and the content is the date; for a bare .jpg path
            // both are empty, so the title is just ().
            showShare(path, "", fshopname + "(" + ftype + ")", fdate);

        }catch(Exception e){
            e.printStackTrace();
        }

    }

    private void showShare(String shareUrl,String shareImageUrl,String shareTitle,String shareContent) {
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        // title标题
        oks.setTitle(shareTitle+"\n"+shareContent);

        // A yyyyMMddHHmmss timestamp is added to the URL, so each share gets a different URL.
        SimpleDateFormat simpleDateFormat= new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = new Date(System.currentTimeMillis());
        String ftime =simpleDateFormat.format(date);

        // .jpg URLs get &ftime added, so they need to already carry a query string; page URLs get
        // ?ftime and a fixed logo image.
        if(shareUrl.contains(".jpg")) {
            oks.setImageUrl(shareUrl+"&ftime="+ftime);
        }else{
            oks.setImageUrl("https://static.example:9446/wxphoto/logo.jpg");
            oks.setUrl(shareUrl+"?ftime="+ftime);
        }

        // 启动分享GUI
        oks.show(this);

    }

    /**
     * Prints f0015 copies of the title, pdata and, optionally, bmp on the already connected prn.
     * With f0017 Y the first copy prints at once and each further copy waits on a blocking
     * ConfirmDialog: for f0015 set to 3 there are up to two prompts, and cancelling stops the
     * rest. Otherwise all copies go into one SDK transaction. A non-numeric f0015 throws and ends
     * the call.
     */
    public void printdata(JSONObject printdata){

        try {

            if (f0017.equals("Y")) {
                prn.Prn_PrintText(printdata.getString("fpagetitle") + "\n", 1, 0, 17);
                prn.Prn_PrintText("\n" + pdata, 1, 2, 0);

                if(f0018.equals("Y")&& bmp!=null)
                    prn.Prn_PrintBitmap(bmp,0);

                //打印走纸间距
                prn.Prn_PrintString("\n\n\n");

                //显示对话框
                for (int i = 0; i < Integer.parseInt(f0015) - 1; i++) {

                    boolean isOk = ConfirmDialog.showConfirmDialog(this, "提示", "请撕纸，点确定打印下一联?");
                    if(isOk) {
                        //按钮确定逻辑
                        prn.Prn_PrintText(printdata.getString("fpagetitle") + "\n", 1, 0, 17);
                        prn.Prn_PrintText(pdata, 1, 2, 0);

                        if(f0018.equals("Y")&& bmp!=null)
                            prn.Prn_PrintBitmap(bmp,0);

                        //打印走纸间距
                        prn.Prn_PrintString("\n\n");
                    }else{
                        //按钮取消逻辑
                        NToast.longToast(RongWebActivity.this,"取消打印！");
                        break;
                    }
                }
            }else{
                // BeginTransaction and EndTransaction enclose every copy in one batch.
                prn.Prn_BeginTransaction();
                for (int k = 0; k < Integer.parseInt(f0015); k++) {
                    prn.Prn_PrintText(printdata.getString("fpagetitle") + "\n", 1, 0, 17);
                    prn.Prn_PrintText("\n" + pdata, 1, 2, 0);

                    if(f0018.equals("Y")&& bmp!=null)
                        prn.Prn_PrintBitmap(bmp,0);

                    //打印走纸间距
                    prn.Prn_PrintString("\n\n");
                }
                prn.Prn_EndTransaction();
            }

        } catch (Exception e) {
            e.printStackTrace();
            return;
        } finally {
            // Disconnects unless f0014 is Y, also after an error.
            if(!f0014.equals("Y")){
                prn.Prn_Disconnect();
            }
        }
    }

    /**
     * Shows a loading dialog while a page loads and keeps navigation on the start page's site.
     */
    class MyWebViewClient extends WebViewClient{

        ProgressDialog progressDialog;

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Only one dialog exists at a time, and the WebView stays disabled until
            // onPageFinished.
            if(progressDialog==null){
                progressDialog = new ProgressDialog(RongWebActivity.this);
                progressDialog.setMessage("加载中...");
                progressDialog.show();
                mWebView.setEnabled(false);
            }
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            // Dismisses and clears the dialog so that the next page load can create a new one.
            if(progressDialog!=null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
                mWebView.setEnabled(true);
            }

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            //只在本站内跳转(由WebView自己加载), 其他来源的地址不加载
            Uri target = Uri.parse(url);
            Uri home = Uri.parse(weburl);
            // Returning true blocks the load. Scheme and authority must both match weburl: if the
            // start page uses https with authority app.example:8443, links with that same scheme
            // and authority load in the WebView, while http links or another host or port are
            // dropped.
            return !(target.getScheme() + "://" + target.getAuthority()).equals(home.getScheme() + "://" + home.getAuthority());
        }
    }



}
