/*
 * Static helpers for an image cache on external storage: pruning old entries from a folder,
 * decoding a stored image downsampled to a pixel budget, converting between dip and px, and
 * fetching a URL into a folder. The download methods share one pattern. Each derives a local file
 * name, skips the fetch when a non-empty file already sits there (except downloadFile), and calls
 * createPhotoTempFolder when the SD card is mounted. It then reads the body through
 * HttpURLConnection, writes it to the file, and returns false when any Exception is thrown.
 * Decoding goes through WebImageBuilder.computeSampleSize in two passes: bounds first, then
 * pixels.
 */
package com.ky.android.library.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.ky.android.library.util.DateUtil;
import com.ky.android.library.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;

public class PictUtil {
	/**
	 * Returns true only when path is a directory and the scan ends without an exception; a plain
	 * file or a missing path gives false. Every entry, file or subdirectory, whose last-modified
	 * date DateUtil.beyondOneMonth reports as expired is deleted. The result of delete is ignored,
	 * so true does not mean each expired entry is gone.
	 */
	public static boolean deleteExpireImage(final String path){
		boolean result = false;
		Log.d("PicUtil", "delete expire file");
		try
		{  
			File file = new File(path);
			if (file.isDirectory()) {
				// list() gives null on an I/O error; both null and an empty folder skip the loop
				// and still return true.
				String[] filelist = file.list();  
		        if (filelist != null && filelist.length > 0) {
		 	        int i = 0;  
			        File delfile;  
			        while (i < filelist.length) {  
			        	// Entries are bare names, so they are resolved against path again.
			        	delfile = new File(path, filelist[i]);
			        	Date d1 = new Date(delfile.lastModified());
				        boolean isExpire = DateUtil.beyondOneMonth(d1);
				        if(isExpire){
				        	delfile.delete();
				        }
			            i++;  
			        }  
			    } 
		        result = true;
			}  
		}
		catch (Exception ex) { 
			Log.d("PicUtil", "delete file exception");
			ex.printStackTrace(); 
		}  
		return result;
	}
	/**
	 * Same two-pass decode as the overload below, with a fixed budget of 40 * 160 = 6400 pixels.
	 * Only IOException is caught, and a missing file or undecodable data yields null.
	 */
	public static Bitmap readTempDirImg(String imgDirPath) {
		Bitmap bitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		try {
			File file = new File(imgDirPath);
			// With inJustDecodeBounds the decoder only fills outWidth and outHeight and returns no
			// bitmap; the stream is consumed, so it is reopened for the second pass.
			options.inJustDecodeBounds = true;
			FileInputStream fis = new FileInputStream(file);
			BitmapFactory.decodeStream(fis, null,
					options);
			fis.close();
			// The measured bounds, -1 and the pixel budget go to
			// WebImageBuilder.computeSampleSize; an inSampleSize of n keeps every nth pixel in
			// each direction, so 4 keeps 1/16 of them.
			options.inSampleSize = WebImageBuilder.computeSampleSize(
					options, -1, 40 * 160);
			options.inJustDecodeBounds = false;
			// RGB_565 stores 2 bytes per pixel with no alpha, half of ARGB_8888; the purgeable
			// flags let older Android releases reclaim the pixel memory.
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.inPurgeable = true;
			options.inInputShareable = true;
			fis = new FileInputStream(file);
			bitmap = BitmapFactory.decodeStream(fis,
					null, options);
			fis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	/**
	 * The budget is pixWidth * pixHeight, an int product, so a 100 x 200 view allows 20000 pixels.
	 */
	public static Bitmap readTempDirImg(String imgDirPath, int pixWidth, int pixHeight) {
		Bitmap bitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		try {
			File file = new File(imgDirPath);
			options.inJustDecodeBounds = true;
			FileInputStream fis = new FileInputStream(file);
			BitmapFactory.decodeStream(fis, null,
					options);
			fis.close();
			options.inSampleSize = WebImageBuilder.computeSampleSize(
					options, -1, pixWidth * pixHeight);
			options.inJustDecodeBounds = false;
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.inPurgeable = true;
			options.inInputShareable = true;
			fis = new FileInputStream(file);
			bitmap = BitmapFactory.decodeStream(fis,
					null, options);
			fis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	/**
	 * Returns sourceWidth * sourceHeight / widthPix via a double rate, truncated toward zero: 600,
	 * 400, 300 gives rate 1.333 and 800. A zero widthPix makes the double division infinite or NaN
	 * instead of throwing.
	 */
	public static int computePicHeightSize(int sourceWidth, int sourceHeight, int widthPix) {
		double rate = (double)sourceHeight/widthPix;
		return (int)(sourceWidth * rate);
	}
	/**
	 * Adding 0.5 before the int cast rounds non-negative results to nearest: 7 dip at scale 1.5 is
	 * 10.5 + 0.5 = 11 px.
	 */
	public static int dip2px(float scale, float dipValue){ 
	        return (int) (dipValue * scale + 0.5f);
	}
	/**
	 * Same rounding in reverse: 11 px at scale 1.5 is 7.33 + 0.5 = 7.83, cast to 7 dip.
	 */
	public static int px2dip(float scale, float pxValue) { 
	        return (int) (pxValue / scale + 0.5f);
	}
	
	/**
	 * The file name is the text after the last '/' and is appended to fileUrl with no separator,
	 * so fileUrl must end with one: ".../img/b.jpg" into "/sdcard/x/" gives "/sdcard/x/b.jpg". A
	 * skipped download still returns true.
	 */
	public static boolean downloadBitmap(String imgUrl, String fileUrl){
		boolean result = true;
		HttpURLConnection httpcon = null;  
        InputStream is = null;  
        FileOutputStream fos = null;  
        try{
        	boolean isDown = true;
			String subUrl = imgUrl.substring(imgUrl.lastIndexOf("/")+1);
			String uri = fileUrl+subUrl;
			File saveFile=new File(uri);
			// A file with available() above zero counts as cached; a zero-length one is deleted
			// and fetched again.
			if(saveFile.exists()){
				FileInputStream fis = new FileInputStream(saveFile);
				int available = fis.available();
				if(available > 0){
					isDown = false;
				}else{
					saveFile.delete();
				}
				fis.close();
			}
			if(isDown){
				// With no mounted card the folder is not made, and createNewFile throws
				// IOException if the parent is missing, giving false.
				if(FileUtils.isSDCardMounted()){
					createPhotoTempFolder(fileUrl);
				}
				saveFile.createNewFile();
				URL url = new URL(imgUrl);
				httpcon = (HttpURLConnection)url.openConnection();  
				httpcon.setDoInput(true);
				httpcon.connect();  
				is = httpcon.getInputStream();  
				// The whole body is read into memory before writing. A failure here leaves the
				// empty file from createNewFile, which the zero-length check removes on the next
				// call.
				byte[] bytes = WebImageBuilder.getBytes(is);
				fos = new FileOutputStream(saveFile);
				fos.write(bytes, 0, bytes.length);
				fos.flush();
				fos.close();
				is.close();  
				httpcon.disconnect(); 
			}  
        }catch(MalformedURLException e){  
        	e.printStackTrace(); 
        	result = false;
        }catch(IOException e){  
        	e.printStackTrace(); 
        	result = false;
        }catch(Exception e){  
        	e.printStackTrace(); 
        	result = false;
        }finally{
        	try {
        		if(fos!=null){
        			fos.close();
        		}
        		if(is!=null){
        			is.close();  
        		}
			} catch (Exception e2) {
				e2.printStackTrace();
			}
        }
		return result;
	}
	/**
	 * Same flow as the overload above, but the caller supplies the local name, so the URL's own
	 * file name is not used.
	 */
	public static boolean downloadBitmap(String imgUrl, String fileUrl, String imgName){
		boolean result = true;
		HttpURLConnection httpcon = null;  
        InputStream is = null;  
        FileOutputStream fos = null;  
        try{
        	boolean isDown = true;
			String uri = fileUrl + imgName;
			File saveFile=new File(uri);
			if(saveFile.exists()){
				FileInputStream fis = new FileInputStream(saveFile);
				int available = fis.available();
				if(available > 0){
					isDown = false;
				}else{
					saveFile.delete();
				}
				fis.close();
			}
			if(isDown){
				if(FileUtils.isSDCardMounted()){
					createPhotoTempFolder(fileUrl);
				}
				saveFile.createNewFile();
				URL url = new URL(imgUrl);
				httpcon = (HttpURLConnection)url.openConnection();  
				httpcon.setDoInput(true);
				httpcon.connect();  
				is = httpcon.getInputStream();  
				byte[] bytes = WebImageBuilder.getBytes(is);
				fos = new FileOutputStream(saveFile);
				fos.write(bytes, 0, bytes.length);
				fos.flush();
				fos.close();
				is.close();  
				httpcon.disconnect(); 
			}  
        }catch(MalformedURLException e){  
        	e.printStackTrace(); 
        	result = false;
        }catch(IOException e){  
        	e.printStackTrace(); 
        	result = false;
        }catch(Exception e){  
        	e.printStackTrace(); 
        	result = false;
        }finally{
        	try {
        		if(fos!=null){
        			fos.close();
        		}
        		if(is!=null){
        			is.close();  
        		}
			} catch (Exception e2) {
				e2.printStackTrace();
			}
        }
		return result;
	}
	/**
	 * Any existing file is always deleted and fetched again; isDown is never false here.
	 */
	public static boolean downloadFile(String imgUrl, String fileUrl){
		boolean result = true;
		HttpURLConnection httpcon = null;  
        InputStream is = null;  
        FileOutputStream fos = null;  
        try{
        	boolean isDown = true;
			String subUrl = imgUrl.substring(imgUrl.lastIndexOf("/")+1);
			// headUrl keeps everything up to and including the last '/', and only the part after
			// it is encoded. URLEncoder uses form encoding, turning a space into '+', which the
			// replace changes to "%20": "my pic.jpg" becomes "my%20pic.jpg". A literal '+' is
			// first encoded as "%2B" and so is untouched. The local file keeps the raw name.
			String headUrl = imgUrl.substring(0, imgUrl.lastIndexOf("/")+1);
			String uri = fileUrl+subUrl;
			File saveFile=new File(uri);
			if(saveFile.exists()){
				saveFile.delete();
			}
			if(isDown){
				if(FileUtils.isSDCardMounted()){
					createPhotoTempFolder(fileUrl);
				}
				saveFile.createNewFile();
				// only the file name part of the URL is encoded
				URL url = new URL(headUrl+URLEncoder.encode(subUrl).replace("+", "%20"));
				httpcon = (HttpURLConnection)url.openConnection();  
				httpcon.setDoInput(true);
				httpcon.connect();  
				is = httpcon.getInputStream();  
				byte[] bytes = WebImageBuilder.getBytes(is);
				fos = new FileOutputStream(saveFile);
				fos.write(bytes, 0, bytes.length);
				fos.flush();
				fos.close();
				is.close();  
				httpcon.disconnect(); 
			}  
        }catch(MalformedURLException e){  
        	e.printStackTrace(); 
        	result = false;
        }catch(IOException e){  
        	e.printStackTrace(); 
        	result = false;
        }catch(Exception e){  
        	e.printStackTrace(); 
        	result = false;
        }finally{
        	try {
        		if(fos!=null){
        			fos.close();
        		}
        		if(is!=null){
        			is.close();  
        		}
			} catch (Exception e2) {
				e2.printStackTrace();
			}
        }
		return result;
	}
	/**
	 * Works like downloadBitmap, but it copies the body in 1024-byte chunks instead of holding it
	 * all in memory.
	 */
	public static boolean downloadImageBitmap(String imgUrl, String fileUrl){
		boolean result = true;
		 HttpURLConnection httpcon = null;  
	        InputStream is = null;  
	        FileOutputStream fos = null;  
	        File saveFile = null;
	        try{  
	        	boolean isDown = true;
				String subUrl = imgUrl.substring(imgUrl.lastIndexOf("/")+1);
				String uri =  fileUrl+subUrl;
				saveFile=new File(uri);
				if(saveFile.exists()){
					FileInputStream fis = new FileInputStream(saveFile);
					int available = fis.available();
					if(available > 0){
						isDown = false;
					}else{
						saveFile.delete();
					}
					fis.close();
				}
				if(isDown)
				{
					if(FileUtils.isSDCardMounted()){
						PictUtil.createPhotoTempFolder(fileUrl);
					}
					saveFile.createNewFile();
					URL url = new URL(imgUrl);
					httpcon = (HttpURLConnection) url.openConnection();  
					httpcon.setDoInput(true);
					httpcon.connect();  
					is = httpcon.getInputStream(); 
					byte[] l_buffer = new byte[1024];
					fos = new FileOutputStream(saveFile);
					int l_length = 0;
					// read returns -1 only at end of stream and may fill less than the buffer, so
					// only l_length bytes are written.
					while ((l_length = is.read(l_buffer, 0, l_buffer.length)) != -1) {
						fos.write(l_buffer, 0, l_length);
						fos.flush();
					}
					fos.close();
					is.close();  
					httpcon.disconnect();   
				}
				
				
			}catch(MalformedURLException e){  
				e.printStackTrace(); 
				result = false;
			}catch(IOException e){  
				e.printStackTrace(); 
				result = false;
			}catch(Exception e){  
				e.printStackTrace(); 
				result = false;
			}finally{
				try {
					if(fos!=null){
						fos.close();
					}
					if(is!=null){
						is.close();  
					}
					// a download that failed part way must not be taken as complete next time
					if(!result && saveFile!=null){
						saveFile.delete();
					}
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
			return result;
	}
	public static boolean downloadVideoBitmap(String imgUrl, String fileUrl, String fileName){
		boolean result = true;
		 HttpURLConnection httpcon = null;  
	        InputStream is = null;  
	        FileOutputStream fos = null;  
	        File saveFile = null;
	        try{  
	        	boolean isDown = true;
				// The name becomes fileName plus the URL's extension when a dot follows the last
				// '/': ".../v/clip.mp4" with "a1" gives "a1.mp4", while ".../v.d/clip" leaves "a1"
				// since its dot comes before the slash.
				int dotIndex = imgUrl.lastIndexOf(".");
				String uri = fileName;
				// keep the extension of the URL's last path segment, if any
				if(dotIndex > imgUrl.lastIndexOf("/")){
					String fileExt = imgUrl.substring(dotIndex);
					uri = uri + fileExt;
				}
				uri =  fileUrl + uri;
				saveFile = new File(uri);
				if(saveFile.exists()){
					FileInputStream fis = new FileInputStream(saveFile);
					int available = fis.available();
					if(available > 0){
						isDown = false;
					}else{
						saveFile.delete();
					}
					fis.close();
				}
				if(isDown)
				{
					if(FileUtils.isSDCardMounted()){
						PictUtil.createPhotoTempFolder(fileUrl);
					}
					saveFile.createNewFile();
					URL url = new URL(imgUrl);
					httpcon = (HttpURLConnection) url.openConnection();  
					httpcon.setDoInput(true);
					httpcon.connect();  
					is = httpcon.getInputStream();  
					byte[] l_buffer = new byte[1024];
					fos = new FileOutputStream(saveFile);
					int l_length = 0;
					while ((l_length = is.read(l_buffer, 0, l_buffer.length)) != -1) {
						fos.write(l_buffer, 0, l_length);
						fos.flush();
					}
					fos.close();
					is.close();  
					httpcon.disconnect();   
				}
				
				
			}catch(MalformedURLException e){  
				e.printStackTrace(); 
				result = false;
			}catch(IOException e){  
				e.printStackTrace(); 
				result = false;
			}catch(Exception e){  
				e.printStackTrace(); 
				result = false;
			}finally{
				try {
					if(fos!=null){
						fos.close();
					}
					if(is!=null){
						is.close();  
					}
					// a download that failed part way must not be taken as complete next time
					if(!result && saveFile!=null){
						saveFile.delete();
					}
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
			return result;
	}
	// creates the folder together with a ".nomedia" entry so media scanners skip it
	public static boolean createPhotoTempFolder(String filePath){
		boolean result = false;
		File filesPath  = new File(filePath);
		// The ".nomedia" name is appended directly, so filePath must end with a separator; mkdirs
		// makes it a directory, not a file.
		File nomediaFile = new File(filePath + ".nomedia");
		// Returns false when no SD card is mounted or mkdirs fails.
		if(FileUtils.isSDCardMounted()){
			// ".nomedia" is made only when this call creates the folder; an existing folder
			// returns true without checking for it.
			if(!filesPath.exists()){
				boolean mkdir = filesPath.mkdirs();
				if(mkdir){
					if (!nomediaFile.exists()){
						result = nomediaFile.mkdirs();
					} else if (!nomediaFile.isDirectory()){
						result = nomediaFile.mkdirs();
					} else {
						result = true;
					}
				} else {
					result = false;
				}
			} else {
				result = true;
			}
		}
		return result;
	}
	
}
