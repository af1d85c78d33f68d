/*
 * Settings screen for a device reached through the RequestManager singleton. The GPS, IR,
 * show-mode, brightness and contrast rows start hidden. Each row appears only when its
 * RequestListener callback reports the device's state after qryState, and that callback fills the
 * spinner and selects the current level. User changes in spinners and switches go back through
 * RequestManager as position indexes, and onPause asks it to save settings. The language choice is
 * stored in preferences, changes the locale and restarts the task at GuideActivity, while the
 * about dialog shows the app version and the firmware version received in onVersionInfo.
 */
package com.tortetec.example;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import ch.ielse.view.SwitchView;

import com.jaredrummler.materialspinner.MaterialSpinner;
import com.miotone.example.R;
import com.tortetec.dialog.CustomVersionDialog;
import com.tortetec.logan.custom1.IrSetListener;
import com.tortetec.logan.custom1.RequestListener;
import com.tortetec.logan.custom1.RequestManager;
import com.tortetec.util.PreferencesService;

import java.util.ArrayList;
import java.util.Locale;

public class SettingActivity extends BaseActivity implements RequestListener{
	private PreferencesService preferencesService = new PreferencesService(this);
	/**
	 * 0 means Chinese and 1 means English, matching the language spinner's item order. This lets
	 * switchLanguage ignore a selection of the language already in use.
	 */
	private int curLanguageIndex;
	private Resources resources;
	private MaterialSpinner spinnerRedLight,spinnerShowMode,spinnerBrightness,spinnerContrast,spinnerLanguage;
	private SwitchView swGps,swDayNight;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		layoutGps=(RelativeLayout) findViewById(R.id.layout_gps);
		layoutIr=(RelativeLayout) findViewById(R.id.layout_ir);
		layoutShowMode=(RelativeLayout) findViewById(R.id.layout_show_mode);
		layoutBrightness=(RelativeLayout) findViewById(R.id.layout_brightness);
		layoutContrast=(RelativeLayout) findViewById(R.id.layout_contrast);
		
		lineGps=findViewById(R.id.line_gps);
		lineIr=findViewById(R.id.line_ir);
		lineShowMode=findViewById(R.id.line_show_mode);
		lineBrightness=findViewById(R.id.line_brightness);
		lineContrast=findViewById(R.id.line_contrast);
		
		// Separators and rows stay hidden until the matching device callback reveals them.
		lineGps.setVisibility(View.GONE);
		lineIr.setVisibility(View.GONE);
		lineShowMode.setVisibility(View.GONE);
		lineBrightness.setVisibility(View.GONE);
		lineContrast.setVisibility(View.GONE);
		
		layoutGps.setVisibility(View.GONE);
		layoutIr.setVisibility(View.GONE);
		layoutShowMode.setVisibility(View.GONE);
		layoutBrightness.setVisibility(View.GONE);
		layoutContrast.setVisibility(View.GONE);
		
