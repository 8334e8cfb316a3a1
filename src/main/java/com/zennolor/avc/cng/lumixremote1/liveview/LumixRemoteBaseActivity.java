/*
 * Base activity for screens that need the camera service. It starts and binds the service on
 * create, keeps the service's control interface once connected, and unbinds on destroy. Subclasses
 * react through onCameraServiceConnected and onCameraServiceDisconnected. Mode-button clicks
 * either switch to the live view through the service, finishing this screen on its next pause, or
 * open an options menu whose items launch setup, help and terms screens.
 */
package com.zennolor.avc.cng.lumixremote1.liveview;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Menu;
import android.view.MenuItem;

import com.zennolor.avc.cng.lumixremote1.R;
import com.zennolor.avc.cng.lumixremote1.cameraservice.CameraService;
import com.zennolor.avc.cng.lumixremote1.cameraservice.IControl;
import com.zennolor.avc.cng.lumixremote1.setup.ConnectionSetupActivity;
import com.zennolor.avc.cng.lumixremote1.setup.LiveViewSetupActivity;
import com.zennolor.avc.cng.lumixremote1.setup.WebViewActivity;
import com.zennolor.avc.cng.lumixremote1.widget.ModeButtons;

public class LumixRemoteBaseActivity extends Activity implements ModeButtons.Listener {
    /**
     * Set once another screen is launched through mControl, so the next onPause finishes this one.
     */
    private boolean mFinishRequested = false;
    /**
     * Null until the service connects; startActivity dereferences it.
     */
    private IControl mControl = null;

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            CameraService.CameraBinder binder = (CameraService.CameraBinder) service;
            mControl = binder.getControl();
            onCameraServiceConnected(binder);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            onCameraServiceDisconnected();
        }
    };

    /**
     * Called after mControl has been set; empty here so subclasses can override it.
     */
    protected void onCameraServiceConnected(CameraService.CameraBinder binder) {

    }

    protected void onCameraServiceDisconnected() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent cameraService = new Intent(this, CameraService.class);
        // Starting as well as binding keeps the service running after this activity unbinds.
        startService(cameraService);
        bindService(cameraService, mServiceConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        unbindService(mServiceConnection);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Ends this screen once the launched screen has moved it to the background.
        if (mFinishRequested) {
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRecButtonClicked() {
        startActivity(LiveViewActivity.class);
    }

    @Override
    public void onSetupButtonClicked() {
        openOptionsMenu();
    }

    private void startActivity(Class<?> cls) {
        Intent intent = new Intent(this, cls);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The launch goes through the service's control interface, not through this activity.
        mControl.startActivity(intent);
        mFinishRequested = true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Cleared and rebuilt every time the menu opens, so the four items never accumulate.
        menu.clear();
        menu.add(Menu.NONE, Menu.FIRST + 1, Menu.NONE, R.string.setup_connect);
        menu.add(Menu.NONE, Menu.FIRST + 2, Menu.NONE, R.string.setup_liveview);
        menu.add(Menu.NONE, Menu.FIRST + 3, Menu.NONE, R.string.setup_help);
        menu.add(Menu.NONE, Menu.FIRST + 4, Menu.NONE, R.string.setup_terms);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The base result is returned whatever item was chosen.
        boolean ret = super.onOptionsItemSelected(item);

        //MENU ENTER
        Intent intent;
        switch (item.getItemId()) {
            case Menu.FIRST + 1: {
                intent = new Intent(this, ConnectionSetupActivity.class);
                // Started for a result with request code 0.
                startActivityForResult(intent, 0);
                break;
            }
            case Menu.FIRST + 2: {
                intent = new Intent(this,LiveViewSetupActivity.class);
                startActivity(intent);
                break;
            }
            case Menu.FIRST + 3: {
                intent = new Intent(this,WebViewActivity.class);
                // The extra is the item id minus Menu.FIRST + 1; with Menu.FIRST = 1, help (id 4)
                // gives 2 and terms (id 5) gives 3.
                intent.putExtra("webView", item.getItemId() - (Menu.FIRST + 1) );
                startActivity(intent);
                break;
            }
            case Menu.FIRST + 4: {
                intent = new Intent(this,WebViewActivity.class);
                intent.putExtra("webView", item.getItemId() - (Menu.FIRST + 1) );
                startActivity(intent);
                break;
            }
        }

        return ret;
    }
}
