package com.selvovel.atao.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.weibo.atao.MainActivity;
import com.weibo.atao.R;

public class WellcomActivity extends Activity {
     private TextView tv;
  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Fresco must be initialised before any layout containing drawee views is inflated.
		Fresco.initialize(getApplicationContext());//在开始之前初始化一下Fresco
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wellcom);
		tv=(TextView) findViewById(R.id.wtv);
		// After one second, opens MainActivity and finishes, so Back does not return here; after
		// Back within that second the main screen does not open.
		tv.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!isFinishing()) {
					startActivity(new Intent(WellcomActivity.this,MainActivity.class));
					finish();
				}
			}
		}, 1000);
	}
     
	
}
