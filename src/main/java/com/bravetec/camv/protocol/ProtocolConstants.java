/*
 * Holds the numeric codes and fixed-layout byte records of a binary protocol, and builds each
 * outgoing record as a byte array with its fields at fixed offsets. Integers are written with
 * ByteUtils.intToBytesLE or shortToBytesLE, strings with String.getBytes in the platform default
 * charset, and dates as the 8-byte DateTime record: a 2-byte year, then month, day, weekday, hour,
 * minute and second. Each build method fills a freshly allocated, zeroed array, so any slot it
 * does not write goes out as zero bytes. Nested classes without a build method only name the
 * fields of a layout, and TextResponse, ChannelLabel, DateTime and TextFlagsRecord decode byte
 * arrays back into fields. DateTimeBytes, ShortDateBytes, buildx, buildy and buildz instead return
 * a static array that every caller shares.
 */
package com.bravetec.camv.protocol;

import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Every member is a static constant or a nested type, so the class keeps no instance state. Its
 * non-static nested classes, such as ChannelGroup and IntPairFlags, can still only be created
 * through an enclosing instance of it.
 */
public class ProtocolConstants {
	/**
	 * Codes written as hex literals. Each name spells its own value in four hex digits, so
	 * CODE_0350 is 0x350, which is 848.
	 */
	public static final int CODE_01FF = 0x01ff;
	public static final int CODE_02FF = 0x02ff;
	public static final int CODE_0300 = 0x0300;
	public static final int CODE_0301 = 0x0301;
	public static final int CODE_0350 = 0x0350;
	public static final int CODE_0351 = 0x0351;

	public static final int CODE_0320 = 0x0320;
	public static final int CODE_0321 = 0x0321;
	public static final int CODE_0322 = 0x0322;
	public static final int CODE_0323 = 0x0323;
	public static final int CODE_0324 = 0x0324;
	public static final int CODE_0325 = 0x0325;
	public static final int CODE_0326 = 0x0326;
	public static final int CODE_0327 = 0x0327;
	public static final int CODE_0328 = 0x0328;
	public static final int CODE_0329 = 0x0329;
	public static final int CODE_032A = 0x032a;
	public static final int CODE_032B = 0x032b;
	public static final int CODE_032C = 0x032c;
	public static final int CODE_032D = 0x032d;
	public static final int CODE_0330 = 0x0330;
	public static final int CODE_0331 = 0x0331;
	public static final int CODE_0332 = 0x0332;
	public static final int CODE_0333 = 0x0333;
	public static final int CODE_0340 = 0x0340;
	public static final int CODE_0341 = 0x0341;

	public static final int CODE_0342 = 0x0342;
	public static final int CODE_0343 = 0x0343;
	public static final int CODE_0344 = 0x0344;
	public static final int CODE_0345 = 0x0345;
	public static final int CODE_0346 = 0x0346;
	public static final int CODE_0347 = 0x0347;

	public static final int CODE_0310 = 0x0310;
	public static final int CODE_0311 = 0x0311;
	public static final int CODE_0312 = 0x0312;
	public static final int CODE_0313 = 0x0313;
	public static final int CODE_0314 = 0x0314;
	public static final int CODE_0315 = 0x0315;
	public static final int CODE_0316 = 0x0316;
	public static final int CODE_0317 = 0x0317;
	public static final int CODE_0318 = 0x0318;
	public static final int CODE_0319 = 0x0319;
	public static final int CODE_031C = 0x031c;
	public static final int CODE_031D = 0x031d;

	public static final int CODE_031A = 0x031a;
	public static final int CODE_031B = 0x031b;

	public static final int CODE_0400 = 0x0400;
	public static final int CODE_0401 = 0x0401;
	public static final int CODE_0402 = 0x0402;
	public static final int CODE_0403 = 0x0403;

	public static final int CODE_0360 = 0x0360;
	public static final int CODE_0361 = 0x0361;
	public static final int CODE_0362 = 0x0362;
	public static final int CODE_0363 = 0x0363;

	public static final int CODE_0370 = 0x0370;
	public static final int CODE_0371 = 0x0371;
	public static final int CODE_0372 = 0x0372;
	public static final int CODE_0373 = 0x0373;
	public static final int CODE_0380 = 0x0380;
	public static final int CODE_0381 = 0x0381;
	public static final int CODE_1001 = 0x1001;
	public static final int CODE_1FFF = 0x1fff;
	public static final int CODE_1002 = 0x1002;
	public static final int CODE_0390 = 0x0390;
	public static final int CODE_0391 = 0x0391;
	public static final int CODE_0392 = 0x0392;
	public static final int CODE_03A0 = 0x03a0;
	public static final int CODE_03A1 = 0x03a1;

	public static final int CODE_03B0 = 0x03b0;
	public static final int CODE_03B1 = 0x03b1;

	public static final int CODE_0500 = 0x0500;
	public static final int CODE_0501 = 0x0501;
	public static final int CODE_0502 = 0x0502;
	public static final int CODE_0503 = 0x0503;

	/**
	 * The KIND_, STATE_, INDEX_, LEVEL_, STATUS_, OPTION_, MODE_, TYPE_, FORMAT_ and SETTING_
	 * groups reuse the same small values. A bare 3 therefore cannot tell which group it came from;
	 * the group has to come from the field the value is read from or written to.
	 */
	public static final int KIND_0 = 0;
	public static final int KIND_1 = 1;
	public static final int KIND_2 = 2;
	public static final int KIND_3 = 3;
	public static final int KIND_4 = 4;
	public static final int KIND_5 = 5;
	public static final int KIND_6 = 6;
	public static final int KIND_7 = 7;
	public static final int KIND_8 = 8;
	public static final int KIND_9 = 9;
	public static final int KIND_16 = 16;
	public static final int KIND_17 = 17;
	public static final int KIND_18 = 18;
	public static final int KIND_19 = 19;
	public static final int KIND_20 = 20;
	public static final int KIND_21 = 21;
	public static final int STATE_0 = 0;
	public static final int STATE_1 = 1;
	public static final int STATE_2 = 2;
	public static final int STATE_3 = 3;
	public static final int STATE_4 = 4;
	public static final int STATE_5 = 5;
	public static final int STATE_6 = 6;
	public static final int STATE_7 = 7;
	public static final int STATE_16 = 16;
	public static final int STATE_17 = 17;
	/**
	 * Decimal literals whose names give the value in hex: 240 is 0xF0 and 241 is 0xF1.
	 */
	public static final int CODE_00F0 = 240;
	public static final int CODE_00F1 = 241;
	public static final int INDEX_0 = 0;
	public static final int INDEX_1 = 1;
	public static final int INDEX_2 = 2;
	public static final int INDEX_3 = 3;
	public static final int INDEX_4 = 4;
	public static final int INDEX_5 = 5;
	public static final int INDEX_6 = 6;
	public static final int INDEX_7 = 7;
	public static final int INDEX_8 = 8;
	public static final int INDEX_9 = 9;
	public static final int INDEX_10 = 10;
	public static final int INDEX_11 = 11;
	public static final int INDEX_12 = 12;
	public static final int INDEX_13 = 13;
	public static final int INDEX_14 = 14;
	public static final int INDEX_15 = 15;
	public static final int INDEX_16 = 16;
	public static final int INDEX_17 = 17;
	public static final int INDEX_18 = 18;
	public static final int INDEX_19 = 19;
	public static final int INDEX_20 = 20;
	public static final int INDEX_21 = 21;
	public static final int INDEX_22 = 22;
	public static final int INDEX_23 = 23;
	public static final int INDEX_24 = 24;
	public static final int INDEX_25 = 25;
	public static final int INDEX_26 = 26;
	public static final int INDEX_27 = 27;
	public static final int INDEX_28 = 28;
	public static final int INDEX_29 = 29;
	public static final int INDEX_30 = 30;
	public static final int INDEX_31 = 31;
	public static final int INDEX_32 = 32;
	public static final int INDEX_33 = 33;
	public static final int INDEX_34 = 34;
	public static final int INDEX_35 = 35;
	public static final int LEVEL_0 = 0;
	public static final int LEVEL_1 = 1;
	public static final int LEVEL_2 = 2;
	public static final int LEVEL_3 = 3;
	public static final int LEVEL_4 = 4;
	public static final int LEVEL_5 = 5;
	public static final int STATUS_0 = 0;
	public static final int STATUS_1 = 1;
	public static final int STATUS_2 = 2;
	public static final int OPTION_0 = 0;
	public static final int OPTION_1 = 1;
	public static final int OPTION_2 = 2;
	public static final int OPTION_3 = 3;
	public static final int OPTION_4 = 4;
	public static final int OPTION_5 = 5;
	public static final int OPTION_6 = 6;
	public static final int OPTION_7 = 7;
	public static final int OPTION_8 = 8;
	public static final int OPTION_9 = 9;
	public static final int OPTION_10 = 10;
	public static final int MODE_0 = 0;
	public static final int MODE_1 = 1;
	public static final int MODE_2 = 2;
	public static final int MODE_3 = 3;
	public static final int TYPE_0 = 0;
	public static final int TYPE_1 = 1;
	public static final int TYPE_2 = 2;
	public static final int TYPE_3 = 3;
	public static final int FORMAT_0 = 0;
	public static final int FORMAT_1 = 1;
	public static final int FORMAT_2 = 2;
	public static final int FORMAT_3 = 3;
	/**
	 * These are typed byte, unlike the int groups, so they fit the byte flag parameters of the
	 * build methods without a cast.
	 */
	public static final byte SWITCH_0 = 0;
	public static final byte SWITCH_1 = 1;
	public static final int SETTING_0 = 0;
	public static final int SETTING_1 = 1;
	public static final int SETTING_2 = 2;

	public static final int SETTING_3 = 3;

	public static final int SETTING_4 = 4;
	public static final int SETTING_5 = 5;
	public static final int SETTING_6 = 6;
	public static final int SETTING_7 = 7;
	public static final int SETTING_8 = 8;
	public static final int SETTING_9 = 9;
	public static final int SETTING_10 = 10;
	public static final int SETTING_11 = 11;
	public static final int SETTING_12 = 12;
	/**
	 * From here on the codes are written in decimal and the suffix gives the same value in hex.
	 * For example, 1088 is 0x440 and 1536 is 0x600.
	 */
	public static final int CODE_0440 = 1088;
	public static final int CODE_0441 = 1089;
	public static final int CODE_0442 = 1090;
	public static final int CODE_0443 = 1091;
	public static final int CODE_0600 = 1536;
	public static final int CODE_0601 = 1537;
	/**
	 * Byte-typed like the SWITCH_ pair, so they can be passed directly as a builder's flag or
	 * option byte.
	 */
	public static final byte TOGGLE_0 = 0;
	public static final byte TOGGLE_1 = 1;
	public static final int CODE_0602 = 1538;
	public static final int CODE_0603 = 1539;
	public static final int CODE_0604 = 1540;
	public static final int CODE_0605 = 1541;

	public static final byte ACTION_1 = 1;
	public static final byte ACTION_2 = 2;

