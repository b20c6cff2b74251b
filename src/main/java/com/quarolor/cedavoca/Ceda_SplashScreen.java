package com.quarolor.cedavoca;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.quarolor.cedavoca.commons.Constant;

public class Ceda_SplashScreen extends Activity {
	
	final String permissions[] = new String[] {
		    Manifest.permission.INTERNET,
		    Manifest.permission.READ_EXTERNAL_STORAGE, 
		    Manifest.permission.WRITE_EXTERNAL_STORAGE, 
		    Manifest.permission.ACCESS_NETWORK_STATE
	};
	
	Bundle extras;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
                Log.d("DevTrace","OnCreate: ");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash_screen);
		
		extras = getIntent().getExtras();
		
		// Without extras there is no user to pass on, so only the warning dialog is shown and its
		// OK button closes the screen.
		if(extras == null) {
			ShowAlertDialog();
		}
		else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				// Request code 1 is the value onRequestPermissionsResult checks, so the two must
				// stay equal.
				requestPermissions(permissions, 1);
			} else if (aValidUser(extras.getInt("user_id",0))) {
				// Below 6.0 the permissions are granted at install and no prompt answers, so the
				// result is given here: all PERMISSION_GRANTED (0).
				onRequestPermissionsResult(1, permissions, new int[permissions.length]);
			}
	
			// A missing user_id reads as 0, and any id of 0 or below closes the screen.
			if(!aValidUser(extras.getInt("user_id",0))) finish();
		}
		
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		
	  if (requestCode ==  1) {
		// If request is cancelled, the result arrays are empty. Up to Android 10 (SDK 29) the audio
		// lies in shared storage (StorageLib), so every permission must be granted; later it lies in
		// the app's own folder, which needs no storage permission, and only the first is checked.
		int needed = Build.VERSION.SDK_INT > Build.VERSION_CODES.Q ? 1 : grantResults.length;
		boolean granted = grantResults.length > 0;
		for (int i = 0; granted && i < needed; i++) granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
		if (granted) {
		    // After 2000 ms the main activity starts with the same extras, and the splash closes
		    // so Back does not return to it.
		    new Handler().postDelayed(new Runnable() {
				@Override 
				public void run() { 
					// Start the Intent
					startActivity(new Intent(Ceda_SplashScreen.this, Ceda_MainActivity.class).putExtras(extras));
					finish();
				}
			}, 2000);
		} else {
			// Permission Denied
			Toast.makeText(this, R.string.permission_denied, Toast.LENGTH_LONG).show();
			finish();
		}
	  }
  }
	
	/* The function shows an alert dialog that warns about intent has null contents */
	private void ShowAlertDialog() {
	        Log.d("DevTrace","ShowAlertDialog: ");
		new AlertDialog.Builder(this)
			.setTitle(R.string.warning)
			.setMessage(R.string.launch_warning)
			.setCancelable(false)
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					finish();
				}
			})
			.show();
	}
	
	private boolean aGuest(int FUserType) {
		if(FUserType == Constant.GUEST) return true;
		else return false;
	}
	
	private boolean aValidUser(int FUserID) {
		if(FUserID > 0) return true;
		else return false;
	}

}
