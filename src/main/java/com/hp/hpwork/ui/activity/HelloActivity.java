/*
 * Splash screen that loads saved settings into public static fields and, after a short delay,
 * checks permissions before moving on to LoginActivity. parseData reads the "config" preferences
 * and DES-decrypts each non-empty value into the static fields that BindActivity reads directly.
 * welcomeWait sleeps on a worker thread and then checks READ_PHONE_STATE: if it is granted
 * LoginActivity opens at once, otherwise four permissions are requested and LoginActivity opens
 * from onRequestPermissionsResult whatever the user chose.
 */
package com.hp.hpwork.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.example.hpwork.R;
import com.hp.hpwork.utils.DES;

public class HelloActivity extends Activity {
	/**
     * hpmanager
     */
    public static String hp_manager="";

    /**
     * The manager address in use: the one saved by BindActivity, else the address the app names.
     */
    public static String getManager() {
        return hp_manager.equals("") ? "http://203.0.113.10:9080/hpmanager/business" : hp_manager;
    }
    
    /**
     * Decrypted company number; BindActivity pre-fills its field with it.
     */
    public static String hp_custcode="";
    
    public static String hp_username="";
    
    public static String hp_password="";
    /**
     * uuid
     */
    public static String hp_uuid="";
    
    public static String hp_url="";
    
    public static String hp_printModal="";
    
    public static String hp_checkPass="";
    
    /**
     * onRequestPermissionsResult ignores this code.
     */
    private static final int MY_PERMISSIONS_REQUEST = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hello);
		getActionBar().hide();
		
		// welcomeWait returns at once, and its 1800 ms sleep gives parseData time to fill the
		// static fields before the next screen opens.
		welcomeWait();
		parseData();
	}
	
	/**
	 * Only the permission passed in is checked, and both branches make the same four-permission
	 * request, whose answer arrives in onRequestPermissionsResult.
	 */
	private void requestPermission(final String auth) {  
	    if (ContextCompat.checkSelfPermission(this, auth) != PackageManager.PERMISSION_GRANTED) {  
	      
	        if (ActivityCompat.shouldShowRequestPermissionRationale(this, auth)) {  
	              
	        	ActivityCompat.requestPermissions(this, new String[] { 
		                Manifest.permission.READ_PHONE_STATE, 
		                Manifest.permission.CAMERA,
		                Manifest.permission.WRITE_EXTERNAL_STORAGE,
		                Manifest.permission.READ_EXTERNAL_STORAGE 
		            }, MY_PERMISSIONS_REQUEST);  
	        } else {  
	            // 申请授权。  
	        	ActivityCompat.requestPermissions(this, new String[] { 
		                Manifest.permission.READ_PHONE_STATE, 
		                Manifest.permission.CAMERA,
		                Manifest.permission.WRITE_EXTERNAL_STORAGE,
		                Manifest.permission.READ_EXTERNAL_STORAGE 
		            }, MY_PERMISSIONS_REQUEST);  
	        }  
	    } else {  
	    	// Already granted: go straight to login and drop this screen from the back stack.
	    	startActivity(new Intent(this, LoginActivity.class));
			finish();
	    }  
	}  
  
	@Override
	public void onRequestPermissionsResult(int requestCode,String[] permissions, int[] grantResults) {
		// Opens LoginActivity regardless of requestCode or which permissions were granted.
		startActivity(new Intent(this, LoginActivity.class));
		finish();
	} 
  
    private void showWarningDialog() {  
	    new AlertDialog.Builder(this)  
	     .setTitle("警告！")  
	     .setMessage("请前往设置->应用->PermissionDemo->权限中打开相关权限，否则功能无法正常运行！")  
	     .setPositiveButton("确定", new DialogInterface.OnClickListener() {  
	        
	         @Override  
	         public void onClick(DialogInterface dialog, int which) {  
	             finish();  
	         }  
	     }).show();
    }  
    
	public void welcomeWait(){
		 new Thread() {  
		        public void run() {  
		            super.run();  
		            try {  
		                // The delay runs on a worker thread, so the splash layout stays visible
		                // without blocking the UI thread.
		                Thread.sleep(1800);  
		                requestPermission(Manifest.permission.READ_PHONE_STATE);  
		            } catch (Exception e) {  
		            } 
		        }  
		 }.start();

	}
	
	/**
	 * Values are stored encrypted, and an empty string means unset, so it stays "" instead of
	 * being decrypted.
	 */
	public void parseData() {
		try {
			HelloActivity.hp_manager=getSharedPreferences("config", MODE_PRIVATE).getString("hp_manager", "");
			HelloActivity.hp_custcode=getSharedPreferences("config", MODE_PRIVATE).getString("hp_custcode", "");
			HelloActivity.hp_username=getSharedPreferences("config", MODE_PRIVATE).getString("hp_username", "");
			HelloActivity.hp_password=getSharedPreferences("config", MODE_PRIVATE).getString("hp_password", "");
			// hp_checkPass is used as read, with no decryption step below.
			HelloActivity.hp_checkPass=getSharedPreferences("config", MODE_PRIVATE).getString("hp_checkPass", "");
			HelloActivity.hp_url=getSharedPreferences("config", MODE_PRIVATE).getString("hp_url", "");
			HelloActivity.hp_printModal=getSharedPreferences("config", MODE_PRIVATE).getString("hp_printModal", "");
            
			if(!HelloActivity.hp_manager.equals("")){
				// Same key string BindActivity uses when it saves hp_manager and hp_custcode.
				HelloActivity.hp_manager=DES.decryptDES(HelloActivity.hp_manager,"12345678");	
			}
			if(!HelloActivity.hp_custcode.equals("")) {
				HelloActivity.hp_custcode=DES.decryptDES(HelloActivity.hp_custcode,"12345678");	
			}
			if(!HelloActivity.hp_username.equals("")) {
				HelloActivity.hp_username=DES.decryptDES(HelloActivity.hp_username,"12345678");	
			}
			if(!HelloActivity.hp_password.equals("")) {
				HelloActivity.hp_password=DES.decryptDES(HelloActivity.hp_password,"12345678");	
			}
			if(!HelloActivity.hp_url.equals("")) {
				HelloActivity.hp_url=DES.decryptDES(HelloActivity.hp_url,"12345678");	
			}
			if(!HelloActivity.hp_printModal.equals("")) {
				HelloActivity.hp_printModal=DES.decryptDES(HelloActivity.hp_printModal,"12345678");	
			}
			
		
		} catch (Exception E) {
			System.out.println("===de_flag:异常:"+E);
		}
		
	}
}
