/*
 * Resolves the file locations the backup code works with: the open database file, the live
 * settings XML and numbered database copies in a chosen directory. It also copies one file onto
 * another. The database path comes from the application's open database adapter, and the settings
 * path from the app's data directory.
 */
package com.telmelio.timers4meplus.provider;

import com.telmelio.timers4meplus.Timers4MePlus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * 数据文件中心
 * 
 */

public class DataCenter {
	private final static String FILE_NAME_OF_DB = "Timer4MePlus.db";
	
	/**
	 * The database in use: the checked profile's, which the app's adapter has open.
	 */
	public static File getDBInData() {
		return new File(Timers4MePlus.timers4meplus.myDataBaseAdapter.getSQLiteDatabase().getPath());
	}

	/**
	 * Creates the directory if it is not one, one level only, then names the copy by profile
	 * number: profile 0 gives "dir/Timer4MePlus.db" and profile 3 gives "dir/Timer4MePlus3.db".
	 */
	public static File getDBProfileInSd(String dir, int profileNumber) {
		File fileTarget = new File(dir);
		try {
			if (!fileTarget.isDirectory()) {
				fileTarget.mkdir();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (profileNumber == 0) {
			return new File(dir.toString() + "/" + FILE_NAME_OF_DB);
		} else
			return new File(dir.toString() + "/" + FILE_NAME_OF_DB.split("\\.")[0] + profileNumber + "." + FILE_NAME_OF_DB.split("\\.")[1]);
	}

	public static File getSettingConfigDataInData() {
		return new File(Timers4MePlus.timers4meplus.getApplicationInfo().dataDir + "/shared_prefs/com.telmelio.timers4meplus.xml");
	}

	/**
	 * Copies the whole of src over dst through file channels and returns true, or false when
	 * either file cannot be opened or the copy fails. The channels are closed again in finally in
	 * case an exception skipped the early close.
	 */
	public static boolean dataBackAndRestore(File src, File dst) {
		FileChannel inC = null;    //声明一个文件通道
		FileChannel outC = null;
		try {
			String srcPath = src.toString();
			String dstPath = dst.toString();
			//FileInputStream对象，其通道值指向的FileChannel的相关方法属于可读通道
			inC = new FileInputStream(srcPath).getChannel();
			outC = new FileOutputStream(dstPath).getChannel();
			outC.transferFrom(inC, 0, inC.size());
			inC.close();
			outC.close();
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (inC != null) inC.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (outC != null) outC.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
