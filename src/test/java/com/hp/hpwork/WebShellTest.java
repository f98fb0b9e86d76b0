package com.hp.hpwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static android.app.Activity.RESULT_OK;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.dtr.zxing.activity.CaptureActivity;
import com.example.hpwork.R;
import com.hp.hpwork.ui.activity.DownloadActivity;
import com.hp.hpwork.ui.activity.HelloActivity;
import com.hp.hpwork.ui.activity.LoginActivity;
import com.hp.hpwork.ui.activity.RongWebActivity;
import com.hp.hpwork.utils.CustomDialogData;
import com.hp.hpwork.utils.hpScan;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.filesystem.DirectoryEntry;
import org.mockftpserver.fake.filesystem.FileEntry;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/** The page's bridge calls, made on a bridge thread of their own as the WebView makes them. */
public class WebShellTest extends AppTestBase {
    /**
     * The activity under test, rebuilt for every test with a start page on the loopback host.
     */
    protected RongWebActivity web;
    /**
     * Shadow of the activity's WebView, where loaded URLs, evaluated JavaScript and its result
     * callbacks are read back.
     */
    protected ShadowWebView page;
    /**
     * Posts bridge calls to bridgeThread's looper, so web.execute runs off the main thread, as a
     * WebView's JavaScript interface calls do.
     */
    private Handler bridge;
    private HandlerThread bridgeThread;

    @Before
    public void openWebShell() throws Exception {
        // FileProvider keeps its roots across tests, while each test has its own storage folders
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // A WebView cache folder is made before the activity starts, so the assertion after setup
        // can show that starting the activity removes the whole WebView folder under the cache
        // directory, not only Default.
        File cache = new File(app.getCacheDir(), "WebView/Default");
        cache.mkdirs();
        // setup takes the activity through create, start and resume and makes it visible; the
        // weburl extra is the page it loads first.
        web = Robolectric.buildActivity(RongWebActivity.class,
                new Intent().putExtra("weburl", "http://127.0.0.1/hpwork/index.html")).setup().get();
        assertFalse(cache.getParentFile().exists());
        page = shadowOf((WebView) web.findViewById(R.id.rongweb_webview));
        // The thread must be started before getLooper is asked for, since getLooper waits for the
        // running thread to create its looper.
        bridgeThread = new HandlerThread("JavaBridge");
        bridgeThread.start();
        bridge = new Handler(bridgeThread.getLooper());
    }

    @After
    public void closeBridge() {
        // quitSafely lets messages already due run before the looper ends, so a call still queued
        // at the end of a test is not dropped midway.
        bridgeThread.quitSafely();
    }

    /**
     * Queues one bridge call and returns at once with a latch that reaches zero after web.execute
     * has returned on the bridge thread; the caller decides when to wait on it.
     */
    protected CountDownLatch post(final String action, final String data, final String recall) {
        final CountDownLatch done = new CountDownLatch(1);
        bridge.post(() -> {
            web.execute(action, data, recall);
            done.countDown();
        });
        return done;
    }

    /**
     * Runs one bridge call to its end: it waits until the latch is counted down, then idles so
     * that what the call posted to the main thread has run before the test checks it.
     */
    protected void execute(String action, String data, String recall) throws Exception {
        final CountDownLatch done = post(action, data, recall);
        waitFor(() -> done.getCount() == 0);
        idle();
    }

    /** Waits for an alert dialog other than the one given to show. */
    protected static AlertDialog nextDialog(final AlertDialog previous) throws Exception {
        // The identity check against previous tells a second dialog from the first even when both
        // show the same message. With previous null, any showing dialog counts, and while no
        // dialog exists the null latest dialog fails the first test, so isShowing is never called
        // on null.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != previous
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Presses the dialog's BUTTON_POSITIVE or BUTTON_NEGATIVE and waits until the dialog has
     * closed, so the button's handler has run before the test goes on.
     */
    protected static void click(AlertDialog dialog, int button) throws Exception {
        dialog.getButton(button).performClick();
        waitFor(() -> !dialog.isShowing());
    }

    /**
     * Waits by peeking, which consumes nothing, then takes the Intent off the shadow's queue, so a
     * second call returns the next started activity rather than the same one.
     */
    private Intent nextStarted() throws Exception {
        waitFor(() -> shadowOf(web).peekNextStartedActivity() != null);
        return shadowOf(web).getNextStartedActivity();
    }

    /**
     * Keeps, in send order, the application's broadcasts in this test whose action matches; an
     * action never sent gives an empty list.
     */
    private List<Intent> broadcasts(String action) {
        List<Intent> found = new ArrayList<Intent>();
        for (Intent intent : shadowOf(web.getApplication()).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                found.add(intent);
            }
        }
        return found;
    }

