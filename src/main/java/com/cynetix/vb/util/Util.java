/*
 * Collects static helpers for an Android app: resource lookup, UTC time stamps and "ago" strings,
 * plain file copy, delete, rename and create, bitmap loading scaled to a target box with optional
 * rounded corners, and masking of IDs. The bitmap path runs from header-only size reads
 * (getBitmapOfWidth/Height) through getBitmapSampleSize, which picks a decode sample factor, to
 * GetBitmapToSmallSize, which decodes and then scales to the exact size. The fit and
 * rounded-corner methods work out that size first. No state is shared between calls. Failures are
 * swallowed and turn into null, 0, false, "" or a silent return rather than exceptions.
 */
package com.cynetix.vb.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class Util
{
	/**
	 * Looks the name up among the app's own resources of the given type, such as "drawable";
	 * Resources.getIdentifier gives 0 when no such resource exists.
	 */
	public static int getResID(Context p_this, String name, String def_type)
	{
		
		return p_this.getResources().getIdentifier(name, def_type, p_this.getPackageName());
	}
	
	/********************************************************************************************************
	*
	* Desc: 현재 날짜/시간을 구하는 함수
	*
	********************************************************************************************************/

	public static String getCurrentGMTyyyyMMddHHmmss()
	{
		Date dToday = new Date();                            /* 현재 시간 */                
		Calendar cal = new GregorianCalendar();              /* GMT 시간 */

		cal.setTime(dToday);
		// getTimezoneOffset gives the minutes to add to local time to reach UTC, so at UTC+9 it is
		// -540 and a local 18:30 is shifted back to 09:30; the formatter still uses the default
		// zone, so it prints the UTC wall clock.
		cal.add(Calendar.MINUTE, dToday.getTimezoneOffset());/* UTC 시간 */
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");

		return sdf.format(cal.getTime());
	}
	/********************************************************************************************************
	 *
	 * Desc: 시간차 구하기
	 * Desc: 두시간 차이를 구한다
	 *
	 ********************************************************************************************************/

	public static String GetDifferenceOfDate(String strDm)
	{
		// Treats strDm as a UTC stamp in yyyyMMddHHmmss form, as written by
		// getCurrentGMTyyyyMMddHHmmss, and describes how long ago it was in the largest whole unit
		// above zero; an unparsable stamp gives "".
		Date dToday = new Date();                            /* 현재 시간 */                
		Calendar cal = new GregorianCalendar();              /* GMT 시간 */

		cal.setTime(dToday);


		Date dSaleStrDm;
		try {
			// The stamp is parsed as local time; subtracting the offset in milliseconds below (at
			// UTC+9 the offset is -540 minutes, so 9 hours are added) turns it back into the true
			// instant before it is compared with now.
			dSaleStrDm = new SimpleDateFormat("yyyyMMddHHmmss").parse(strDm);
		} catch (ParseException e) {
			return "";
		}


		Calendar calSaleStrDm = new GregorianCalendar();


		calSaleStrDm.setTime(dSaleStrDm);
		//형식 (seconds, minutes, hours, days)
		long saleDays = (cal.getTimeInMillis()- (calSaleStrDm.getTimeInMillis() - dToday.getTimezoneOffset() * (1000*60))) / (86400*1000); /* 날수 */   

		// Each unit is the elapsed milliseconds integer-divided by that unit's length, so parts
		// are truncated: 90 minutes gives 0 days, then "1 hours ago". A stamp later than now
		// reaches the seconds branch with zero or a negative number.
		if(saleDays > 0){

			return saleDays+" days ago";
		}else{

			long saleHour = (cal.getTimeInMillis()- (calSaleStrDm.getTimeInMillis() - dToday.getTimezoneOffset() * (1000*60))) / (3600*1000); /* 시간 */   

			if(saleHour > 0){

				return saleHour+" hours ago";
			}else{

				long saleMin = (cal.getTimeInMillis()- (calSaleStrDm.getTimeInMillis() - dToday.getTimezoneOffset() * (1000*60)))  / (60*1000);

				if(saleMin > 0){
					return saleMin+" minutes ago";
				}else{

					long saleSec = (cal.getTimeInMillis()- (calSaleStrDm.getTimeInMillis() - dToday.getTimezoneOffset() * (1000*60)))   / (1000);

					return saleSec+" seconds ago";
				}
			}
		}

	}
	
	
	/**
	 * Copies the bytes in 1024-byte chunks. The destination is opened first, so it is created or
	 * emptied even when the source cannot be opened; every exception is swallowed, and the caller
	 * gets no sign of failure.
	 */
	public static void copyToFile(File sfile, String sDstFullName)
	{
		FileOutputStream fos = null;
		FileInputStream fis = null;
		try 
		{
			fos = new FileOutputStream(new File(sDstFullName));
			fis = new FileInputStream(sfile);
			byte[] buffer = new byte[1024];
			int segLen = 0;
			while ((segLen = fis.read(buffer)) > 0) 
			{
				fos.write(buffer, 0, segLen);
			}
			fos.flush();
		}
		catch(Exception e)
		{
			
		}
		finally
		{
			// Each stream is closed in its own try so that a failure closing one still lets the
			// other be closed.
			if(fos != null)
			{
				try {
					fos.close();
				} catch (IOException e) {
					
				}
			}
			if(fis != null)
			{
				try {
					fis.close();
				} catch (IOException e) {
					
				}
			}
		}

	}
	
	/**
	 * Same copy as the other overloads, with the source given as a path and the destination as a
	 * File.
	 */
	public static void copyToFile(String sfile, File sDstFullName)
	{
		FileOutputStream fos = null;
		FileInputStream fis = null;
		try 
		{
			fos = new FileOutputStream(sDstFullName);
			fis = new FileInputStream(new File(sfile));
			byte[] buffer = new byte[1024];
			int segLen = 0;
			while ((segLen = fis.read(buffer)) > 0) 
			{
				fos.write(buffer, 0, segLen);
			}
			fos.flush();
		}
		catch(Exception e)
		{
			
		}
		finally
		{
			if(fos != null)
			{
				try {
					fos.close();
				} catch (IOException e) {
					
				}
			}
			if(fis != null)
			{
				try {
					fis.close();
				} catch (IOException e) {
					
				}
			}
		}

	}
	
	/**
	 * Same copy with both source and destination given as paths.
	 */
	public static void copyToFile(String sfile, String sDstFullName)
	{
		FileOutputStream fos = null;
		FileInputStream fis = null;
		try 
		{
			fos = new FileOutputStream(new File(sDstFullName));
			fis = new FileInputStream(new File(sfile));
			byte[] buffer = new byte[1024];
			int segLen = 0;
			while ((segLen = fis.read(buffer)) > 0) 
			{
				fos.write(buffer, 0, segLen);
			}
			fos.flush();
		}
		catch(Exception e)
		{
			
		}
		finally
		{
			if(fos != null)
			{
				try {
					fos.close();
				} catch (IOException e) {
					
				}
			}
			if(fis != null)
			{
				try {
					fis.close();
				} catch (IOException e) {
					
				}
			}
		}

	}
	
	/**
	 * Deletes only when the path exists; the result of delete is dropped, so a failed delete goes
	 * unnoticed.
	 */
	public static void deleteFile(String filefullPath)
	{
		File file = new File(filefullPath);
		if(file.exists())
		{
			file.delete();
		}
	}
	
	/**
	 * The result of renameTo is dropped, so a rename that fails leaves the old file in place with
	 * no sign to the caller.
	 */
	public static void renameFile(String oldFullPath, String newFullPath)
	{
		File oldFile = new File(oldFullPath);
		File newFile = new File(newFullPath);
		
		oldFile.renameTo(newFile);
	}
	
	
	/**
	 * True only for an existing regular file; null and directories give false.
	 */
	public static boolean isExistFile(String strFilePath)
	{
		if (strFilePath == null)
			return false;
		
		File f = new File(strFilePath);
		if(f.isFile()) 
		    return f.exists();
		    
		return false;
	}
	 
	/**
	 * A missing path gives false before any delete is tried.
	 */
	public static boolean RemoveFile(String strPath)
	{
		File file = new File(strPath);
		if(!file.exists())
			return false;
		
		// Returns whether the delete succeeded.
		return file.delete();
	}
	
	/**
	 * Deletes only the direct children of a directory and keeps the directory itself. A
	 * subdirectory that still has contents is not removed, since File.delete fails on it, yet the
	 * method returns true; it gives false only when the path is missing, is not a directory, or
	 * cannot be listed.
	 */
	public static boolean RemoveAllFile(String strPath)
	{
		File file = new File(strPath);
		if(!file.exists())
			return false;
		if(!file.isDirectory())
			return false;
		
		File []FileList = file.listFiles();
		if(FileList == null)
		{
			return false;
		}
		
		for(File subFile : FileList)
		{
			subFile.delete();
		}
		
		return true;
	}
	/**
	 * Creates the parent directories as needed, then an empty file. Returns false only when
	 * createNewFile throws; a file that already exists, or a mkdirs that fails quietly, still
	 * gives true.
	 */
	public static boolean MakeFile(String strPath)
	{
		File file = new File(strPath);
		File parant = new File(file.getParent());
		
		boolean bRet = true;
		try 
		{
			if(!parant.exists())
				parant.mkdirs();
			
			file.createNewFile();
		} 
		catch (IOException e) 
		{
			bRet = false;
			e.printStackTrace();
		}

		return bRet;
	}
	
	/**
	 * Loads an image scaled to fit inside nWidth by nHeight with its aspect kept, centers it on a
	 * transparent bitmap of exactly that size and clips it to a rectangle with corners of radius
	 * 5. The caller owns the returned bitmap; both temporaries are recycled here.
	 */
	public static Bitmap getRoundedCornerBitmap(String strFullPath, int nWidth, int nHeight) 
	{
		if(strFullPath == null || nWidth == 0 || nHeight == 0)
			return null;

		int nBitmapWidth = getBitmapOfWidth(strFullPath);
		int nBitmapHeight = getBitmapOfHeight(strFullPath);

		if (nBitmapHeight == 0 || nBitmapWidth == 0)
			return null;

		double nWidthRatio = (double) nBitmapWidth / (double) nWidth;
		double nHeightRatio = (double) nBitmapHeight / (double) nHeight;

		Bitmap output = null;
		Canvas canvas;
		Bitmap bitmap = null;
		// The axis with the larger ratio is the tighter one, so it is fitted exactly and the other
		// shrinks with it: a 400x200 image into 100x100 gives ratios 4 and 2, so the width is
		// fitted and the image becomes 100x50.
		if (nWidthRatio > nHeightRatio) 
		{
			bitmap = GetBitmapFromRatioWidth(strFullPath, nWidth);
		} 
		else 
		{
			bitmap = GetBitmapFromRatioHeight(strFullPath, nHeight);
		}

		if (bitmap == null)
			return null;

		// 중앙으로 옮기기 위한 가운데 비트맵 생성
		Bitmap BmCenter = Bitmap
				.createBitmap(nWidth, nHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas1 = new Canvas(BmCenter);
		// The fitted image is offset by half the spare room; for the 100x50 example that is (0,
		// 25), which leaves transparent bands above and below.
		canvas1.drawBitmap(bitmap,
				(nWidth - bitmap.getWidth()) / 2,
				(nHeight - bitmap.getHeight()) / 2, null);


		output = Bitmap.createBitmap(nWidth, nHeight, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(output);
		Paint paint = new Paint();
		// The bitmap is drawn only inside a rounded rectangle, so its corners are rounded.
		paint.setAntiAlias(true);
		canvas.drawRoundRect(new RectF(0, 0, nWidth, nHeight), 5, 5, paint);
		// SRC_IN keeps the drawn pixels only where the rounded rectangle was painted, so the
		// corners and the transparent bands stay clear.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(BmCenter, 0, 0, paint);

		// 임시 비트맵 삭제
		BmCenter.recycle();
		bitmap.recycle();

		return output;
	}	

	
	public static int getBitmapOfWidth(String fileName)
	{
		int nWidth = 0;
		try{
			BitmapFactory.Options options = new BitmapFactory.Options();
			// With inJustDecodeBounds only the image header is read and no pixels are allocated;
			// the decoded size is left in options, and the value stays 0 only if an exception is
			// thrown.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(fileName, options);

			nWidth = options.outWidth;
		}
		catch(Exception e)
		{
			Log.e("IMAGE", "getBitmapOfWidth Fail!");
		}
		return nWidth;
	}

	/**
	 * Same header-only read as the width method, returning the height; exceptions give 0 without
	 * logging.
	 */
	public static int getBitmapOfHeight(String fileName)
	{
		int nHeight = 0;
		try{
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(fileName, options);

			nHeight = options.outHeight;
		}
		catch(Exception e)
		{
		}
		return nHeight;
	}
	

	/**
	 * Scales the height by the same factor as the width: 400x200 fitted to width 100 gives 200 *
	 * (100 / 400) = 50, truncated toward zero, and the image is then decoded at that size.
	 */
	public static Bitmap GetBitmapFromRatioWidth(String strFullPath, int nWidth)
	{
		int dWidthSrc = getBitmapOfWidth(strFullPath);
		int dHeightSrc = getBitmapOfHeight(strFullPath);

		int nHeight = (int)(dHeightSrc * ((double)nWidth /dWidthSrc ));

		return GetBitmapSampleImage(strFullPath, nWidth, nHeight);
	}
	
	/**
	 * Mirror of GetBitmapFromRatioWidth: the height is fitted and the width scaled by the same
	 * factor.
	 */
	public static Bitmap GetBitmapFromRatioHeight(String strFullPath, int nHeight)
	{
		int dWidthSrc = getBitmapOfWidth(strFullPath);
		int dHeightSrc = getBitmapOfHeight(strFullPath);
		
		int nWidth = (int)(dWidthSrc * ((double)nHeight /dHeightSrc ));
				
		return GetBitmapSampleImage(strFullPath, nWidth, nHeight);
	}
	
	/**
	 * Same fit as getRoundedCornerBitmap without centering or clipping, so one side of the result
	 * equals its target and the other is at most its target.
	 */
	public static Bitmap GetBitmapFromOptionalSize(String strFullPath, int nWidth, int nHeight)
	{
		if(strFullPath == null || nWidth == 0 || nHeight == 0)
			return null;

		int nBitmapWidth = getBitmapOfWidth(strFullPath);
		int nBitmapHeight = getBitmapOfHeight(strFullPath);

		if (nBitmapHeight == 0 || nBitmapWidth == 0)
			return null;

		double nWidthRatio = (double) nBitmapWidth / (double) nWidth;
		double nHeightRatio = (double) nBitmapHeight / (double) nHeight;

		Bitmap bitmap = null;
		if (nWidthRatio > nHeightRatio) 
		{
			bitmap = GetBitmapFromRatioWidth(strFullPath, nWidth);
		} 
		else 
		{
			bitmap = GetBitmapFromRatioHeight(strFullPath, nHeight);
		}

		return bitmap;
	}
	
	/**
	 * Filtered scale to the exact size with the aspect not kept; createScaledBitmap may return the
	 * source itself when the size already matches, so the result and bmpSrc can be the same
	 * object.
	 */
	public static Bitmap GetBitmapSampleImage(Bitmap bmpSrc, int nResultWidth, int nResultHeight)
	{
		Bitmap resultBitmap = null;
		if(bmpSrc == null)
			return resultBitmap;
		
		
		resultBitmap = Bitmap.createScaledBitmap(bmpSrc, nResultWidth, nResultHeight, true);
		return resultBitmap;
	}
	
	/**
	 * Picks a sample factor from the header size, then decodes at that factor and scales to
	 * exactly nResultWidth by nResultHeight.
	 */
	public static Bitmap GetBitmapSampleImage(byte[] byteBitmap, int nResultWidth, int nResultHeight)
	{
		int nSampleSize = getBitmapSampleSize(byteBitmap, nResultWidth, nResultHeight);
		return GetBitmapToSmallSize(byteBitmap, nSampleSize, nResultWidth, nResultHeight);
	}
	
	/**
	 * Same two steps as the byte-array overload, reading from a file path.
	 */
	public static Bitmap GetBitmapSampleImage(String strImagePath, int nResultWidth, int nResultHeight)
	{
		int nSampleSize = getBitmapSampleSize(strImagePath, nResultWidth, nResultHeight);
		return GetBitmapToSmallSize(strImagePath, nSampleSize, nResultWidth, nResultHeight);
	}

	/**
	 * The factor is the smaller of the two whole-number ratios, used only when it is at least 2,
	 * otherwise 1; zero targets count as 1 to avoid division by zero. Example: 1000x600 into
	 * 100x100 gives 10 and 6, so 6; the decoder rounds inSampleSize down to a power of two, 4, and
	 * decodes 250x150, which still covers the target before the final scale.
	 */
	private static int getBitmapSampleSize(byte[] byteBitmap, int nResultWidth, int nResultHeight)
	{
		int nSampleSize = 1;
		int nOriginWidth = getBitmapOfWidth(byteBitmap);
		int nOriginHeight = getBitmapOfHeight(byteBitmap);
	
		int nTmpResultHeight = nResultHeight;
		
		if(nResultWidth == 0)
			nResultWidth = 1;
		if(nResultHeight == 0)
			nTmpResultHeight = 1;
	
		int nWidthSampleSize = nOriginWidth / nResultWidth;
		int nHeightSampleSize = nOriginHeight / nTmpResultHeight;
		
		if (nWidthSampleSize > nHeightSampleSize) 
		{
			if (nHeightSampleSize >= 2)
			{
				nSampleSize = nHeightSampleSize;
			}
		} 
		else 
		{
			if (nWidthSampleSize >= 2) 
			{
				nSampleSize = nWidthSampleSize;
			}
		}
		
		return nSampleSize;
	}
	
	/**
	 * Same rule as the byte-array overload above, with the sizes read from a file.
	 */
	private static int getBitmapSampleSize(String ImagePath, int nResultWidth, int nResultHeight)
	{
		int nSampleSize = 1;
		int nOriginWidth = getBitmapOfWidth(ImagePath);
		int nOriginHeight = getBitmapOfHeight(ImagePath);
	
		int nTmpResultHeight = nResultHeight;
		
		if(nResultWidth == 0)
			nResultWidth = 1;
		if(nResultHeight == 0)
			nTmpResultHeight = 1;
	
		int nWidthSampleSize = nOriginWidth / nResultWidth;
		int nHeightSampleSize = nOriginHeight / nTmpResultHeight;
		
		if (nWidthSampleSize > nHeightSampleSize) 
		{
			if (nHeightSampleSize >= 2)
			{
				nSampleSize = nHeightSampleSize;
			}
		} 
		else 
		{
			if (nWidthSampleSize >= 2) 
			{
				nSampleSize = nWidthSampleSize;
			}
		}
		
		return nSampleSize;
	}

	/**
	 * Header-only read of the encoded bytes; a null array fails on data.length, which is logged
	 * and gives 0.
	 */
	public static int getBitmapOfWidth(byte[] data)
	{
		int nWidth = 0;
		try{
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);

			nWidth = options.outWidth;
		}
		catch(Exception e)
		{
			Log.e("IMAGE", "getBitmapOfWidth Error String = "+e.getMessage());
		}
		return nWidth;
	}

	/**
	 * Same read as above for the height, without logging.
	 */
	public static int getBitmapOfHeight(byte[] data)
	{
		int nHeight = 0;
		try{
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);

			nHeight = options.outHeight;
		}
		catch(Exception e)
		{
		}
		return nHeight;
	}
	
	/**
	 * Decodes at the sample factor, then scales to the exact size without keeping the aspect. Any
	 * exception or OutOfMemoryError gives null; a file that cannot be decoded gives a null decode,
	 * which makes createScaledBitmap throw and so also ends in null.
	 */
	private static Bitmap GetBitmapToSmallSize(String strImagePath, int nSampleSize, int nWidth, int nHeight)
	{
		Bitmap bmpResized = null;
		try
		{
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = nSampleSize;

			Bitmap resize = BitmapFactory.decodeFile(strImagePath, options);
			bmpResized = Bitmap.createScaledBitmap(resize, nWidth, nHeight, true);

			// At the decoded size the scaled bitmap is the decoded one itself, which then stays.
			if(bmpResized != resize) resize.recycle();
		}
		catch(Exception e)
		{
			
		}
		catch(OutOfMemoryError e)
		{
			
		}
		return bmpResized;
	}
	/**
	 * Decodes at the sample factor with no further scaling; a null or undecodable array gives
	 * null.
	 */
	public static Bitmap GetBitmapToSmallSize(byte[] byteBitmap, int nSampleSize)
	{
		Bitmap bmpResized = null;
		try
		{
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = nSampleSize;

			bmpResized = BitmapFactory.decodeByteArray(byteBitmap, 0, byteBitmap.length, options);
		}
		catch(Exception e)
		{
			
		}
		
		return bmpResized;
	}
	/**
	 * Same decode-and-scale as the path version, logging the factor and sizes on failure; a null
	 * array returns null at once.
	 */
	private static Bitmap GetBitmapToSmallSize(byte[] byteBitmap, int nSampleSize, int nWidth, int nHeight)
	{
		Bitmap bmpResized = null;
		try
		{
			if(byteBitmap == null)
				return null;
			
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = nSampleSize;
	
			Bitmap resize = BitmapFactory.decodeByteArray(byteBitmap, 0, byteBitmap.length, options); 
			bmpResized = Bitmap.createScaledBitmap(resize, nWidth, nHeight, true);
	
			if(bmpResized != resize) resize.recycle();
		}
		catch(Exception e)
		{
			Log.e("IMAGE", "Exception GetBitmapToSmallSize byteBitmap == null / "+nSampleSize+"/"+nWidth+"/"+nHeight);
		}
		catch(OutOfMemoryError e)
		{
			Log.e("IMAGE", "OutOfMemoryError GetBitmapToSmallSize " + byteBitmap.length+" / "+nSampleSize+"/"+nWidth+"/"+nHeight);
		}
		return bmpResized;
	}

	/**
	 * Unlike getRoundedCornerBitmap, the image is stretched to exactly nWidth by nHeight without
	 * keeping its aspect, then clipped to corners of radius 5; only the stretched temporary is
	 * recycled.
	 */
	public static Bitmap getRoundedCornerFullBitmap(String strFullPath, int nWidth, int nHeight) 
	{
		if(strFullPath == null || nWidth == 0 || nHeight == 0)
			return null;

		int nBitmapWidth = getBitmapOfWidth(strFullPath);
		int nBitmapHeight = getBitmapOfHeight(strFullPath);

		if (nBitmapHeight == 0 || nBitmapWidth == 0)
			return null;

		Bitmap bitmap = GetBitmapSampleImage(strFullPath, nWidth, nHeight);

		if (bitmap == null)
			return null;

		Bitmap output = null;
		Canvas canvas;

		output = Bitmap.createBitmap(nWidth, nHeight, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(output);
		Paint paint = new Paint();
		// The bitmap is drawn only inside a rounded rectangle, so its corners are rounded.
		paint.setAntiAlias(true);
		canvas.drawRoundRect(new RectF(0, 0, nWidth, nHeight), 5, 5, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, 0, 0, paint);

		// 임시 비트맵 삭제
		bitmap.recycle();

		return output;
	}
	
	/**
	 * Masks an ID by keeping its first five characters and appending "***", so "abcdefg" gives
	 * "abcde***". IDs of five characters or fewer are returned whole, and null gives "".
	 */
	public static String getPublicID(String strID)
	{
		if(strID == null)
			return "";
		String strReturn = "";
		if(strID.length() <= 5)
		{
			strReturn = strID;
		}
		else
		{
			strReturn = String.copyValueOf(strID.toCharArray(), 0, 5);
			strReturn += "***";
		}
		return strReturn;
	}
	
}
