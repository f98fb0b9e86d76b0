/*
 * Collects a company number and nickname for this device's uuid and posts them to the address from
 * HelloActivity.getManager() as an encrypted form request on a worker thread. http() and sendMsg()
 * build the same JSON payload, wrap it with hpquest and wxuser, and encrypt it with a random key
 * that is itself encrypted with coder's public key. Replies return to the UI thread through the
 * shared handler, keyed by msg.what: 1 for a registration reply, 3 for a sendMsg reply, 2 for a
 * non-200 status. After a successful registration the manager address and company number are
 * DES-encrypted into the "config" preferences under the keys HelloActivity.parseData reads back.
 * Leaving the page hands the company number back to the caller with result code 1.
 */
package com.hp.hpwork.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.example.hpwork.R;
import com.hp.hpwork.utils.CommonUtils;
import com.hp.hpwork.utils.CustomDialogOk;
import com.hp.hpwork.utils.DES;
import com.hp.hpwork.utils.LoadDialog;
import com.hp.hpwork.utils.NToast;
import com.hp.hpwork.utils.coder;
import com.hp.hpwork.utils.hpquest;
import com.hp.hpwork.utils.wxuser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class BindActivity extends Activity implements View.OnClickListener {
		/**
		 * Filled from HelloActivity.hp_uuid and disabled in initView, so the user cannot edit the
		 * uuid that is sent.
		 */
		private EditText de_bind_flag;
		private EditText de_bind_num;
		private EditText de_bind_name;
		private Context mContext;
		private SharedPreferences sp;
		/**
		 * Created once in initView and reused by the handler; apply() writes to disk
		 * asynchronously.
		 */
		private SharedPreferences.Editor editor;
		private Button de_bind_sign;

 
		/**
		 * The no-argument Handler binds to the looper of the thread that builds the activity, the
		 * main thread, so handleMessage may touch views while worker threads only post Messages
		 * here.
		 */
		@SuppressLint("HandlerLeak") 
		private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
				super.handleMessage(msg);
				 switch (msg.what) {
					// Reply to http(): the body must hold a "result" object with string "code" and
					// "msg"; a missing key throws JSONException, which is only logged.
					case 1: // 服务器返回
							LoadDialog.dismiss(mContext);
										 
							String result = (String) msg.obj;
							try {
								JSONObject quest_result = new JSONObject(result);
							
							JSONObject quest_head = quest_result.getJSONObject("result");
							String code=quest_head.getString("code");
							String message=quest_head.getString("msg");
							// Any code other than "0" clears the company number and shows the
							// server's msg in a dialog.
							if (!code.equals("0")) {
								de_bind_num.setText("");
								CustomDialogOk customdialog = new CustomDialogOk(
										BindActivity.this, R.style.mystyle,
										R.layout.customdialogok);
								customdialog.setTitle("错误提示");
								customdialog.setType(1);
								customdialog.setHandler(handler);
								customdialog.setMessage(message);
								customdialog.show();
							} else {
										NToast.shortToast(BindActivity.this, "绑定成功");
										try {
											// getManager() yields the default address when none
											// was saved, so that address gets stored too;
											// parseData decrypts both keys with the same key
											// string on the next start. If either encryption
											// throws, nothing is written.
											String en_hp_manager=DES.encryptDES(HelloActivity.getManager(), "12345678");
											String en_hp_custcode=DES.encryptDES(de_bind_num.getText().toString(), "12345678") ;
											
											editor.putString("hp_manager",en_hp_manager);
											editor.putString("hp_custcode", en_hp_custcode);
											editor.apply();
										} catch (Exception e) {
										}

							 }

							} catch (JSONException e) {
								System.out.println("Json parse error");
								e.printStackTrace();
								}
							
						break;
					// Reached by a non-200 response from either http() or sendMsg().
					case 2:
						LoadDialog.dismiss(mContext);
						NToast.shortToast(BindActivity.this, "服务端错误");

						break;
					// Reply to sendMsg(): here "code" and "msg" sit at the top level of the JSON,
					// not under "result".
					case 3:
						String send_result = (String) msg.obj;
							try {
								JSONObject quest_result = new JSONObject(send_result);
							 
									 
									String code=quest_result.getString("code");
									quest_result.getString("msg");

							   
								if (code.equals("0")) {
									LoadDialog.dismiss(mContext);
									NToast.shortToast(BindActivity.this, "已发送绑定请求");
								}

							} catch (JSONException e) {
								System.out.println("Json parse error");
								e.printStackTrace();
								}
							
						
						break;
						}
							}
						};

	 

		@Override
		protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				setContentView(R.layout.activity_bind);
				getActionBar().hide();
				mContext = this;
				this.initView();
				// The thread policy only logs disk and network use on the main thread, but the VM
				// policy is process-wide and, through penaltyDeath, kills the process when a
				// leaked SQLite or Closeable object is detected, so any stream left unclosed can
				// crash the app.
				StrictMode.ThreadPolicy threadPolicy = new StrictMode.ThreadPolicy.Builder()
				.detectDiskReads()
				.detectDiskWrites()
				.detectNetwork() 
				.penaltyLog()     
				.build();

				/* 设置 */
				StrictMode.setThreadPolicy(threadPolicy);

				StrictMode.VmPolicy vmPolicy = new StrictMode.VmPolicy.Builder()
				.detectLeakedSqlLiteObjects() 
				.detectLeakedClosableObjects()
				.penaltyLog()
				.penaltyDeath()
				.build();

				/* 设置 */
				StrictMode.setVmPolicy(vmPolicy);
				
				
		}

		/**
		 * Must run before bind() or the handler, since both use these fields and the editor.
		 */
		public void initView() {
				this.de_bind_flag = findViewById(R.id.de_bind_flag);
				this.de_bind_num = findViewById(R.id.de_bind_num);
				this.de_bind_name = findViewById(R.id.de_bind_name);
				
				// Pre-filled with the company number HelloActivity decrypted at start-up.
				this.de_bind_num.setText(HelloActivity.hp_custcode);
				
				this.de_bind_sign=findViewById(R.id.de_bind_sign);
				this.de_bind_sign.setOnClickListener(this);
				this.de_bind_flag.setText(HelloActivity.hp_uuid);
				this.de_bind_flag.setEnabled(false);
				// The same "config" file HelloActivity.parseData reads.
				sp=getSharedPreferences("config", MODE_PRIVATE);
				editor = sp.edit();
				
		}

		public void onClick(View view) {
				switch (view.getId()) {
				case R.id.de_bind_sign:
						bind();
						break;
				}
		}

		/**
		 * Same result as the back key in onKeyDown: result code 1 with the current company number
		 * as "hp_custcode".
		 */
		public void finishPage(View view) {
				Intent intent = new Intent(BindActivity.this, LoginActivity.class);
				intent.putExtra("hp_custcode",de_bind_num.getText().toString());
				setResult(1, intent);
				finish();
		}

 
		/**
		 * An empty company number is reported before an empty nickname, so only the first missing
		 * field is shown; the uuid field is not checked.
		 */
		public void bind() {

				String hp_uuid = de_bind_flag.getText().toString();
				String hp_custcode = de_bind_num.getText().toString();
				String hp_nickname = de_bind_name.getText().toString();
				if (hp_custcode == null || hp_custcode.equals("")) {
						NToast.shortToast(BindActivity.this, "请输入公司号码");
				} else if (hp_nickname == null || hp_nickname.equals("")) {
						NToast.shortToast(BindActivity.this, "请输入昵称");
				} else
						{
						 try {
							http();
							 
						} catch (Exception E) {
							System.out.println("===de_flag:异常:"+E);
						}
						}
		}

		/**
		 * Same request as http() but with hpbusiness=sendMsg, and a 200 reply is posted as what 3.
		 */
		public void sendMsg()
				throws InterruptedException { 
			if (!CommonUtils.isNetworkConnected(mContext)) {
				NToast.shortToast(mContext, R.string.check_network);
			} else {
				LoadDialog.show(mContext);
				
		// The fields are read inside run(), so the payload holds whatever they contain when the
		// thread executes.
		Thread t = new Thread() {
								@Override
								public void run() {    
									String path = HelloActivity.getManager();
									try {
										URL url = new URL(path);
										HttpURLConnection conn = (HttpURLConnection) url.openConnection();

			conn.setRequestMethod("POST");
			conn.setReadTimeout(5 * 1000); 
			conn.setConnectTimeout(5 * 1000);
			 hpquest hpq = new hpquest();
			 JSONObject jo = new JSONObject();
			 jo.put("usercode", "");
			 jo.put("password", "");
			 jo.put("requestcode", "");
			 jo.put("nickname", de_bind_name.getText().toString());
			 jo.put("custcode", de_bind_num.getText().toString());
			 jo.put("uuid", de_bind_flag.getText().toString());

			 hpq.setquest(hpq.getquest().put(jo));

			 wxuser iu = new wxuser();
			 iu.setfversionno(getVersion());
			 iu.setcustcode(de_bind_num.getText().toString());

			 hpq.setuser(iu);

			 String hpdata = hpq.getString();
			 String key = coder.randKey();
			 String hpinit = coder.encryptBASE64(coder.encryptByPublicKey(key
					.getBytes(), coder.get_publickey()));
			 hpdata = coder.aesEncrypt(hpdata, key);
			 hpdata = hpdata.replace(" ", "");
			 hpinit = URLEncoder.encode(hpinit, "UTF-8");
			 hpdata = URLEncoder.encode(hpdata, "UTF-8");

			 String data = "hpaction=action"+"&hpbusiness=sendMsg"+"&hpdata="+ hpdata+ "&hpinit=" + hpinit;
			 byte[] data_outputBytes = data.getBytes("UTF-8");
			 /**
			  * post参数的长度,通常为content的长度
			  */
			 conn.setRequestProperty("Content-Length",Integer.toString(data_outputBytes.length));
			 conn.setDoOutput(true);
			 OutputStream outStream = conn.getOutputStream();
			 outStream.write(data_outputBytes);
			 outStream.close();
			 if (conn.getResponseCode() == 200) {
				 InputStream inputStream = conn.getInputStream();

					String result = inputStream2String(inputStream);

					Message msg = new Message();
					msg.obj = result;

					msg.what = 3;
					handler.sendMessage(msg);
				}

				else {
					Message msg = handler.obtainMessage();
					msg.what = 2;
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// On any exception no message is posted to the handler; only the loading dialog is
				// dismissed.
				LoadDialog.dismiss(mContext);

			}
		}
	};
	t.start();
		}

	}  //申请绑定
	/**
	 * Registers the device with hpbusiness=xtsz_mach_reg and routes a 200 reply to handler case 1;
	 * without a network connection only a toast is shown and no thread starts.
	 */
	public void http() throws InterruptedException {
		if (!CommonUtils.isNetworkConnected(mContext)) {
			NToast.shortToast(mContext, R.string.check_network);
		} else {
			LoadDialog.show(mContext);
			Thread t = new Thread() {
				@Override
				public void run() {
					String path = HelloActivity.getManager();
					try {
						URL url = new URL(path);
						HttpURLConnection conn = (HttpURLConnection) url.openConnection();
						conn.setRequestMethod("POST");
						// 5000 ms limits; a timeout throws and ends in the catch below.
						conn.setReadTimeout(5 * 1000); 
						conn.setConnectTimeout(5 * 1000);
						hpquest hpq = new hpquest();
						JSONObject jo = new JSONObject();
						jo.put("usercode", "");
						jo.put("password", "");
						jo.put("requestcode", "");
						jo.put("nickname", de_bind_name.getText().toString());
						jo.put("custcode", de_bind_num.getText().toString());
						jo.put("uuid", de_bind_flag.getText().toString());

						// The result of getquest().put(jo) is handed back to setquest, so jo
						// becomes part of what hpq serialises below.
						hpq.setquest(hpq.getquest().put(jo));

						wxuser iu = new wxuser();
						iu.setfversionno(getVersion());
						iu.setcustcode(de_bind_num.getText().toString());

						hpq.setuser(iu);

						String hpdata = hpq.getString();
						// A fresh key per request encrypts the JSON with AES, and the key itself
						// is encrypted with coder's public key and Base64-encoded as hpinit, so
						// the server needs both fields to read hpdata.
						String key = coder.randKey();
						String hpinit = coder.encryptBASE64(coder
								.encryptByPublicKey(key.getBytes(),
										coder.get_publickey()));
						hpdata = coder.aesEncrypt(hpdata, key);
						hpdata = hpdata.replace(" ", "");
						// Both values are URL-encoded because Base64 text can contain '+', '/' and
						// '=', which would otherwise be misread in a form body.
						hpinit = URLEncoder.encode(hpinit, "UTF-8");
						hpdata = URLEncoder.encode(hpdata, "UTF-8");

						String data = "hpaction=action"
								+ "&hpbusiness=xtsz_mach_reg" + "&hpdata="
								+ hpdata + "&hpinit=" + hpinit;
						// After URL encoding the body is ASCII, so its UTF-8 byte count used for
						// Content-Length equals its character count.
						byte[] data_outputBytes = data.getBytes("UTF-8");
						/**
						 * post参数的长度,通常为content的长度
						 */
						conn.setRequestProperty("Content-Length",Integer.toString(data_outputBytes.length));
						// setDoOutput must be set before getOutputStream() opens the connection.
						conn.setDoOutput(true);
						OutputStream outStream = conn.getOutputStream();
						outStream.write(data_outputBytes);
						outStream.close();
						// getResponseCode() blocks until the server answers or the read timeout
						// expires.
						if (conn.getResponseCode() == 200) {
							InputStream inputStream = conn.getInputStream();

							String result = inputStream2String(inputStream);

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

	/**
	 * Copies the stream in 1024-byte chunks until read returns -1, closes it, and decodes the
	 * bytes with the platform default charset, UTF-8 on Android.
	 */
	public static String inputStream2String(InputStream is) throws IOException {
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
	 * For versionName "2.3" this returns "HPWork_And_2.3"; if the package lookup throws, it
	 * returns "HPWork_And_1.0".
	 */
	public String getVersion() {
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			String version_name = info.versionName;
			return "HPWork_And_" + version_name;
		} catch (Exception e) {
			e.printStackTrace();
			return "HPWork_And_1.0";
		}
	
	} 

	/**
	 * Returns false for every key, including back after finish(), so other keys keep their default
	 * handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		 if (keyCode == KeyEvent.KEYCODE_BACK) {
			 Intent intent = new Intent(BindActivity.this, LoginActivity.class);
				intent.putExtra("hp_custcode",de_bind_num.getText().toString());
				setResult(1, intent);
				finish();
		 }
		return false;
	}
}
