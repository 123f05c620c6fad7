/*
 * Loads images into ImageViews from a kilobyte-sized LRU memory cache, a disk cache under
 * defaultImgDir, a local file path, or HTTP. loadImg checks the memory cache on the caller's
 * thread; on a miss it may show a placeholder and, when needLoad is set, submits a MyThread to the
 * pool. The worker resolves the URL through disk or network, decodes it with a sample size taken
 * from reqWidth, saves it to disk, caches it and posts a BitmapObj message to mHandler.
 * handleMessage then displays the result only if the view's tag is still the same String object.
 * Worker threads and the display path share mFadeInBitmap and reqCount.
 */
package com.selnerel.download;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.fenrato.fenrato.model.BitmapObj;
import com.fenrato.fenrato.utils.LogUtil;
import com.fenrato.fenrato.utils.MD5;
import com.fenrato.fenrato.utils.StreamUtil;
import com.fenrato.fenrato.utils.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoad implements Handler.Callback{

	private static String TAG = "ImageLoad";
	
    private static int maxMemory = (int) Runtime.getRuntime().maxMemory();
	
	/**
	 * Disk cache directory; each cached file is named by the MD5 of its full URL, with no
	 * extension.
	 */
	public final static String defaultImgDir=SDCardUtil.getStoragePath(File.separator+ ".mlj");

    private static final int FADE_IN_TIME = 250;
    protected Resources mResources;
	private ExecutorService mExecutorService;
	/**
	 * Only this width drives sampling; reqHeight is two thirds of it (for example 1020 gives 680)
	 * and is never read by calculateInSampleSize.
	 */
	private int reqWidth = DisplayUtil.getDeviceWidthHeight()[0] - DisplayUtil.dipToPixel(10.0F) * 2; //requestWidth 像素
	private int reqHeight = reqWidth * 2 / 3;
	/**
	 * Set to true by each network load and to false by each memory hit, then read when the next
	 * image is displayed.
	 */
	private boolean mFadeInBitmap = false;
	private LruCache<String, BitmapDrawable> inercachBitmap;
	private Handler mHandler ; 
	/**
	 * Starts false, so loadImg never starts a background load until setNeedLoad(true) is called.
	 */
	private boolean needLoad;
	/**
	 * Read only by getBitmapByLocal.
	 */
	private String localPath;//本地图片路径
	private CompleteListener mCompleteListener;
	private ProgressBar mProgressBar;
	
	public void setNeedLoad(boolean needLoad) {
		this.needLoad = needLoad;
	}

	public ImageLoad(Context con){
		// Handler(this) binds to the constructing thread's Looper, so the object must be built on
		// a thread that has one, such as the UI thread.
		mHandler =  new Handler(this);

		int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
		// Use 1/6th of the available memory (in kilobytes) for this memory cache.
		int cacheSize = maxMemory / 6;
		LogUtil.d("cacheSize", "分配的内存缓存大小==maxMemory is "+maxMemory+",cacheSize is "+cacheSize);
		inercachBitmap = new LruCache<String, BitmapDrawable>(cacheSize) {
			@Override
			protected void entryRemoved(boolean evicted, String key,BitmapDrawable oldValue, BitmapDrawable newValue) {
					// Runs on eviction, replacement and evictAll, so a RecyclingBitmapDrawable
					// learns that the cache no longer holds it.
					if (RecyclingBitmapDrawable.class.isInstance(oldValue)) {
						// The removed entry is a recycling drawable, so notify it
						// that it has been removed from the memory cache
						((RecyclingBitmapDrawable) oldValue).setIsCached(false);
					} 
			}

			@Override
			protected int sizeOf(String key, BitmapDrawable bitmap) {
				// The cache size will be measured in kilobytes rather than
				// number of items.

				int bitmapSize = getBitmapSize(bitmap) / 1024;

				// Bitmaps under 1 KB still count as 1, so a 200-byte bitmap is not free in the
				// budget.
				if(bitmapSize ==0){
					bitmapSize = 1;
				}
				return bitmapSize;
			}
		};
		// MyThread is used only as a Runnable here; its run executes on one of the 20 pool
		// threads, not on a thread of its own.
		mExecutorService = Executors.newFixedThreadPool(20);
	}
	
	public void setCompleteListener(CompleteListener l){
		this.mCompleteListener = l;
	}
	
	public void setLocalPath(String localPath){
		this.localPath = localPath;
	}
	
	/**
	 * 设置加载图片的宽度
	 * @param width  宽度像素
	 * @param height 高度像素
	 */
	public void setWidthHeight(int width,int height){
		this.reqWidth = width;
		this.reqHeight = height;
	}
	
	public void setProgressBar(ProgressBar progressBar){
		mProgressBar = progressBar;
	}
	
	/**
	 * Counts background requests since the last resetParamsValue and feeds only the log output.
	 */
	private int reqCount = 0; 

	/**
	 * 加载图片
	 * @param img
	 * @param url
	 * @param defaultImgId 默认图片id
	 */
    public void loadImg(ImageView img,String url,int defaultImgId)
    {

	    	// When checkStr rejects the url, the view is left exactly as it was: no tag, no
	    	// placeholder.
	    	if(StringUtil.checkStr(url))
	    	{
	    		LogUtil.d("LLLL", "reqCount is "+reqCount);
	    		BitmapDrawable bitmap = getBitmapFromInnercach(url);
	    		// The tag is set before any display, so results still in flight for an earlier URL
	    		// fail the tag check in displayImg and are dropped.
	    		img.setTag(url);
    			img.setScaleType(ImageView.ScaleType.CENTER_CROP);
	    		if(bitmap !=null)
	    		{
	    			mFadeInBitmap = false;
	    			LogUtil.d("LLLL", "in cache "+url);
	    			displayImg(img, url, bitmap);
	    		}else{
		    			// The placeholder appears only for a positive resource id; the tag check
		    			// passes here because the tag was just set to this url.
		    			if(defaultImgId > 0)
		    			{
		    				if(url.equals(img.getTag()) && url == img.getTag())
		    				{
		    					img.setImageResource(defaultImgId);
		    				}
		    			}

	    			if(needLoad){
	    				mExecutorService.execute(new MyThread(url, img));	
	    			}			    			
	    		}
	    	}
    	
    }

    
    /**
     *  根据url加载本地或网络图片
     * @param url
     * @param curCount
     * @return
     */
    private Bitmap getBitmapByUrl(String url,int curCount) {
        Bitmap bitmap;
    	    String imgPath;
	    	if(StringUtil.checkStr(url))
	    	{
    			if(url.startsWith("http"))
    			{
    				imgPath = defaultImgDir+File.separator+MD5.Md5(url);
    				LogUtil.d("load", "加载本地图片==imgPath is "+imgPath);
    				File imgFile = new File(imgPath);
    				if(imgFile.exists()){
    					LogUtil.d("LLLL", "in path "+imgPath);
    					bitmap = decodeSampledBitmapFromLocalPath(imgPath);				
    				}else{
    					LogUtil.d("loadReq", "加载网络图片==url is "+url);
    					LogUtil.d("LLLL", "req "+curCount +" / "+reqCount);
    					bitmap = getInStream(url);
    				}
        		}else{
        			bitmap = decodeSampledBitmapFromLocalPath(url);
        		}
		}else{
			bitmap = null;
		}
    	return bitmap;
    }

    /**
     * Returns null on a non-200 status, an I/O error or an OutOfMemoryError while decoding; the
     * connection is disconnected in every case.
     */
    private Bitmap getInStream(String imgurl) {
		HttpURLConnection httpConn = null;  
		try {  
		    URL url = new URL(imgurl);  
		    httpConn = (HttpURLConnection) url.openConnection();  
		    httpConn.setRequestMethod("GET");  
		    LogUtil.d("LLLL", "imgurl is "+imgurl);
		    int code = httpConn.getResponseCode();  
		    int contentLength = httpConn.getContentLength();
		    LogUtil.d("LLLL", "imgurl is "+imgurl+" "+code+" "+contentLength);
		    if(HttpURLConnection.HTTP_OK == code){
			try {
				// Set before the body is read, so even a failed decode leaves the next display set
				// to fade in.
				mFadeInBitmap = true;
				return getBitmapByStream(httpConn.getInputStream(), contentLength, imgurl);
			} catch (OutOfMemoryError oomError) {
			}  
		    }
		} catch (MalformedURLException e) {  
		    e.printStackTrace();  
		}catch (IOException e) {  
		    e.printStackTrace(); 
		} finally {  
		    if (httpConn != null) {  
		        httpConn.disconnect();  
		    }  
		}  
		return null;
    }
    
	/**
	 * The format comes from the text after the last dot of the last path segment: "x/a.png" is
	 * saved as PNG and any other extension as JPEG at quality 100. With no dot the whole segment
	 * is compared and JPEG results.
	 */
	private static void saveBitmap(String url,Bitmap bitmap) {
        if(StringUtil.checkStr(url)){
        	String imgName=url.substring(url.lastIndexOf("/")+1);
        	String format=imgName.substring(imgName.lastIndexOf(".")+1);
        	if (bitmap!=null&&!bitmap.isRecycled()) {
        		FileOutputStream fos;
				try {
					File imgFile = new File(defaultImgDir,MD5.Md5(url));
					// An existing file is never overwritten, so the first saved copy of a URL
					// stays.
					if(imgFile.exists()){
						 return;
					}else{
						fos = new FileOutputStream(imgFile);
			            if (format!=null&&format.trim().equalsIgnoreCase("png")) {
			            	bitmap.compress(Bitmap.CompressFormat.PNG,100, fos);
			            } else {
			            	bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			            }
			            fos.flush();
			            fos.close();
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
	          
			}
		}
    }
	
    private Bitmap getBitmapByStream(InputStream inputStream, int contentLength, String url){
    	byte[]byteData ;
		Bitmap bitmap=null;
		try {
			byteData = StreamUtil.readStream(inputStream);
			if(byteData!=null&&byteData.length>0){
				inputStream.close();
				LogUtil.d("LLLL",url+ " ok");
				// A body is decoded only when its length matches Content-Length exactly, so a
				// truncated download is discarded. A response with no length header reports -1 and
				// is decoded as read.
				if(contentLength < 0 || contentLength == byteData.length){
					bitmap = decodeSampledBitmapFromByte(byteData);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
    	return bitmap;
    }
    
    /**
     * Each instance handles one url and view pair; curCount is its position in the request
     * counter, for logging.
     */
    private class MyThread extends Thread{

    	String url ;
    	int curCount = 0;
    	ImageView imgview;
    	MyThread(String url,ImageView imgview){
    		this.url = url;
    		this.imgview = imgview;
    	}
    	@Override
    	public void run() {
    		curCount = ++reqCount;
    		long time1 = System.currentTimeMillis();
    		Bitmap bitmap =  getBitmapByUrl(url, curCount);
			BitmapDrawable drawable = null;
			if(bitmap != null){

				long time3 = System.currentTimeMillis();
				saveBitmap(url,bitmap);
				long time4 = System.currentTimeMillis();
				LogUtil.d(TAG, "saveBitmap=="+(time4 - time3));

				// From Honeycomb on, a plain BitmapDrawable is cached; on older platforms a
				// RecyclingBitmapDrawable is used so cache membership can be tracked.
				if(Utils.hasHoneycomb()){
					drawable  = new BitmapDrawable(mResources, bitmap);
					LogUtil.d("doInBackground", "doInBackground==hasHoneycomb");
				}else{
					drawable  = new RecyclingBitmapDrawable(mResources, bitmap);
					LogUtil.d("doInBackground", "doInBackground==!!!hasHoneycomb");
				}
				addBitmapTocach(url, drawable);
			}
			BitmapObj bitmapObj = new BitmapObj();
			bitmapObj.bitmap = drawable;
			bitmapObj.url = url;
			bitmapObj.img = imgview;
			// The message is sent even when decoding failed; handleMessage ignores a null
			// drawable, so the placeholder stays.
			Message msg = new Message();
			msg.obj = bitmapObj;
			mHandler.sendMessage(msg);
			long time2 = System.currentTimeMillis();
			LogUtil.d("doInBackground", "doInBackground==时间差值="+(time2-time1));
			
		
    	}
    }
    

    
    /**
     * The listener fires on every display attempt, before the tag check, with the MD5 disk path
     * even when url was a local file path.
     */
    private void displayImg(ImageView img,String url,BitmapDrawable bitmap){
    	 if(mCompleteListener!=null){
         	mCompleteListener.OnCompletionListener(getLocalImgPath(url));
 		}
    	 if(url.equals(img.getTag()) && url == img.getTag()){
 			if(mProgressBar != null){
 				mProgressBar.setVisibility(View.GONE);
 			}
 			setImageBitmap(img, bitmap);
 		}
    }

    /**
     * 将bitmap加入内存缓存
     * @param bitmap
     * @param url
     */
    private void addBitmapTocach(String url,BitmapDrawable bitmap){
    	if(StringUtil.checkStr(url) && bitmap != null){
			// Marking the drawable as cached pairs with entryRemoved, which clears the mark when
			// the entry leaves.
			if (RecyclingBitmapDrawable.class.isInstance(bitmap)) {
				((RecyclingBitmapDrawable) bitmap).setIsCached(true);
			}
			inercachBitmap.put(url,bitmap);
    	}
    }

    /**
     * 从内存中取出已经缓存的图片
     * @param url
     * @return
     */
    private BitmapDrawable getBitmapFromInnercach(String url){
    	BitmapDrawable b = inercachBitmap.get(url);
    	Bitmap btm;
    	if(b!=null){
			btm =b.getBitmap();	
			// A recycled bitmap counts as a miss, but its entry stays in the cache until it is
			// evicted or replaced.
			if(btm != null && !btm.isRecycled()){
				return b;
			}else{
				return null;
			}
    	}else{
    		return null;
    	}
    }
    
    
    /**
     * 该资源是否已经从网络下载下来并保存到本地了
     * @param netUrl
     * @return
     */
    public boolean isExist(String netUrl){
    	// True only when the MD5-named file exists in the disk cache directory.
    	String localpath = getLocalImgPath(netUrl);
    	if(!StringUtil.checkStr(localpath)){
    		return false;
    	}else{
    		File f = new File(localpath);
    		return f.exists();
    	}   	
    }
    
   public String getLocalImgPath(String netUrl){
	   if(!StringUtil.checkStr(netUrl)){
		   return null;
	   }else{
		   return defaultImgDir+File.separator+MD5.Md5(netUrl);
	   }
   }
   
	/**
	 * 清除内存缓存图片
	 */
	public void clearCachBitmap(){
		// evictAll calls entryRemoved for every entry, so recycling drawables are released from
		// the cache.
		if(inercachBitmap.size() != 0){
			inercachBitmap.evictAll();
		}
   }
	/***
	 * 清除磁盘缓存图片
	 */
	public void clearDiskCachBitmap(){
		FileUtil.deleteFiles(defaultImgDir);
	}
	
    /**
     * 获取bitmap字节数
     * @param value
     * @return
     */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	public static int getBitmapSize(BitmapDrawable value) {

		// From Honeycomb MR1 on, getByteCount is used; earlier, row bytes times height is used. A
		// 200x100 ARGB_8888 bitmap gives 800 * 100 = 80000 bytes either way.
		Bitmap bitmap = value.getBitmap();

		if (Utils.hasHoneycombMR1()) {
			return bitmap.getByteCount();
		}

		// Pre HC-MR1
		return bitmap.getRowBytes() * bitmap.getHeight();
	}
	
	/**
	 * 根据bitmap字节
	 * @param url
	 * @param bitmap
	 * @return
	 */
	private byte[] getBitmapByte(String url,Bitmap bitmap){
		// The extension is taken after the last dot of the whole URL; a URL with no dot returns
		// null without compressing.
		byte[] bs = null; 
		if(StringUtil.checkStr(url)&&url.contains(".")){
			String imgUrl = url;
	    	imgUrl=imgUrl.substring(imgUrl.lastIndexOf(".")+1);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
	        if("PNG".equalsIgnoreCase(imgUrl)){
	        	bitmap.compress(Bitmap.CompressFormat.PNG,100 /*ignored for PNG*/, baos);
	        }else{
	        	bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
	        }
			bs = baos.toByteArray();
		}
		return bs;
	}
    
	
	

	
	/**
	 * 计算实际采样率
	 * @param options
	 * @return
	 */
	public int calculateInSampleSize(final BitmapFactory.Options options) {

		// The longer side is divided by reqWidth and rounded. A 3000x2000 image with reqWidth 1000
		// gives 3, which BitmapFactory rounds down to the power of two 2; 1400x900 gives
		// round(1.4) = 1, so no downsampling.
		int inSampleSize = 1;

		if (this.reqWidth > 0) {
			final int height = options.outHeight;
			final int width = options.outWidth;

			if (width > height) {
				inSampleSize = Math.round((float) width / (float) reqWidth);
			} else {
				inSampleSize = Math.round((float) height / (float) reqWidth);
			}
			// A failed bounds decode reports -1 sizes, which round to 0; values of 0 or less
			// become 1.
			if (inSampleSize <= 0) {
				inSampleSize = 1;
			}
		}
		return inSampleSize;
	} 
			
	public Bitmap decodeSampledBitmapFromByte(byte[] data) {
		if (data != null && data.length > 0) {
			final BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the dimensions, so no pixel memory is allocated before the
			// sample size is chosen.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			int inSampleSize = calculateInSampleSize(options);
			LogUtil.d("decodeSampledBitmapFromByte",
					"decodeSampledBitmapFromByte==inSampleSize is "+inSampleSize);
			options.inSampleSize = inSampleSize;
			options.inJustDecodeBounds = false;
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
			return bitmap;
		} else {
			return null;
		}
	}
	public Bitmap decodeSampledBitmapFromLocalPath(String localpath) {
		Bitmap bitmap = null;
		// Strings beginning with "http" are rejected here, so this method never touches the
		// network.
		if (StringUtil.checkStr(localpath)&&!localpath.startsWith("http")) {
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(localpath, options);
			int inSampleSize = calculateInSampleSize(options);
			LogUtil.d("decodeSampledBitmapFromByte",
					"decodeSampledBitmapFromLocalPath==inSampleSize is "+inSampleSize);
			options.inSampleSize = inSampleSize;
			options.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeFile(localpath,options);
			return bitmap;
		} else {
			return null;
		}
	}
    private void setImageBitmap(ImageView imageView, BitmapDrawable bitmap) {
        // The fade wraps the same Bitmap in a new drawable and cross-fades it from a transparent
        // layer over FADE_IN_TIME milliseconds.
        if (mFadeInBitmap) {
            // Transition drawable with a transparent drawable and the final drawable
            final TransitionDrawable td =
                    new TransitionDrawable(new Drawable[] {
            		new ColorDrawable(android.R.color.transparent),
            		new BitmapDrawable(mResources, bitmap.getBitmap())
            });

            imageView.setImageDrawable(td);
            td.startTransition(FADE_IN_TIME);
            imageView.setImageDrawable(td);
        } else {
            imageView.setImageDrawable(bitmap);
        }
    }
    
    /**
     * 计算出整个缓存目录的大小(单位M) 
     * @return
     */
    @SuppressLint("NewApi") 
    public long getCachSize(){
    	GetFileSize fileSize = new GetFileSize();
    	long size = 0;
		try {
			
			// Integer division truncates to whole megabytes, so 3.9 MB reports 3; any exception
			// reports 0.
			size = fileSize.getFileSize(new File(defaultImgDir)) / (1024*1024);
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return size;
    }
    
    /**
     * Decodes at full resolution with no sampling, unlike the two-pass decode methods.
     */
    private Bitmap getBitmapByLocal(){
    	Bitmap bitmap;
    	if(StringUtil.checkStr(localPath)){
    		File imgFile = new File(localPath);
        	if(imgFile.exists()){
        		bitmap = BitmapFactory.decodeFile(localPath);
        	}else{
        		bitmap = null;
        	}
        }else{
        	bitmap = null;
        }
    	return bitmap;
    }
	@Override
	public boolean handleMessage(Message msg) {
		BitmapObj obj = (BitmapObj) msg.obj;
		ImageView img = obj.img;
		String url = obj.url;
		BitmapDrawable b = obj.bitmap;

		// Failed loads arrive with a null drawable and are skipped, so the placeholder or previous
		// image stays.
		if(img != null && b!=null){
			displayImg(img,url,b);
		}
		// Returning false reports the message as unhandled, so Handler.handleMessage would also
		// run, which does nothing by default.
		return false;
	}
	
	public interface CompleteListener{
		void OnCompletionListener(String path);
	}
	
	/**
	 * Clears the request counter and detaches the progress bar, so later displays no longer hide
	 * it.
	 */
	public void resetParamsValue(){
		reqCount = 0;
		mProgressBar = null;
	}
}
