/*
 * An ImageView that loads a bitmap from a resource, a file or a URL into a fixed layout size, and
 * shows a default drawable when decoding yields nothing. It can also crop the image to a circle.
 * URL loads go through NetRequest with this view as the callback, and onImageReady then decodes
 * the returned path through loadImage. loadImage owns currentBitmap, recycling the previous one
 * before it decodes the next. With keepAspectRatio, the height is recomputed from the decoded
 * bitmap's proportions.
 */
package com.ixrelor.view.AsyncImageView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.data.NetCallback;
import app.data.NetRequest;
import app.data.UploadRequest;
import app.http.HttpResult;
import app.prefs.AppStorage;
import app.prefs.FileManager;
import app.prefs.FileUtil;

import com.bravetec.camv.R;

public class AsyncImageView extends ImageView implements NetCallback{
	/** 默认加载图片地址 */
	private int defaultImageRes = R.drawable.default_pic;


	/** imageView 的宽高 **/
	private int imageWidth = 100;
	/**
	 * Stays 0 until a load method sets it; with keepAspectRatio, loadImage overwrites it.
	 */
	private int imageHeight = 0;

	/**加载图片时渐变淡入动画*/
	private Animation fadeInAnimation = null;

	/** 图片资源 **/
	private Bitmap currentBitmap = null;
	
	public PaintFlagsDrawFilter drawFilter;

	/** 是否保持宽高比 **/
	private boolean keepAspectRatio = false;
	
	 /** Canvas **/
    private Paint paint;
    
    private Path circlePath;
    

	private boolean cycleEnabled = false;
	/**
	 * Converted to pixels with the AppStorage density, so a density of 2 gives 6 px; setCycleWidth
	 * applies the same scaling.
	 */
	private float cycleBorderWidth = 3 * AppStorage.getDensity();
	private int cycleColor = Color.WHITE;


	
	private void initPaint() {
		// Adds anti-alias and bitmap-filter flags to any canvas it is set on in toCircle.
		drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setColor(Color.BLACK);
	}
	
	public void setIsCycle(boolean isCycle){
		cycleEnabled = isCycle;
	}
	
	public void setCycleWidth(int width){
		cycleBorderWidth = width * AppStorage.getDensity();
	}
	
	public void setCycleColor(int bgColor){
		cycleColor = bgColor;
	}

	public void setDefaultImage(int resId){
		defaultImageRes = resId;
	}


	public AsyncImageView(Context context) {
		super(context);
		initPaint();
		fadeInAnimation = AnimationUtils.loadAnimation(context,
				R.anim.image_fadein);
	}
	public AsyncImageView(Context context,AttributeSet attrs) {
		super(context,attrs);
		initPaint();
		fadeInAnimation = AnimationUtils.loadAnimation(context,
				R.anim.image_fadein);
	}
	public AsyncImageView(Context context,AttributeSet attrs,int styl) {
		super(context,attrs,styl);
		 initPaint();
		fadeInAnimation = AnimationUtils.loadAnimation(context,
				R.anim.image_fadein);
	
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}


	/**
	 * 从资源加载图片 固定大小 显示用
	 * 
	 * @param resourcesId
	 * @param imageWidth
	 * @param imageHeight
	 * @param keepAspectRatio
	 */
	public void loadResource(int resourcesId,int imageWidth, int imageHeight,boolean keepAspectRatio) {
		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;
		this.keepAspectRatio = keepAspectRatio;
		// Reuses the existing layout params, or creates LinearLayout params when the view has none
		// yet; the same pattern repeats in each loader.
		ViewGroup.LayoutParams params = getLayoutParams();
		if(params==null)
			params = new LinearLayout.LayoutParams(this.imageWidth, this.imageHeight);
		else{
			params.width = this.imageWidth;
			params.height = this.imageHeight;
		}

		setLayoutParams(params);
		// The decoded resource is never stored in currentBitmap, so later recycleBitmap calls
		// leave it alone.
		recycleBitmap();
		Bitmap bm = BitmapFactory.decodeResource(getResources(),resourcesId);
		showBitmap(bm);
		bm = null;
	}

	/**
	 * 从网址加载图片 固定大小 显示用
	 * 
	 * @param url
	 * @param imageWidth
	 * @param imageHeight
	 * @param keepAspectRatio
	 */
	public void loadUrl(String url, int imageWidth, int imageHeight,boolean keepAspectRatio) {
		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;
		this.keepAspectRatio = keepAspectRatio;
		
		ViewGroup.LayoutParams params = getLayoutParams();
		if(params==null)
			params = new LinearLayout.LayoutParams(this.imageWidth, this.imageHeight);
		else{
			params.width = this.imageWidth;
			params.height = this.imageHeight;
		}
		
		setLayoutParams(params);
		
		// YouTube links are replaced by a thumbnail URL from FileUtil, and any other URL is passed
		// on unchanged.
		String imageUrl = !(url.startsWith("http://youtu.be") || url.startsWith("http://www.youtube.com")||url.startsWith("https://www.youtube.com"))? url:FileUtil.getYoutubeThumbnail(url);
		NetRequest.loadImage(imageUrl, this);
	}

