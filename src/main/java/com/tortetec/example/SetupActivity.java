/*
 * A menu screen with four tiles. About, help and language open their activities on top of this
 * one, while return and the hardware back key open SplashActivity and finish this screen. onResume
 * runs onCreate(null) again, which resets the window background, inflates the layout again and
 * rebinds the shared click listener each time the screen comes back.
 */
package com.tortetec.example;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.miotone.example.R;

public class SetupActivity extends BaseActivity{
	private FrameLayout layoutAbout,layoutHelp,layoutLanguage,layoutReturn;
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The window background is set before the content view is inflated.
			Drawable drw = getResources().getDrawable(R.drawable.bkcolor);
			getWindow().setBackgroundDrawable(drw);
			setContentView(R.layout.activity_setup);		
			layoutAbout = (FrameLayout) findViewById(R.id.setupAbout);
			layoutHelp = (FrameLayout) findViewById(R.id.setuphelp);
			layoutLanguage = (FrameLayout) findViewById(R.id.setupLanguage);
			layoutReturn = (FrameLayout) findViewById(R.id.setupreturn);
			layoutAbout.setOnClickListener(onclicklistener);
			layoutHelp.setOnClickListener(onclicklistener);
			layoutLanguage.setOnClickListener(onclicklistener);
			layoutReturn.setOnClickListener(onclicklistener);
		}
		@Override
		protected void onResume() {
			super.onResume();
			// This inflates the layout again from current resources every time the screen is
			// resumed, including the first resume after creation.
			onCreate(null);
		}
		/**
		 * One listener serves all four tiles and dispatches on the clicked view's id.
		 */
		public View.OnClickListener onclicklistener = new View.OnClickListener() {
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.setupreturn: {
					Intent i=new Intent(SetupActivity.this, SplashActivity.class);
					startActivity(i);
					finish();
					break;
				}
				case R.id.setupAbout: {
					Intent intent = new Intent();
					intent.setClass(SetupActivity.this, AboutActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.alphain, R.anim.alphaout);
					
					
					break;
				}
				case R.id.setuphelp: {
					Intent intent = new Intent();
					intent.setClass(SetupActivity.this, HelpActivity.class);
					startActivity(intent);
					break;
				}
				case R.id.setupLanguage: {
					Intent intent = new Intent();
					intent.setClass(SetupActivity.this, LanguageActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.alphain, R.anim.alphaout);
					break;
				}
				
				default:
					break;
				}
			}
		};
		  @Override
		  public boolean onKeyDown(int keyCode, KeyEvent event)
		  {
			  // Back goes to SplashActivity, the same as the return tile, and true is returned so
			  // the default back handling does not also run.
			  if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)  
		        {  
		            	Intent i=new Intent(SetupActivity.this, SplashActivity.class);
						startActivity(i);
						finish();
		            return true;  
		        }
			  return super.onKeyDown(keyCode, event);
		  }
}