	public static final byte ACTION_3 = 3;
	public static final byte ACTION_4 = 4;
	public static final byte ACTION_5 = 5;
	public static final int CODE_0606 = 1542;
	public static final int CODE_0607 = 1543;
	public static final int CODE_0608 = 1544;
	public static final int CODE_0609 = 1545;
	public static final byte REQUEST_1 = 1;
	public static final byte REQUEST_2 = 2;
	public static final byte REQUEST_3 = 3;
	public static final byte REQUEST_4 = 4;
	public static final byte REQUEST_5 = 5;
	public static final int CODE_0420 = 1056;
	public static final int CODE_0421 = 1057;
	public static final int CODE_0422 = 1058;
	public static final int CODE_0423 = 1059;
	public static final int CODE_055A = 1370;
	public static final int CODE_055B = 1371;
	public static final int CODE_055C = 1372;
	public static final int CODE_055D = 1373;
	public static final int CODE_4005 = 16389;
	public static final int CODE_4006 = 16390;
	public static final int CODE_4007 = 16391;
	public static final int CODE_4008 = 16392;
	/**
	 * 0xFF001004 is above Integer.MAX_VALUE, so it is stored as its two's-complement int.
	 * 4278194180 minus 2^32 gives -16773116, and the next constant follows at -16773115.
	 */
	public static final int CODE_FF001004 = -16773116;
	public static final int CODE_FF001005 = -16773115;
	/**
	 * 0x7F000000 is 2130706432, and this run counts up from there. The top bit is clear, so these
	 * stay positive.
	 */
	public static final int CODE_7F000002 = 2130706434;
	public static final int CODE_7F000003 = 2130706435;
	public static final int CODE_7F000004 = 2130706436;
	public static final int CODE_7F000005 = 2130706437;
	public static final byte CHOICE_0 = 0;
	public static final byte CHOICE_1 = 1;
	public static final byte CHOICE_2 = 2;
	public static final int CODE_0614 = 1556;
	public static final int CODE_0615 = 1557;
	public static final int CODE_7F000006 = 2130706438;
	/**
	 * 65536 is 0x10000, one past the largest 16-bit value. A (short) cast of any of these, as
	 * ShortHeaderPacket.build needs, drops the high part: (short) 65537 is 1.
	 */
	public static final int CODE_10000 = 65536;
	public static final int CODE_10001 = 65537;
	public static final int CODE_10002 = 65538;
	public static final int CODE_10003 = 65539;
	public static final int CODE_060A = 1546;
	public static final int CODE_060B = 1547;
	public static final int CODE_060C = 1548;
	public static final int CODE_060D = 1549;
	public static final int CODE_060E = 1550;
	public static final int CODE_060F = 1551;
	public static final int CODE_0610 = 1552;
	public static final int CODE_0611 = 1553;
	public static final int CODE_0612 = 1554;
	public static final int CODE_0613 = 1555;
	public static final int CODE_0800 = 2048;
	public static final int CODE_0801 = 2049;
	public static final int CODE_0720 = 1824;
	public static final int CODE_0721 = 1825;
	public static final int DEFAULT_VALUE = 0;
	public static final int CODE_7F000000 = 2130706432;
	public static final int CODE_7F000001 = 2130706433;
	public static final int CODE_0802 = 2050;
	public static final int CODE_0803 = 2051;
	public static final int CODE_0804 = 2052;
	public static final int CODE_0805 = 2053;
	public static final int CODE_0732 = 1842;
	public static final int CODE_0733 = 1843;
	public static final int CODE_0734 = 1844;
	public static final int CODE_0735 = 1845;
	public static final int CODE_0730 = 1840;
	public static final int CODE_0731 = 1841;
	public static final int CODE_0700 = 1792;
	public static final int CODE_0701 = 1793;
	public static final int CODE_0702 = 1794;
	public static final int CODE_05A4 = 1444;
	public static final int CODE_05A5 = 1445;
	public static final int CODE_1000A = 65546;
	public static final int CODE_1000B = 65547;
	public static final int CODE_05B4 = 1460;
	public static final int CODE_05B5 = 1461;
	public static final int CODE_05B6 = 1462;
	public static final int CODE_05B7 = 1463;
	public static final int CODE_05B0 = 1456;
	public static final int CODE_05B1 = 1457;
	public static final int CODE_05B2 = 1458;
	public static final int CODE_05B3 = 1459;
	public static final int CODE_05C0 = 1472;
	public static final int CODE_05C1 = 1473;
	public static final int CODE_05C2 = 1474;
	public static final int CODE_05C3 = 1475;
	/**
	 * 0x30000000 is 805306368. The run is consecutive through 0x30000019 (805306393), then jumps
	 * to 0x3000002A (805306410).
	 */
	public static final int CODE_30000000 = 805306368;
	public static final int CODE_30000001 = 805306369;
	public static final int CODE_30000002 = 805306370;
	public static final int CODE_30000003 = 805306371;
	public static final int CODE_30000004 = 805306372;
	public static final int CODE_30000005 = 805306373;
	public static final int CODE_30000006 = 805306374;
	public static final int CODE_30000007 = 805306375;
	public static final int CODE_30000008 = 805306376;
	public static final int CODE_30000009 = 805306377;
	public static final int CODE_3000000A = 805306378;
	public static final int CODE_3000000B = 805306379;
	public static final int CODE_3000000C = 805306380;
	public static final int CODE_3000000D = 805306381;
	public static final int CODE_3000000E = 805306382;
	public static final int CODE_3000000F = 805306383;
	public static final int CODE_30000010 = 805306384;
	public static final int CODE_30000011 = 805306385;
	public static final int CODE_30000012 = 805306386;
	public static final int CODE_30000013 = 805306387;
	public static final int CODE_30000014 = 805306388;
	public static final int CODE_30000015 = 805306389;
	public static final int CODE_30000016 = 805306390;
	public static final int CODE_30000017 = 805306391;
	public static final int CODE_30000018 = 805306392;
	public static final int CODE_30000019 = 805306393;
	public static final int CODE_3000002A = 805306410;
	public static final int CODE_3000002B = 805306411;

	/**
	 * The fields only name the layout; the static build ignores them and works from its argument.
	 */
	public static class IntCodePacket {
		int code;
		byte[] payload = new byte[4];

		/**
		 * Returns 8 bytes: the four encoded bytes of code at offset 0, then four zero bytes that
		 * fill the payload slot.
		 */
		public static byte[] build(int code) {
			byte[] buffer = new byte[4 + 4];
			byte[] heading = ByteUtils.intToBytesLE(code);
			System.arraycopy(heading, 0, buffer, 0, 4);
			return buffer;
		}
	}

	/**
	 * Same 8-byte shape as IntCodePacket. Every IntPacket class further down that has a build
	 * method produces exactly this layout: one int at 0 followed by four zeros.
	 */
	public static class IntValuePacket {
		int value;
		byte[] payload = new byte[4];

		public static byte[] build(int value) {
			byte[] buffer = new byte[4 + 4];
			byte[] valueHeader = ByteUtils.intToBytesLE(value);
			System.arraycopy(valueHeader, 0, buffer, 0, 4);

			return buffer;
		}
	}

	public static class IntTripleBytePacket {
		int first, second, third;
		char flag;
		byte[] payload = new byte[3];

		/**
		 * Builds 16 bytes: the three ints at 0, 4 and 8, the flag byte at 12, and bytes 13 to 15
		 * left zero.
		 */
		public static byte[] build(int first, int second, int third, byte flag) {
			byte[] buffer = new byte[4 + 4 + 4 + 4];

			byte[] firstBytes = ByteUtils.intToBytesLE(first);
			byte[] secondBytes = ByteUtils.intToBytesLE(second);
			byte[] thirdBytes = ByteUtils.intToBytesLE(third);

			System.arraycopy(firstBytes, 0, buffer, 0, 4);
			System.arraycopy(secondBytes, 0, buffer, 4, 4);
			System.arraycopy(thirdBytes, 0, buffer, 8, 4);

			// The flag sits right after the three ints, at 4 + 4 + 4 = 12.
			buffer[4 + 4 + 4] = flag;

			return buffer;
		}
	}

	public static class SizedBlockPacket {
		int code;
		int trailer;
		byte[] body = new byte[800];
		byte[] padding = new byte[4];

		/**
		 * Builds 812 bytes: code at 0, exactly 800 bytes of body at 4, trailer at 804, and four
		 * zero bytes at 808. body must hold at least 800 bytes or arraycopy throws
		 * IndexOutOfBoundsException; bytes beyond the first 800 are not sent.
		 */
		public static byte[] build(int code, byte[] body, int trailer) {
			byte[] buffer = new byte[804 + 4 + 4];
			byte[] aHeading = ByteUtils.intToBytesLE(code);
			byte[] endpad = ByteUtils.intToBytesLE(trailer);

			System.arraycopy(aHeading, 0, buffer, 0, 4);
			System.arraycopy(body, 0, buffer, 4, 800);
			System.arraycopy(endpad, 0, buffer, 804, 4);
			return buffer;
		}
	}

	public static class NamedIntPairPacket {
		int first;
		int second;
		byte[] name = new byte[64];
		byte[] payload = new byte[4];

		/**
		 * Builds 76 bytes: first at 0, second at 4, the name in a zero-filled 64-byte slot at 8,
		 * and four zero bytes at 72. A name whose default-charset encoding exceeds 64 bytes throws
		 * on the copy into nameBuffer. A name of exactly 64 bytes leaves no zero byte after it.
		 */
		public static byte[] build(int first, int second, String name) {
			byte[] buffer = new byte[4 + 4 + 64 + 4];
			byte[] firstBytes = ByteUtils.intToBytesLE(first);
			byte[] secondBytes = ByteUtils.intToBytesLE(second);
			byte[] nameBuffer = new byte[64];
			byte[] nameBytes = name.getBytes();
			System.arraycopy(nameBytes, 0, nameBuffer, 0, nameBytes.length);
			System.arraycopy(firstBytes, 0, buffer, 0, 4);
			System.arraycopy(secondBytes, 0, buffer, 4, 4);
			System.arraycopy(nameBuffer, 0, buffer, 8, 64);
			return buffer;
		}
	}

	public static class NamedRecord {
		int first;
		int second;
		byte[] header = new byte[8];
		byte[] name = new byte[64];
		byte[] trailer = new byte[8];

		/**
		 * 88 is the sum of the layout: two 4-byte ints plus the 8-, 64- and 8-byte arrays.
		 */
		public static int size() {
			return 88;
		}
	}

	public static class TimeRangeSearchRequest {
		int code;
		char flag;
		byte start[] = new byte[8];
		byte end[] = new byte[8];
		byte[] payload = new byte[3];

		/**
		 * Builds 24 bytes: code at 0, the start DateTime at 4, the end DateTime at 12, flag at 20,
		 * and three zero bytes. start and end are epoch milliseconds read as GMT. Seconds are
		 * always written as 0, so 10:15:42 is sent as 10:15:00. Example: start 0 becomes year
		 * 1970, month 1, day 1, weekday 5 (Calendar's Thursday), 00:00:00.
		 */
		public static byte[] build(int code, long start, long end, byte flag) {
			// TimeZone.getTimeZone returns GMT for any ID it does not recognise, so the lowercase
			// "gmt" yields GMT either way.
			Calendar s = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
			Calendar e = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
			s.setTimeInMillis(start);
			e.setTimeInMillis(end);

			// Prints to standard output using Calendar.MONTH as it is, which is zero-based. The
			// byte actually sent adds one.
			System.out.println("search from " + s.get(Calendar.YEAR) + "/" + s.get(Calendar.MONTH) + "/" + s.get(Calendar.DATE)
					+ " " + s.get(Calendar.HOUR_OF_DAY) + ":" + s.get(Calendar.MINUTE) + ":" + s.get(Calendar.SECOND));
			System.out.println("       to   " + e.get(Calendar.YEAR) + "/" + e.get(Calendar.MONTH) + "/" + e.get(Calendar.DATE)
					+ " " + e.get(Calendar.HOUR_OF_DAY) + ":" + e.get(Calendar.MINUTE) + ":" + e.get(Calendar.SECOND));

			byte[] buffer = new byte[4 + 8 + 8 + 4];

			System.arraycopy(ByteUtils.intToBytesLE(code), 0, buffer, 0, 4);

			// Calendar.MONTH is zero-based, hence the +1. DAY_OF_WEEK is passed unchanged, from 1
			// for Sunday to 7 for Saturday.
			System.arraycopy(DateTime.build(s.get(Calendar.YEAR), s.get(Calendar.MONTH) + 1, s.get(Calendar.DATE),
					s.get(Calendar.DAY_OF_WEEK), s.get(Calendar.HOUR_OF_DAY), s.get(Calendar.MINUTE), 0), 0, buffer, 4, 8);
			System.arraycopy(DateTime.build(e.get(Calendar.YEAR), e.get(Calendar.MONTH) + 1, e.get(Calendar.DATE),
					e.get(Calendar.DAY_OF_WEEK), e.get(Calendar.HOUR_OF_DAY), e.get(Calendar.MINUTE), 0), 0, buffer, 4 + 8, 8);

			buffer[4 + 8 + 8] = flag;
			return buffer;
		}
	}

	public static class ThreeIntPacket {
		int code;
		int time;
		int length;
		byte[] payload = new byte[4];

		/**
		 * Builds 16 bytes: code, time and length at 0, 4 and 8, then four zero bytes.
		 */
		public static byte[] build(int code, int time, int length) {
			byte[] buffer = new byte[4 + 4 * 3];

			byte[] codeBytes = ByteUtils.intToBytesLE(code);
			byte[] timei = ByteUtils.intToBytesLE(time);
			byte[] lengthi = ByteUtils.intToBytesLE(length);

			System.arraycopy(codeBytes, 0, buffer, 0, 4);
			System.arraycopy(timei, 0, buffer, 4, 4);
			System.arraycopy(lengthi, 0, buffer, 8, 4);

			return buffer;
		}
	}

	public static class IntPacketB {
		int value;
		byte[] payload = new byte[4];

		public static byte[] build(int value) {
			byte[] buffer = new byte[4 + 4];
			byte[] valueBytes = ByteUtils.intToBytesLE(value);

			System.arraycopy(valueBytes, 0, buffer, 0, 4);

			return buffer;
		}
	}

	public static class FourIntPacket {
		int first, second, third, fourth;
		byte[] payload = new byte[4];

		/**
		 * 8 + 4 * 3 gives 20 bytes: the four ints at 0, 4, 8 and 12, with bytes 16 to 19 left
		 * zero.
		 */
		public static byte[] build(int first, int second, int third, int fourth) {
			byte[] buffer = new byte[8 + 4 * 3];

			byte[] firstBytes = ByteUtils.intToBytesLE(first);
			byte[] secondBytes = ByteUtils.intToBytesLE(second);
			byte[] thirdBytes = ByteUtils.intToBytesLE(third);
			byte[] fourthBytes = ByteUtils.intToBytesLE(fourth);

			System.arraycopy(firstBytes, 0, buffer, 0, 4);
			System.arraycopy(secondBytes, 0, buffer, 4, 4);
			System.arraycopy(thirdBytes, 0, buffer, 8, 4);
			System.arraycopy(fourthBytes, 0, buffer, 12, 4);

			return buffer;
		}
	}

	public static class IntPacketC {
		int value;
		byte[] payload = new byte[4];

		public static byte[] build(int value) {
			byte[] buffer = new byte[4 + 4];
			byte[] valueBytes = ByteUtils.intToBytesLE(value);

			System.arraycopy(valueBytes, 0, buffer, 0, 4);
			return buffer;
		}
	}

	public static class TwoIntPacketB {
		int first, second;
		byte[] payload = new byte[4];

		/**
		 * Builds 12 bytes: two ints at 0 and 4, then four zero bytes. TwoIntPacketD, F, G and H
		 * build the same shape. TwoIntPacketE, I, J, K, L and M build only the 8 bytes, without
		 * the padding.
		 */
		public static byte[] build(int first, int second) {
			byte[] buffer = new byte[8 + 4];

			byte[] firsti = ByteUtils.intToBytesLE(first);
			byte[] secondi = ByteUtils.intToBytesLE(second);
			System.arraycopy(firsti, 0, buffer, 0, 4);
			System.arraycopy(secondi, 0, buffer, 4, 4);

			return buffer;
		}
	}

