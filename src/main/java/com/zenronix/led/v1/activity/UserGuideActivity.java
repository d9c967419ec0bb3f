/*
 * Shows the user guide as a bundled HTML asset in a WebView, choosing the Chinese page when the
 * device language is zh and the default page otherwise; back closes the screen.
 */
package com.zenronix.led.v1.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.zenronix.led.v1.R;

import java.util.Locale;

public class UserGuideActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_guide_activity_layout);
		
		WebView webView = ((WebView) findViewById(R.id.userGuide_wv));
		Locale locale = Locale.getDefault();
		if(locale.getLanguage().equals("zh")){
	    	webView.loadUrl("file:///android_asset/guide_cn.html");
	    }else{
	    	webView.loadUrl("file:///android_asset/guide.html");
	    }
	}
	
	public void back(View v) {
		finish();
	}
}
