/*
 * Builds the 16-byte command packets that the bracelet service writes. setTime and getCommand
 * choose the command byte and parameters, and packet lays them out and appends the checksum.
 */
package com.weltemex.health.ctl.ble;

import java.util.Calendar;

/**
 * 发给手环的命令包：共16字节，第0字节为命令，第1~14字节为参数，
 * 第15字节为前15字节之和的低8位（与ResolveData校验回复包的方法相同）
 */
public class TransmitData {
	// 要读取睡眠数据的日期：0为今天，1为昨天……29
	public static int sleepDayIndex = 0;

	/**
	 * 同步时间（命令0x01），日期时间用BCD码，与手环回传的日期格式相同。成功回复01，失败回复81
	 */
	public static byte[] setTime() {
		Calendar c = Calendar.getInstance();
		return packet(0x01, bcd(c.get(Calendar.YEAR) % 100), bcd(c.get(Calendar.MONTH) + 1),
				bcd(c.get(Calendar.DAY_OF_MONTH)), bcd(c.get(Calendar.HOUR_OF_DAY)),
				bcd(c.get(Calendar.MINUTE)), bcd(c.get(Calendar.SECOND)));
	}

	/**
	 * 9：开启实时步数（0x09，回复09，失败89）；11：关闭实时步数（0x0B）；
	 * 43：读取sleepDayIndex那天的睡眠数据（0x43，回复43，失败C3）
	 */
	public static byte[] getCommand(int cmd) {
		if (cmd == 43) {
			// With sleepDayIndex 1 the packet starts 43 01 and its checksum is 0x44. By contrast,
			// getCommand(9) gives 09, then zeros, then checksum 09.
			return packet(0x43, sleepDayIndex);
		}
		return packet(cmd);
	}

	private static byte[] packet(int cmd, int... params) {
		byte[] data = new byte[16];
		data[0] = (byte) cmd;
		for (int i = 0; i < params.length; i++) {
			data[i + 1] = (byte) params[i];
		}
		int sum = 0;
		for (int i = 0; i < 15; i++) {
			// Summing signed bytes still leaves the correct low 8 bits once the total is cast back
			// to byte.
			sum += data[i];
		}
		data[15] = (byte) sum;
		return data;
	}

	private static int bcd(int value) {
		// Two decimal digits become two hex nibbles: 59 gives 5*16+9 = 89, which is sent as 0x59.
		return value / 10 * 16 + value % 10;
	}
}