	public static class IntPacketD {
		int value;
		byte[] payload = new byte[4];

		public static byte[] build(int value) {
			byte[] buffer = new byte[4 + 4];
			byte[] valueBytes = ByteUtils.intToBytesLE(value);

			System.arraycopy(valueBytes, 0, buffer, 0, 4);
			return buffer;
		}
	}

	public static class TwoIntPacketD {
		int first, second;
		byte[] payload = new byte[4];

		public static byte[] build(int first, int second) {
			byte[] buffer = new byte[8 + 4];

			byte[] firsti = ByteUtils.intToBytesLE(first);
			byte[] secondi = ByteUtils.intToBytesLE(second);
			System.arraycopy(firsti, 0, buffer, 0, 4);
			System.arraycopy(secondi, 0, buffer, 4, 4);

			return buffer;
		}
	}

	public static class IntPacketE {
		int value;
		byte[] payload = new byte[4];

		public static byte[] build(int value) {
			byte[] buffer = new byte[4 + 4];
			byte[] valueBytes = ByteUtils.intToBytesLE(value);

			System.arraycopy(valueBytes, 0, buffer, 0, 4);

			return buffer;
		}
	}

	public static class ByteBytePacketB {
		byte first;
		byte second;
		byte[] date = new byte[8];
		byte[] payload = new byte[3];

		/**
		 * Builds 13 bytes: two single bytes at 0 and 1, the date's 8 raw bytes at 2, and three
		 * zero bytes. date.raw is private but reachable here because DateTime is nested in the
		 * same top-level class. A null date throws NullPointerException.
		 */
		public static byte[] build(byte first, byte second, DateTime date) {
			byte[] buffer = new byte[1 + 1 + 8 + 3];
			buffer[0] = first;
			buffer[1] = second;
			System.arraycopy(date.raw, 0, buffer, 2, 8);
			return buffer;
		}
	}

	public static class ByteIntPacket {
		byte code;
		int length;
		byte[] payload = new byte[3];

		/**
		 * Builds 8 bytes. The int sits at the unaligned offset 1, right after the code byte, and
		 * bytes 5 to 7 stay zero.
		 */
		public static byte[] build(byte code, int length) {
			byte[] buffer = new byte[1 + 4 + 3];

			byte[] lengthi = ByteUtils.intToBytesLE(length);

			buffer[0] = code;
			System.arraycopy(lengthi, 0, buffer, 1, 4);

			return buffer;
		}
	}

	/**
	 * Layout-only class: it has no builder, and its fields describe two ints followed by three
	 * padding bytes.
	 */
	public static class IntPairPacket {
		int first;
		int second;
		byte[] payload = new byte[3];
	}

	public static class IntPacketF {
		int value;
		byte[] payload = new byte[4];

		public static byte[] build(int value) {
			byte[] buffer = new byte[4 + 4];
			byte[] valueBytes = ByteUtils.intToBytesLE(value);

			System.arraycopy(valueBytes, 0, buffer, 0, 4);

			return buffer;
		}
	}

	public static class BytePacketB {
		int value;
		byte flag;
		byte[] payload = new byte[3];
	}

	public static class IntBytePacket {
		int value;
		byte flag;
		byte[] payload = new byte[3];

		/**
		 * Builds 8 bytes: value at 0, flag at 4, and bytes 5 to 7 zero. Each IntBytePacket variant
		 * below, B through L, builds this same layout.
		 */
		public static byte[] build(int value, byte flag) {
			byte[] buffer = new byte[4 + 1 + 3];

			byte[] valueBytes = ByteUtils.intToBytesLE(value);

			System.arraycopy(valueBytes, 0, buffer, 0, 4);
			buffer[4] = flag;

			return buffer;
		}
	}

	public static class IntPacketA {
		int value;
		byte[] payload = new byte[4];
	}

	public static class IntPacketH {
		int value;
		byte[] payload = new byte[4];

		public static byte[] build(int value) {
			byte[] buffer = new byte[4 + 4];
			byte[] valueBytes = ByteUtils.intToBytesLE(value);

			System.arraycopy(valueBytes, 0, buffer, 0, 4);

			return buffer;
		}
	}

	public static class BytePacketC {
		int value;
		byte flag;
		byte[] payload = new byte[3];
	}

	public static class IntPacketI {
		int value;
		byte[] payload = new byte[4];

		public static byte[] build(int value) {
			byte[] buffer = new byte[4 + 4];
			byte[] valueBytes = ByteUtils.intToBytesLE(value);

			System.arraycopy(valueBytes, 0, buffer, 0, 4);

			return buffer;
		}
	}

	public static class BytePacketD {
		int value;
		byte flag;
		byte[] payload = new byte[3];
	}

	public static class IntBytePacketB {
		int value;
		byte flag;
		byte[] payload = new byte[3];

		public static byte[] build(int value, byte flag) {
			byte[] buffer = new byte[4 + 1 + 3];

			byte[] valueBytes = ByteUtils.intToBytesLE(value);

			System.arraycopy(valueBytes, 0, buffer, 0, 4);
			buffer[4] = flag;

			return buffer;
		}
	}

	public static class SearchRequestPacket {
		int code, value1, value2, value3, value4, value5, value6;
		byte[] payload = new byte[972];

		/**
		 * Builds 1000 bytes: the seven ints at 0 through 24, then the payload string's
		 * default-charset bytes from offset 28. The string may take up to 972 bytes, matching the
		 * payload field; a longer one makes the copy throw. Unwritten space stays zero, so a
		 * shorter string is followed by zeros.
		 */
		public static byte[] build(int code, int value1, int value2, int value3, int value4, int value5, int value6,
				String payload) {
			byte[] buffer = new byte[40 + 960];

			byte[] codeBytes = ByteUtils.intToBytesLE(code);
			byte[] value1Bytes = ByteUtils.intToBytesLE(value1);
			byte[] value2Bytes = ByteUtils.intToBytesLE(value2);
			byte[] value3Bytes = ByteUtils.intToBytesLE(value3);
			byte[] value4Bytes = ByteUtils.intToBytesLE(value4);
			byte[] value5Bytes = ByteUtils.intToBytesLE(value5);
			byte[] value6Bytes = ByteUtils.intToBytesLE(value6);
			System.arraycopy(codeBytes, 0, buffer, 0, 4);
			System.arraycopy(value1Bytes, 0, buffer, 4, 4);
			System.arraycopy(value2Bytes, 0, buffer, 8, 4);
			System.arraycopy(value3Bytes, 0, buffer, 12, 4);
			System.arraycopy(value4Bytes, 0, buffer, 16, 4);
			// 16 + 4 and 16 + 8 are offsets 20 and 24. The string follows at 16 + 12, offset 28.
			System.arraycopy(value5Bytes, 0, buffer, 16 + 4, 4);
			System.arraycopy(value6Bytes, 0, buffer, 16 + 8, 4);

			// getBytes is called twice and encodes the string each time. Both calls give the same
			// length for the same string and charset.
			System.arraycopy(payload.getBytes(), 0, buffer, 16 + 12, payload.getBytes().length);
			return buffer;
		}
	}

	public static class IntPacketG {
		int value;
		byte[] payload = new byte[4];
	}

	public static class IntPacketK {
		int value;
		byte[] payload = new byte[4];

		public static byte[] build(int value) {
			byte[] buffer = new byte[4 + 4];
			byte[] valueBytes = ByteUtils.intToBytesLE(value);

			System.arraycopy(valueBytes, 0, buffer, 0, 4);

			return buffer;
		}
	}

	public static class IntPacketJ {
		int value;
		byte[] payload = new byte[4];
	}

	public static class IntOnlyPacket {
		/**
		 * Unlike the IntPacket builders, this returns only the four encoded bytes, with no zero
		 * padding after them.
		 */
		public static byte[] build(int value) {
			byte[] buffer = new byte[4];
			System.arraycopy(ByteUtils.intToBytesLE(value), 0, buffer, 0, 4);
			return buffer;
		}
	}

	public static class BytePacketE {
		int value;
		byte flag;
		byte[] payload = new byte[3];
	}

	public static class IntBytePacketC {
		int value;
		byte flag;
		byte[] payload = new byte[3];

		public static byte[] build(int value, byte flag) {
			byte[] buffer = new byte[4 + 1 + 3];

			byte[] valueBytes = ByteUtils.intToBytesLE(value);

			System.arraycopy(valueBytes, 0, buffer, 0, 4);
			buffer[4] = flag;

			return buffer;
		}
	}

	public static class BytePacketF {
		int value;
		byte flag;
		byte[] payload = new byte[3];
	}

	public static class IntPacketM {
		int value;
		byte[] payload = new byte[4];

		public static byte[] build(int value) {
			byte[] buffer = new byte[4 + 4];
			byte[] valueBytes = ByteUtils.intToBytesLE(value);

			System.arraycopy(valueBytes, 0, buffer, 0, 4);

			return buffer;
		}
	}

	public static class BytePacketG {
		int value;
		byte flag;
		byte[] payload = new byte[3];
	}

	public static class IntBytePacketD {
		int value;
		byte flag;
		byte[] payload = new byte[3];

		public static byte[] build(int value, byte flag) {
			byte[] buffer = new byte[4 + 1 + 3];

			byte[] valueBytes = ByteUtils.intToBytesLE(value);

			System.arraycopy(valueBytes, 0, buffer, 0, 4);
			buffer[4] = flag;

			return buffer;
		}
	}

	public static class BytePacketH {
		int value;
		byte flag;
		byte[] payload = new byte[3];
	}

	public static class IntPacketN {
		int value;
		byte[] payload = new byte[4];

		public static byte[] build(int value) {
			byte[] buffer = new byte[4 + 4];
			byte[] valueBytes = ByteUtils.intToBytesLE(value);

			System.arraycopy(valueBytes, 0, buffer, 0, 4);

			return buffer;
		}
	}

	public static class TwoIntPacketN {
		int first, second;
		byte[] payload = new byte[4];
	}

	public static class IntDateIntPacket {
		int code;
		int value;
		byte[] date = new byte[8];
		byte[] payload = new byte[4];

		/**
		 * Builds 20 bytes: code at 0, the date's 8 raw bytes at 4, value at 12, and four zero
		 * bytes at 16.
		 */
		public static byte[] build(int code, DateTime date, int value) {
			byte[] buffer = new byte[4 + 8 + 4 + 4];
			System.arraycopy(ByteUtils.intToBytesLE(code), 0, buffer, 0, 4);
			System.arraycopy(date.raw, 0, buffer, 4, 8);
			System.arraycopy(ByteUtils.intToBytesLE(value), 0, buffer, 12, 4);
			return buffer;
		}
	}

	public static class IntPacketL {
		int value;
		byte[] payload = new byte[4];
	}

	public static class NamedTimePacket {
		byte[] name = new byte[20];
		int first;
		int second;
		byte[] payload = new byte[4];

		/**
		 * Builds 32 bytes: the name from offset 0, first at 20, second at 24, and bytes 28 to 31
		 * zero. The ints are copied after the name, so in a name longer than 20 bytes, bytes 20 to
		 * 27 are overwritten by them. A name over 32 bytes throws.
		 */
		public static byte[] build(String name, int first, int second) {
			byte[] buffer = new byte[20 + 8 + 4];
			byte[] namei = name.getBytes();

			System.arraycopy(namei, 0, buffer, 0, namei.length);

			byte[] firstBytes = ByteUtils.intToBytesLE(first);
			byte[] secondBytes = ByteUtils.intToBytesLE(second);

			// 4 + 4 + 4 + 8 is 20 and 4 + 4 + 4 + 4 + 8 is 24, the two offsets right after the
			// 20-byte name slot.
			System.arraycopy(firstBytes, 0, buffer, 4 + 4 + 4 + 8, 4);
			System.arraycopy(secondBytes, 0, buffer, 4 + 4 + 4 + 4 + 8, 4);

			return buffer;
		}
	}

	public static class ByteTimePacketB {
		int code;
		int time;
		byte flag;
		byte[] payload = new byte[3 + 4];
	}

	public static class TwoIntPacketC {
		int first;
		int second;
		byte[] payload = new byte[8];

		/**
		 * Builds 16 bytes: two ints followed by eight zero bytes, matching the 8-byte payload
		 * field.
		 */
		public static byte[] build(int first, int second) {
			byte[] buffer = new byte[8 + 8];
			byte[] firstBytes = ByteUtils.intToBytesLE(first);
			byte[] secondBytes = ByteUtils.intToBytesLE(second);
			System.arraycopy(firstBytes, 0, buffer, 0, 4);
			System.arraycopy(secondBytes, 0, buffer, 4, 4);

			return buffer;
		}
	}

	public static class BytePacketI {
		int value;
		byte flag;
		byte[] payload = new byte[3];
	}

	public static class TextPacket {
		int code;
		int length;
		byte[] payload = new byte[72];

		/**
		 * Builds 80 bytes: code at 0, the text's byte count at 4, and the text at 8 in a 72-byte
		 * slot. For "abc" the length field holds 3 and bytes 11 to 79 stay zero.
		 */
		public static byte[] build(int code, String text) {
			byte[] buffer = new byte[4 + 4 + 72];

			byte[] ai = ByteUtils.intToBytesLE(code);
			// the length field holds the byte count of text in the default charset, and text must
			// not exceed 72 bytes
			byte[] textBytes = text.getBytes();
			byte[] lengthi = ByteUtils.intToBytesLE(textBytes.length);

			System.arraycopy(ai, 0, buffer, 0, 4);
			System.arraycopy(lengthi, 0, buffer, 4, 4);
			System.arraycopy(textBytes, 0, buffer, 8, textBytes.length);

			return buffer;
		}
	}

