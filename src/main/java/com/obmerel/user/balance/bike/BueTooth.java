/*
 * Keeps one shared Bluetooth LE link to a bike lock and drives a short timed command sequence over
 * it. startready stores a mode flag, makes sure an adapter exists, and scans for a device whose
 * MAC, with colons removed and lowercased, equals BikeBean's lock number. That device is connected
 * and its services discovered. Notifications are then enabled on the 6E400008 characteristic, and
 * writes go to the 6E400009 characteristic. About one second after discovery, handler1 writes the
 * password frame; about one second after that, handler2 writes one of two fixed frames chosen by
 * the flag. Incoming notifications update BikeBean, and stopBL clears connection state so
 * restartScan can begin again.
 */
package com.obmerel.user.balance.bike;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;

import com.obmerel.user.bean.BikeBean;
import com.obmerel.user.util.ILog;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * 蓝牙操作类
 */
@SuppressLint("NewApi")
public class BueTooth {
	/**
	 * volatile, together with the double-checked lock in getInstance, makes every caller see the
	 * one fully built instance.
	 */
	private static volatile BueTooth singBlueTooth;
	
	private BluetoothAdapter mBluetoothAdapter;
	private String mBluetoothDeviceAddress;
	BluetoothGatt mBluetoothGatt;
	private int mConnectionState;
	BluetoothGattCharacteristic mgattCharacteristicr;
	private Activity context;
	private boolean mScanning; //是否在扫描
	public static BueTooth getInstance() {
		if (singBlueTooth == null) {
			synchronized (BueTooth.class) {
				if (singBlueTooth == null) {
					singBlueTooth = new BueTooth();
				}
			}
		}
		return singBlueTooth;
	}
	
	
	/**
	 * Mode chosen by startready: 1 makes handler2 send the ccupdatelock frame, and any other value
	 * sends the ooupdatelock frame.
	 */
	private int flag=0;
	public void startready(int flag){
		this.flag=flag;
		if (checkBtIsValueble()) {
			scanLeDevice(true);
		}
	}
	