    @Test
    public void logoutTellsTheBusinessServerAndOpensLogin() throws Exception {
        HelloActivity.hp_url = manager.managerUrl().replace("/hpmanager/", "/hpwork/");
        execute("logout", "guid-1", "");
        // Entries in calls begin with the business name and a space, so this checks that the first
        // request recorded was app_logout.
        assertTrue(manager.calls.get(0).startsWith("app_logout "));
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void photoFromTheCameraOrTheGalleryReachesThePageAsBase64() throws Exception {
        // External storage is reported as mounted, since the camera output path checked below lies
        // on it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        execute("photo", "", "recall");
        AlertDialog sheet = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(Arrays.asList("拍照", "图库"), Arrays.asList(shadowOf(sheet).getItems()));
        // Item 0 is 拍照; the activity answers it by starting an image-capture intent whose
        // EXTRA_OUTPUT Uri names a file under takePic.
        shadowOf(sheet).clickOnItem(0);
        Intent camera = nextStarted();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        String output = ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
        assertTrue(output.startsWith("/external/takePic/"));
        // The Uri path begins with /external/, which the test cuts off and resolves under the
        // external storage directory; for example /external/takePic/a.jpg becomes takePic/a.jpg
        // there.
        File photo = new File(Environment.getExternalStorageDirectory(), output.substring("/external/".length()));
        // Files.copy fails if the target already exists, so this also shows the activity had not
        // created the file; the icon gives real PNG bytes to encode.
        Files.copy(Paths.get("src/main/res/drawable/hpicon.png"), photo.toPath());
        // Handing the capture intent back with RESULT_OK makes the activity read that file and
        // call the page.
        shadowOf(web).receiveResult(camera, RESULT_OK, null);
        // The pattern accepts Base64 of at least 20 characters, line breaks allowed, inside single
        // quotes, so it checks the shape of the answer and not the exact image.
        assertTrue(page.getLastLoadedUrl().matches("javascript:recall\\('[A-Za-z0-9+/=\\n]{20,}'\\)"));

        // A new callback name shows that the second answer goes to the callback of its own call.
        execute("photo", "", "picked");
        // nextDialog(sheet) skips the first sheet, which stays the latest dialog until the new one
        // shows.
        shadowOf(nextDialog(sheet)).clickOnItem(1);
        Intent gallery = nextStarted();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "picked.png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // The media store row supplies a DATA path; the test makes its folders and writes the
        // camera photo there, so the picked content Uri resolves to a readable image.
        Uri image = web.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Cursor stored = web.getContentResolver().query(image, new String[] {MediaStore.Images.Media.DATA}, null, null, null);
        stored.moveToFirst();
        File picked = new File(stored.getString(0));
        stored.close();
        picked.getParentFile().mkdirs();
        Files.copy(photo.toPath(), picked.toPath());
        shadowOf(web).receiveResult(gallery, RESULT_OK, new Intent().setData(image));
        assertTrue(page.getLastLoadedUrl().matches("javascript:picked\\('[A-Za-z0-9+/=\\n]{20,}'\\)"));
    }

    private CaptureActivity scanner(Intent intent, String code) {
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
        ViewGroup form = (ViewGroup) ((ViewGroup) capture.findViewById(android.R.id.content)).getChildAt(0);
        type(form.getChildAt(0), code);
        form.getChildAt(1).performClick();
        idle();
        return capture;
    }

    @Test
    public void scanOneAnswersRecallOrSearchResult() throws Exception {
        // With null data the scanned code goes to the callback named recall; with data goods, as
        // below, it goes to search_result instead.
        execute("scan", null, "recall");
        Intent request = shadowOf(web).getNextStartedActivityForResult().intent;
        assertEquals("scan_one", request.getStringExtra("scan_mode"));
        CaptureActivity capture = scanner(request, "6901234567892");
        assertTrue(capture.isFinishing());
        // receiveResult delivers the scanner's result Intent to the activity as if the scanner had
        // returned to it.
        shadowOf(web).receiveResult(request, RESULT_OK, shadowOf(capture).getResultIntent());
        // This answer is evaluated, not loaded as a URL, and the code is passed as a double-quoted
        // string.
        assertEquals("javascript:recall(\"6901234567892\")", page.getLastEvaluatedJavascript());

        execute("scan", "goods", "recall");
        request = shadowOf(web).getNextStartedActivityForResult().intent;
        shadowOf(web).receiveResult(request, RESULT_OK, shadowOf(scanner(request, "42")).getResultIntent());
        assertEquals("javascript:search_result(\"42\")", page.getLastEvaluatedJavascript());
    }

    @Test
    public void continuousScansReachRecallProdAndItsAnswerGoesOut() throws Exception {
        // scan_more starts the scanner with a plain start, so nextStarted finds it. In scan mode
        // the scanner stays open and broadcasts each code.
        execute("scan_more", "", "");
        Intent request = nextStarted();
        assertEquals("scan", request.getStringExtra("scan_mode"));
        CaptureActivity capture = scanner(request, "111");
        assertFalse(capture.isFinishing());
        // The scanner's broadcast reaches the activity, which hands the code to recall_prod.
        assertEquals("javascript:recall_prod(\"111\")", page.getLastEvaluatedJavascript());

        // The page's answer arrives through the callback of the last evaluation as a JSON string,
        // quotes included; the activity re-broadcasts each answer on scanfailed.action.
        page.getLastEvaluatedJavascriptCallback().onReceiveValue("\"scan_failed\"");
        assertEquals("未查询到对应商品！", ShadowToast.getTextOfLatestToast());
        page.getLastEvaluatedJavascriptCallback().onReceiveValue("\"scan_success\"");
        page.getLastEvaluatedJavascriptCallback().onReceiveValue("\"scan_multi\"");
        assertEquals("查询到多款条码,请修改商品信息！", ShadowToast.getTextOfLatestToast());
        List<Intent> answers = broadcasts("scanfailed.action");
        // Three answers give three broadcasts in order: scan_failed and scan_multi both become
        // failed, and scan_success becomes success.
        assertEquals(3, answers.size());
        assertEquals("failed", answers.get(0).getStringExtra("scan_result"));
        assertEquals("success", answers.get(1).getStringExtra("scan_result"));
        assertEquals("failed", answers.get(2).getStringExtra("scan_result"));
    }

    @Test
    public void theScanEngineOpensAndItsScansAndNoticesReachThePage() throws Exception {
        execute("openPandianji", "", "");
        assertTrue(hpScan.isOpen());
        // The engine sends raw bytes and a length. With length 3, only A12 of A12X reaches the
        // page, so the length, not the array size, bounds the code.
        web.sendBroadcast(new Intent("scan.rcv.message").putExtra("barocode", "A12X".getBytes()).putExtra("length", 3));
        idle();
        assertEquals("javascript:recall_prod(\"A12\")", page.getLastEvaluatedJavascript());
        execute("closePandianji", "", "");
        assertFalse(hpScan.isOpen());

        // A jason.broadcast.info notice goes to recall_info through a loaded javascript: URL
        // rather than an evaluation; the single quotes in the text are kept inside the
        // double-quoted argument.
        web.sendBroadcast(new Intent("jason.broadcast.info").putExtra("noti", "新订单'1'"));
        idle();
        assertEquals("javascript:recall_info(\"新订单'1'\")", page.getLastLoadedUrl());
    }

    @Test
    public void linksLoadOnceAndOnlyOnThePagesOwnSite() {
        WebView view = (WebView) web.findViewById(R.id.rongweb_webview);
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, view.getSettings().getMixedContentMode());
        String loaded = page.getLastLoadedUrl();
        // A link on the start page's host returns false, which leaves loading to the WebView
        // itself; the last assertion shows the client did not also call loadUrl, which would load
        // the page twice.
        assertFalse(page.getWebViewClient().shouldOverrideUrlLoading(view, "http://127.0.0.1/hpwork/bill.html"));
        // A link to another host returns true, so the WebView does not load it.
        assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(view, "https://other.example/hpwork/index.html"));
        assertEquals(loaded, page.getLastLoadedUrl());
    }

    @Test
    public void toastBoxupAndNotification() throws Exception {
        execute("toast", "已保存", "");
        assertEquals("已保存", ShadowToast.getTextOfLatestToast());
        execute("boxup", "", "");
        // boxup sends the same scanfailed.action broadcast as a failed scan answer, with
        // scan_result failed.
        assertEquals("failed", broadcasts("scanfailed.action").get(0).getStringExtra("scan_result"));
        execute("testNoti", "", "");
        NotificationManager notifications = (NotificationManager) web.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted under id 1; its title sits under the extras key
        // android.title, the value of Notification.EXTRA_TITLE.
        assertEquals("通知标题", shadowOf(notifications).getNotification(1).extras.getString("android.title"));
    }

    @Test
    public void wxshareOpensTheShareChooserWithTheLinkOrTheImage() throws Exception {
        execute("wxshare", "{\"vshopname\":\"一号店\",\"fpath\":\"http://127.0.0.1/bill\",\"fdate\":\"2026-12-16\","
                + "\"ftype\":\"销售单\"}", "");
        Intent send = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // The text begins with the shop name and bill type, then the date, then the bill link with
        // an ftime parameter added to it.
        assertTrue(text, text.startsWith("一号店(销售单)\n2026-12-16\nhttp://127.0.0.1/bill?ftime="));

        execute("wxshare", "http://127.0.0.1/photo.jpg?id=1", "");
        text = ((Intent) nextStarted().getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // An image URL that already has a query gets ftime joined with an ampersand.
        assertTrue(text, text.contains("http://127.0.0.1/photo.jpg?id=1&ftime="));
    }

    /**
     * A template saved under param_code BILL01, which matches hp_billcode in printJob;
     * netdataGoesToThePrintServer saves one with ftype 2 in its place.
     */
    private static final String TEMPLATE = "{\"param_code\":\"BILL01\",\"ftype\":\"1\",\"fprintname\":\"前台打印机\"}";

    /**
     * Builds the data for a print call. It has one page titled 销售单 (the line printed() counts),
     * the given printparam array of fcode and fvalue pairs, netdata and isNet as given, and one
     * paper size of width 80.
     */
    private static String printJob(String params, String netdata, String isNet) {
        return "{\"hp_billcode\":\"BILL01\",\"printdata\":[{\"fpagetitle\":\"销售单\",\"fpagebody\":\"可乐 x2\","
                + "\"fshopqrcode\":\"\"}],\"printparam\":" + params + ",\"netdata\":" + netdata
                + ",\"isNet\":\"" + isNet + "\",\"hp_size\":[{\"fwidth\":\"80\"}]}";
    }

    /** The receipts the stand-in printer has printed so far. */
    private static int printed() {
        int copies = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ZQPrinterSDK")) {
            copies += item.msg.equals("text 销售单\n") ? 1 : 0;
        }
        return copies;
    }

    @Test
    public void templatesAreSavedAndHandedBackAndPrintingNeedsOne() throws Exception {
        // With no template yet saved for BILL01, the print call ends with this toast.
        execute("print", printJob("[]", "\"\"", ""), "");
        assertEquals("取不到缓存模板！", ShadowToast.getTextOfLatestToast());
        execute("set_config", TEMPLATE, "");
        execute("get_config", "BILL01", "");
        // set_config stores the template under its param_code. get_config and get_PrintParam both
        // hand the same JSON back to a page function of the action's own name, quoted as a string
        // literal by JSONObject.quote.
        assertEquals("javascript:get_config(" + JSONObject.quote(TEMPLATE) + ")", page.getLastLoadedUrl());
        execute("get_PrintParam", "BILL01", "");
        assertEquals("javascript:get_PrintParam(" + JSONObject.quote(TEMPLATE) + ")", page.getLastLoadedUrl());
    }

    @Test
    public void aBluetoothTemplatePrintsTheCopiesAsked() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setBondedDevices(new HashSet<BluetoothDevice>(
                Arrays.asList(adapter.getRemoteDevice("00:11:22:33:44:55"))));
        execute("set_config", TEMPLATE, "");
        // printparam 0015 with value 2 gives two receipts, as printed() counts them.
        execute("print", printJob("[{\"fcode\":\"0015\",\"fvalue\":\"2\"}]", "\"\"", ""), "");
        assertEquals("connect 00:11:22:33:44:55", ShadowLog.getLogsForTag("ZQPrinterSDK").get(0).msg);
        assertEquals(2, printed());

        // a next job without print data prints no receipt of the last one
        execute("print", "{\"hp_billcode\":\"BILL01\",\"printdata\":\"\",\"printparam\":[],\"netdata\":\"\"}", "");
        assertEquals(2, printed());
    }

    @Test
    public void copyByCopyPrintingAsksBeforeEachNextCopyAndStopsAtCancel() throws Exception {
        execute("set_config", TEMPLATE, "");
        // post rather than execute: this call stops at a tear-off prompt between copies, so the
        // test must answer dialogs while the bridge thread is still inside execute.
        CountDownLatch done = post("print", printJob("[{\"fcode\":\"0015\",\"fvalue\":\"3\"},"
                + "{\"fcode\":\"0017\",\"fvalue\":\"Y\"}]", "\"\"", ""), "");
        AlertDialog confirm = nextDialog(null);
        assertEquals("请撕纸，点确定打印下一联?", shadowOf(confirm).getMessage().toString());
        // With three copies asked, the first prints before the first prompt. Confirming prints the
        // second, and cancelling the next prompt stops before the third, which gives two receipts
        // and a cancel toast.
        assertEquals(1, printed());
        click(confirm, AlertDialog.BUTTON_POSITIVE);
        click(nextDialog(confirm), AlertDialog.BUTTON_NEGATIVE);
        // The bridge call returns only after the cancel.
        waitFor(() -> done.getCount() == 0);
        assertEquals(2, printed());
        assertEquals("取消打印！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void netdataGoesToThePrintServer() throws Exception {
        // Port 0 lets the system pick a free loopback port, with a backlog of 1. The reader takes
        // one connection and reads until the app closes its end, keeping the text, or the
        // exception as text.
        final ServerSocket printServer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        final String[] received = new String[1];
        Thread reader = new Thread(() -> {
            try (Socket socket = printServer.accept()) {
                received[0] = new String(socket.getInputStream().readAllBytes(), "UTF-8");
            } catch (Exception e) {
                received[0] = e.toString();
            }
        });
        reader.start();
        execute("set_config", "{\"param_code\":\"BILL01\",\"ftype\":\"2\",\"fprintname\":\"后厨\"}", "");
        // This job names the server's host and port in printparam 0001, with isNet YN and a
        // netdata object.
        execute("print", printJob("[{\"fcode\":\"0001\",\"fvalue\":\"127.0.0.1:" + printServer.getLocalPort() + "\"}]",
                "{\"billno\":\"X1\"}", "YN"), "");
        // The join has a timeout so that a job which never connects cannot hang the test;
        // received[0] then stays null and the assertion fails.
        reader.join(10000);
        printServer.close();
        // The message is 00, the template's printer name, the netdata with hp_size added as
        // hpsizes, and $, joined by &&.
        assertEquals("00&&后厨&&{\"billno\":\"X1\",\"hpsizes\":[{\"fwidth\":\"80\"}]}&&$", received[0]);
    }

    @Test
    public void dlExcelFetchesTheFileIntoItsFolderAndOffersToOpenIt() throws Exception {
        FakeFtpServer ftp = new FakeFtpServer();
        // Port 0 picks a free control port, which is read back after start.
        ftp.setServerControlPort(0);
        ftp.addUserAccount(new UserAccount("hp", "secret", "/"));
        UnixFakeFileSystem files = new UnixFakeFileSystem();
        files.add(new DirectoryEntry("/"));
        files.add(new FileEntry("/report.xls", "bill,total"));
        // escape.xls lies beside report.xls on the server; the second call asks for ../escape.xls
        // to check that nothing is written outside the download folder.
        files.add(new FileEntry("/escape.xls", "outside"));
        ftp.setFileSystem(files);
        ftp.start();
        String server = "\"servername\":\"ftp://127.0.0.1:" + ftp.getServerControlPort()
                + "\",\"username\":\"hp\",\"password\":\"secret\"}";
        execute("dlExcel", "{\"file\":\"report.xls\"," + server, "");
        // Downloads land in the 示例Excel folder under external storage.
        File saved = new File(Environment.getExternalStorageDirectory(), "示例Excel/report.xls");
        assertEquals("bill,total", new String(Files.readAllBytes(saved.toPath()), "UTF-8"));
        AlertDialog offer = nextDialog(null);
        assertTrue(shadowOf(offer).getMessage().toString().endsWith("示例Excel/report.xls"));
        click(offer, AlertDialog.BUTTON_POSITIVE);
        Intent open = nextStarted();
        assertEquals("application/vnd.ms-excel", open.getType());
        // The offer opens the file by a content Uri from the app's FileProvider, with the Excel
        // MIME type.
        assertEquals("com.example.hpwork.fileprovider", open.getData().getAuthority());

        execute("dlExcel", "{\"file\":\"../escape.xls\"," + server, "");
        ftp.stop();
        assertFalse(new File(Environment.getExternalStorageDirectory(), "escape.xls").exists());
        // No dialog was shown for the second call: the latest one is still the first offer.
        assertEquals(offer, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void updateVersionOffersTheNewerVersionAndDownloadsIt() throws Exception {
        execute("update_version", "", "");
        // With the installed version as it is, the check finds nothing newer and only toasts.
        assertEquals("当前已是最新版本！", ShadowToast.getTextOfLatestToast());

        // Lowering the installed versionName makes the same check find a newer version and prompt.
        shadowOf(web.getPackageManager()).getInternalMutablePackageInfo(web.getPackageName()).versionName = "1.61.9";
        execute("update_version", "", "");
        AlertDialog prompt = nextDialog(null);
        assertEquals("检测到有最新版本，是否下载最新版本程序？", shadowOf(prompt).getMessage().toString());
        click(prompt, AlertDialog.BUTTON_POSITIVE);
        Intent download = nextStarted();
        assertEquals(DownloadActivity.class.getName(), download.getComponent().getClassName());

        final byte[] apk = "package bytes".getBytes("UTF-8");
        // The APK is served on a loopback port at the path the download is expected to fetch. The
        // server is started before DownloadActivity is built, since the wait for the install
        // intent follows setup directly.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 18931), 0);
        server.createContext("/download/hpwork.apk", exchange -> {
            exchange.sendResponseHeaders(200, apk.length);
            exchange.getResponseBody().write(apk);
            exchange.close();
        });
        server.start();
        final DownloadActivity fetch = Robolectric.buildActivity(DownloadActivity.class, download).setup().get();
        waitFor(() -> shadowOf(fetch).peekNextStartedActivity() != null);
        server.stop(0);
        Intent install = shadowOf(fetch).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // After a good download the activity starts the package installer on the saved file and
        // closes.
        assertTrue(fetch.isFinishing());
        assertEquals("package bytes", new String(Files.readAllBytes(
                new File(fetch.getExternalFilesDir(null), "hpwork.apk").toPath()), "UTF-8"));
    }

    @Test
    public void aFailedDownloadSaysSoAndCloses() throws Exception {
        // Built with no intent, so there is nothing to fetch; the activity toasts a failure,
        // closes and starts nothing.
        final DownloadActivity fetch = Robolectric.setupActivity(DownloadActivity.class);
        waitFor(fetch::isFinishing);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("下载失败"));
        assertNull(shadowOf(fetch).getNextStartedActivity());
    }

    @Test
    public void customDialogDataHandsTestToItsListenerAndCloses() {
        final String[] got = new String[1];
        // The listener receives the string the dialog hands over on confirm, test here, and the
        // dialog closes itself.
        CustomDialogData dialog = new CustomDialogData(web, data -> got[0] = data);
        dialog.show();
        dialog.findViewById(R.id.confirm_btn).performClick();
        idle();
        assertEquals("test", got[0]);
        assertFalse(dialog.isShowing());
    }
}
