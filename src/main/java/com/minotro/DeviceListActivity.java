package com.minotro;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Lists the paired Bluetooth devices. The one the user picks is returned with its address and
 * name in EXTRA_DEVICE_ADDRESS and EXTRA_DEVICE_NAME.
 */
public class DeviceListActivity extends Activity implements AdapterView.OnItemClickListener {

	public static final String EXTRA_DEVICE_ADDRESS = "device_address";
	public static final String EXTRA_DEVICE_NAME = "device_name";

	private ArrayAdapter<String> mPairedDevicesArrayAdapter;
	private final java.util.ArrayList<BluetoothDevice> mDevices = new java.util.ArrayList<BluetoothDevice>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_list);
		setTitle(R.string.select_device);

		// Set result CANCELED in case the user backs out
		setResult(Activity.RESULT_CANCELED);

		mPairedDevicesArrayAdapter = new ArrayAdapter<String>(this, R.layout.device_name);
		ListView pairedListView = (ListView) findViewById(R.id.paired_devices);
		pairedListView.setAdapter(mPairedDevicesArrayAdapter);
		pairedListView.setOnItemClickListener(this);

		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter != null) {
			for (BluetoothDevice device : adapter.getBondedDevices()) {
				mDevices.add(device);
				mPairedDevicesArrayAdapter.add(device.getName() + "\n" + device.getAddress());
			}
		}
		if (mDevices.isEmpty()) {
			mPairedDevicesArrayAdapter.add(getResources().getText(R.string.none_paired).toString());
		}
	}

	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		if (position >= mDevices.size()) return;
		BluetoothDevice device = mDevices.get(position);
		Intent intent = new Intent();
		intent.putExtra(EXTRA_DEVICE_ADDRESS, device.getAddress());
		intent.putExtra(EXTRA_DEVICE_NAME, device.getName());
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
}