		resources = getResources();
		spinnerRedLight=(MaterialSpinner) findViewById(R.id.spinner_red_light);
		// A single placeholder item is shown until setRedLight replaces the list with the device's
		// options.
		spinnerRedLight.setItems(resources.getString(R.string.LidDisabled));
		spinnerRedLight.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {
			@Override public void onItemSelected(MaterialSpinner view, int position, long id, String item) {
				// The spinner position is sent as the level index, the same index that setRedLight
				// later uses to select an item.
				RequestManager.getInstance().setRedLight(position);				
			}
		});
		
		spinnerShowMode=(MaterialSpinner) findViewById(R.id.spinner_show_mode);
		spinnerShowMode.setItems(resources.getString(R.string.LidDisabled));
		spinnerShowMode.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {
			@Override public void onItemSelected(MaterialSpinner view, int position, long id, String item) {
				// The success callback does nothing, so the spinner keeps whatever the user
				// picked.
				RequestManager.getInstance().setShowMode(position,new IrSetListener() {						
					@Override
					public void setSuccess() {
						
					}
				});			
			}
		});
		
		spinnerBrightness=(MaterialSpinner) findViewById(R.id.spinner_brightness);
		spinnerBrightness.setItems(resources.getString(R.string.LidDisabled));
		spinnerBrightness.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {
			@Override public void onItemSelected(MaterialSpinner view, int position, long id, String item) {
				RequestManager.getInstance().setBrightness(position,new IrSetListener() {						
					@Override
					public void setSuccess() {
						
					}
				});
			}
		});		
		spinnerContrast=(MaterialSpinner) findViewById(R.id.spinner_contrast);
		spinnerContrast.setItems(resources.getString(R.string.LidDisabled));
		spinnerContrast.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {
			@Override public void onItemSelected(MaterialSpinner view, int position, long id, String item) {
				RequestManager.getInstance().setContrast(position,new IrSetListener() {						
					@Override
					public void setSuccess() {
						
					}
				});
			}
		});	
		
		spinnerLanguage=(MaterialSpinner) findViewById(R.id.spinner_language);
		// The order matters: index 0 must be Chinese and index 1 English, to match switchLanguage
		// and initLanguageSetting.
		spinnerLanguage.setItems("简体中文", "English");
		spinnerLanguage.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {
			@Override public void onItemSelected(MaterialSpinner view, int position, long id, String item) {
				switchLanguage(position);
			}
		});	
		// Sets curLanguageIndex from the stored preference before the user can choose, so
		// selecting the current language again makes switchLanguage return without restarting.
		initLanguageSetting();
		
		swGps=(SwitchView) findViewById(R.id.sw_gps);
		swDayNight=(SwitchView) findViewById(R.id.sw_day_night);
		swGps.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {			
			@Override
			public void toggleToOn(SwitchView v) {
				RequestManager.getInstance().setGps(true);
				
			}
			
			@Override
			public void toggleToOff(SwitchView v) {
				RequestManager.getInstance().setGps(false);
			}
		});
		
		swDayNight.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {			
			@Override
			public void toggleToOn(SwitchView v) {
				RequestManager.getInstance().setDayNight(true);
				
			}
			
			@Override
			public void toggleToOff(SwitchView v) {
				RequestManager.getInstance().setDayNight(false);
			}
		});
		
		findViewById(R.id.btn_return).setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// The app version is read once here, while fwVersion stays null until onVersionInfo has
		// been called.
		appVersion=getVersionName(this);
		findViewById(R.id.layout_about).setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				final CustomVersionDialog dialog=new CustomVersionDialog(SettingActivity.this,fwVersion,appVersion);
				dialog.show();
			}
		});
		
		// The listener is registered before qryState so that the device's replies reach this
		// activity's callbacks.
		RequestManager.getInstance().setRequestListener(this);
		RequestManager.getInstance().qryState();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
    private void initLanguageSetting(){
    	// Any value other than "English" selects Chinese.
    	String language = preferencesService.getPerferences().get("Language");
    	Log.e("PPPii", language);
    	if (language.equals("English")) {
    		curLanguageIndex = 1;
    		spinnerLanguage.setSelectedIndex(1);
		}else{
			curLanguageIndex = 0;
			spinnerLanguage.setSelectedIndex(0);
		}
    }
    
    /**
     * Does nothing when the position is already current. Otherwise it switches the locale, saves
     * the choice and restarts the app. For example, with English stored (index 1) and Chinese
     * chosen (0), the locale becomes Chinese, "Chinese" is saved and the task restarts.
     */
    private void switchLanguage(int position){ 
    	if (curLanguageIndex == position) {
    		return;
		}
    	curLanguageIndex = position;
    	if (position == 0) {
			Configuration config = getResources().getConfiguration();
			config.locale = Locale.CHINESE;
			getResources().updateConfiguration(config, getResources().getDisplayMetrics());
			preferencesService.save("Chinese");
		}else if (position == 1) {
			Configuration config = getResources().getConfiguration();
			config.locale = Locale.ENGLISH;
			getResources().updateConfiguration(config, getResources().getDisplayMetrics());
			preferencesService.save("English");
		}
    	// NEW_TASK together with CLEAR_TASK discards the whole back stack, so every screen is
    	// rebuilt under the new locale. isAnim false is passed to GuideActivity as an extra.
    	finish();
		Intent intent = new Intent(SettingActivity.this, GuideActivity.class);
		intent.putExtra("isAnim", false);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		overridePendingTransition(R.anim.alphain, R.anim.alphaout);
    }

	@Override
	public void setGps(boolean isOn) {
		// The first GPS report reveals the row. After that, the switch is only touched when its
		// state differs from the reported one.
		layoutGps.setVisibility(View.VISIBLE);
		lineGps.setVisibility(View.VISIBLE);
		if (swGps.isOpened() == isOn) {
			return;
		}
		swGps.setOpened(isOn);	
	}

	@Override
	public void setDayNight(boolean isOn) {
		// This row is never hidden in onCreate, so there is nothing to reveal; only the switch
		// state is synced.
		if (swDayNight.isOpened() == isOn) {
			return;
		}
		swDayNight.setOpened(isOn);
	}

	@Override
	public void setRedLight(ArrayList<String> all, int level) {
		layoutIr.setVisibility(View.VISIBLE);
		lineIr.setVisibility(View.VISIBLE);
		// The option list becomes an array for the spinner, and level must be a valid index into
		// it. For example, with three options a level of 2 selects the third.
		String[] arr=all.toArray(new String[all.size()]);
		spinnerRedLight.setItems(arr);
		spinnerRedLight.setSelectedIndex(level);
	}

	@Override
	public void setShowMode(ArrayList<String> all, int level) {
		layoutShowMode.setVisibility(View.VISIBLE);
		lineShowMode.setVisibility(View.VISIBLE);
		String[] arr=all.toArray(new String[all.size()]);
		spinnerShowMode.setItems(arr);
		spinnerShowMode.setSelectedIndex(level);		
	}

	@Override
	public void setBrightness(ArrayList<String> all, int level) {
		layoutBrightness.setVisibility(View.VISIBLE);
		lineBrightness.setVisibility(View.VISIBLE);
		String[] arr=all.toArray(new String[all.size()]);
		spinnerBrightness.setItems(arr);
		spinnerBrightness.setSelectedIndex(level);		
	}

	@Override
	public void setContrast(ArrayList<String> all, int level) {
		layoutContrast.setVisibility(View.VISIBLE);
		lineContrast.setVisibility(View.VISIBLE);
		String[] arr=all.toArray(new String[all.size()]);
		spinnerContrast.setItems(arr);
		spinnerContrast.setSelectedIndex(level);
	}
	
	/**
	 * These fields are assigned in onCreate and used later by the device callbacks.
	 */
	private RelativeLayout layoutGps,layoutIr,layoutShowMode,layoutBrightness,layoutContrast;
	private View lineGps,lineIr,lineShowMode,lineBrightness,lineContrast;
	private String fwVersion,appVersion;
	@Override
	public void onVersionInfo(String version) {
		fwVersion=version;	
	}
	
	@Override
	protected void onPause() {
		// Runs every time the screen leaves the foreground, including when switchLanguage finishes
		// it.
		RequestManager.getInstance().saveSettings();
		super.onPause();
	}
	/**
	 * Returns null if the package cannot be found.
	 */
	public String getVersionName(Context context) {   
        PackageManager pm = context.getPackageManager();   
        try {   
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);   
            return packageInfo.versionName;    
        } catch (PackageManager.NameNotFoundException e) {   
        	e.printStackTrace();
            return null;   
        }   
    }   
}