	public boolean isSupportLBE(){
		if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            return false;
        }
		return true;
	}
	
	public boolean checkBtIsValueble() {
		boolean flag = true;
		// The adapter is fetched again on each check and kept for scanLeDevice and connectbl.
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBluetoothAdapter == null) {
			flag = false;
		}else{
			if(!mBluetoothAdapter.isEnabled()){
				// enable() only starts switching the adapter on; scanLeDevice waits for it.
				mBluetoothAdapter.enable();
			}
		}
		return flag;
	}
	
	@SuppressLint("NewApi")
	private void scanLeDevice(final boolean enable) {
		if (enable) {
			// While the adapter is still turning on, the scan retries every 500 ms. postDelayed
			// with a Runnable runs that Runnable instead of handleMessage, so this retry does not
			// trigger ppupdatelock.
			if (mBluetoothAdapter.getState() == BluetoothAdapter.STATE_TURNING_ON) {
				handler1.postDelayed(new Runnable() {
					@Override
					public void run() {
						scanLeDevice(true);
					}
				}, 500);
				return;
			}
			mScanning = true;
			mBluetoothAdapter.startLeScan(mLeScanCallback);
		} else {
			mScanning = false;
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
		}
	}
	
	private BueTooth() {
	}
	
	// Device scan callback.
	@SuppressLint("NewApi")
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, int rssi,byte[] scanRecord) {
			ILog.e("lanya", device.getName()+device.getAddress());
			String macadd=device.getAddress().replace(":", "").toLowerCase();
			ILog.e("lanya mac", macadd);
			// Only the first matching advertisement connects. Once mBluetoothGatt is set, later
			// callbacks are ignored, and scanning stops before the connection starts.
			if(macadd.equals(BikeBean.getInstance().getLocknum())){
				if(mBluetoothGatt==null){
					scanLeDevice(false);
					connectbl(device,device.getAddress());
				}
			}
		}
	};
	
	public void stopBL(){
		if (mBluetoothGatt != null) {
			// Nulling timer1 and timer2 lets the next service discovery and password write
			// schedule fresh one-shot timers.
			mConnectionState = STATE_DISCONNECTED;
			if(mgattCharacteristicr!=null){
				mBluetoothGatt.setCharacteristicNotification(mgattCharacteristicr, false);
			}
			mBluetoothGatt.disconnect();
			mBluetoothGatt.close();
			mBluetoothGatt = null;
			mBluetoothDeviceAddress="";
			mgattCharacteristicr = null;
			timer1 = null;
			timer2 = null;
		}
	}
	
	public void restartScan(){
		stopBL();
		scanLeDevice(true);
	}
	
	protected Timer timer2 = null; 
	protected Timer timer1 = null; 
	
	/**
	 * Both handlers use the no-argument constructor, so they deliver on the Looper of the thread
	 * that builds the singleton. The timer threads post here so the writes run on that thread.
	 */
	protected Handler handler1 = new Handler() { 
		public void handleMessage(Message msg) { 
			ppupdatelock();
			super.handleMessage(msg); 
		} 
	};

	protected Handler handler2 = new Handler() { 
		public void handleMessage(Message msg) { 
			if(flag==1){
				ccupdatelock();
			}else{
				ooupdatelock();
			}
			super.handleMessage(msg); 
		} 
	};
	
	@SuppressLint("NewApi")
	public boolean connectbl(BluetoothDevice device,final String address) {
		if (mBluetoothAdapter == null || address == null) {
			return false;
		}
		// Previously connected device.  Try to reconnect.
		// 上次已经连接的地址，尝试重新连接
		if (mBluetoothDeviceAddress != null && address.equals(mBluetoothDeviceAddress)
				&& mBluetoothGatt != null) {
        // A GATT kept for the same address is reconnected with connect() rather than opening a
        // second one. false means that connect() call failed.
        if (mBluetoothGatt.connect()) {
            mConnectionState = STATE_CONNECTING;
            return true;
          } else {
            return false;
          }
		}
		// 不自动连接
		mBluetoothGatt = device.connectGatt(context, false, mGattCallback);
		// The address is recorded for the reuse check above. The rest of the connection proceeds
		// in mGattCallback.
		mBluetoothDeviceAddress = address;
		mConnectionState = STATE_CONNECTING;
		return true;
	}
	
	private static final int STATE_CONNECTED = 2;
	private static final int STATE_CONNECTING = 1;
	private static final int STATE_DISCONNECTED = 0;
	
	@SuppressLint("NewApi")
	private BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status,
				int newState) {
			// Service discovery starts only when the state is connected and a GATT is still held.
			// A disconnect tears everything down and turns scanning off, so a new attempt needs
			// restartScan or startready.
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				if(mBluetoothGatt != null){
					mConnectionState = STATE_CONNECTED;
					
					// 发现服务
					mBluetoothGatt.discoverServices();
					int ii=0;
					ii++;
				}
			}else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				stopBL();
				scanLeDevice(false);
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			// 获取支持的GATTServices
			List<BluetoothGattService> gattServices = gatt.getServices();
			if (gattServices == null) {
				return;
			}

			for (BluetoothGattService gattService : gattServices) {
				// Inside the 6E400007 service, the 6E400008 characteristic gets notifications
				// switched on locally and on each of its descriptors. The presence of the 6E400009
				// characteristic schedules the first write one second later.
				if (gattService.getUuid().toString().equalsIgnoreCase("6E400007-B5A3-F393-E0A9-E50E24DCCA9E")) {
					List<BluetoothGattCharacteristic> gattCharacteristics = gattService
							.getCharacteristics();
					for (final BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
						if (gattCharacteristic.getUuid().toString().equalsIgnoreCase("6E400008-B5A3-F393-E0A9-E50E24DCCA9E")) {
							mgattCharacteristicr = gattCharacteristic;
							// Characteristic 设置通知功能
							gatt.setCharacteristicNotification(gattCharacteristic,true);
							for (final BluetoothGattDescriptor descriptor : gattCharacteristic.getDescriptors()) {
								// 启用描述符通知
								descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
								gatt.writeDescriptor(descriptor);
							}
						}else if(gattCharacteristic.getUuid().toString().equalsIgnoreCase("6E400009-B5A3-F393-E0A9-E50E24DCCA9E")){
							// timer1 is created only when null, so repeated discovery callbacks
							// schedule the password write once until stopBL clears it.
							if(timer1==null){
								timer1 = new Timer();
								timer1.schedule(new TimerTask() {
									public void run() {
										Message message = new Message();
										message.what = 1;
										handler1.sendMessage(message);
									}
								}, 1000);
							}
						}
					}
				}
			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt,final BluetoothGattCharacteristic characteristic,int status) {
			int jkfk=0;
			jkfk++;
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt,BluetoothGattCharacteristic characteristic, int status) {
		}
		
		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
				final BluetoothGattCharacteristic characteristic) {
			byte[] rdata = characteristic.getValue();
			// Frames of at least four bytes that start with 0xAA are parsed: byte 1 selects the
			// field and byte 2 holds the value. For 0x30, a value of 0x00 sets lock state 2 and
			// 0x01 sets 1; other values leave the state as it was. Byte 2 is a signed Java byte,
			// so raw values above 127 reach setBllocalpowerpercent as negatives.
			if(rdata!=null&&rdata.length>3){
				if(rdata[0]==(byte)0xAA&&rdata[1]==(byte)0x20){
					BikeBean.getInstance().setBllocalpowerpercent(rdata[2]);
				}else if(rdata[0]==(byte)0xAA&&rdata[1]==(byte)0x30){
					if(rdata[2]==0x00){
						BikeBean.getInstance().setBllocallockstate(2);
					}else if(rdata[2]==0x01){
						BikeBean.getInstance().setBllocallockstate(1);
					}
				}
			}
		}
	};
	

	
	@SuppressLint("NewApi")
	public void ppupdatelock() {
		BluetoothGatt gatt = mBluetoothGatt;
		if (gatt != null) {
			BluetoothGattService mSVC = null;
			BluetoothGattCharacteristic mCH = null;
			mSVC = gatt
					.getService(UUID.fromString("6E400007-B5A3-F393-E0A9-E50E24DCCA9E"));
			mCH = mSVC.getCharacteristic(UUID
					.fromString("6E400009-B5A3-F393-E0A9-E50E24DCCA9E"));
			mCH.setValue(ppupdatelockbyte());
			gatt.writeCharacteristic(mCH);
			
			// After the password frame is written, handler2 is scheduled to send the follow-up
			// frame one second later. timer2 keeps this from being scheduled twice until stopBL
			// resets it.
			if(timer2==null){
				timer2 = new Timer();
				timer2.schedule(new TimerTask() {
					public void run() {
						Message message = new Message();
						message.what = 1;
						handler2.sendMessage(message);
					}
				}, 1000);
			}
		}
	}

	/**
	 * Unlike ppupdatelock, this method and ccupdatelock write once and schedule nothing afterward.
	 */
	public void ooupdatelock() {
		BluetoothGatt gatt = mBluetoothGatt;
		if (gatt != null) {
			BluetoothGattService mSVC = null;
			BluetoothGattCharacteristic mCH = null;
			mSVC = gatt
					.getService(UUID.fromString("6E400007-B5A3-F393-E0A9-E50E24DCCA9E"));
			mCH = mSVC.getCharacteristic(UUID
					.fromString("6E400009-B5A3-F393-E0A9-E50E24DCCA9E"));
			mCH.setValue(ooupdatelockbyte());
			gatt.writeCharacteristic(mCH);
		}
	}
	
	public void ccupdatelock() {
		BluetoothGatt gatt = mBluetoothGatt;
		if (gatt != null) {
			BluetoothGattService mSVC = null;
			BluetoothGattCharacteristic mCH = null;
			mSVC = gatt
					.getService(UUID.fromString("6E400007-B5A3-F393-E0A9-E50E24DCCA9E"));
			mCH = mSVC.getCharacteristic(UUID
					.fromString("6E400009-B5A3-F393-E0A9-E50E24DCCA9E"));
			mCH.setValue(ccupdatelockbyte());
			gatt.writeCharacteristic(mCH);
		}
	}
	
	
	private byte oxdataox(byte[] data,int len){
		// Returns the XOR of the first len bytes, starting from 0.
		byte krr=0;
		for (int i = 0; i < len; i++) {
			krr=(byte) (data[i]^krr);
		}
		return krr;
	}
	
	private byte[] ppupdatelockbyte(){
		// Only the low 24 bits of the password integer are sent, most significant byte first;
		// higher bits are dropped. For 0x123456 the frame is 55 41 12 34 56 64. The running XOR
		// goes 14, 06, 32, 64, so the last byte is 0x64.
		int kkinte=BikeBean.getInstance().getLockPWD1Int();
		byte[] resbytes=new byte[6];
		resbytes[0]=(byte) 0x55;
		resbytes[1]=(byte) 0x41;
		resbytes[2]=(byte) ((kkinte&0xff0000)>>16);
		resbytes[3]=(byte) ((kkinte&0xff00)>>8);
		resbytes[4]=(byte) (kkinte&0xff);
		resbytes[5]=oxdataox(resbytes,5);
		return resbytes;
	}
	
	private byte[] ooupdatelockbyte(){
		byte[] resbytes=new byte[4];
		resbytes[0]=(byte) 0x55;
		resbytes[1]=(byte) 0x10;
		resbytes[2]=(byte) 0x01;
		resbytes[3]=(byte) 0x44;
		return resbytes;
	}
	
	private byte[] ccupdatelockbyte(){
		byte[] resbytes=new byte[3];
		resbytes[0]=(byte) 0x55;
		resbytes[1]=(byte) 0x30;
		resbytes[2]=(byte) 0x65;
		return resbytes;
	}

}
