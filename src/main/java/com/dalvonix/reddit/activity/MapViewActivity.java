/*
 * Shows a full-screen map page from the app's bundled assets for a latitude and longitude passed
 * in the intent. onCreate copies the two double extras into a Hybrid, using 0.0 for any missing
 * extra. It then makes the WebView from makeMapView the whole content view, and the page's script
 * reaches the Hybrid object under the name "android".
 */
package com.dalvonix.reddit.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.dalvonix.reddit.bean.Hybrid;

public class MapViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Intent intent = getIntent();
		Hybrid hybridLocation = new Hybrid();
        hybridLocation.setLatitude(intent.getDoubleExtra("latitude", 0.0));
        hybridLocation.setLongitude(intent.getDoubleExtra("longitude", 0.0));
		
        WebView mapView = makeMapView(hybridLocation);
        LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        setContentView(mapView, layout);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private WebView makeMapView (Hybrid hl) {
        // Use a WebView which displays the bundled map page;
        // the 'Hybrid' object is exposed to its javascript as "android".
        WebView mapView = new WebView(this);
        mapView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps page navigation inside this WebView instead of passing URLs
        // to another app.
        mapView.setWebViewClient(new WebViewClient());
        mapView.loadUrl("file:///android_asset/map/android-map.html");
        mapView.addJavascriptInterface(hl, "android");
        return mapView;
	}
}
