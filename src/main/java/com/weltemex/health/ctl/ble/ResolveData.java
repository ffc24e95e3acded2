/*
 * Decodes packets from a BLE characteristic into static fields shared with the rest of the app.
 * DecodeRecvData sums every byte but the last into one byte. It accepts a packet only if it is at
 * least 16 bytes long and its last byte equals that sum, and byte 0 then picks the command.
 * Activity totals are built from multi-byte counters, high byte first. Profile bytes are stored as
 * unsigned values, and sleep records are appended to BLEManager's shared list. The remaining
 * listed commands only write to the log. Because all state is static, each field holds the value
 * from the last packet that set it.
 */
package com.weltemex.health.ctl.ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import com.weltemex.health.adapter.SleepData;
import com.weltemex.health.lcl.BLEManager;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class ResolveData {
	/**
	 * Set from command 7 and 9 packets; steps, calories and distance are unsigned 24-bit values,
	 * from 0 to 16777215.
	 */
	public static int steps = 0;
	public static int calories = 0;
	public static int distance = 0;
	public static int activityTime = 0;
	public static int dailyGoal = 0;
	private static ArrayList<String> data = new ArrayList<String>();
	/**
	 * Set from a command 66 packet, one unsigned byte each, so each ranges from 0 to 255.
	 */
	public static int mGender = 0;
	public static int mAge = 0;
	public static int mHeight = 0;
	public static int mWeight = 0;
	public static int mStride = 0;
	public static int mDeviceID = 0;

	private static Thread mThread;
	private static final String TAG = "SACHINTAG";

	/**
	 * *收到的数据来源
	 * 
	 * @param characterstic
	 */

	public static void DecodeRecvData(BluetoothGattCharacteristic characterstic) {

		// 校验checksum
		byte[] array = characterstic.getValue();
		// An empty value skips the loop and fails the 16-byte check, so nothing is decoded.
		int size = array.length;

		// Byte addition wraps, so this keeps the sum modulo 256; for example, bytes 0x90 and 0x80
		// sum to 0x10.
		byte checkdata = 0;
		for (int i = 0; i < size; i++) {
			// The last byte is left out because it holds the checksum being checked.
			if (i < size - 1) {
				checkdata += characterstic.getValue()[i];
			}
		}

		// 第length-1位表示校验和，取最低的一个字节比较
		if (size >= 16
				&& ((characterstic.getValue()[size - 1] & 0xFF) == (checkdata & 0xFF))) {

			// Byte 0 is compared as a signed byte, so only codes 0 to 127 can reach these cases.
			switch (characterstic.getValue()[0]) {
			case 1:
				Log.d(TAG, "case 1");
				break;
			case 2:
				Log.d(TAG, "case 2");

				break;
			case 5:
				Log.d(TAG, "case 5");

				break;
			case 7:
				Log.d(TAG, "case 7");

				// Byte 1 picks the sub-type: 0 carries steps and calories, 1 carries distance and
				// activity time, and any other value changes nothing.
				if ((characterstic.getValue()[1] & 0xFF) == 0) {

					// Three bytes, high byte first: 0x01 0x02 0x03 give 65536 + 512 + 3 = 66051.
					steps = (characterstic.getValue()[6] & 0xFF) * 65536
							+ (characterstic.getValue()[7] & 0xFF) * 256
							+ (characterstic.getValue()[8] & 0xFF);
					calories = (characterstic.getValue()[12] & 0xFF) * 65536
							+ (characterstic.getValue()[13] & 0xFF) * 256
							+ (characterstic.getValue()[14] & 0xFF);
				} else {
					int j = characterstic.getValue()[1] & 0xFF;
					if (j == 1) {
						distance = (characterstic.getValue()[6] & 0xFF) * 65536
								+ (characterstic.getValue()[7] & 0xFF) * 256
								+ (characterstic.getValue()[8] & 0xFF);
						// Two bytes, high byte first, so the range is 0 to 65535.
						activityTime = (characterstic.getValue()[9] & 0xFF)
								* 256 + (characterstic.getValue()[10] & 0xFF);
						if (steps / 100 > 100) {
						}

					}
				}
				break;
			case 8:
				Log.d(TAG, "case 8");

				break;
			/**
			 * 返回步数数据
			 */
			case 9:
				Log.d(TAG, "case 9");
				Log.i(TAG, "characterstic.getValue()[1]):" + (characterstic.getValue()[1] & 0xFF) * 256 + ":" + (characterstic.getValue()[1] & 0xFF) + ":" + characterstic.getValue()[1]);
				Log.i(TAG, "characterstic.getValue()[2]):" + (characterstic.getValue()[2] & 0xFF) * 256 + ":" + (characterstic.getValue()[2] & 0xFF) + ":" + characterstic.getValue()[2]);
				Log.i(TAG, "characterstic.getValue()[3]):" + (characterstic.getValue()[3] & 0xFF) * 256 + ":" + (characterstic.getValue()[3] & 0xFF) + ":" + characterstic.getValue()[3]);

				// In this command steps start at byte 1; for example, 0x00 0x27 0x10 gives 9984 +
				// 16 = 10000.
				steps = (characterstic.getValue()[1] & 0xFF) * 65536
						+ (characterstic.getValue()[2] & 0xFF) * 256
						+ (characterstic.getValue()[3] & 0xFF);
				calories = (characterstic.getValue()[7] & 0xFF) * 65536
						+ (characterstic.getValue()[8] & 0xFF) * 256
						+ (characterstic.getValue()[9] & 0xFF);
				distance = (characterstic.getValue()[10] & 0xFF) * 65536
						+ (characterstic.getValue()[11] & 0xFF) * 256
						+ (characterstic.getValue()[12] & 0xFF);

				Log.i(TAG, "Setps:" + steps);

				break;
			case 11:
				Log.d(TAG, "case 11");

				break;
			case 0X29:
				Log.d(TAG, "read data from pedo case 41");
				// Logs unsigned bytes from index 1, bounded by the packet length; a 16-byte packet
				// logs indices 1 to 15, checksum included.
				for (int i = 0; i < 16 && i + 1 < size; i++) {
					Log.d(TAG, "characterstic.getValue()[" + (i + 1) + "]"
							+ (characterstic.getValue()[(i + 1)] & 0xFF));

				}

				break;
			case 0x2B:
				Log.d(TAG, "case 43");

				for (int i = 0; i < 16 && i + 1 < size; i++) {
					Log.d(TAG, "characterstic.getValue()[" + (i + 1) + "]"
							+ (characterstic.getValue()[(i + 1)] & 0xFF));

				}

				break;
			case 0x2E:
				Log.d(TAG, "case 46");

				for (int i = 0; i < 16 && i + 1 < size; i++) {
					Log.d(TAG, "characterstic.getValue()[" + (i + 1) + "]"
							+ (characterstic.getValue()[(i + 1)] & 0xFF));

				}

				break;
			case 65:
				Log.d(TAG, "case 65");

				Log.v("ResolveData", "characteristic == " + characterstic);

				int recvData = characterstic.getValue()[1] & 0xFF;

				break;
			/**
			 * 读取用户数据
			 */
			case 66:
				// Gender, age, height, weight and stride are read in that order from bytes 1 to 5.
				mGender = characterstic.getValue()[1] & 0xFF;
				mAge = characterstic.getValue()[2] & 0xFF;
				mHeight = characterstic.getValue()[3] & 0xFF;
				mWeight = characterstic.getValue()[4] & 0xFF;
				mStride = characterstic.getValue()[5] & 0xFF;

				Log.i(TAG, "mGender:" + mGender + "mAge:" + mAge + "mHeight:"
						+ mHeight + "mWeight:" + mWeight + ",mStride" + mStride);

				break;
			/**
			 * 获取睡眠数据
			 */
			case 67:
				
				// This local hides the static list of the same name inside this case.
				byte[] data = characterstic.getValue();

				if (data != null && data.length > 0) {
					// Byte 1 becomes two uppercase hex digits, and only the value 0xF0 marks a
					// sleep record.
					String state = String.format("%02X", data[1]);

					if (state.equals("F0")) {
						SleepData tempSleep = new SleepData();
						// Date bytes are kept as their two-digit hex text, so byte 0x24 becomes
						// "24".
						tempSleep.year = String.format("%02X", data[2]);
						tempSleep.month = String.format("%02X", data[3]);
						tempSleep.day = String.format("%02X", data[4]);
						tempSleep.timeIndex = data[5] & 0xff;

						// Bytes 7 to 14 are copied only when byte 6 is 0xFF.
						tempSleep.sportSleepFlag  = String.format("%02X", data[6]).equals("FF");

						if (tempSleep.sportSleepFlag ) {
			
							// The shared BLEManager flag is only set here, never cleared.
							BLEManager.getInstance().nextDayFlag = true;
							tempSleep.FF = data[7];
							tempSleep.GG = data[8];
							tempSleep.HH = data[9];
							tempSleep.II = data[10];
							tempSleep.JJ = data[11];
							tempSleep.KK = data[12];
							tempSleep.LL = data[13];
							tempSleep.MM = data[14];

						}
						// The record is kept only when BLEManager.isSameBean accepts its time
						// index; otherwise it is dropped.
						if(BLEManager.getInstance().isSameBean(tempSleep.timeIndex)){
						BLEManager.getInstance().sleepDataList.add(tempSleep);
						}

					}

				}

				break;
			case 75:
				Log.d(TAG, "case 75");

				break;

			}
		}
	}

	private static void syncDataThread(byte data) {
		// Only the reference is dropped; an earlier thread is not stopped or joined.
		if (mThread != null) {
			mThread = null;
		}

		mThread = new Thread() {

			@Override
			public void run() {
			}

		};

		mThread.start();
	}



}