	/**
	 * 从文件加载图片 固定大小 显示用
	 * 
	 * @param filePath
	 * @param imageWidth
	 * @param imageHeight
	 * @param keepAspectRatio
	 */
	public void loadFile(String filePath, int imageWidth, int imageHeight,boolean keepAspectRatio) {
		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;
		this.keepAspectRatio = keepAspectRatio;
		
		ViewGroup.LayoutParams params = getLayoutParams();
		if(params==null)
			params = new LinearLayout.LayoutParams(this.imageWidth, this.imageHeight);
		else{
			params.width = this.imageWidth;
			params.height = this.imageHeight;
		}
		
		setLayoutParams(params);
		loadImage(filePath);
	}
	
	@Override
	public void onImageReady(String path) {
		// The path arrives as a suffix and is prefixed with AppStorage.baseUrl() before decoding.
		loadImage(AppStorage.baseUrl() + path);
	}
	
	/**
	 * When the bitmap is currentBitmap, toCircle recycles it after copying it into the new
	 * circular bitmap.
	 */
	private void showBitmap(Bitmap bitmap){
		if(this.cycleEnabled){
			Bitmap cycle_bit = toCircle(bitmap);
			setImageBitmap(cycle_bit);
		}else{
			setImageBitmap(bitmap);
		}
	}
	
	/**
	 * 从文件加载iamges 减小文件大小显示
	 * 
	 * @param filePath
	 */
	@SuppressLint("NewApi")
	public boolean loadImage(String filePath){
		recycleBitmap();
		try {
			int req_w = this.getLayoutParams().width;
			currentBitmap  = FileManager.loadBitmap(filePath,req_w<=0?this.getWidth():req_w);
		} catch (Exception e) {}
		
		if (currentBitmap != null) {
			if(this.keepAspectRatio){
				// Example: a 400x300 bitmap with imageWidth 200 gives a ratio of 1.333 and a
				// height of 150.
				float ratio = (float) currentBitmap.getWidth()/(float)currentBitmap.getHeight();
				imageHeight = (int)(imageWidth/ratio);
				ViewGroup.LayoutParams params = getLayoutParams();
				if(params==null)
					params = new LinearLayout.LayoutParams(this.imageWidth, this.imageHeight);
				else{
					params.width = this.imageWidth;
					params.height = this.imageHeight;
				}
				setLayoutParams(params);
			}
			showBitmap(currentBitmap);
			return true;
		} else {
			Bitmap resb=BitmapFactory.decodeResource(this.getResources(),defaultImageRes);
			showBitmap(resb);
			return false;
		}
	}

	@Override
	public void onResponse(int id,HttpResult result) {}
	@Override
	public void onUpload(UploadRequest request) {}
	@Override
	public void onText(String text) {}
	@Override
	public void onFailure(String error) {}
	
	/**
	 * Clears the reference only when it actually recycled a live bitmap.
	 */
	public void recycleBitmap(){
		if(currentBitmap!=null&&!currentBitmap.isRecycled()){
			currentBitmap.recycle();
			currentBitmap = null;
		}
	}
	
	/**
	 * The output is a square with sides twice the smaller half-dimension. For 400x300, radius is
	 * 150, output is 300x300 and offset_left is -50, so the middle 300 columns are shown. A full
	 * circle is drawn in the black paint, and then drawing is clipped to radius minus half the
	 * border width. A 6 px border therefore leaves a 3 px black ring, and cycleColor fills the
	 * area behind the image inside it.
	 */
	private Bitmap toCircle(Bitmap bitmap) {
		int picWidth = bitmap.getWidth(), picHeight = bitmap.getHeight();
		double radius = Math.min(picWidth / 2f, picHeight / 2f);
		
		float offset_left = 0f, offset_up = 0f;

		if(picWidth > picHeight){
			offset_left = (picHeight-picWidth)/2f;
		}else if(picWidth < picHeight){
			offset_up = (picWidth-picHeight)/2f;
		}
		
		double borderRadius = radius - cycleBorderWidth / 2f;

		// Odd sizes truncate: 301x301 gives a radius of 150.5 and an output of 301.
		int output_size = (int)(radius*2);
		
		Bitmap output = Bitmap.createBitmap(output_size, output_size,Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		// The path object is created on the first call and rebuilt for each bitmap's radius.
		if(this.circlePath==null)
		{
			this.circlePath=new Path();
		}
		this.circlePath.reset();
	        this.circlePath.addCircle((float)radius, (float)radius, (float)borderRadius, Path.Direction.CCW);
	        this.circlePath.close();      
		
		// 抗锯齿
		canvas.drawCircle((float) (radius), (float) (radius), (float) radius, paint);
		canvas.setDrawFilter(drawFilter);
		// 抠图
		canvas.clipPath(this.circlePath, Region.Op.INTERSECT);
		canvas.setDrawFilter(drawFilter);
	    canvas.drawColor(cycleColor);
		canvas.drawBitmap(bitmap, offset_left, offset_up, paint);
		// This recycles currentBitmap, which frees the input only when the input is currentBitmap.
		recycleBitmap();
		return output;
	}

}
