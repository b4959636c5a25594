/*
 * Abstract game activity that subclasses complete by supplying a NativeConfig through
 * initNativeConfig. onCreate builds the ANative bridge, and each lifecycle, intent, result and
 * configuration callback is passed on to it. Start, resume and result forwarding run after super,
 * while pause, stop and destroy forward before super. Sign-in outcomes are routed to the GameLib
 * component.
 */
package com.dorbebex.anative;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.lanrano.helper.ScreenInfo;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.example.games.basegameutils.BaseGameActivity;
import com.dorbebex.anative.components.GameLib;

public abstract class aNativeActivity extends BaseGameActivity {

	private ANative an;
	private NativeConfig nConfig;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.ThemeANative);
		
		ScreenInfo.init(this);
		// Constructing ANative reads the config, so initNativeConfig is first called here unless
		// something earlier asked for it.
		an = new ANative(this);
		// Permits zero automatic sign-in attempts by the game helper.
		getGameHelper().setMaxAutoSignInAttempts(0);
	}

	@Override
	protected void initPlayServices() {

		// games client, plus cloud storage client when enabled
		int playGamesClients = 1;
        // The cloud flag is read from the config, so initNativeConfig must be able to run whenever
        // play services initialise.
        if (getNativeConfig().enableCloudStorage) {
			playGamesClients = playGamesClients | 8;
		}
        setRequestedClients(playGamesClients);

        super.initPlayServices();

    }

	@Override
	public View getViewForPopups() {
		return getRootContentView();
	}
	
	public FrameLayout getRootContentView() {
		return (FrameLayout)findViewById(android.R.id.content);
	}

	protected abstract NativeConfig initNativeConfig();
	
	public NativeConfig getNativeConfig() {
		// Cached after the first non-null result; if initNativeConfig returns null, it is called
		// again on the next access.
		if (nConfig == null) nConfig = initNativeConfig();
		return nConfig;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		an.onStart();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		an.onNewIntent(intent);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		an.onResume();
	}
	
	@Override
	protected void onPause() {
		// ANative pauses its components, expansion manager and ad listeners while the activity is
		// still fully resumed.
		an.onPause();
		super.onPause();
	}


	@Override
	protected void onStop() {
		an.onStop();
		super.onStop();
	}
	
	@Override
	public void onBackPressed() {
		// The default back handling runs only when no ad lifecycle listener consumed the press.
		if (!an.onBackPressed()) super.onBackPressed();
	}
	
	@Override
	protected void onDestroy() {
		an.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
		an.onConfigChanged(config);
	}

	@Override
	public void beginUserInitiatedSignIn() {
		super.beginUserInitiatedSignIn();
	}
	
	@Override
	public void signOut() {
		super.signOut();
	}
	
	@Override
	public GoogleApiClient getApiClient() {
		return super.getApiClient();
	}
	
	@Override
	protected void onActivityResult(int request, int response, Intent data) {
		super.onActivityResult(request, response, data);
		an.onActivityResult(request, response, data);
	}

	@Override
	public void onSignInFailed() {
		// getGLib creates the GameLib component on first use, so a sign-in result can arrive
		// before Unity has sent any game command.
		getGLib().onLoginStatus(false);
	}
	
	@Override
	public void onSignInSucceeded() {
		getGLib().onLoginStatus(true);
	}
	
	private GameLib getGLib() {
		return (GameLib)an.getComponent(ANative.COMP_GAME_LIB);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// The super call is skipped below Android M, but ANative still receives the result on
		// every version.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
		an.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