	public static class IntBytePacketE {
		int value;
		byte flag;
		byte[] payload = new byte[3];

		public static byte[] build(int value, byte flag) {
			byte[] buffer = new byte[4 + 1 + 3];

			byte[] valueBytes = ByteUtils.intToBytesLE(value);

			System.arraycopy(valueBytes, 0, buffer, 0, 4);
			buffer[4] = flag;

			return buffer;
		}
	}

	public static class IntPacketP {
		int value;
		byte[] payload = new byte[4];

		public static byte[] build(int value) {
			byte[] buffer = new byte[4 + 4];
			byte[] valueBytes = ByteUtils.intToBytesLE(value);

			System.arraycopy(valueBytes, 0, buffer, 0, 4);

			return buffer;
		}
	}

	public static class IntBytePacketF {
		int value;
		byte flag;
		byte[] payload = new byte[3];

		public static byte[] build(int value, byte flag) {
			byte[] buffer = new byte[4 + 1 + 3];

			byte[] valueBytes = ByteUtils.intToBytesLE(value);

			System.arraycopy(valueBytes, 0, buffer, 0, 4);
			buffer[4] = flag;

			return buffer;
		}
	}

	public static class IntPacketQ {
		int value;
		byte[] payload = new byte[4];

		public static byte[] build(int value) {
			byte[] buffer = new byte[4 + 4];
			byte[] valueBytes = ByteUtils.intToBytesLE(value);

			System.arraycopy(valueBytes, 0, buffer, 0, 4);

			return buffer;
		}
	}

	public static class IntPacketR {
		int value;
		byte[] payload = new byte[4];

		public static byte[] build(int value) {
			byte[] buffer = new byte[4 + 4];
			byte[] valueBytes = ByteUtils.intToBytesLE(value);

			System.arraycopy(valueBytes, 0, buffer, 0, 4);

			return buffer;
		}
	}

	public static class TwoIntPacketE {
		int first, second;

		/**
		 * The first parameter is called code here but is written like any other int at offset 0.
		 * The result is 8 bytes with no padding.
		 */
		public static byte[] build(int code, int second) {
			byte[] buffer = new byte[8];

			byte[] heading = ByteUtils.intToBytesLE(code);
			byte[] seconds = ByteUtils.intToBytesLE(second);
			System.arraycopy(heading, 0, buffer, 0, 4);
			System.arraycopy(seconds, 0, buffer, 4, 4);

			return buffer;
		}
	}

	public static class ByteTimePacket {
		int code;
		int time;
		byte flag;
		byte[] payload = new byte[3 + 4];
	}

	public static class NamedFlagPacket {
		int code;
		int length;
		byte flag;
		byte[] payload = new byte[72];
		byte[] padding = new byte[7];

		/**
		 * Builds 88 bytes: code at 0, the text's byte count at 4, the text at 8 in a 72-byte slot,
		 * the flag at 80, and seven zero bytes. Text longer than 72 bytes runs past the slot, and
		 * the flag written afterwards overwrites byte 80. Text longer than 80 bytes throws.
		 */
		public static byte[] build(int code, String text, byte flag) {
			byte[] buffer = new byte[4 + 4 + 72 + 1 + 7];

			// Despite its name, this holds the encoded text. Its count feeds both the length field
			// and the copy.
			byte[] lengthi = text.getBytes();
			int length = lengthi.length;

			byte[] ai = ByteUtils.intToBytesLE(code);
			byte[] lengthibytes = ByteUtils.intToBytesLE(length);

			System.arraycopy(ai, 0, buffer, 0, 4);
			System.arraycopy(lengthibytes, 0, buffer, 4, 4);
			System.arraycopy(text.getBytes(), 0, buffer, 8, length);
			buffer[4 + 4 + 72] = flag;

			return buffer;
		}
	}

	/**
	 * Plain holder of two ints with no padding field and no builder.
	 */
	public static class IntPairA {
		int first;
		int second;
	}

	public static class IntPacketS {
		int value;
		byte[] payload = new byte[4];

		public static byte[] build(int value) {
			byte[] buffer = new byte[4 + 4];
			byte[] valueBytes = ByteUtils.intToBytesLE(value);

			System.arraycopy(valueBytes, 0, buffer, 0, 4);

			return buffer;
		}
	}

	/**
	 * Layout-only and non-static, so an instance needs an enclosing ProtocolConstants. It pairs a
	 * few header fields with an array of ChannelInfo entries.
	 */
	public class ChannelGroup {
		int code;
		int count;
		byte channelsB;
		byte map, mask;
		byte channelsC;
		ChannelInfo[] channels;
	}

	public static class ChannelInfo {
		byte channelNoteN;
		byte averageBitRate;
		byte bitRateFlags;
		byte fullRecordMinutes;
		byte channelNeverRecorded[] = new byte[8];

		byte channelNames[] = new byte[72];

		/**
		 * 84 bytes: four single bytes, the 8-byte array and the 72-byte name array.
		 */
		public static int size() {
			return 8 + 4 + 72;
		}
	}

	public static class TimeRangeSearchRequestB {
		int code;
		byte first, second, third;
		byte start[] = new byte[8];
		byte end[] = new byte[8];

		byte[] payload = new byte[5 + 4];

		/**
		 * Builds 32 bytes: code and the two GMT dates laid out as in TimeRangeSearchRequest, then
		 * the three bytes at 20, 21 and 22, and nine zero bytes. Seconds are again always sent as
		 * 0.
		 */
		public static byte[] build(int code, long start, long end, byte first, byte second, byte third) {
			Calendar s = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
			Calendar e = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
			s.setTimeInMillis(start);
			e.setTimeInMillis(end);

			System.out.println("search from " + s.get(Calendar.YEAR) + "/" + s.get(Calendar.MONTH) + "/" + s.get(Calendar.DATE)
					+ " " + s.get(Calendar.HOUR_OF_DAY) + ":" + s.get(Calendar.MINUTE) + ":" + s.get(Calendar.SECOND));
			System.out.println("       to   " + e.get(Calendar.YEAR) + "/" + e.get(Calendar.MONTH) + "/" + e.get(Calendar.DATE)
					+ " " + e.get(Calendar.HOUR_OF_DAY) + ":" + e.get(Calendar.MINUTE) + ":" + e.get(Calendar.SECOND));

			// 4 + 8 + 8 + 3 + 9 is 32, so bytes 23 to 31 are never written and stay zero.
			byte[] buffer = new byte[4 + 8 + 8 + 3 + 9];

			byte[] codeBytes = ByteUtils.intToBytesLE(code);

			System.arraycopy(codeBytes, 0, buffer, 0, 4);

			System.arraycopy(DateTime.build(s.get(Calendar.YEAR), s.get(Calendar.MONTH) + 1, s.get(Calendar.DATE),
					s.get(Calendar.DAY_OF_WEEK), s.get(Calendar.HOUR_OF_DAY), s.get(Calendar.MINUTE), 0), 0, buffer, 4, 8);
			System.arraycopy(DateTime.build(e.get(Calendar.YEAR), e.get(Calendar.MONTH) + 1, e.get(Calendar.DATE),
					e.get(Calendar.DAY_OF_WEEK), e.get(Calendar.HOUR_OF_DAY), e.get(Calendar.MINUTE), 0), 0, buffer, 4 + 8, 8);

			buffer[4 + 8 + 8] = first;
			buffer[4 + 8 + 8 + 1] = second;
			buffer[4 + 8 + 8 + 2] = third;
			return buffer;
		}
	}

	public static class LongPacket {
		long value;
		byte[] payload = new byte[4];
	}

	public static class FloatPacket {
		int first, second, third, fourth;
		float fp;
		byte fl;
		byte[] payload = new byte[3];

		/**
		 * Builds 21 bytes: four ints at 0, 4, 8 and 12, the float at 16, and fl at 20.
		 */
		public static byte[] build(int first, int second, int third, int fourth, float fp, byte fl) {
			byte[] buffer = new byte[4 * 4 + 4 + 1];

			byte[] firstBytes = ByteUtils.intToBytesLE(first);
			byte[] secondBytes = ByteUtils.intToBytesLE(second);
			byte[] thirdBytes = ByteUtils.intToBytesLE(third);
			byte[] fourthBytes = ByteUtils.intToBytesLE(fourth);
			// A new ByteBuffer is big-endian by default, so the float's IEEE 754 bytes go out most
			// significant first, whatever order intToBytesLE uses for the ints. For example, 1.0f
			// is written as 3F 80 00 00.
			ByteBuffer bb = ByteBuffer.allocate(4);
			bb.putFloat(fp);
			byte[] fpi = bb.array();

			System.arraycopy(firstBytes, 0, buffer, 0, 4);
			System.arraycopy(secondBytes, 0, buffer, 4, 4);
			System.arraycopy(thirdBytes, 0, buffer, 8, 4);
			System.arraycopy(fourthBytes, 0, buffer, 12, 4);
			System.arraycopy(fpi, 0, buffer, 16, 4);
			buffer[20] = fl;

			return buffer;
		}
	}

	public static class IntPacketO {
		int value;
		byte[] payload = new byte[4];
	}

	public static class ChannelConfigPacket {
		int code;
		int firstValue, secondValue;
		byte[] name = new byte[64];
		byte[] suserName = new byte[64];
		byte[] scloudUserName = new byte[64];
		byte[] scloudPassword = new byte[32];
		byte[] scloudVendor = new byte[32];

		/**
		 * Builds 268 bytes: code at 0, name at 4, userName at 68, cloudUserName at 132, firstValue
		 * at 196, secondValue at 200, cloudPassword at 204, and cloudVendor at 236. Each string's
		 * default-charset bytes need to fit its slot (64, 64, 64, 32, 32). A longer one runs into
		 * the next field, and a vendor over 32 bytes throws.
		 */
		public static byte[] build(int code, String name, String userName, String cloudUserName, int firstValue,
				int secondValue, String cloudPassword, String cloudVendor) {
			byte[] buffer = new byte[4 + 64 + 64 + 64 + 4 + 4 + 32 + 32];

			byte[] ci = ByteUtils.intToBytesLE(code);
			byte[] firstBytes = ByteUtils.intToBytesLE(firstValue);
			byte[] secondBytes = ByteUtils.intToBytesLE(secondValue);

			System.arraycopy(ci, 0, buffer, 0, 4);
			System.arraycopy(name.getBytes(), 0, buffer, 4, name.getBytes().length);
			System.arraycopy(userName.getBytes(), 0, buffer, 4 + 64, userName.getBytes().length);
			System.arraycopy(cloudUserName.getBytes(), 0, buffer, 4 + 64 + 64, cloudUserName.getBytes().length);
			System.arraycopy(firstBytes, 0, buffer, 4 + 64 + 64 + 64, 4);
			System.arraycopy(secondBytes, 0, buffer, 4 + 64 + 64 + 64 + 4, 4);
			System.arraycopy(cloudPassword.getBytes(), 0, buffer, 4 + 64 + 64 + 64 + 4 + 4,
					cloudPassword.getBytes().length);
			System.arraycopy(cloudVendor.getBytes(), 0, buffer, 4 + 64 + 64 + 64 + 4 + 4 + 32,
					cloudVendor.getBytes().length);

			return buffer;
		}
	}

	/**
	 * Same fields as ChannelConfigPacket, but with no builder.
	 */
	public static class ChannelConfig {
		int code;
		int firstValue, secondValue;
		byte[] name = new byte[64];
		byte[] suserName = new byte[64];
		byte[] scloudUserName = new byte[64];
		byte[] scloudPassword = new byte[32];
		byte[] scloudVendor = new byte[32];
	}

	public static class IntPacketU {
		int value;
		byte[] payload = new byte[4];

		public static byte[] build(int value) {
			byte[] buffer = new byte[4 + 4];
			byte[] valueBytes = ByteUtils.intToBytesLE(value);

			System.arraycopy(valueBytes, 0, buffer, 0, 4);

			return buffer;
		}
	}

	public static class IntPacketV {
		int value;
		byte[] payload = new byte[4];

		public static byte[] build(int value) {
			byte[] buffer = new byte[4 + 4];
			byte[] valueBytes = ByteUtils.intToBytesLE(value);

			System.arraycopy(valueBytes, 0, buffer, 0, 4);

			return buffer;
		}
	}

	public static class IntPairB {
		int first;
		int second;
	}

	/**
	 * Same fields as ChannelNamePacket, but with no builder.
	 */
	public static class ChannelNamePacketB {
		int code;
		int value;
		int lastValue;
		byte[] name = new byte[68];
		byte[] name2 = new byte[20];
		byte[] name3 = new byte[20];
		byte[] name4 = new byte[68];
	}

	public static class ChannelNamePacket {
		int code;
		int value;
		int lastValue;
		byte[] name = new byte[68];
		byte[] name2 = new byte[20];
		byte[] name3 = new byte[20];
		byte[] name4 = new byte[68];

