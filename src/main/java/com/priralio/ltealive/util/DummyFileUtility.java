/*
 * Static helpers for empty marker files in an app-private directory named Dummy. Three calls
 * resolve a bare file name inside that directory to create, test or delete a file, and one tests
 * an arbitrary full path. All are synchronized on the class, so they never interleave with each
 * other.
 */
package com.priralio.ltealive.util;

import android.content.Context;

import java.io.File;
import java.io.IOException;

public class DummyFileUtility {
	
	/**
	 * If the file already exists, createNewFile returns false and nothing is reported; an
	 * IOException is only printed.
	 */
	synchronized public static void createFile(String new_Dummy_FileName, Context cxt){
		File homeDir =  cxt.getDir("Dummy", Context.MODE_PRIVATE);
		String fullDirPath = homeDir.getAbsolutePath();
		File newfile = new File(fullDirPath, new_Dummy_FileName);
		
		try {
			newfile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}	 
	
	synchronized public static boolean isFileInDummyDir(String fileName, Context cxt) {
		File homeDir =  cxt.getDir("Dummy", Context.MODE_PRIVATE);
		String fullDirPath = homeDir.getAbsolutePath();
		File file = new File(fullDirPath, fileName);
		
		return file.exists();
	}
	
	synchronized public static void removeFile(String new_Dummy_FileName, Context cxt){
		File homeDir =  cxt.getDir("Dummy", Context.MODE_PRIVATE);
		String fullDirPath = homeDir.getAbsolutePath();
		File file = new File(fullDirPath, new_Dummy_FileName);
		
		file.delete();
	}
	
	/**
	 * Unlike the other methods, this one takes a full path rather than a name inside Dummy, and a
	 * null or empty path gives false.
	 */
	synchronized public static boolean isExistFile(String filePath){
		if(filePath == null || filePath.length() == 0) return false;
		File loadFile = new File(filePath);
		return loadFile.exists();
	}
}
