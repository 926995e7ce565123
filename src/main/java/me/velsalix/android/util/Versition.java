/*
 * Decides whether a dotted version string is newer than Constant.version by turning both into
 * integers.
 */
package me.velsalix.android.util;

import android.util.Log;

public class Versition {

	public static boolean newVersion(String newversion) {
		
		int numberNew = calcVersion(newversion);
		int numberOld = calcVersion(Constant.version);	
		Log.i("numberNew",numberNew+"f");
		Log.i("numberOld",numberOld+"f");
		if(numberNew > numberOld) return true;
		
		return false;
	}
	
	/**
	 * Each segment counts as a base-100 digit: "1.2.3" gives (1 * 100 + 2) * 100 + 3 = 10203.
	 */
	public static int calcVersion(String version) {
		String[] arrVer = version.split("\\.");
		int iVer = 0;
		for (int i=0; i<arrVer.length; i++) {
			iVer = iVer*100 + Integer.valueOf(arrVer[i]);
		}
		return iVer;
	}
}
