/*
 * Maps image URLs to files in the app's cache directory and tracks which URLs are being
 * downloaded, so callers can check, load at a given size, or delete a cached image by its URL.
 * Every path is the cache directory, a slash, and the file name that getUrlToFileName derives from
 * the URL.
 */
package com.cynetix.vb.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

public class ImageFileCache {
	private Context	m_Context		= null;
	/**
	 * This in-memory list holds the URLs marked as downloading, and addDowloading keeps it free of
	 * duplicates.
	 */
	private ArrayList<String>	m_DowloadList       = null;
	
	public ImageFileCache(Context context) {
		m_Context = context;
		m_DowloadList = new ArrayList<String>();
	}
	
	/**
	 * After Release both the list and the context are null, so any later call on this object
	 * throws a NullPointerException.
	 */
	public void Release() {
		m_Context = null;
		m_DowloadList.clear();
		m_DowloadList = null;
	}
	
	public String getItemCachePath(String strUrl) {
		return getItemCachePath() + "/" + getUrlToFileName(strUrl);
	}
	
	public boolean IsDowloading(String strUrl) {
		return m_DowloadList.contains(strUrl);
	}
	
	public void addDowloading(String strUrl) {
		if ( !m_DowloadList.contains(strUrl) )
			m_DowloadList.add(strUrl);
	}
	
	public void removeDowloading(String strUrl) {
		m_DowloadList.remove(strUrl);
	}
	
	public boolean IsItemCacheExist(String strUrl) {
		String strFullPath = getItemCachePath() + "/" + getUrlToFileName(strUrl);
		return Util.isExistFile(strFullPath);
	}
	
	public Bitmap getCacheImage(String strUrl, int nWidth, int nHeight) {
		if ( !IsItemCacheExist(strUrl) ) return null;
		String strFullPath = getItemCachePath() + "/" + getUrlToFileName(strUrl); 
		
		return Util.GetBitmapSampleImage(strFullPath, nWidth, nHeight);
	}
	
	//비율 ImageResize
	public Bitmap getCacheImage(String strUrl, int nWidth) {
		if ( !IsItemCacheExist(strUrl) ) return null;
		String strFullPath = getItemCachePath() + "/" + getUrlToFileName(strUrl); 
		
		return Util.GetBitmapFromRatioWidth(strFullPath, nWidth);
	}
	
	public void removeItemCache(String strUrl) {
		String strFullPath = getItemCachePath() + "/" + getUrlToFileName(strUrl);
		Util.RemoveFile(strFullPath);
	}
	
	private String getUrlToFileName(String strUrl) {
		return strUrl.replaceAll("http://", "").replaceAll("/", "_");
	}
	
	private String getItemCachePath() {
        File	file = m_Context.getCacheDir();
        return file.getAbsolutePath();
    }
	
	public boolean isCacheMemoryWriteable() {
		StatFs stat = new StatFs( getItemCachePath() );
        // Casting to long before the multiply keeps a large free-space value from overflowing int.
        // The cache counts as writeable only when more than 1 MiB (1,048,576 bytes) is free.
        long availableBlocks = (long) stat.getFreeBlocks() * stat.getBlockSize();
        
        Log.d("una", "isCacheMemoryWriteable:" + availableBlocks);
		
		if ( availableBlocks > 1024 * 1024 )
			return true;
		
		return false;
	}
	
	public void removeAllItemCache() {
		Util.RemoveAllFile(getItemCachePath());
	}
}
