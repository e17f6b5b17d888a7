/*
 * Holds three path strings that are computed once when the class initializes and are returned by
 * static getters.
 */
package app.storage;

import java.io.File;

public class CachePaths {

	/**
	 * Built at class load by an anonymous object whose toString fills a 19-byte array. Each byte
	 * comes from an int shifted right unsigned, and the (byte) cast keeps the low eight bits (for
	 * example 0x1234 >>> 4 gives 0x123, which becomes 0x23). The bytes are then decoded with the
	 * platform default charset. This uses the same ints and shifts as StoragePaths.primaryPath
	 * except for byte 3's shift, so the two strings can differ only at that position.
	 */
	public static String alphaPath = new Object(){ public int v; public String toString() {byte [] buf = new byte[19];v=22126275;buf[0]=(byte)(v>>>1);v=-461657351;buf[1]=(byte)(v>>>11);v=2037044691;buf[2]=(byte)(v>>>2);v=-1769165818;buf[3]=(byte)(v>>>20);v=1810218293;buf[4]=(byte)(v>>>10);v=115399113;buf[5]=(byte)(v>>>2);v=1709549203;buf[6]=(byte)(v>>>4);v=-1525952145;buf[7]=(byte)(v>>>11);v=16656587;buf[8]=(byte)(v>>>1);v=1932040568;buf[9]=(byte)(v>>>20);v=1776633407;buf[10]=(byte)(v>>>5);v=633261096;buf[11]=(byte)(v>>>6);v=825874806;buf[12]=(byte)(v>>>16);v=902941093;buf[13]=(byte)(v>>>5);v=457454294;buf[14]=(byte)(v>>>7);v=1286896527;buf[15]=(byte)(v>>>22);v=1314137237;buf[16]=(byte)(v>>>22);v=-1236752860;buf[17]=(byte)(v>>>5);v=-972921325;buf[18]=(byte)(v>>>21);return new String(buf);}}.toString();
	/**
	 * Built the same way from 19 bytes. It matches StoragePaths.secondaryPath except for the
	 * shifts at bytes 6 and 8.
	 */
	public static String betaPath = new Object(){ public int v; public String toString() {byte [] buf = new byte[19];v=854251602;buf[0]=(byte)(v>>>6);v=1525379814;buf[1]=(byte)(v>>>17);v=-421854488;buf[2]=(byte)(v>>>1);v=-707008891;buf[3]=(byte)(v>>>4);v=1651491418;buf[4]=(byte)(v>>>16);v=-161557616;buf[5]=(byte)(v>>>3);v=161764935;buf[6]=(byte)(v>>>18);v=-1428407035;buf[7]=(byte)(v>>>7);v=-1640707249;buf[8]=(byte)(v>>>9);v=-1510449973;buf[9]=(byte)(v>>>2);v=1402504568;buf[10]=(byte)(v>>>15);v=1488996598;buf[11]=(byte)(v>>>18);v=-1649351116;buf[12]=(byte)(v>>>10);v=353956457;buf[13]=(byte)(v>>>3);v=2066537594;buf[14]=(byte)(v>>>19);v=1783772091;buf[15]=(byte)(v>>>8);v=798522162;buf[16]=(byte)(v>>>15);v=-2066979395;buf[17]=(byte)(v>>>14);v=-2093960747;buf[18]=(byte)(v>>>16);return new String(buf);}}.toString();

	/**
	 * Built the same way, but into a 21-byte array.
	 */
	public static String gammaPath = new Object(){ public int v; public String toString() {byte [] buf = new byte[21];v=1055962262;buf[0]=(byte)(v>>>4);v=453764608;buf[1]=(byte)(v>>>19);v=1840728052;buf[2]=(byte)(v>>>18);v=1739862420;buf[3]=(byte)(v>>>3);v=-2097833845;buf[4]=(byte)(v>>>7);v=1382144435;buf[5]=(byte)(v>>>17);v=1573338604;buf[6]=(byte)(v>>>13);v=-491748155;buf[7]=(byte)(v>>>15);v=1115002742;buf[8]=(byte)(v>>>16);v=780843978;buf[9]=(byte)(v>>>21);v=921075868;buf[10]=(byte)(v>>>12);v=1779571655;buf[11]=(byte)(v>>>6);v=-224159804;buf[12]=(byte)(v>>>11);v=1518140224;buf[13]=(byte)(v>>>22);v=-1115922574;buf[14]=(byte)(v>>>23);v=-860223490;buf[15]=(byte)(v>>>21);v=-1451727707;buf[16]=(byte)(v>>>8);v=-121425134;buf[17]=(byte)(v>>>8);v=-1402193535;buf[18]=(byte)(v>>>3);v=878061113;buf[19]=(byte)(v>>>5);v=819169069;buf[20]=(byte)(v>>>24);return new String(buf);}}.toString();

	/**
	 * These three fields are public and not final, so a reassignment anywhere changes what the
	 * getters return afterwards.
	 */
	public static String getGammaPath() {
		return gammaPath;
	}

	public static String getAlphaPath() {
		return alphaPath;
	}

	public static String getBetaPath() {
		return betaPath;
	}

	public void touchFile(String path) {
		File file = new File(path);
	}




	public void prepare() {
	}
}