		/**
		 * Builds 188 bytes: code at 0, name at 4 in a 68-byte slot, value at 72, name2 at 76 and
		 * name3 at 96 in 20-byte slots, name4 at 116 in a 68-byte slot, and lastValue at 184. The
		 * strings are copied at their own lengths into the zeroed buffer, so a shorter one is
		 * followed by zeros.
		 */
		public static byte[] build(int code, String name, int value, String name2, String name3, String name4,
				int lastValue) {
			byte[] buffer = new byte[4 + 68 + 4 + 20 + 20 + 68 + 4];

			byte[] codeBytes = ByteUtils.intToBytesLE(code);
			byte[] valueBytes = ByteUtils.intToBytesLE(value);
			byte[] lastValueBytes = ByteUtils.intToBytesLE(lastValue);

			System.arraycopy(codeBytes, 0, buffer, 0, 4);
			System.arraycopy(name.getBytes(), 0, buffer, 4, name.getBytes().length);

			// Ints are written between the strings, so a name longer than 68 bytes has bytes 72 to
			// 75 overwritten by value.
			System.arraycopy(valueBytes, 0, buffer, 4 + 68, 4);

			System.arraycopy(name2.getBytes(), 0, buffer, 4 + 68 + 4, name2.getBytes().length);
			System.arraycopy(name3.getBytes(), 0, buffer, 4 + 68 + 4 + 20, name3.getBytes().length);
			System.arraycopy(name4.getBytes(), 0, buffer, 4 + 68 + 4 + 20 + 20, name4.getBytes().length);

			System.arraycopy(lastValueBytes, 0, buffer, 4 + 68 + 4 + 20 + 20 + 68, 4);

			return buffer;
		}
	}

	public static class IntPacketT {
		int value;
		byte[] payload = new byte[4];
	}

	public static class TimeBytesPacket {
		int code;
		byte time1;
		byte time2;
		byte time3;
		byte time4;
		int value;

		/**
		 * Builds 12 bytes: code at 0, the four time bytes at 4 to 7 in argument order, and value
		 * at 8.
		 */
		public static byte[] build(int code, byte time1, byte time2, byte time3, byte time4, int value) {
			byte[] buffer = new byte[8 + 4];

			byte[] ai = ByteUtils.intToBytesLE(code);
			byte[] bi = ByteUtils.intToBytesLE(value);

			System.arraycopy(ai, 0, buffer, 0, 4);
			buffer[4] = time1;
			buffer[5] = time2;
			buffer[6] = time3;
			buffer[7] = time4;
			System.arraycopy(bi, 0, buffer, 4 + 4, 4);

			return buffer;
		}
	}

	/**
	 * Same fields as TimeBytesPacket, but with no builder.
	 */
	public static class TimeBytes {
		int code;
		byte time1;
		byte time2;
		byte time3;
		byte time4;
		int value;
	}

	public static class IntPacketX {
		int value;
		byte[] payload = new byte[4];

		public static byte[] build(int value) {
			byte[] buffer = new byte[4 + 4];
			byte[] valueBytes = ByteUtils.intToBytesLE(value);

			System.arraycopy(valueBytes, 0, buffer, 0, 4);

			return buffer;
		}
	}

	public static class IntPacketW {
		int value;
		byte[] payload = new byte[4];
	}

	public static class IntBytePacketG {
		int value;
		byte flag;
		byte[] payload = new byte[3];

		public static byte[] build(int value, byte flag) {
			byte[] buffer = new byte[4 + 1 + 3];

			byte[] valueBytes = ByteUtils.intToBytesLE(value);

			System.arraycopy(valueBytes, 0, buffer, 0, 4);
			buffer[4] = flag;

			return buffer;
		}
	}

	public static class BytePacketJ {
		int value;
		byte flag;
		byte[] payload = new byte[3];
	}

	public static class IntPacketZ {
		int value;
		byte[] payload = new byte[4];

		public static byte[] build(int value) {
			byte[] buffer = new byte[4 + 4];
			byte[] valueBytes = ByteUtils.intToBytesLE(value);

			System.arraycopy(valueBytes, 0, buffer, 0, 4);

			return buffer;
		}
	}

	public static class IntPacketY {
		int value;
		byte[] payload = new byte[4];
	}

	public static class IntBytePacketH {
		int value;
		byte flag;
		byte[] payload = new byte[3];

		public static byte[] build(int value, byte flag) {
			byte[] buffer = new byte[4 + 1 + 3];

			byte[] valueBytes = ByteUtils.intToBytesLE(value);

			System.arraycopy(valueBytes, 0, buffer, 0, 4);
			buffer[4] = flag;

			return buffer;
		}
	}

	public static class BytePacketK {
		int value;
		byte flag;
		byte[] payload = new byte[3];
	}

	public static class IntPacketAH {
		int value;
		byte[] payload = new byte[4];

		public static byte[] build(int value) {
			byte[] buffer = new byte[4 + 4];
			byte[] valueBytes = ByteUtils.intToBytesLE(value);

			System.arraycopy(valueBytes, 0, buffer, 0, 4);

			return buffer;
		}
	}

	public static class IntPacketAJ {
		int value;
		byte[] payload = new byte[4];

		public static byte[] build(int value) {
			byte[] buffer = new byte[4 + 4];
			byte[] valueBytes = ByteUtils.intToBytesLE(value);

			System.arraycopy(valueBytes, 0, buffer, 0, 4);

			return buffer;
		}
	}

	public static class IntBytePacketI {
		int value;
		byte flag;
		byte[] payload = new byte[3];

		public static byte[] build(int value, byte flag) {
			byte[] buffer = new byte[4 + 1 + 3];

			byte[] valueBytes = ByteUtils.intToBytesLE(value);

			System.arraycopy(valueBytes, 0, buffer, 0, 4);
			buffer[4] = flag;

			return buffer;
		}
	}

	public static class IntPairC {
		int first;
		int second;
	}

	public static class TwoIntPacketI {
		int first, second;

		public static byte[] build(int first, int second) {
			byte[] buffer = new byte[8];

			byte[] firstBytes = ByteUtils.intToBytesLE(first);
			byte[] secondBytes = ByteUtils.intToBytesLE(second);
			System.arraycopy(firstBytes, 0, buffer, 0, 4);
			System.arraycopy(secondBytes, 0, buffer, 4, 4);

			return buffer;
		}
	}

	public static class IntPacketAA {
		int value;
		byte[] payload = new byte[4];
	}

	public static class TwoIntPacketJ {
		int first, second;

		public static byte[] build(int first, int second) {
			byte[] buffer = new byte[8];

			byte[] firstBytes = ByteUtils.intToBytesLE(first);
			byte[] secondBytes = ByteUtils.intToBytesLE(second);
			System.arraycopy(firstBytes, 0, buffer, 0, 4);
			System.arraycopy(secondBytes, 0, buffer, 4, 4);

			return buffer;
		}
	}

	public static class DeviceInfoPacket {
		public short code;
		byte[] sName = new byte[64];
		byte[] suserName = new byte[128];
		byte[] scloudUserName = new byte[128];
		byte[] scloudPassword = new byte[128];
		byte[] scloudVendor = new byte[128];
		byte[] payload = new byte[4 * 1];

		/**
		 * Builds 582 bytes: a 2-byte code at 0, then name in a 64-byte slot at 2. userName,
		 * cloudUserName, cloudPassword and cloudVendor follow in 128-byte slots at 66, 194, 322
		 * and 450, and four zero bytes sit at 578.
		 */
		public static byte[] build(int code, String Name, String userName, String cloudUserName, String cloudPassword,
				String cloudVendor, String extra) {
			byte[] buffer = new byte[2 + 64 + 128 * 4 + 4];

			byte[] codeBytes = ByteUtils.intToBytesLE(code);
			// Only the first two of the int's four encoded bytes are kept, to fit the 2-byte code
			// field. A code that needs more than 16 bits loses the other two.
			System.arraycopy(codeBytes, 0, buffer, 0, 2);

			byte[] sName1 = Name.getBytes();
			// Each string is first copied into a zeroed array of its slot size. A string longer
			// than its slot therefore throws IndexOutOfBoundsException here and cannot overrun the
			// next field.
			byte[] sName2 = new byte[64];
			System.arraycopy(sName1, 0, sName2, 0, sName1.length);

			byte[] sUserName1 = userName.getBytes();
			byte[] sUserName2 = new byte[128];
			System.arraycopy(sUserName1, 0, sUserName2, 0, sUserName1.length);

			byte[] scloudUserName1 = cloudUserName.getBytes();
			byte[] scloudUserName2 = new byte[128];
			System.arraycopy(scloudUserName1, 0, scloudUserName2, 0, scloudUserName1.length);

			byte[] scloudPassword1 = cloudPassword.getBytes();
			byte[] scloudPassword2 = new byte[128];
			System.arraycopy(scloudPassword1, 0, scloudPassword2, 0, scloudPassword1.length);

			byte[] scloudVendor1 = cloudVendor.getBytes();
			byte[] scloudVendor2 = new byte[128];
			System.arraycopy(scloudVendor1, 0, scloudVendor2, 0, scloudVendor1.length);

			// The five slots are copied whole, so every slot is zero-padded after its string.
			System.arraycopy(sName2, 0, buffer, 2, 64);
			System.arraycopy(sUserName2, 0, buffer, 2 + 64, 128);
			System.arraycopy(scloudUserName2, 0, buffer, 2 + 64 + 128, 128);
			System.arraycopy(scloudPassword2, 0, buffer, 2 + 64 + 128 + 128, 128);
			System.arraycopy(scloudVendor2, 0, buffer, 2 + 64 + 128 + 128 + 128, 128);

			return buffer;
		}
	}

	public static class TextResponse {
		public short first;
		public short second;
		public String text;

		/**
		 * Reads two shorts at offsets 0 and 2 with ByteUtils.bytesToShortAt, so bytes needs at
		 * least four elements.
		 */
		public TextResponse(byte[] bytes) {
			first = ByteUtils.bytesToShortAt(bytes, 0);
			second = ByteUtils.bytesToShortAt(bytes, 2);
			// the text starts at offset 4 and ends at the first zero byte
			int length = 0;
			// If no zero byte appears, the text runs to the end of the array. An array of exactly
			// 4 bytes gives an empty string.
			for (int i = 4; i < bytes.length && bytes[i] != 0; i++) {
				length++;
			}
			byte[] textBytes = new byte[length];
			System.arraycopy(bytes, 4, textBytes, 0, length);
			// new String decodes with the platform default charset, the same one the builders use
			// to encode.
			text = new String(textBytes);
		}
	}

	/**
	 * Holder for an 8-byte array with no builder.
	 */
	public static class EightBytes {
		public byte[] data = new byte[8];
	}

	public static class TwoIntPacketF {
		int first, second;
		byte[] payload = new byte[4];

		public static byte[] build(int first, int second) {
			byte[] buffer = new byte[8 + 4];

			byte[] firsti = ByteUtils.intToBytesLE(first);
			byte[] secondi = ByteUtils.intToBytesLE(second);
			System.arraycopy(firsti, 0, buffer, 0, 4);
			System.arraycopy(secondi, 0, buffer, 4, 4);

			return buffer;
		}
	}

	public static class IntBlockPacket {
		public int first;
		public int second;
		public int third;
		public byte[] data = new byte[256];

		/**
		 * Builds 268 bytes: three ints at 0, 4 and 8, then up to 256 data bytes at 12. Longer data
		 * throws; shorter data leaves zeros up to the end.
		 */
		public static byte[] build(int first, int second, int third, byte[] data) {
			byte[] buffer = new byte[4 + 4 + 4 + 256];
			System.arraycopy(ByteUtils.intToBytesLE(first), 0, buffer, 0, 4);
			System.arraycopy(ByteUtils.intToBytesLE(second), 0, buffer, 4, 4);
			System.arraycopy(ByteUtils.intToBytesLE(third), 0, buffer, 8, 4);
			System.arraycopy(data, 0, buffer, 12, data.length);
			return buffer;
		}

		/**
		 * An empty buffer the same size build produces: 12 + 256 = 268 bytes.
		 */
		public static byte[] allocate() {
			return new byte[268];
		}
	}

	public static class SixIntPacket {
		public int first;
		public int second;
		public int third;
		public int fourth;
		public int fifth;
		public int sixth;

		/**
		 * Builds 32 bytes: six ints at 0, 4, 8, 12, 16 and 20, with bytes 24 to 31 left zero.
		 */
		public static byte[] build(int first, int second, int third, int fourth, int fifth, int sixth) {
			byte[] buffer = new byte[32];
			System.arraycopy(ByteUtils.intToBytesLE(first), 0, buffer, 0, 4);
			System.arraycopy(ByteUtils.intToBytesLE(second), 0, buffer, 4, 4);
			System.arraycopy(ByteUtils.intToBytesLE(third), 0, buffer, 8, 4);
			System.arraycopy(ByteUtils.intToBytesLE(fourth), 0, buffer, 12, 4);
			System.arraycopy(ByteUtils.intToBytesLE(fifth), 0, buffer, 16, 4);
			System.arraycopy(ByteUtils.intToBytesLE(sixth), 0, buffer, 20, 4);
			return buffer;
		}
	}

	public static class TwoIntPacketM {
		public int first;
		public int second;

		public static byte[] build(int first, int second) {
			byte[] buffer = new byte[8];
			System.arraycopy(ByteUtils.intToBytesLE(first), 0, buffer, 0, 4);
			System.arraycopy(ByteUtils.intToBytesLE(second), 0, buffer, 4, 4);
			return buffer;
		}
	}

	public static class IntPairD {
		public int first;
		public int second;
	}

	/**
	 * Layout-only and non-static: two ints followed by three single bytes and one padding byte, 12
	 * bytes in all.
	 */
	public class IntPairFlags {
		public int first;
		public int second;
		byte mode;
		byte state;
		byte option;
		byte[] padding = new byte[1];
	}

