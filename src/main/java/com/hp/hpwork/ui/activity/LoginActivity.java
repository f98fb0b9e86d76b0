/*
 * Runs a login screen that checks the installed version, signs the user in against servers the
 * back end names, and then opens a web page. At startup, initView calls getSOB, which loads the
 * account-set list into the spinner, and geturl starts a thread that fetches the parameter server
 * address into fparamurl. A tap on the login button calls http(), whose worker waits for that
 * thread and runs get_param to fill HpParams, then sends the request whose reply the handler reads
 * as message 1. That reply leads to login, which calls get_login_data and then app_login, with
 * login_second as a retry on the backup address. Worker threads reach the UI only through handler
 * message codes, and they share state through instance fields and HelloActivity statics.
 */
package com.hp.hpwork.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.example.hpwork.R;
import com.hp.hpwork.utils.CommonUtils;
import com.hp.hpwork.utils.CustomDialogEdit;
import com.hp.hpwork.utils.CustomDialogOk;
import com.hp.hpwork.utils.DES;
import com.hp.hpwork.utils.HpParams;
import com.hp.hpwork.utils.HpVersion;
import com.hp.hpwork.utils.LoadDialog;
import com.hp.hpwork.utils.NToast;
import com.hp.hpwork.utils.coder;
import com.hp.hpwork.utils.hpquest;
import com.hp.hpwork.utils.wxuser;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener {

	private EditText account;
	private EditText password;
	private CheckBox checkPass;
	private Spinner spinner;
	private Button loginbtn;
	/**
	 * Static, so it outlives a recreated activity. Holds the account-set code of the last login
	 * attempt, and message 7 reselects the spinner entry whose code matches it.
	 */
	private static String tmpcustcode = "";
	private ImageView logo;
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;

	/**
	 * Spinner entries shaped "name(code)", built by getSOB on its worker thread. Stays null until
	 * an account-list reply with status 200 arrives. onClick and message 7 parse the code back out
	 * from between '(' and ')'.
	 */
	private List<String> list = null;
	private ArrayAdapter<String> adapter = null;
	/**
	 * Scratch result of splitting a spinner entry at '(': index 0 is the name, and index 1 is the
	 * code followed by ')'.
	 */
	private String[] cust;
	private String custname = "";
	/**
	 * Written from several places: getSOB's loop leaves the last record's acc_gid here, onClick
	 * sets the selected entry's code, and onActivityResult sets the decrypted bind result.
	 * Whichever ran last is what the requests send.
	 */
	private String custcode = "";
	private String nickname = "";
	private String machineno = "";
	private String fislog = "";
	private String path = "";
	private String loginadmin = "";
	private String fparamurl = "";
	private Thread urlThread; // geturl的线程, 取参数前等它取回参数地址

	private Context mContext;

	/**
	 * Random for each activity instance. guid is the fallback in getUUID and is sent as the guid
	 * in userParams.
	 */
	UUID uuid = UUID.randomUUID();
	String guid = uuid.toString();

	//== 报错信息<通用>
	String login_code = "";
	/**
	 * login_msg keeps the server message from get_login_data for message 5. login_code, declared
	 * just above, is written by the geturl, http and get_login_data threads, and login and
	 * login_second read it after get_login_data returns.
	 */
	String login_msg = "";

	//== 登陆信息
	String username = "";
	/**
	 * Filled by get_login_data only when its reply code is "0", and read by userParams when the
	 * login requests are built.
	 */
	String usercode = "";
	String nid = "";
	String fshopcode = "";
	String fshopid = "";
	String fshopname = "";
	String fseekday = "";
	String fvenderid = "";

	// 获取更新
	String macpackage = ""; //获取更新的返回值

	/**
	 * Created with the no-argument constructor while the activity is constructed, so handleMessage
	 * runs on the main thread. Every view update from the worker threads goes through here. Codes:
	 * 1 is the http() reply, 2 is a non-200 status, 3 is a successful app_login, 5 is a login
	 * error text, 6 is a retry on the backup address, 7 is the account list, 100 opens binding and
	 * 101 is a wrong-password notice.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch(msg.what){
				case 1:
					LoadDialog.dismiss(mContext);
					String result = (String) msg.obj;



					try {
						// Replies are read as {"result":{"code","msg"},"records":[{...}]}. Code
						// "0" or "2" goes on to the version check, and any other code shows msg in
						// the error dialog.
						JSONObject jsonObj = new JSONObject(result).getJSONObject("result");
						String code = jsonObj.getString("code");
						String message = jsonObj.getString("msg");

						String furl1 = "";
						String furl2 = "";
						String token = "";
						String admin = "";
						// These defaults stand only when the text "andver" appears nowhere in the
						// reply. The check scans the whole reply string, so a match anywhere leads
						// to reading both keys from records[0].
						String andver = "1.61.10"; // 初始化当前最新版本号
						String andvernew = "1.61.10";
						if	(code.equals("0") || code.equals("2"))
						{
							JSONObject jsonObj_records = new JSONObject(result).getJSONArray("records").getJSONObject(0);
							// 检查更新
							if (result.contains("andver")) {
								andver = jsonObj_records.getString("andver");
								andvernew = jsonObj_records.getString("andvernew");
							}
							// Refreshes the version field that is compared next. When
							// compareVersion returns a negative value against andver, the update
							// dialog is shown and the login does not go on from this reply. An
							// empty andver also stops here, with no dialog and no login.
							getVersion();
							if (!andver.isEmpty()){
								if (HpVersion.compareVersion(version, andver) < 0){
									//== 弹出更新提示框
									AlertDialog.Builder alertDialog = new AlertDialog.Builder(LoginActivity.this);
									alertDialog.setTitle("提示");
									alertDialog.setMessage("当前最新版本为" +andvernew+"请更新程序后再登录！");
									alertDialog.setPositiveButton("是",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													//== 前往更新
													Intent intent = new Intent(mContext, DownloadActivity.class);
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
								}
								else {
									//== 更新操作结束
									if (code.equals("2")){
										// Code "2" lets the login go on but first shows the
										// server's message as a toast.
										NToast.longToast(LoginActivity.this, message);
									}

									// For example, furl1 "srv" becomes path "srv" and login URL
									// "srv/business". An empty furl2 stays empty, so a later retry
									// on it would fail to build a URL.
									furl1 = jsonObj_records.getString("furl1");
									furl2 = jsonObj_records.getString("furl2");
									token = jsonObj_records.getString("token");
									// Read and discarded. getString throws when a key is absent,
									// so the record must contain code and msg, or this branch ends
									// in the JSONException catch.
									jsonObj_records.getString("code");
									admin = jsonObj_records.getString("admin");
									jsonObj_records.getString("msg");
									nickname = jsonObj_records.getString("nickname"); //获取的用户昵称
									machineno = jsonObj_records.getString("machineno");
									fislog = jsonObj_records.getString("fislog");

									if (!furl1.equals("")) {
										path 	= furl1;
										furl1 	= furl1 + "/business";
									}
									if (!furl2.equals("")) {
										furl2 	= furl2 + "/business";
									}
									// An admin reply is posted again as message 4 instead of
									// starting login.
									if (admin.equals("Y")) {
										Message amsg = new Message();
										amsg.obj = result;
										amsg.what = 4;
										handler.sendMessage(amsg);
									} else {
										// 使用登录的客户端进行登录
										login(furl1,furl2,admin, token);
									}
									// Runs right after the login thread starts, so hp_url holds
									// furl1 including the "/business" suffix.
									HelloActivity.hp_url = furl1; //传值前置
								}
							}
						}
						else {
							showError(message);
						}
					} catch (JSONException e) {
						System.out.println("Json parse error");
						e.printStackTrace();
						NToast.shortToast(LoginActivity.this, "服务端错误");
					} catch (InterruptedException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
						NToast.shortToast(LoginActivity.this, "服务端错误");
					}
					break;

				case 2:
					// Reached when geturl, http, getSOB, get_login_data or login_second saw a
					// status other than 200.
					LoadDialog.dismiss(mContext);
					NToast.shortToast(LoginActivity.this, "服务端错误");
					break;

				// Reply to app_login. records[0].furl is the page the web activity opens.
				case 3:
					LoadDialog.dismiss(mContext);
					String long_result = (String) msg.obj;
					try {
						JSONObject jsonObj = new JSONObject(long_result).getJSONObject("result");
						jsonObj.getString("code");
						jsonObj.getString("msg");

						JSONObject jsonObj_records = new JSONObject(long_result).getJSONArray("records").getJSONObject(0);

						String furl = jsonObj_records.getString("furl");

						// Both credentials are always stored in encrypted form, whatever the
						// checkbox says. hp_checkPass only records the choice, and initView reads
						// the matching HelloActivity statics to decide whether to prefill the
						// password.
						try {
							HelloActivity.hp_username = account.getText().toString();
							HelloActivity.hp_password = password.getText().toString();
							String hp_username = DES.encryptDES(account.getText().toString(),"12345678"); // 加密后的用户名
							String hp_password = DES.encryptDES(password.getText().toString(),"12345678"); // 加密后的密码
							editor.putString("hp_username", hp_username); // 记录用户名
							editor.putString("hp_password", hp_password); // 记录密码
							if (checkPass.isChecked()) { // 记录是否记住密码
								editor.putString("hp_checkPass", "Y");
							} else {
								editor.putString("hp_checkPass", "N");
							}
							editor.apply();
						} catch (Exception E) {
							System.out.println("===de_flag:异常:"+E);
						}

						// The return value is unused; the call refreshes the version field.
						getVersion();

						Intent intent = new Intent(mContext,RongWebActivity.class);
						intent.putExtra("weburl", furl);
						startActivity(intent);

					} catch (JSONException e) {
						System.out.println("Json parse error");
						e.printStackTrace();
					}
					break;
				// The adapter was built on getSOB's worker, but it is attached here because views
				// may only be changed on the main thread.
				case 7: // 帐套列表
					LoadDialog.dismiss(mContext);
					spinner.setAdapter(adapter);
					if (list != null) {
						for (int i = 0; i < list.size(); i++) {
							// For example, "Main(001)" splits into ["Main", "001)"], and the
							// second split gives "001". When several entries match tmpcustcode,
							// the last one stays selected.
							cust = list.get(i).split("\\(");
							String tcustcode = cust[1].split("\\)")[0];
							if (tmpcustcode.equals(tcustcode)) {
								spinner.setSelection(i);
							}
						}
					}
					// A non-zero code still leaves the list in place and adds an error dialog with
					// the server's message.
					try {
						JSONObject sob = new JSONObject((String) msg.obj).getJSONObject("result");
						if (!sob.getString("code").equals("0")) {
							showError(sob.getString("msg"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case 5:
					// The local shadows the login_msg field. Its text comes from get_login_data.
					String login_msg = (String) msg.obj;
					NToast.shortToast(mContext, login_msg);
					break;
				case 6:
					// The payload is the JSON built by login with the backup URL. login_second has
					// no further fallback and reports failure as message 2.
					try
					{
						String logdata = (String) msg.obj;
						JSONObject logobj = new JSONObject(logdata);
						String furl 	= logobj.getString("furl");
						String fadmin 	= logobj.getString("fadmin");
						String ftoken 	= logobj.getString("ftoken");
						login_second(furl,fadmin, ftoken);
						HelloActivity.hp_url = furl; //传值前置
					} catch (InterruptedException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;

				// Request code 1 matches the case in onActivityResult that reloads the screen
				// after binding.
				case 100:
					Intent intent = new Intent(LoginActivity.this,
							BindActivity.class);
					startActivityForResult(intent, 1);
					break;

				case 101:
					NToast.shortToast(mContext, "您输入密码不正确");
					break;
			}
		}
	};

	// 错误提示框
	private void showError(String message) {
		// Type 1 and this handler go to the custom dialog, so the dialog can post back into the
		// same switch.
		CustomDialogOk customdialog = new CustomDialogOk(
				LoginActivity.this, R.style.mystyle,
				R.layout.customdialogok);
		customdialog.setTitle("错误提示");
		customdialog.setType(1);
		customdialog.setHandler(handler);
		customdialog.setMessage(message);
		customdialog.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: initView wires the views and starts getSOB before sp and editor are set,
		// and message 3 later writes through editor. geturl starts last; its thread reads the
		// account and password fields when it runs, and any exception from it is ignored.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// 隐藏标题和ActionBar
		getActionBar().hide();
		mContext = this;
		initView();
		sp = getSharedPreferences("config", MODE_PRIVATE);
		editor = sp.edit();
		try {
			geturl();
		} catch (Exception eq) {

		}
	}


	public void initView() {
		// 账号输入框
		try {
			// Prefilled from the HelloActivity statics, which message 3 sets after a successful
			// login.
			account = findViewById(R.id.de_login_zh);
			account.setText(HelloActivity.hp_username);
			// 密码输入框
			password = findViewById(R.id.de_login_password);
			checkPass = findViewById(R.id.checkPass);

			// The password is restored only when hp_checkPass is "Y"; otherwise the field is
			// cleared.
			if (HelloActivity.hp_checkPass.equals("Y")) {
				checkPass.setChecked(true);
				password.setText(HelloActivity.hp_password);
			} else {
				checkPass.setChecked(false);
				password.setText("");
			}

			// 登陆按钮
			loginbtn = findViewById(R.id.de_login_sign);
			// Tapping the logo opens a password dialog that changes the customer number, handled
			// in onClick.
			logo = findViewById(R.id.de_login_logo);
			loginbtn.setOnClickListener(this);
			logo.setOnClickListener(this);
			// 下拉列表
			spinner = findViewById(R.id.de_login_custcode);

			// 尝试通过getSOB获取返回值, 返回后(消息7)填入下拉列表
			getSOB();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

	}

	// 点击事件
	@Override
	public void onClick(View v) {
		// The logo opens a password-entry dialog of type 2, wired to this handler. The sign-in
		// button validates the fields and then calls http().
		switch (v.getId()) {
			case R.id.de_login_logo:
				CustomDialogEdit customdialog = new CustomDialogEdit(
						LoginActivity.this, R.style.mystyle,
						R.layout.customdialogedit);
				customdialog.setTitle("客户号设置");
				customdialog.setType(2);
				customdialog.setHandler(handler);
				customdialog.setMessage("请输入密码");
				customdialog.show();
				break;

			case R.id.de_login_sign:
				// 判断账号不能为空
				if (account.getText().toString().equals("")) {
					NToast.shortToast(mContext, "请输入帐号");
					break;
				}
				// 判断密码不能为空
				if (password.getText().toString().equals("")) {
					NToast.shortToast(mContext, "请输入密码");
					break;
				}
				// 套账不能为空
				if (spinner.getSelectedItemPosition() < 0) {
					NToast.shortToast(mContext, "请选择帐套");
					break;
				}

				// ArrayAdapter uses the position as the item id, so this indexes list at the
				// selected position.
				cust = list.get((int) spinner.getSelectedItemId()).split("\\(");
				custname = cust[0];
				custcode = cust[1].split("\\)")[0];

				// An empty bound customer code means binding has not been done, so the login stops
				// with a dialog.
				if (HelloActivity.hp_custcode.equals("")) {
					showError("您未进行绑定操作,请绑定后登录");

					break;
				}
				try {
					//= 发送信息到服务端
					http();

				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 1 comes from BindActivity. The stored hp_custcode and the returned extra are
		// both encrypted with the same fixed DES key, and both are decrypted only when the extra
		// is non-empty. A null data intent throws and is caught, so the stored value stays
		// encrypted.
		switch (requestCode) {
			case 1:
				try {
					HelloActivity.hp_custcode = this.getSharedPreferences("config", Context.MODE_PRIVATE).getString("hp_custcode", "");
					custcode = data.getExtras().getString("hp_custcode");
					if (!custcode.equals("")) {
						//== 先解密用回最初的custcode
						HelloActivity.hp_custcode = DES.decryptDES(HelloActivity.hp_custcode,"12345678");
						custcode = DES.decryptDES(custcode,"12345678");
					}
				} catch (Exception E) {
					System.out.println("===de_flag:异常:"+E);
				}
				// 绑定后按新的客户号重新加载
				onCreate(null);
				// Runs initialization again, so the layout, spinner list and address lookup reload
				// under the new customer code.
				break;
		}
	}

	/**
	 * Starts a worker that posts xtsz_get_url to the manager address and, when the reply code is
	 * "0", stores records[0].furl1 in fparamurl for get_param. Success posts no message. urlThread
	 * is assigned right after start, so http() can join it.
	 */
	public void geturl() throws InterruptedException{

		Thread t = new Thread()
		{
			@Override
			public void run() {
				// Shadows the path field; this is the manager URL from HelloActivity.
				String path = HelloActivity.getManager();
				try {
					URL url = new URL(path);

					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setRequestMethod("POST");
					conn.setReadTimeout(15000);
					conn.setConnectTimeout(15000);

					hpquest hpq = new hpquest();
					JSONObject jo = new JSONObject();


					jo.put("usercode", account.getText());
					jo.put("password", password.getText());
					jo.put("custcode", custcode);
					jo.put("uuid",HelloActivity.hp_uuid);
					hpq.setquest(hpq.getquest().put(jo));
					//== 添加登录用户信息
					wxuser iu = new wxuser();
					//setversionno
					iu.setfversionno(getVersion());
					iu.setcustcode(HelloActivity.hp_custcode);
					iu.setusercode(account.getText().toString()); 	// 用户code
					iu.setusername(""); // 用户名
					iu.setfshopid("");
					iu.setfshopcode("");
					iu.setfshopname("");
					iu.setFposid("");
					iu.setfposcode("");
					iu.setFposname("");
					iu.setF1101("");
					iu.setF1102("");
					iu.setF1103("");
					iu.setF1104("");
					iu.setF1105("");
					iu.setF1140("");
					iu.setF1141("");
					iu.setF1142("");
					iu.setF1143("");
					iu.setF1144("");
					iu.setF2022("");
					iu.setF3301("");
					iu.setF3103("");
					iu.setF9129("");
					iu.setF817("");
					iu.setF9136("");

					iu.setFseekday(""); // 查询近期
					iu.setFvenderid(""); // 默认供应商
					iu.setFislog("Y");
					iu.setZdline("");
					iu.setMachineno(machineno);
					iu.setFtime("");
					iu.setGuid("");
					iu.setadmin("N");
					// =====
					hpq.setuser(iu);

					// 加密
					//请求加密数据
					String hpdata = hpq.getString();
					//生成随机数
					String key = coder.randKey();
					// Each request uses a fresh random key. Its bytes are encrypted with the
					// public key from coder and Base64-encoded into hpinit, while the JSON payload
					// is AES-encrypted with that key into hpdata. Both values are then URL-encoded
					// so they fit in a form body.
					String hpinit = coder.encryptBASE64(coder.encryptByPublicKey(key.getBytes(), coder.get_publickey()));
					hpdata = coder.aesEncrypt(hpdata,key);
					hpdata = hpdata.replace(" ","");
					hpinit = URLEncoder.encode(hpinit, "UTF-8");
					hpdata = URLEncoder.encode(hpdata, "UTF-8");
					// HPBUSINESS
					String data = "hpaction=action&hpbusiness=xtsz_get_url&hpdata=" + hpdata + "&hpinit=" + hpinit;
					byte[] data_outputBytes = data.getBytes("UTF-8");
					conn.setRequestProperty("Content-Length",Integer.toString(data_outputBytes.length));
					conn.setDoOutput(true);
					OutputStream os = conn.getOutputStream();
					os.write(data_outputBytes);
					os.close();

					// Only status 200 is parsed. Any other status posts message 2 so the UI can
					// dismiss the loading dialog.
					if (conn.getResponseCode() == 200) {

						InputStream is = conn.getInputStream();
						String result = inputStream2String(is);
						//= 提取有效参数
						JSONObject jsonObj = new JSONObject(result).getJSONObject("result");
						// 获取传回的参数
						login_code = jsonObj.getString("code");
						if (login_code.equals("0")){
							JSONObject login_records = new JSONObject(result).getJSONArray("records").getJSONObject(0);
							fparamurl = login_records.getString("furl1");
						}

					} else {
						Message msg = handler.obtainMessage();
						msg.what = 2;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					LoadDialog.dismiss(mContext);
				}
			}
		};
		t.start();
		urlThread = t;
	}

	/**
	 * After the network check, makes sure a device identifier exists, then runs the login request
	 * on a worker thread. The loading dialog shown here is dismissed by the handler or by a
	 * worker's catch.
	 */
	public void http() throws InterruptedException{
		// 判断是否连接到网络
		if (!CommonUtils.isNetworkConnected(mContext)) {
			NToast.shortToast(mContext, R.string.check_network);
		}
		else{
			LoadDialog.show(mContext);
			// 读取已保存的唯一识别码
			readUUID();

			// 获取唯一识别码,并尝试生成uuid
			if (HelloActivity.hp_uuid.isEmpty()){
				TelephonyManager TelephonyMgr = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
				if (Build.VERSION.SDK_INT > 28) { //android10
					HelloActivity.hp_uuid = getUUID();
					saveUUID();
				}
				else
				{
					try {
						if (ContextCompat.checkSelfPermission(this, "android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED){

						}
						HelloActivity.hp_uuid = TelephonyMgr.getDeviceId();
						saveUUID();
					}
					catch (Exception eq) {
					}
				}
			}
			// getDeviceId can return null, so a random UUID is the last fallback. It is saved so
			// later launches reuse it.
			if (HelloActivity.hp_uuid == null || HelloActivity.hp_uuid.isEmpty()) {
				HelloActivity.hp_uuid = getUUID();
				saveUUID();
			}

			Thread t = new Thread()
			{
				@Override
				public void run() {
					String path = HelloActivity.getManager();
					try {
						// 获取参数(在本线程内等待, 登录前参数已取回)
						urlThread.join();
						get_param();

						//=== 用于缓存套帐
						tmpcustcode = custcode;

						URL url = new URL(path);

						HttpURLConnection conn = (HttpURLConnection) url.openConnection();
						conn.setRequestMethod("POST");
						conn.setReadTimeout(15000);
						conn.setConnectTimeout(15000);

						hpquest hpq = new hpquest();
						JSONObject jo = new JSONObject();


						jo.put("usercode", account.getText());
						jo.put("password", password.getText());
						jo.put("custcode", custcode);
						jo.put("uuid",HelloActivity.hp_uuid);
						hpq.setquest(hpq.getquest().put(jo));
						//== 添加登录用户信息
						wxuser iu = new wxuser();
						//setversionno
						iu.setfversionno(getVersion());
						iu.setcustcode(HelloActivity.hp_custcode);
						iu.setusercode(account.getText().toString()); 	// 用户code
						iu.setusername(""); // 用户名
						iu.setfshopid("");
						iu.setfshopcode("");
						iu.setfshopname("");
						iu.setFposid("");
						iu.setfposcode("");
						iu.setFposname("");
						iu.setF1101("");
						iu.setF1102("");
						iu.setF1103("");
						iu.setF1104("");
						iu.setF1105("");
						iu.setF1140("");
						iu.setF1141("");
						iu.setF1142("");
						iu.setF1143("");
						iu.setF1144("");
						iu.setF2022("");
						iu.setF3301("");
						iu.setF3103("");
						iu.setF9129("");
						iu.setF817("");
						iu.setF9136("");

						iu.setFseekday(""); // 查询近期
						iu.setFvenderid(""); // 默认供应商
						iu.setFislog("Y");
						iu.setZdline("");
						iu.setMachineno(machineno);
						iu.setFtime("");
						iu.setGuid("");
						iu.setadmin("N");
						// =====
						hpq.setuser(iu);

						// 加密
						//请求加密数据
						String hpdata = hpq.getString();
						//生成随机数
						String key = coder.randKey();
						String hpinit = coder.encryptBASE64(coder.encryptByPublicKey(key.getBytes(), coder.get_publickey()));
						hpdata = coder.aesEncrypt(hpdata,key);
						hpdata = hpdata.replace(" ","");
						hpinit = URLEncoder.encode(hpinit, "UTF-8");
						hpdata = URLEncoder.encode(hpdata, "UTF-8");
						// HPBUSINESS
						String data = "hpaction=action&hpbusiness=xtsz_get_url&hpdata=" + hpdata + "&hpinit=" + hpinit;
						byte[] data_outputBytes = data.getBytes("UTF-8");
						conn.setRequestProperty("Content-Length",Integer.toString(data_outputBytes.length));
						conn.setDoOutput(true);
						OutputStream os = conn.getOutputStream();
						os.write(data_outputBytes);
						os.close();

						if (conn.getResponseCode() == 200) {

							InputStream is = conn.getInputStream();
							String result = inputStream2String(is);
							//= 提取有效参数
							JSONObject jsonObj = new JSONObject(result).getJSONObject("result");
							// 获取传回的参数
							login_code = jsonObj.getString("code");
							if (login_code.equals("0")){
								JSONObject login_records = new JSONObject(result).getJSONArray("records").getJSONObject(0);
								macpackage = login_records.getString("package");
							}

							Message msg = new Message();
							msg.obj = result;
							msg.what = 1;
							handler.sendMessage(msg);

						} else {
							Message msg = handler.obtainMessage();
							msg.what = 2;
							handler.sendMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
						LoadDialog.dismiss(mContext);
					}
				}
			};

			t.start();
		}
	}

	//获取参数<现在改为直接从服务端读取>
	public void get_param() throws InterruptedException{
		//判断当前网络是否可用
		if (!CommonUtils.isNetworkConnected(mContext)) {
			NToast.shortToast(mContext, R.string.check_network);
		}
		else{
			// Repeats the identifier setup from http(), so the parameter request carries the same
			// uuid.
			readUUID();
			// 获取唯一识别码,并尝试生成uuid
			if (HelloActivity.hp_uuid.isEmpty()){
				TelephonyManager TelephonyMgr = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
				if (Build.VERSION.SDK_INT > 28) { //android10
					HelloActivity.hp_uuid = getUUID();
					saveUUID();
				}
				else
				{
					try {
						if (ContextCompat.checkSelfPermission(this, "android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED){

						}
						HelloActivity.hp_uuid = TelephonyMgr.getDeviceId();
						saveUUID();
					}
					catch (Exception eq) {
					}
				}
			}
			if (HelloActivity.hp_uuid == null || HelloActivity.hp_uuid.isEmpty()) {
				HelloActivity.hp_uuid = getUUID();
				saveUUID();
			}
			Thread t = new Thread() {
				@Override
				public void run() {
					// With fparamurl still empty the URL is just "/business". new URL then throws,
					// and the catch ends the thread with HpParams unchanged.
					String path = fparamurl + "/business";
					try {
						//=== 用于缓存套帐
						tmpcustcode = custcode;

						URL url = new URL(path);
						HttpURLConnection conn = (HttpURLConnection) url.openConnection();
						conn.setRequestMethod("POST");
						conn.setReadTimeout(15000);
						conn.setConnectTimeout(15000);

						hpquest hpq = new hpquest();
						JSONObject jo = new JSONObject();

						// The exec_function business runs a named server function; this one
						// returns the parameter set.
						jo.put("function", "f_get_param_json");
						jo.put("custcode", HelloActivity.hp_custcode);
						jo.put("uuid", HelloActivity.hp_uuid);
						hpq.setquest(hpq.getquest().put(jo));
						wxuser iu = new wxuser();

						iu.setfversionno(getVersion());
						iu.setcustcode(HelloActivity.hp_custcode);
						iu.setMachineno(machineno);
						iu.setFtime("");
						iu.setGuid("");
						iu.setadmin("N");
						hpq.setuser(iu);

						// 加密
						// 请求加密数据
						String hpdata = hpq.getString();

						// 生成随机数
						String key = coder.randKey();
						String hpinit = coder.encryptBASE64(coder.encryptByPublicKey(key.getBytes(), coder.get_publickey()));
						hpdata = coder.aesEncrypt(hpdata, key);
						hpdata = hpdata.replace(" ", "");
						hpinit = URLEncoder.encode(hpinit, "UTF-8");
						hpdata = URLEncoder.encode(hpdata, "UTF-8");
						// HPBUSINESS
						String data = "hpaction=action&hpbusiness=exec_function&hpdata=" + hpdata + "&hpinit=" + hpinit;
						byte[] data_outputBytes = data.getBytes("UTF-8");
						conn.setRequestProperty("Content-Length", Integer.toString(data_outputBytes.length));
						conn.setDoOutput(true);
						OutputStream os = conn.getOutputStream();
						os.write(data_outputBytes);
						os.close();

						// There is no status check here. For error statuses
						// HttpURLConnection.getInputStream throws an IOException, which the catch
						// handles.
						InputStream is = conn.getInputStream();
						String result = inputStream2String(is);

						JSONObject login_records = new JSONObject(result).getJSONArray("records").getJSONObject(0);


						// Each getString throws on a missing key. Parameters before the missing
						// one are already stored, and the rest keep their earlier values.
						HpParams.setF1101(login_records.getString("f1101"));
						HpParams.setF1102(login_records.getString("f1102"));
						HpParams.setF1103(login_records.getString("f1103"));
						HpParams.setF1104(login_records.getString("f1104"));
						HpParams.setF1105(login_records.getString("f1105"));
						HpParams.setF1140(login_records.getString("f1140"));
						HpParams.setF1141(login_records.getString("f1141"));
						HpParams.setF1142(login_records.getString("f1142"));
						HpParams.setF1143(login_records.getString("f1143"));
						HpParams.setF1144(login_records.getString("f1144"));
						HpParams.setF2022(login_records.getString("f2022"));
						HpParams.setF3301(login_records.getString("f3301"));
						HpParams.setF3103(login_records.getString("f3103"));
						HpParams.setF9129(login_records.getString("f9129"));
						HpParams.setF817(login_records.getString("f817"));
						HpParams.setF9136(login_records.getString("f9136"));
					} catch (Exception e) {
						e.printStackTrace();
						LoadDialog.dismiss(mContext);
					}
				}
			};

			t.start();
			// join makes get_param block its caller until the parameters are stored. The caller is
			// http()'s worker, so the UI thread does not wait.
			t.join();
		}
	}


	/**
	 * Returns a fresh random UUID string. guid is used only if generation throws.
	 */
	public String getUUID()
	{
		String uuid;
		try {
			UUID id = UUID.randomUUID();
			uuid = id.toString();

		} catch (Exception e) {
			uuid = guid;
		}
		return uuid;
	}


	public void saveUUID() {
		try {
			// Reassigns the shared sp and editor fields. Preferences are applied before the file
			// write, so the preferences copy survives an IOException from the file.
			sp = getSharedPreferences("config", MODE_PRIVATE); // 初始化参数
			editor = sp.edit();
			editor.putString("deviceid", HelloActivity.hp_uuid);
			editor.apply();
			// 下面这是写文件
			File file = new File("storage/emulated/0", "deviceID.txt");
			FileOutputStream fileOutputStream = new FileOutputStream(file);
			fileOutputStream.write(HelloActivity.hp_uuid.getBytes());
			fileOutputStream.close();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}


	/**
	 * The preferences value wins. The file copy is used only when preferences hold nothing, for
	 * example after app data is cleared. A missing file throws FileNotFoundException, which is
	 * caught, and hp_uuid then keeps the preferences value or its previous value.
	 */
	public void readUUID() {
		try {
			String content = getSharedPreferences("config", Context.MODE_PRIVATE).getString("deviceid",""); //读取sharedpreferences存的deviceid
			if (!content.equals("")) {
				HelloActivity.hp_uuid = content;
			}
			FileInputStream fileInputStream = new FileInputStream("storage/emulated/0" + File.separator + "deviceID.txt");
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(fileInputStream));
			String saved = bufferedReader.readLine(); // 参数被清除时用文件里保存的识别码
			if (content.equals("") && saved != null) {
				HelloActivity.hp_uuid = saved;
			}
			fileInputStream.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets up the device identifier, then asks the manager for the account-set list with
	 * f_get_acclist. Each record becomes "acc_name(acc_gid)", and the adapter is handed over
	 * through message 7.
	 */
	public void getSOB() throws InterruptedException{
		// 判断是否连接到网络
		if (!CommonUtils.isNetworkConnected(mContext)) {
			NToast.shortToast(mContext, R.string.check_network);
		}
		else{

			readUUID();
			// 获取唯一识别码,并尝试生成uuid
			if (HelloActivity.hp_uuid.isEmpty()){
				TelephonyManager TelephonyMgr = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
				if (Build.VERSION.SDK_INT > 28) { //android10
					HelloActivity.hp_uuid = getUUID();
					saveUUID();
				}
				else
				{
					try {
						if (ContextCompat.checkSelfPermission(this, "android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED){

						}
						HelloActivity.hp_uuid = TelephonyMgr.getDeviceId();
						saveUUID();
					}
					catch (Exception eq) {
						eq.printStackTrace();
					}
				}
			}
			if (HelloActivity.hp_uuid == null || HelloActivity.hp_uuid.isEmpty()) {
				HelloActivity.hp_uuid = getUUID();
				saveUUID();
			}

			// Shown after the identifier setup. It is dismissed by message 7, by message 2, or by
			// the catch on failure.
			LoadDialog.show(mContext);

			Thread t = new Thread()
			{
				@Override
				public void run() {
					String path = HelloActivity.getManager();
					try {
						URL url = new URL(path);
						HttpURLConnection conn = (HttpURLConnection) url.openConnection();
						conn.setRequestMethod("POST");
						conn.setReadTimeout(15000);
						conn.setConnectTimeout(15000);

						hpquest hpq = new hpquest();
						JSONObject jo = new JSONObject();

						jo.put("function", "f_get_acclist");
						jo.put("custcode", HelloActivity.hp_custcode); // 客户号
						jo.put("uuid",HelloActivity.hp_uuid); // 唯一识别号

						hpq.setquest(hpq.getquest().put(jo));
						wxuser iu = new wxuser();
						// setversionno
						iu.setfversionno(getVersion());
						iu.setcustcode(HelloActivity.hp_custcode);
						iu.setuuid(HelloActivity.hp_uuid);
						iu.setusername(""); // 用户名
						iu.setfshopid("");
						iu.setfshopcode("");
						iu.setfshopname("");
						iu.setFposid("");
						iu.setfposcode("");
						iu.setFposname("");
						iu.setF1101("");
						iu.setF1102("");
						iu.setF1103("");
						iu.setF1104("");
						iu.setF1105("");
						iu.setF1140("");
						iu.setF1141("");
						iu.setF1142("");
						iu.setF1143("");
						iu.setF1144("");
						iu.setF2022("");
						iu.setF3301("");
						iu.setF3103("");
						iu.setF817("");

						iu.setFseekday(""); // 查询近期
						iu.setFvenderid(""); // 默认供应商
						iu.setFislog("Y");
						iu.setZdline("");
						iu.setMachineno(machineno);
						iu.setFtime("");
						iu.setGuid("");
						iu.setadmin("N");
						// =====
						hpq.setuser(iu);

						// 加密
						//请求加密数据
						String hpdata = hpq.getString();
						//生成随机数
						String key = coder.randKey();
						String hpinit = coder.encryptBASE64(coder.encryptByPublicKey(key.getBytes(), coder.get_publickey()));
						hpdata = coder.aesEncrypt(hpdata,key);
						hpdata = hpdata.replace(" ","");
						hpinit = URLEncoder.encode(hpinit, "UTF-8");
						hpdata = URLEncoder.encode(hpdata, "UTF-8");
						// HPBUSINESS
						String data = "hpaction=action&hpbusiness=exec_function&hpdata=" + hpdata + "&hpinit=" + hpinit;
						byte[] data_outputBytes = data.getBytes("UTF-8");
						conn.setRequestProperty("Content-Length",Integer.toString(data_outputBytes.length));
						conn.setDoOutput(true);
						OutputStream os = conn.getOutputStream();
						os.write(data_outputBytes);
						os.close();

						if (conn.getResponseCode() == 200) {

							InputStream is = conn.getInputStream();
							String result = inputStream2String(is);

							JSONArray jsonArray = new JSONObject(result).getJSONArray("records");

							// 遍历records
							list = new ArrayList<String>();
							for (int i = 0; i < jsonArray.length(); i++) {

								custname = jsonArray.getJSONObject(i).getString("acc_name");
								custcode = jsonArray.getJSONObject(i).getString("acc_gid");

								list.add(custname + "(" + custcode + ")");
							}

							adapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, list);
							// 下拉的样式res/simple_spinner_item
							adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							Message msg = new Message();
							msg.obj = result;
							msg.what = 7;
							handler.sendMessage(msg);

						} else {
							Message msg = handler.obtainMessage();
							msg.what = 2;
							handler.sendMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
						LoadDialog.dismiss(mContext);
					}
				}
			};

			t.start();
		}
	}

	/**
	 * Posts the "login" business to path with 5 s timeouts. On code "0" it fills the user fields
	 * from records[0]; otherwise it posts message 5 with the server's text. Because of join, the
	 * calling login worker sees login_code only after this finishes.
	 */
	private void get_login_data(final String path, final String fadmin,
	                            final String token) throws InterruptedException
	{
		if (!CommonUtils.isNetworkConnected(mContext)) {
			NToast.shortToast(mContext, R.string.check_network);
		}
		else
			{
			Thread t = new Thread()
			{
				@Override
				public void run() {
					try {
						URL url = new URL(path);

						HttpURLConnection conn = (HttpURLConnection) url.openConnection();
						conn.setRequestMethod("POST");
						conn.setReadTimeout(5000);
						conn.setConnectTimeout(5000);

						hpquest hpq = new hpquest();
						JSONObject jo = new JSONObject();


						jo.put("fpassword", password.getText());
						jo.put("token", token);
						jo.put("admin", fadmin);
						jo.put("custcode", custcode);
						jo.put("fcode", account.getText());
						jo.put("uuid",HelloActivity.hp_uuid);

						hpq.setquest(hpq.getquest().put(jo));

						// Built before this reply is parsed, so the user fields carry whatever an
						// earlier call left, which is empty on the first attempt.
						wxuser iu = userParams(token);
						iu.setadmin(fadmin);
						iu.setGuid("");

						hpq.setuser(iu);

						// 加密
						//请求加密数据
						String hpdata = hpq.getString();
						//生成随机数
						String key = coder.randKey();
						// ====
						byte[] hpinit_b = coder.encryptByPublicKey(key.getBytes(), coder.get_publickey());
						String hpinit = coder.encryptBASE64(hpinit_b);
						hpdata = coder.aesEncrypt(hpdata,key);
						hpdata = hpdata.replace(" ","");
						hpinit = URLEncoder.encode(hpinit, "UTF-8");
						hpdata = URLEncoder.encode(hpdata, "UTF-8");
						String data = "hpaction=action&hpbusiness=login&hpdata=" + hpdata + "&hpinit=" + hpinit;
						byte[] data_outputBytes = data.getBytes("UTF-8");
						conn.setRequestProperty("Content-Length",Integer.toString(data_outputBytes.length));
						conn.setDoOutput(true);
						OutputStream os = conn.getOutputStream();
						os.write(data_outputBytes);
						os.close();

						if (conn.getResponseCode() == 200) {

							InputStream is = conn.getInputStream();
							String result = inputStream2String(is);

							// json数据解析
							login_code = new JSONObject(result).getJSONObject("result").getString("code");
							login_msg = new JSONObject(result).getJSONObject("result").getString("msg");

							// login_code is read by the caller after join. A non-zero code means
							// message 5 has already been sent, and the caller does nothing more.
							if (login_code.equals("0") )
							{
								JSONObject login_records = new JSONObject(result).getJSONArray("records").getJSONObject(0);

								username 		= login_records.getString("fname"); // 登陆名称<汉字 中文>
								usercode 		= login_records.getString("fcode");  // 登陆code
								fshopid 		= login_records.getString("fshopid"); // 营业店id
								fshopcode 		= login_records.getString("fshopcode"); // 营业店code
								fshopname 		= login_records.getString("fshopname"); // 营业店名<汉字 中文>
								nid 			= login_records.getString("nid");
								loginadmin 		= login_records.getString("fadmin");
								fseekday 		= login_records.getString("fseekday");
								fvenderid 		= login_records.getString("fvenderid");
							}
							else{
								Message msg = handler.obtainMessage();
								msg.obj = login_msg;
								msg.what = 5;
								handler.sendMessage(msg);
							}

						} else {
							Message msg = handler.obtainMessage();
							msg.what = 2;
							handler.sendMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
						LoadDialog.dismiss(mContext);
					}
				}
			};

			t.start();
			t.join();
		}
	}

	/**
	 * On its own worker, runs get_login_data and then, only if that set code "0", posts app_login
	 * to the primary path. Status 200 goes to message 3. Any other status, or any exception
	 * including a timeout, posts message 6 so the UI thread can retry on path2 with the same admin
	 * flag and token.
	 */
	private void login(final String path, final String path2, final String fadmin,
	                   final String token) throws InterruptedException
	{
		//== 先获取登录用户信息
		if (!CommonUtils.isNetworkConnected(mContext)) {
			NToast.shortToast(mContext, R.string.check_network);
		}
		else{
			Thread t = new Thread()
			{
				@Override
				public void run() {
					try {
						// 先获取登陆人名信息
						get_login_data(path,fadmin, token);

						if (login_code.equals("0"))
						{

							URL url = new URL(path);

							HttpURLConnection conn = (HttpURLConnection) url.openConnection();
							conn.setRequestMethod("POST");
							conn.setReadTimeout(5000);
							conn.setConnectTimeout(5000);

							hpquest hpq = new hpquest();
							JSONObject jo = new JSONObject();

							// jo 未加入请求, 用户信息通过 userParams 传递
							jo.put("fpassword", password.getText());
							jo.put("token", token);
							jo.put("admin", fadmin);
							jo.put("custcode", custcode);
							jo.put("fcode", account.getText());
							jo.put("uuid",HelloActivity.hp_uuid);

							// app_login gets the record from userParams plus the nickname and
							// machine number from the version reply and the package value kept by
							// http().
							wxuser iu = userParams(token);
							iu.setMachineno(machineno);
							iu.setNickname(nickname);
							iu.setMacpackage(macpackage);
							hpq.setuser(iu);

							// 加密
							//请求加密数据
							String hpdata = hpq.getString();
							//生成随机数
							String key = coder.randKey();
							byte[] hpinit_b = coder.encryptByPublicKey(key.getBytes(), coder.get_publickey());
							String hpinit = coder.encryptBASE64(hpinit_b);
							hpdata = coder.aesEncrypt(hpdata,key);
							hpdata = hpdata.replace(" ","");
							hpinit = URLEncoder.encode(hpinit, "UTF-8");
							hpdata = URLEncoder.encode(hpdata, "UTF-8");
							String data = "hpaction=action&hpbusiness=app_login&hpdata=" + hpdata + "&hpinit=" + hpinit;
							byte[] data_outputBytes = data.getBytes("UTF-8");
							conn.setRequestProperty("Content-Length",Integer.toString(data_outputBytes.length));
							conn.setDoOutput(true);
							OutputStream os = conn.getOutputStream();
							os.write(data_outputBytes);
							os.close();

							if (conn.getResponseCode() == 200) {

								InputStream is = conn.getInputStream();
								String result = inputStream2String(is);

								Message msg = new Message();
								msg.obj = result;
								msg.what = 3;
								handler.sendMessage(msg);

							} else {
								// 改用备用地址登录
								Message msg = handler.obtainMessage();
								msg.what = 6;
								JSONObject logdata = new JSONObject();
								logdata.put("furl", path2);
								logdata.put("fadmin", fadmin);
								logdata.put("ftoken", token);
								msg.obj = logdata.toString();
								handler.sendMessage(msg);
							}
						}
					}catch (Exception e) {
						// The backup retry is sent from the failure path too, so a connection
						// error on the primary address also tries path2.
						try {
							Message msg = handler.obtainMessage();
							msg.what = 6;
							JSONObject logdata = new JSONObject();
							logdata.put("furl", path2);
							logdata.put("fadmin", fadmin);
							logdata.put("ftoken", token);
							msg.obj = logdata.toString();
							handler.sendMessage(msg);
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						e.printStackTrace();
						LoadDialog.dismiss(mContext);
					}
				}
			};

			t.start();
		}
	}

	/**
	 * Same sequence as login, on the backup address. It has no further fallback, so a non-200
	 * status posts message 2.
	 */
	private void login_second(final String path, final String fadmin,
	                   final String token) throws InterruptedException
	{
		if (!CommonUtils.isNetworkConnected(mContext)) {
			NToast.shortToast(mContext, R.string.check_network);
		}
		else{
			Thread t = new Thread()
			{
				@Override
				public void run() {
					try {
						// 先获取登陆人名信息
						get_login_data(path,fadmin, token);

						if (login_code.equals("0"))
						{

							URL url = new URL(path);

							HttpURLConnection conn = (HttpURLConnection) url.openConnection();
							conn.setRequestMethod("POST");
							conn.setReadTimeout(5000);
							conn.setConnectTimeout(5000);

							hpquest hpq = new hpquest();
							JSONObject jo = new JSONObject();

							// jo 未加入请求, 用户信息通过 userParams 传递
							jo.put("fpassword", password.getText());
							jo.put("token", token);
							jo.put("admin", fadmin);
							jo.put("custcode", custcode);
							jo.put("fcode", account.getText());
							jo.put("uuid",HelloActivity.hp_uuid);

							wxuser iu = userParams(token);
							iu.setMachineno(machineno);
							iu.setNickname(nickname);
							iu.setMacpackage(macpackage);
							hpq.setuser(iu);

							// 加密
							//请求加密数据
							String hpdata = hpq.getString();
							//生成随机数
							String key = coder.randKey();
							byte[] hpinit_b = coder.encryptByPublicKey(key.getBytes(), coder.get_publickey());
							String hpinit = coder.encryptBASE64(hpinit_b);
							hpdata = coder.aesEncrypt(hpdata,key);
							hpdata = hpdata.replace(" ","");
							hpinit = URLEncoder.encode(hpinit, "UTF-8");
							hpdata = URLEncoder.encode(hpdata, "UTF-8");
							String data = "hpaction=action&hpbusiness=app_login&hpdata=" + hpdata + "&hpinit=" + hpinit;
							byte[] data_outputBytes = data.getBytes("UTF-8");
							conn.setRequestProperty("Content-Length",Integer.toString(data_outputBytes.length));
							conn.setDoOutput(true);
							OutputStream os = conn.getOutputStream();
							os.write(data_outputBytes);
							os.close();

							if (conn.getResponseCode() == 200) {

								InputStream is = conn.getInputStream();
								String result = inputStream2String(is);

								Message msg = new Message();
								msg.obj = result;
								msg.what = 3;
								handler.sendMessage(msg);

							} else {
								Message msg = handler.obtainMessage();
								msg.what = 2;
								handler.sendMessage(msg);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						LoadDialog.dismiss(mContext);
					}
				}
			};

			t.start();
		}
	}

	// 登录参数赋值即调用
	public wxuser userParams(String token)
	{
		// Collects the user record for both login requests: user and shop fields from
		// get_login_data, the F parameters that get_param stored in HpParams, this instance's
		// guid, and the device uuid.
		wxuser iu = new wxuser();
		iu.setusername(username);
		iu.setusercode(usercode);
		iu.setfshopcode(fshopcode);
		iu.setfshopid(fshopid);
		iu.setfshopname(fshopname);
		iu.setfversionno(getVersion());
		iu.setuserid(nid);
		// ========= 套账
		iu.setcustcode(custcode);
		// ========= 收银柜台参数
		iu.setFposid("");
		iu.setFposname("");

		// 取自get_param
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
		iu.setF3103(HpParams.getF3103());
		iu.setF9129(HpParams.getF9129());
		iu.setF817(HpParams.getF817());
		iu.setF9136(HpParams.getF9136());

		iu.setFseekday(fseekday);
		iu.setFvenderid(fvenderid);
		iu.setFislog("Y");
		iu.setZdline("");
		iu.setMachineno(machineno);
		iu.setFtime("");
		iu.setGuid(guid);
		iu.setadmin(loginadmin);
		iu.setToken(token);
		// =====
		iu.setuuid(HelloActivity.hp_uuid);
		return iu;
	}

	public static String inputStream2String(InputStream is) throws IOException {
		// Copies the stream in 1024-byte chunks until read returns -1; 2500 bytes arrive as 1024,
		// 1024 and 452. The stream is closed here. toString decodes with the platform default
		// charset, which is UTF-8 on Android.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		while ((len = is.read(buffer)) != -1) {
			baos.write(buffer, 0, len);
		}
		is.close();
		return baos.toString();
	}

	/**
	 * Last versionName that was read. It stays "" until getVersion succeeds, and the version check
	 * in message 1 reads it.
	 */
	private String version = "";

	/**
	 * Returns a fixed prefix plus versionName, so versionName 1.61.10 gives the prefix followed by
	 * 1.61.10. When the lookup fails, the previous version value is used, which may leave only the
	 * prefix.
	 */
	public String getVersion() {
		String fversionno = "";
		try {
			PackageManager manager = this.getPackageManager();

			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);

			version = info.versionName;
			fversionno = "HPWork_And_" + version;
		} catch (Exception e) {
			e.printStackTrace();
			fversionno = "HPWork_And_" +  version;
		}
		return fversionno;
	}

}
