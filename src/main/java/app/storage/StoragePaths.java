/*
 * Exposes two path strings through static getters. The strings are computed when the class
 * initializes and cannot be reassigned afterwards.
 */
package app.storage;

import java.io.File;

public class StoragePaths {

	/**
	 * Assembled by the same byte-shifting toString as CachePaths.alphaPath. Because the value is
	 * computed at run time, it is not a compile-time constant, so callers read it from this class
	 * instead of having it inlined.
	 */
	public static final String primaryPath = new Object(){ public int v; public String toString() {byte [] buf = new byte[19];v=22126275;buf[0]=(byte)(v>>>1);v=-461657351;buf[1]=(byte)(v>>>11);v=2037044691;buf[2]=(byte)(v>>>2);v=-1769165818;buf[3]=(byte)(v>>>6);v=1810218293;buf[4]=(byte)(v>>>10);v=115399113;buf[5]=(byte)(v>>>2);v=1709549203;buf[6]=(byte)(v>>>4);v=-1525952145;buf[7]=(byte)(v>>>11);v=16656587;buf[8]=(byte)(v>>>1);v=1932040568;buf[9]=(byte)(v>>>20);v=1776633407;buf[10]=(byte)(v>>>5);v=633261096;buf[11]=(byte)(v>>>6);v=825874806;buf[12]=(byte)(v>>>16);v=902941093;buf[13]=(byte)(v>>>5);v=457454294;buf[14]=(byte)(v>>>7);v=1286896527;buf[15]=(byte)(v>>>22);v=1314137237;buf[16]=(byte)(v>>>22);v=-1236752860;buf[17]=(byte)(v>>>5);v=-972921325;buf[18]=(byte)(v>>>21);return new String(buf);}}.toString();
	/**
	 * Shares the ints and most shifts with CachePaths.betaPath. Only bytes 6 and 8 use different
	 * shifts.
	 */
	public static final String secondaryPath = new Object(){ public int v; public String toString() {byte [] buf = new byte[19];v=854251602;buf[0]=(byte)(v>>>6);v=1525379814;buf[1]=(byte)(v>>>17);v=-421854488;buf[2]=(byte)(v>>>1);v=-707008891;buf[3]=(byte)(v>>>4);v=1651491418;buf[4]=(byte)(v>>>16);v=-161557616;buf[5]=(byte)(v>>>3);v=161764935;buf[6]=(byte)(v>>>12);v=-1428407035;buf[7]=(byte)(v>>>7);v=-1640707249;buf[8]=(byte)(v>>>4);v=-1510449973;buf[9]=(byte)(v>>>2);v=1402504568;buf[10]=(byte)(v>>>15);v=1488996598;buf[11]=(byte)(v>>>18);v=-1649351116;buf[12]=(byte)(v>>>10);v=353956457;buf[13]=(byte)(v>>>3);v=2066537594;buf[14]=(byte)(v>>>19);v=1783772091;buf[15]=(byte)(v>>>8);v=798522162;buf[16]=(byte)(v>>>15);v=-2066979395;buf[17]=(byte)(v>>>14);v=-2093960747;buf[18]=(byte)(v>>>16);return new String(buf);}}.toString();

	/**
	 * Only builds a local File object for the path; the shown body reads, writes and creates
	 * nothing.
	 */
	public static void touchFile(String path) {
		File file = new File(path);
	}

	public static void prepare() {
	}

	public static String getSecondaryPath() {
		return secondaryPath;
	}

	public static String getPrimaryPath() {
		return primaryPath;
	}
}