	public static class IntPacketAK {
		int value;
		byte[] payload = new byte[4];

		public static byte[] build(int value) {
			byte[] buffer = new byte[4 + 4];
			byte[] valueBytes = ByteUtils.intToBytesLE(value);

			System.arraycopy(valueBytes, 0, buffer, 0, 4);

			return buffer;
		}
	}

	public static class DateTimeBytes {

		/**
		 * One static array shared by every call. build overwrites it and returns this same
		 * reference, so a result a caller kept from an earlier call changes on the next call.
		 */
		static byte[] buffer = new byte[4 + 4 + 4];

		/**
		 * Fills offsets 0 to 3 with the first four bytes of ByteUtils.longToBytes(start) and 4 to
		 * 7 likewise from end. It then puts the first encoded byte of size at 8 and the first
		 * default-charset byte of flag at 9. Offsets 10 and 11 are never written and stay zero.
		 */
		public static byte[] build(long start, long end, int size, char flag) {

			System.arraycopy(ByteUtils.longToBytes(start), 0, buffer, 0, 4);
			System.arraycopy(ByteUtils.longToBytes(end), 0, buffer, 4, 4);
			System.arraycopy(ByteUtils.intToBytesLE(size), 0, buffer, 8, 1);

			System.arraycopy(String.valueOf(flag).getBytes(), 0, buffer, 9, 1);

			return buffer;
		}
	}

	public static class ShortDateBytes {
		static byte[] buffer = new byte[5];

		/**
		 * Writes into the shared static 5-byte array: the first encoded byte of first at 0, of
		 * second at 1, and flag's first default-charset byte at 2. Bytes 3 and 4 are never
		 * written. Each call returns the same array reference.
		 */
		public static byte[] build(int first, int second, char flag) {

			System.arraycopy(ByteUtils.intToBytesLE(first), 0, buffer, 0, 1);
			System.arraycopy(ByteUtils.intToBytesLE(second), 0, buffer, 1, 1);

			System.arraycopy(String.valueOf(flag).getBytes(), 0, buffer, 2, 1);

			return buffer;
		}
	}

	public static class ChannelLabel {
		byte[] padding = new byte[4];
		public short channel;
		public short value;

		/**
		 * Reads channel and value as shorts from offsets 0 and 2, so bytes needs at least four
		 * elements.
		 */
		public ChannelLabel(byte[] bytes) {
			channel = ByteUtils.bytesToShortAt(bytes, 0);
			value = ByteUtils.bytesToShortAt(bytes, 2);
		}

		/**
		 * Shows channels one-based: channel 0 prints as CH1 and channel 15 as CH16.
		 */
		@Override
		public String toString() {
			return "CH" + String.valueOf(channel + 1);
		}
	}

	/**
	 * Layout-only and non-static: a count alongside an array of decoded labels.
	 */
	public class ChannelLabelList {
		int count;
		ChannelLabel[] labels;
	}

	public static class ZeroBytes {
		byte[] buffer = new byte[4 + 0];

		/**
		 * Returns the length 4 of the array that build_b creates, not a buffer.
		 */
		public static int build() {
			return 4;
		}

		public static byte[] build_b() {
			return new byte[4];
		}
	}

	public class BytePacketA {
		int value;
		byte flag;
		byte[] payload = new byte[3];
	}

	public static class IntPacketAN {
		int value;
		byte[] payload = new byte[4];

		public static byte[] build(int value) {
			byte[] buffer = new byte[4 + 4];
			byte[] valueBytes = ByteUtils.intToBytesLE(value);

			System.arraycopy(valueBytes, 0, buffer, 0, 4);

			return buffer;
		}
	}

	public class BytePacketM {
		int value;
		byte flag;
		byte[] payload = new byte[3];
	}

	public static class IntPacketAP {
		int value;
		byte[] payload = new byte[4];

		public static byte[] build(int value) {
			byte[] buffer = new byte[4 + 4];
			byte[] valueBytes = ByteUtils.intToBytesLE(value);

			System.arraycopy(valueBytes, 0, buffer, 0, 4);

			return buffer;
		}
	}

	public class BytePacketN {
		int value;
		byte flag;
		byte[] payload = new byte[3];
	}

	public static class IntBytePacketJ {
		int value;
		byte flag;
		byte[] payload = new byte[3];

		public static byte[] build(int value, byte flag) {
			byte[] buffer = new byte[4 + 1 + 3];

			byte[] valueBytes = ByteUtils.intToBytesLE(value);

			System.arraycopy(valueBytes, 0, buffer, 0, 4);
			buffer[4] = flag;

			return buffer;
		}
	}

	public class BytePacketO {
		int value;
		byte flag;
		byte[] payload = new byte[3];
	}

	public static class IntPacketAQ {
		int value;
		byte[] payload = new byte[4];

		public static byte[] build(int value) {
			byte[] buffer = new byte[4 + 4];
			byte[] valueBytes = ByteUtils.intToBytesLE(value);

			System.arraycopy(valueBytes, 0, buffer, 0, 4);

			return buffer;
		}
	}

	public class BytePacketP {
		int value;
		byte flag;
		byte[] payload = new byte[3];
	}

	public static class IntBytePacketK {
		int value;
		byte flag;
		byte[] payload = new byte[3];

		public static byte[] build(int value, byte flag) {
			byte[] buffer = new byte[4 + 1 + 3];

			byte[] valueBytes = ByteUtils.intToBytesLE(value);

			System.arraycopy(valueBytes, 0, buffer, 0, 4);
			buffer[4] = flag;

			return buffer;
		}
	}

	/**
	 * Layout-only and non-static: a decoded DateTime, three ints and four padding bytes.
	 */
	public class DateIntsPacket {
		DateTime date;
		int first;
		int second;
		int third;
		byte[] padding = new byte[4];
	}

	public class ThreeIntBytePacket {
		int first;
		int second;
		int third;
		byte flag;
		byte[] padding = new byte[3];
	}

	public static class TimedRequestPacket {
		int first;
		int second;
		int third;
		byte flag;
		byte option;
		byte[] date = new byte[8];
		byte[] padding = new byte[2];

		/**
		 * Builds 24 bytes: three ints at 0, 4 and 8, time as a GMT DateTime at 12 with its seconds
		 * kept, flag at 20, option at 21, and bytes 22 and 23 zero. Example: time 0 gives year
		 * 1970, month 1, day 1, weekday 5, 00:00:00.
		 */
		public static byte[] build(int first, int second, int third, long time, byte flag, byte option) {
			byte[] buffer = new byte[24];
			System.arraycopy(ByteUtils.intToBytesLE(first), 0, buffer, 0, 4);
			System.arraycopy(ByteUtils.intToBytesLE(second), 0, buffer, 4, 4);
			System.arraycopy(ByteUtils.intToBytesLE(third), 0, buffer, 8, 4);
			Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
			calendar.setTimeInMillis(time);
			calendar.add(Calendar.DATE, -1);
			calendar.add(Calendar.DATE, 1);
			System.arraycopy(DateTime.build(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
					calendar.get(Calendar.DATE), calendar.get(Calendar.DAY_OF_WEEK), calendar.get(Calendar.HOUR_OF_DAY),
					calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND)), 0, buffer, 12, 8);
			buffer[20] = flag;
			buffer[21] = option;
			return buffer;
		}

