/*
 * Shows a four-option level picker (off and three levels), preselects the option named by the
 * incoming "currentStatus" extra, and sends the chosen level to the device as an HTTP command when
 * the screen is left. onClick keeps exactly one radio button checked by clearing the other three
 * by hand, and getStatus turns that choice into 0 to 3, or -1 when none is checked. Tapping the
 * back layout and pressing the hardware back key both run the same background send. Each then
 * opens MenuActivity on the UI thread, whether or not the send worked.
 */
package com.tortetec.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.lidroid.xutils.util.LogUtils;
import com.miotone.example.R;
import com.sz.miotone.MiotoneModel;

import java.util.ArrayList;
import java.util.List;

public class ParkMovieActivity extends Activity implements View.OnClickListener{
 
	private  RadioGroup rg;
	private  RadioButton rbClose,rbLow,rbMedium,rbHigh;
	private LinearLayout layoutBack;
	/**
	 * Holds the status label passed in by the caller, which is matched against "OFF" and three
	 * level labels.
	 */
	String currentStatus=null;
	List<String> parkList=new ArrayList<String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_parkmovie);
		
		initView();
		
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			currentStatus=bundle.getString("currentStatus");
			// A label other than these four leaves the buttons as the layout defines them, so
			// getStatus may later return -1.
			if(currentStatus.equals("OFF")){
				rbClose.setChecked(true);
				rbLow.setChecked(false);rbMedium.setChecked(false);rbHigh.setChecked(false);
			}else if(currentStatus.equals("等级1")){
				rbClose.setChecked(false);
				rbLow.setChecked(true);rbMedium.setChecked(false);rbHigh.setChecked(false);
			}else if(currentStatus.equals("等级2")){
				rbClose.setChecked(false);
				rbLow.setChecked(false);rbMedium.setChecked(true);rbHigh.setChecked(false);
			}else if(currentStatus.equals("等级3")){
				rbClose.setChecked(false);
				rbLow.setChecked(false);rbMedium.setChecked(false);rbHigh.setChecked(true);
			}
			parkList=bundle.getStringArrayList("parkList");
		}
	}
 
	 
	private void initView() {
		rg = (RadioGroup) findViewById(R.id.radioGroup1);
		rbClose= (RadioButton) findViewById(R.id.radio_close);
		rbLow= (RadioButton) findViewById(R.id.radio_low);
		rbMedium= (RadioButton) findViewById(R.id.radio_medium);
		rbHigh= (RadioButton) findViewById(R.id.radio_high);
		layoutBack=(LinearLayout) findViewById(R.id.view_back);
		
		rbClose.setOnClickListener(this);
		rbLow.setOnClickListener(this);
		rbMedium.setOnClickListener(this);
		rbHigh.setOnClickListener(this);
		layoutBack.setOnClickListener(this);
		 
	}
	@Override
	public void onClick(View v) {
		// Each radio case checks one button and unchecks the other three, so getStatus always sees
		// at most one checked option.
		switch(v.getId()){
		case R.id.radio_close:
			rbClose.setChecked(true);
			rbLow.setChecked(false);rbMedium.setChecked(false);rbHigh.setChecked(false);
			break;
		case R.id.radio_low:
			rbClose.setChecked(false);
			rbLow.setChecked(true);rbMedium.setChecked(false);rbHigh.setChecked(false);
			break;
		case R.id.radio_medium:
			rbClose.setChecked(false);
			rbLow.setChecked(false);rbMedium.setChecked(true);rbHigh.setChecked(false);
			break;
		case R.id.radio_high:
			rbClose.setChecked(false);
			rbLow.setChecked(false);rbMedium.setChecked(false);rbHigh.setChecked(true);
			break;
		case R.id.view_back:
			// The level is read here on the UI thread and captured as a final int, so the worker
			// thread never has to read the radio buttons.
			final int status=getStatus();
			new Thread(new Runnable() {
				@Override
				public void run() {
					// -1 means nothing is checked: no command is sent, but the screen still
					// navigates away below.
					if (status!=-1) {
						String result = MiotoneModel
								.customFunctionForCommand("http://192.168.1.254/?custom=1&cmd=8005&par="
										+ status);
						LogUtils.e(result);
						// A null result is treated as a failed send. The toast is posted through
						// runOnUiThread because Toast must be shown from a thread with a Looper,
						// not from this worker.
						if (result == null) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(getApplicationContext(), "设置失败",Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
					
					// This runs after the send attempt has finished on this worker, so the command
					// completes before this activity is finished.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Intent intent=new Intent(ParkMovieActivity.this, MenuActivity.class);
							startActivity(intent);
							finish();
						}
					});
				}
			}).start();
			break;
		}
	}
	/**
	 * Checks the buttons in order from off to high. For example, with only the medium button
	 * checked it returns 2, and with none checked it returns -1.
	 */
	private int getStatus(){
		if(rbClose.isChecked()){
			return 0;
		}else if(rbLow.isChecked()){
			return 1;
		}else if(rbMedium.isChecked()){
			return 2;
		}else if(rbHigh.isChecked()){
			return 3;
		}else{
			return -1;
		}
	}
	  @Override
	  public boolean onKeyDown(int keyCode, KeyEvent event)
	  {
		  // A repeat count of 0 makes a held key trigger the send only once. Returning true
		  // consumes the key, so the default back handling does not finish the activity before the
		  // send.
		  if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)  
	        {  
	            	final int status=getStatus();
	    			new Thread(new Runnable() {
	    				@Override
	    				public void run() {
	    					if (status!=-1) {
	    						String result = MiotoneModel
	    								.customFunctionForCommand("http://192.168.1.254/?custom=1&cmd=8005&par="
	    										+ status);
	    						LogUtils.e(result);
	    						// Unlike the click path, a failure here is only logged and no
	    						// toast is shown.
	    						if (result == null) {
	    							LogUtils.e("设置失败");
	    						}
	    					}
	    					
	    					runOnUiThread(new Runnable() {
	    						@Override
	    						public void run() {
	    							Intent intent=new Intent(ParkMovieActivity.this, MenuActivity.class);
	    							startActivity(intent);
	    							finish();
	    						}
	    					});
	    				}
	    			}).start();	 
	            return true;  
	        }
		  return super.onKeyDown(keyCode, event);
	  }
}
