package host;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for a part of the Android host that Robolectric does otherwise: like the phone's Wi-Fi
 * service, getScanResults hands each caller a list of its own. Registered in
 * robolectric.properties.
 */
@Implements(WifiManager.class)
public class ShadowWifiManager extends org.robolectric.shadows.ShadowWifiManager {

	@Override
	@Implementation
	protected List<ScanResult> getScanResults() {
		List<ScanResult> results = super.getScanResults();
		return results == null ? new ArrayList<ScanResult>() : new ArrayList<ScanResult>(results);
	}
}