		/**
		 * Same first 20 bytes as build, but the 8 date bytes are taken as given, so date needs at
		 * least 8 elements. Bytes 20 to 23 stay zero.
		 */
		public static byte[] buildWithRawDate(int first, int second, int third, byte[] date) {
			byte[] buffer = new byte[24];
			System.arraycopy(ByteUtils.intToBytesLE(first), 0, buffer, 0, 4);
			System.arraycopy(ByteUtils.intToBytesLE(second), 0, buffer, 4, 4);
			System.arraycopy(ByteUtils.intToBytesLE(third), 0, buffer, 8, 4);
			System.arraycopy(date, 0, buffer, 12, 8);
			return buffer;
		}
	}

	public static class TimedRequestPacketB {
		int first;
		int second;
		int third;
		byte flag;
		byte option;
		byte[] date = new byte[8];
		byte[] padding = new byte[2];

		/**
		 * Builds 32 bytes: ints at 0, 4 and 8, the raw date at 12, fourth at 20, fifth at 24, then
		 * the two shorts at 28 and 30.
		 */
		public static byte[] buildWithRange(int first, int second, int third, byte[] date, int fourth, int fifth,
				int lastValue) {
			byte[] buffer = new byte[32];
			System.arraycopy(ByteUtils.intToBytesLE(first), 0, buffer, 0, 4);
			System.arraycopy(ByteUtils.intToBytesLE(second), 0, buffer, 4, 4);
			byte[] thirdBytes = ByteUtils.intToBytesLE(third);
			byte[] fourthBytes = ByteUtils.intToBytesLE(fourth);
			byte[] fifthBytes = ByteUtils.intToBytesLE(fifth);
			System.arraycopy(thirdBytes, 0, buffer, 8, 4);
			byte[] lastValueBytes;
			byte[] lastValueFlag;
			// -2 leaves both trailing shorts zero
			if (lastValue == -2) {
				lastValueBytes = ByteUtils.shortToBytesLE((short) 0);
				lastValueFlag = ByteUtils.shortToBytesLE((short) 0);
			} else {
				lastValueBytes = ByteUtils.shortToBytesLE((short) lastValue);
				lastValueFlag = ByteUtils.shortToBytesLE((short) 1);
			}
			System.arraycopy(date, 0, buffer, 12, 8);
			System.arraycopy(fourthBytes, 0, buffer, 20, 4);
			System.arraycopy(fifthBytes, 0, buffer, 24, 4);
			System.arraycopy(lastValueBytes, 0, buffer, 28, 2);
			System.arraycopy(lastValueFlag, 0, buffer, 30, 2);
			return buffer;
		}

		/**
		 * Builds 24 bytes like buildGmt, but reads time in the JVM default zone, and bytes 20 to
		 * 23 stay zero. Time 0 in a zone two hours ahead of GMT gives hour 2, where buildGmt gives
		 * hour 0.
		 */
		public static byte[] buildLocal(int first, int second, int third, long time) {
			byte[] buffer = new byte[24];
			System.arraycopy(ByteUtils.intToBytesLE(first), 0, buffer, 0, 4);
			System.arraycopy(ByteUtils.intToBytesLE(second), 0, buffer, 4, 4);
			System.arraycopy(ByteUtils.intToBytesLE(third), 0, buffer, 8, 4);
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(time);
			System.arraycopy(DateTime.build(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
					calendar.get(Calendar.DATE), calendar.get(Calendar.DAY_OF_WEEK), calendar.get(Calendar.HOUR_OF_DAY),
					calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND)), 0, buffer, 12, 8);
			return buffer;
		}

		/**
		 * Produces exactly the same bytes as TimedRequestPacket.build for the same arguments.
		 */
		public static byte[] build(int first, int second, int third, long time, byte flag, byte option) {
			byte[] buffer = new byte[24];
			System.arraycopy(ByteUtils.intToBytesLE(first), 0, buffer, 0, 4);
			System.arraycopy(ByteUtils.intToBytesLE(second), 0, buffer, 4, 4);
			System.arraycopy(ByteUtils.intToBytesLE(third), 0, buffer, 8, 4);
			Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
			calendar.setTimeInMillis(time);
			calendar.add(Calendar.DATE, -1);
			calendar.add(Calendar.DATE, 1);
			System.arraycopy(DateTime.build(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
					calendar.get(Calendar.DATE), calendar.get(Calendar.DAY_OF_WEEK), calendar.get(Calendar.HOUR_OF_DAY),
					calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND)), 0, buffer, 12, 8);
			buffer[20] = flag;
			buffer[21] = option;
			return buffer;
		}

		/**
		 * Same as build except that flag and option are not written, so bytes 20 to 23 are zero.
		 */
		public static byte[] buildGmt(int first, int second, int third, long time) {
			byte[] buffer = new byte[24];
			System.arraycopy(ByteUtils.intToBytesLE(first), 0, buffer, 0, 4);
			System.arraycopy(ByteUtils.intToBytesLE(second), 0, buffer, 4, 4);
			System.arraycopy(ByteUtils.intToBytesLE(third), 0, buffer, 8, 4);
			Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
			calendar.setTimeInMillis(time);
			calendar.add(Calendar.DATE, -1);
			calendar.add(Calendar.DATE, 1);
			System.arraycopy(DateTime.build(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
					calendar.get(Calendar.DATE), calendar.get(Calendar.DAY_OF_WEEK), calendar.get(Calendar.HOUR_OF_DAY),
					calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND)), 0, buffer, 12, 8);
			return buffer;
		}

		/**
		 * Same bytes as TimedRequestPacket.buildWithRawDate: the date is copied unchanged to
		 * offset 12, and date needs at least 8 elements.
		 */
		public static byte[] buildWithRawDate(int first, int second, int third, byte[] date) {
			byte[] buffer = new byte[24];
			System.arraycopy(ByteUtils.intToBytesLE(first), 0, buffer, 0, 4);
			System.arraycopy(ByteUtils.intToBytesLE(second), 0, buffer, 4, 4);
			System.arraycopy(ByteUtils.intToBytesLE(third), 0, buffer, 8, 4);
			System.arraycopy(date, 0, buffer, 12, 8);
			return buffer;
		}
	}

	/**
	 * Layout-only and non-static: a few header fields with an array of ChannelName entries.
	 */
	public class ChannelNameList {
		int code;
		int count;
		byte channelsB;
		byte map, mask;
		byte channelsC;
		ChannelName[] channelNames;
	}

	public static class ChannelName {
		byte minChannelName;
		byte maxChannelName;
		int firstValue;
		int secondValue;
		byte[] date = new byte[8];
		byte[] payload = new byte[2];

		/**
		 * 20 bytes: two single bytes, two ints, the 8-byte date and two trailing bytes.
		 */
		public static int size() {
			return 20;
		}
	}

	public static class TimeRangeSearchRequestC {
		int code;
		byte first, second;
		byte start[] = new byte[8];
		byte end[] = new byte[8];
		byte[] payload = new byte[2];

		/**
		 * Builds 24 bytes: code at 0, start at 4, end at 12, the two bytes at 20 and 21, and two
		 * zero bytes. Unlike the other two search builders, the dates are read in the JVM default
		 * zone, so the hour sent is local wall-clock time. Seconds are again always sent as 0.
		 */
		public static byte[] build(int code, long start, long end, byte first, byte second) {
			Calendar s = Calendar.getInstance();
			Calendar e = Calendar.getInstance();
			s.setTimeInMillis(start);
			e.setTimeInMillis(end);

			System.out.println("search from " + s.get(Calendar.YEAR) + "/" + s.get(Calendar.MONTH) + "/" + s.get(Calendar.DATE)
					+ " " + s.get(Calendar.HOUR_OF_DAY) + ":" + s.get(Calendar.MINUTE) + ":" + s.get(Calendar.SECOND));
			System.out.println("       to   " + e.get(Calendar.YEAR) + "/" + e.get(Calendar.MONTH) + "/" + e.get(Calendar.DATE)
					+ " " + e.get(Calendar.HOUR_OF_DAY) + ":" + e.get(Calendar.MINUTE) + ":" + e.get(Calendar.SECOND));

			byte[] buffer = new byte[4 + 8 + 8 + 2 + 2];

			byte[] codeBytes = ByteUtils.intToBytesLE(code);

			System.arraycopy(codeBytes, 0, buffer, 0, 4);

			System.arraycopy(DateTime.build(s.get(Calendar.YEAR), s.get(Calendar.MONTH) + 1, s.get(Calendar.DATE),
					s.get(Calendar.DAY_OF_WEEK), s.get(Calendar.HOUR_OF_DAY), s.get(Calendar.MINUTE), 0), 0, buffer, 4, 8);
			System.arraycopy(DateTime.build(e.get(Calendar.YEAR), e.get(Calendar.MONTH) + 1, e.get(Calendar.DATE),
					e.get(Calendar.DAY_OF_WEEK), e.get(Calendar.HOUR_OF_DAY), e.get(Calendar.MINUTE), 0), 0, buffer, 4 + 8, 8);

			buffer[4 + 8 + 8] = first;
			buffer[4 + 8 + 8 + 1] = second;

			return buffer;
		}
	}

	/**
	 * One entry of a record search reply page (after its 12-byte head): start DateTime, type bytes,
	 * duration and size.
	 */
	public static class ChannelSlot {
		public static int size() {
			return 20;
		}
	}

	/**
	 * Decodes the 8-byte date record, and its static build encodes one. Both directions use the
	 * same field order: 2-byte year, then month, day, weekday, hour, minute and second.
	 */
	public static class DateTime {
		/**
		 * Holds a copy of the first 8 input bytes, so later writes to the caller's array do not
		 * reach raw.
		 */
		private byte[] raw = new byte[8];
		public short year;
		public byte month;
		public byte day;
		public byte hour;
		public byte minute;
		public byte second;
		public byte weekday;

		/**
		 * Returns the internal array itself. Writes through it change what ByteBytePacketB and
		 * IntDateIntPacket copy out, but not the parsed year, month and other fields.
		 */
		public byte[] getRaw() {
			return raw;
		}

		/**
		 * bytes needs at least 8 elements. The month is kept one-based, 1 to 12, as build writes
		 * it, and toMillis subtracts one again.
		 */
		public DateTime(byte bytes[]) {
			System.arraycopy(bytes, 0, this.raw, 0, 8);
			short s = ByteUtils.bytesToShortAt(bytes, 0);
			this.year = s;
			this.month = bytes[2];
			this.day = bytes[3];
			this.weekday = bytes[4];
			this.hour = bytes[5];
			this.minute = bytes[6];
			this.second = bytes[7];
		}

		/**
		 * Although the calendar is in GMT, the output is the stored wall-clock time. toMillis
		 * reads the fields in the default zone and the formatter prints in the default zone, so a
		 * stored 10:00 prints as 10:00. The calendar only carries the instant to getTime.
		 */
		public String toGmtString() {
			Calendar calendarGMT = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
			calendarGMT.setTimeInMillis(this.toMillis());
			SimpleDateFormat df = new SimpleDateFormat();
			df.setTimeZone(TimeZone.getDefault());
			return df.format(calendarGMT.getTime());
		}

		/**
		 * Same round trip as toGmtString with an hh pattern, which gives 12-hour time with no
		 * AM/PM marker: a stored 15:05:09 prints as 03:05:09.
		 */
		public String toTimeString() {
			Calendar calendarGMT = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
			calendarGMT.setTimeInMillis(this.toMillis());
			SimpleDateFormat df = new SimpleDateFormat("hh:mm:ss");
			df.setTimeZone(TimeZone.getDefault());
			return df.format(calendarGMT.getTime());
		}

		/**
		 * Same round trip, printing the default locale's abbreviated month name, a two-digit day,
		 * a comma with no space after it, and a four-digit year.
		 */
		public String toDateString() {
			Calendar calendarGMT = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
			calendarGMT.setTimeInMillis(this.toMillis());
			SimpleDateFormat df = new SimpleDateFormat("MMM dd,yyyy");
			df.setTimeZone(TimeZone.getDefault());
			return df.format(calendarGMT.getTime());
		}

		/**
		 * Unlike the three formatters above, this reads the fields as GMT through toGmtMillis and
		 * then prints in the default zone. The output is therefore shifted by the local offset: a
		 * stored 10:00 prints as 12:00 in a zone two hours ahead of GMT.
		 */
		public String toIsoString() {
			Calendar calendarGMT = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
			calendarGMT.setTimeInMillis(this.toGmtMillis());
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			df.setTimeZone(TimeZone.getDefault());
			return df.format(calendarGMT.getTime());
		}

		/**
		 * Same GMT-to-local shift as toIsoString, with a compact pattern: a two-digit year, and
		 * month and day without zero padding.
		 */
		public String toShortString() {
			Calendar calendarGMT = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
			calendarGMT.setTimeInMillis(this.toGmtMillis());
			SimpleDateFormat df = new SimpleDateFormat("yy/M/d HH:mm:ss");
			df.setTimeZone(TimeZone.getDefault());
			return df.format(calendarGMT.getTime());
		}

		/**
		 * Treats the fields as wall-clock time in the JVM default zone, subtracting one to get
		 * Calendar's zero-based month. Milliseconds are cleared because Calendar.getInstance
		 * starts from the current time and set does not touch them.
		 */
		public long toMillis() {
			Calendar calendar = Calendar.getInstance();
			calendar.set(this.year, this.month - 1, this.day, this.hour, this.minute, this.second);
			calendar.set(Calendar.MILLISECOND, 0);
			return calendar.getTimeInMillis();
		}

		/**
		 * Same as toMillis but in GMT. The two results differ by the default zone's offset at that
		 * moment; for a zone two hours ahead, toGmtMillis is 7200000 larger.
		 */
		public long toGmtMillis() {
			Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
			calendar.set(this.year, this.month - 1, this.day, this.hour, this.minute, this.second);
			calendar.set(Calendar.MILLISECOND, 0);
			return calendar.getTimeInMillis();
		}

		/**
		 * Seconds since midnight of the stored wall-clock time. It formats HH:mm:ss in the default
		 * zone and adds up the three parts: 01:02:03 gives 3600 + 120 + 3 = 3723.
		 */
		public int to_seconds() {
			Calendar calendarGMT = Calendar.getInstance();
			calendarGMT.setTimeInMillis(this.toMillis());
			SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
			df.setTimeZone(TimeZone.getDefault());

			int hour = Integer.parseInt(df.format(calendarGMT.getTime()).split(":")[0]);
			int min = Integer.parseInt(df.format(calendarGMT.getTime()).split(":")[1]);
			int sec = Integer.parseInt(df.format(calendarGMT.getTime()).split(":")[2]);
			int seconds = (hour * 60 * 60) + (min * 60) + sec;
			return seconds;
		}

		/**
		 * Writes the 8-byte record in the order the constructor reads it back. The casts keep only
		 * each value's low bits, so month must already be one-based (callers add 1 to
		 * Calendar.MONTH), and day_of_week is stored as given.
		 */
		public static byte[] build(int year, int month, int day, int day_of_week, int hour, int min, int second) {
			byte[] buffer = new byte[2 + 1 + 1 + 1 + 1 + 1 + 1];

			// The year takes two bytes from shortToBytesLE, which the constructor reads back with
			// bytesToShortAt.
			byte[] shorti = ByteUtils.shortToBytesLE((short) year);
			System.arraycopy(shorti, 0, buffer, 0, 2);
			buffer[2] = (byte) month;
			buffer[3] = (byte) day;
			buffer[4] = (byte) day_of_week;
			buffer[5] = (byte) hour;
			buffer[6] = (byte) min;
			buffer[7] = (byte) second;

			return buffer;
		}
	}

	public class IntTripleA {
		int first;
		int second;
		int third;
	}

	public class IntPacketAI {
		int value;
		byte[] payload = new byte[4];
	}

	public class BytePacketL {
		byte value;

		byte[] payload = new byte[3];
	}

	public class IntTripleB {
		int first;
		int second;
		int third;
	}

	public class TwoIntPacketO {
		int first;
		int second;
		byte[] payload = new byte[4];
	}

	public static class IntPacketAE {
		int value;
		byte[] payload = new byte[4];

		public static byte[] build(int value) {
			byte[] buffer = new byte[4 + 4];
			byte[] valueBytes = ByteUtils.intToBytesLE(value);

			System.arraycopy(valueBytes, 0, buffer, 0, 4);

			return buffer;
		}
	}

	public static class IntPacketAF {
		int value;
		byte[] payload = new byte[4];

		public static byte[] build(int value) {
			byte[] buffer = new byte[4 + 4];
			byte[] valueBytes = ByteUtils.intToBytesLE(value);

			System.arraycopy(valueBytes, 0, buffer, 0, 4);

			return buffer;
		}
	}

	public static class TwoIntPacketG {
		int first, second;
		byte[] payload = new byte[4];

		public static byte[] build(int first, int second) {
			byte[] buffer = new byte[8 + 4];

			byte[] firsti = ByteUtils.intToBytesLE(first);
			byte[] secondi = ByteUtils.intToBytesLE(second);
			System.arraycopy(firsti, 0, buffer, 0, 4);
			System.arraycopy(secondi, 0, buffer, 4, 4);

			return buffer;
		}
	}

	public static class TwoIntPacketH {
		int first, second;
		byte[] payload = new byte[4];

		public static byte[] build(int first, int second) {
			byte[] buffer = new byte[8 + 4];

			byte[] firsti = ByteUtils.intToBytesLE(first);
			byte[] secondi = ByteUtils.intToBytesLE(second);
			System.arraycopy(firsti, 0, buffer, 0, 4);
			System.arraycopy(secondi, 0, buffer, 4, 4);

			return buffer;
		}
	}

	/**
	 * Layout-only and non-static: four single bytes, a 32-byte name and a 64-byte text.
	 */
	public class LongTextPair {
		byte first;
		byte second;
		byte third;
		byte fourth;
		byte[] name = new byte[32];
		byte[] text = new byte[64];
	}

	public class ShortTextPair {
		byte first;
		byte second;
		byte third;
		byte fourth;
		byte[] name = new byte[32];
		byte[] text = new byte[32];
	}

	public static class buildx {

		/**
		 * Static and shared: build returns this same 4-byte array to every caller, so a write into
		 * one result shows up in all the others. buildy and buildz work the same way, each with
		 * its own array.
		 */
		static byte[] buffer = new byte[4];

		public static byte[] build() {
			return buffer;
		}
	}

	public class IntPacketAL {
		int value;
		byte[] payload = new byte[4];
	}

	public static class LongTextPairPacket {
		byte first;
		byte second;
		byte[] name = new byte[32];
		byte[] text = new byte[64];
		byte[] padding = new byte[10];

		/**
		 * Builds 108 bytes: name from 0 in a 32-byte slot, text from 32 in a 64-byte slot, first
		 * at 96, second at 97, and ten zero bytes. Both arrays are copied at their full lengths,
		 * so name must stay within 32 bytes to avoid running into text.
		 */
		public static byte[] build(byte[] name, byte[] text, byte first, byte second) {
			byte[] buffer = new byte[32 + 64 + 1 + 1 + 10];
			System.arraycopy(name, 0, buffer, 0, name.length);
			System.arraycopy(text, 0, buffer, 32, text.length);
			buffer[96] = first;
			buffer[97] = second;
			return buffer;
		}
	}

	public static class ShortTextPairPacket {
		byte first;
		byte second;
		byte[] name = new byte[32];
		byte[] text = new byte[32];
		byte[] padding = new byte[10];

		/**
		 * Builds 76 bytes: name at 0 and text at 32, each in a 32-byte slot, then first at 64,
		 * second at 65, and bytes 66 to 75 zero.
		 */
		public static byte[] build(byte[] name, byte[] text, byte first, byte second) {
			byte[] buffer = new byte[76];
			System.arraycopy(name, 0, buffer, 0, name.length);
			System.arraycopy(text, 0, buffer, 32, text.length);
			buffer[64] = first;
			buffer[65] = second;
			return buffer;
		}
	}

	/**
	 * Layout-only and non-static: an int alongside one TextFlagsRecord.
	 */
	public class TextFlagsHolder {
		int value;
		TextFlagsRecord record;
	}

	public static class TextFlagsRecord {
		public byte[] text;
		public byte first;
		public byte second;
		public byte third;
		public byte fourth;

		/**
		 * Decodes the 36-byte form: 32 text bytes, then the four flag bytes at offsets 32 to 35.
		 * bytes needs at least 36 elements.
		 */
		public TextFlagsRecord(byte[] bytes) {
			System.arraycopy(bytes, 0, text = new byte[32], 0, 32);
			first = bytes[32];
			second = bytes[33];
			third = bytes[34];
			fourth = bytes[35];
		}

		/**
		 * bytes may be shorter than 32, in which case the rest of text stays zero. A longer array
		 * makes the copy throw.
		 */
		public TextFlagsRecord(byte[] bytes, byte first, byte second, byte third, byte fourth) {
			System.arraycopy(bytes, 0, text = new byte[32], 0, bytes.length);
			this.first = first;
			this.second = second;
			this.third = third;
			this.fourth = fourth;
		}

		/**
		 * 32 text bytes plus four flag bytes.
		 */
		public static int size() {
			return 36;
		}
	}

	public static class buildy {
		/**
		 * Same shared static array pattern as buildx: every call returns the same 4-byte array.
		 */
		static byte[] buffer = new byte[4];

		public static byte[] build() {
			return buffer;
		}
	}

	public class IntPacketAM {
		int value;
		byte[] payload = new byte[4];
	}

	public static class StringPairPacket {
		byte[] first = new byte[32];
		byte[] second = new byte[32];

		/**
		 * Builds 64 bytes: first at 0 and second at 32, each up to 32 default-charset bytes and
		 * zero-padded. A first string over 32 bytes runs into second's slot, and a second string
		 * over 32 bytes throws.
		 */
		public static byte[] build(String first, String second) {
			byte[] firstBytes = first.getBytes();
			byte[] secondBytes = second.getBytes();
			byte[] buffer = new byte[64];
			System.arraycopy(firstBytes, 0, buffer, 0, firstBytes.length);
			System.arraycopy(secondBytes, 0, buffer, 32, secondBytes.length);
			return buffer;
		}
	}

	public class DualFieldRecord {
		int first;
		int second;
		int third;
		int fourth;
		int fifth;
		byte[] firstField = new byte[16];
		byte[] secondField = new byte[16];
		byte[] padding = new byte[4];
	}

	public static class buildz {
		/**
		 * Same shared static array pattern as buildx.
		 */
		static byte[] buffer = new byte[4];

		public static byte[] build() {
			return buffer;
		}
	}

	public static class TwoIntPacketK {
		int first, second;

		public static byte[] build(int first, int second) {
			byte[] buffer = new byte[8];

			byte[] firstBytes = ByteUtils.intToBytesLE(first);
			byte[] secondBytes = ByteUtils.intToBytesLE(second);
			System.arraycopy(firstBytes, 0, buffer, 0, 4);
			System.arraycopy(secondBytes, 0, buffer, 4, 4);

			return buffer;
		}
	}

	public static class IntPacketAG {
		int value;
		byte[] payload = new byte[4];

		public static byte[] build(int value) {
			byte[] buffer = new byte[4 + 4];
			byte[] valueBytes = ByteUtils.intToBytesLE(value);

			System.arraycopy(valueBytes, 0, buffer, 0, 4);

			return buffer;
		}
	}

	public class IntPacketAO {
		int value;
		byte[] payload = new byte[4];
	}

	public static class TwoIntPacketL {
		int first, second;

		public static byte[] build(int first, int second) {
			byte[] buffer = new byte[8];

			byte[] firstBytes = ByteUtils.intToBytesLE(first);
			byte[] secondBytes = ByteUtils.intToBytesLE(second);
			System.arraycopy(firstBytes, 0, buffer, 0, 4);
			System.arraycopy(secondBytes, 0, buffer, 4, 4);

			return buffer;
		}
	}

	public static class IntPacketAB {
		int value;
		byte[] payload = new byte[4];

		public static byte[] build(int value) {
			byte[] buffer = new byte[4 + 4];
			byte[] valueBytes = ByteUtils.intToBytesLE(value);

			System.arraycopy(valueBytes, 0, buffer, 0, 4);

			return buffer;
		}
	}

	public static class IntPacketAC {
		int value;
		byte[] payload = new byte[4];

		public static byte[] build(int value) {
			byte[] buffer = new byte[4 + 4];
			byte[] valueBytes = ByteUtils.intToBytesLE(value);

			System.arraycopy(valueBytes, 0, buffer, 0, 4);

			return buffer;
		}
	}

	public class IntPacketAR {
		int value;
		byte[] payload = new byte[4];
	}

	public static class IntBytePacketL {
		int value;
		byte flag;
		byte[] payload = new byte[3];

		public static byte[] build(int value, byte flag) {
			byte[] buffer = new byte[4 + 1 + 3];

			byte[] valueBytes = ByteUtils.intToBytesLE(value);

			System.arraycopy(valueBytes, 0, buffer, 0, 4);
			buffer[4] = flag;

			return buffer;
		}
	}

	public static class SixBytePacket {
		byte first;
		byte second;
		byte third;
		byte fourth;
		byte fifth;
		byte sixth;
		byte[] padding = new byte[2];

		/**
		 * Builds 8 bytes: the six bytes in argument order at offsets 0 to 5, then two zero bytes.
		 */
		public static byte[] build(byte first, byte second, byte third, byte fourth, byte fifth, byte sixth) {
			byte[] buffer = new byte[8];
			buffer[0] = first;
			buffer[1] = second;
			buffer[2] = third;
			buffer[3] = fourth;
			buffer[4] = fifth;
			buffer[5] = sixth;
			return buffer;
		}
	}

	public class LongFlagsRecord {
		long value;
		byte first;
		byte second;
		byte third;
		byte fourth;
	}

	public static class IntPacketAS {
		int value = 0;
		byte[] payload = new byte[4];

		public static byte[] build(int value) {
			byte[] buffer = new byte[4 + 4];
			byte[] valueBytes = ByteUtils.intToBytesLE(value);

			System.arraycopy(valueBytes, 0, buffer, 0, 4);

			return buffer;
		}
	}

	public static class ShortHeaderPacket {
		short code;
		byte first, second, third;
		int value;
		int extra;
		byte[] payload = new byte[3];

		/**
		 * Builds 16 bytes: the 2-byte code at 0, the three bytes at 2, 3 and 4, zeros from 5 to
		 * 11, and value at 12 (4 + 4 + 4).
		 */
		public static byte[] build(short code, byte first, byte second, byte third, int value) {
			byte[] buffer = new byte[2 + 1 + 1 + 1 + 4 + 4 + 3];

			byte[] codei = ByteUtils.shortToBytesLE(code);
			byte[] valueBytes = ByteUtils.intToBytesLE(value);

			System.arraycopy(codei, 0, buffer, 0, 2);
			buffer[2] = first;
			buffer[3] = second;
			buffer[4] = third;
			System.arraycopy(valueBytes, 0, buffer, 4 + 4 + 4, 4);

			return buffer;
		}
	}

	public static class TimeShift {
		// shifts the start and end dates stored at offsets 4 and 12 by the given milliseconds
		public static byte[] apply(byte[] data, long offset) {
			// A zero offset returns data untouched. Otherwise data is changed in place and the
			// same array is returned, so the caller's array holds the shifted dates; data needs at
			// least 20 elements.
			if (offset != 0L) {
				byte[] startRaw = new byte[8];
				System.arraycopy(data, 4, startRaw, 0, 8);
				byte[] endRaw = new byte[8];
				System.arraycopy(data, 12, endRaw, 0, 8);
				DateTime startDate = new DateTime(startRaw);
				DateTime endDate = new DateTime(endRaw);
				// Dates are read and rebuilt in the JVM default zone through toMillis, with
				// seconds kept. An offset of 3600000 moves a stored 23:30 to 00:30, and Calendar
				// carries the change into day, weekday and, where needed, month and year.
				Calendar start = Calendar.getInstance();
				start.setTimeInMillis(startDate.toMillis() + offset);
				Calendar end = Calendar.getInstance();
				end.setTimeInMillis(endDate.toMillis() + offset);
				// The year goes through intToBytesLE, and only its first two bytes are copied into
				// the 2-byte year slot.
				System.arraycopy(ByteUtils.intToBytesLE((int) (short) start.get(Calendar.YEAR)), 0, data, 4, 2);
				data[6] = (byte) (start.get(Calendar.MONTH) + 1);
				data[7] = (byte) start.get(Calendar.DATE);
				// The weekday is written as Calendar's DAY_OF_WEEK minus one, so Sunday becomes 0
				// and Saturday 6.
				data[8] = (byte) (start.get(Calendar.DAY_OF_WEEK) - 1);
				data[9] = (byte) start.get(Calendar.HOUR_OF_DAY);
				data[10] = (byte) start.get(Calendar.MINUTE);
				data[11] = (byte) start.get(Calendar.SECOND);
				System.arraycopy(ByteUtils.intToBytesLE((int) (short) end.get(Calendar.YEAR)), 0, data, 12, 2);
				data[14] = (byte) (end.get(Calendar.MONTH) + 1);
				data[15] = (byte) end.get(Calendar.DATE);
				data[16] = (byte) (end.get(Calendar.DAY_OF_WEEK) - 1);
				data[17] = (byte) end.get(Calendar.HOUR_OF_DAY);
				data[18] = (byte) end.get(Calendar.MINUTE);
				data[19] = (byte) end.get(Calendar.SECOND);
			}
			return data;
		}
	}

	public static class ZeroBytesB {
		byte[] buffer = new byte[4 + 0];

		/**
		 * A fresh zeroed 4-byte array on each call.
		 */
		public static byte[] buildc() {
			return new byte[4];
		}
	}

	public static class TwoCharPacket {
		/**
		 * Builds 4 bytes: the low 8 bits of each char at 0 and 1, then two zero bytes. A char with
		 * code 321 is stored as 65.
		 */
		public static byte[] build(char first, char second) {
			byte[] buffer = new byte[4];
			buffer[0] = (byte) first;
			buffer[1] = (byte) second;
			return buffer;
		}
	}

	public static class CharPacket {
		/**
		 * Builds 4 bytes: the char's low 8 bits at 0 and three zero bytes.
		 */
		public static byte[] build(char value) {
			byte[] buffer = new byte[4];
			buffer[0] = (byte) value;
			return buffer;
		}
	}

	public static class ListPacketBuilder {
		/**
		 * Builds a 4-byte head plus count entries of 28 bytes each: the item's value, then its
		 * label in a 24-byte slot. count sizes the buffer but the loop runs over items, so
		 * items.size() must not exceed count; any unused entries stay zero. Example: 2 items give
		 * 60 bytes, with the second value at 32 and its label at 36.
		 */
		public static byte[] buildList(int count, ArrayList<TaggedValue> items) {
			byte[] buffer = new byte[4 + count * (24 + 4)];

			// Only the low 8 bits of count are stored, and bytes 1 to 3 stay zero.
			buffer[0] = (byte) count;
			for (int i = 0; i < items.size(); i++) {
				byte[] tagHeader = ByteUtils.intToBytesLE(items.get(i).value);
				int padLen = 4 + 24;
				System.arraycopy(tagHeader, 0, buffer, 4 + i * padLen, 4);
				byte[] item = items.get(i).label.getBytes();

				// Labels of 24 bytes or more are cut to 24, leaving no zero byte after them.
				// Shorter labels are zero-padded by the fresh buffer.
				if (item.length < 24) {
					System.arraycopy(item, 0, buffer, 4 + 4 + i * padLen, item.length);
				} else {
					System.arraycopy(item, 0, buffer, 4 + 4 + i * padLen, 24);
				}
			}
			return buffer;
		}

		/**
		 * The one-entry form of buildList: count 1 at byte 0, tag at 4, the name cut to 24 bytes
		 * at 8, 32 bytes in all.
		 */
		public static byte[] buildName(int tag, String name) {
			byte[] buffer = new byte[4 + 4 + 24];

			buffer[0] = 1;
			byte[] tagHeader = ByteUtils.intToBytesLE(tag);
			System.arraycopy(tagHeader, 0, buffer, 4, 4);

			byte[] item = name.getBytes();
			if (item.length < 24) {
				System.arraycopy(item, 0, buffer, 4 + 4, item.length);
			} else {
				System.arraycopy(item, 0, buffer, 4 + 4, 24);
			}

			return buffer;
		}
	}

	public static class EmptyPacketA {
		/**
		 * A fresh zeroed 4-byte array on each call, not shared the way buildx's array is.
		 */
		public static byte[] build() {
			return new byte[4];
		}
	}

	public static class PaddedBlockPacket {
		/**
		 * Copies data into a zeroed 36-byte array. Data longer than 36 bytes throws; shorter data
		 * leaves zeros at the end.
		 */
		public static byte[] build(byte[] data) {
			byte[] buffer = new byte[36];
			System.arraycopy(data, 0, buffer, 0, data.length);
			return buffer;
		}
	}

	public static class EmptyPacketB {
		/**
		 * Same as EmptyPacketA: a new zeroed 4-byte array on every call.
		 */
		public static byte[] build() {
			return new byte[4];
		}
	}
}
