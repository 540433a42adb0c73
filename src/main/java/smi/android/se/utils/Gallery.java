/*
 * Lays out one page per image URL side by side in a horizontal scroller and snaps between pages on
 * swipes. Single-finger drags either pan the zoomed current image or scroll the gallery, and
 * two-finger pinches scale the current image. setParams must be called before setImagesURL,
 * because the page sizes and scroll positions come from mWidth, mHeight and mPadding. Each
 * finished scroll to a page triggers loadRequiredImages, which keeps only the current page and its
 * neighbours downloaded and drops the rest from the ImageLoader cache.
 */
package smi.android.se.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import smi.android.gfk.Gfk;
import smi.android.imageloader.ImageLoader;
import smi.android.logger.Loger;

/**
 * View used as a gallery for multiple views that support multitouch gestures
 */
public class Gallery extends HorizontalScrollView {

	/**
	 * Number of blank views added at each end of the row. With 0 the padding loops add nothing, so
	 * a page index equals its image index.
	 */
	private static final int FAKE_IMAGES_NUMBER = 0;
	/**
	 * Pages this far from the current one stay loaded; with current page 3, pages 2, 3 and 4 are
	 * kept.
	 */
	private static final int IMAGES_LOAD_OFFSET = 1;
	/**
	 * Fraction of mWidth a finished swipe must exceed to change page; with mWidth 500 the drag
	 * must exceed 100 px.
	 */
	private static final float OFFSET_FACTOR = 0.2f;
	private LinearLayout mLinearLayout = null;
	
	private ArrayList<String> mImagesURLs;
	private ImageView[] mImageViews;
	private boolean[] mImageIsLoaded;
	
	/**
	 * Stays -1 until setParams is called; the layout and scroll maths use it unchecked.
	 */
	private int mWidth = -1;
	private int mHeight = -1;
	private int mPadding = 0;
	private int mNumberOfViews = 0;
	private int mCurrentPage = 0;
	private boolean mMultiTouch = false;
	
	/**
	 * Horizontal pan of the current image in unscaled pixels, used to tell whether a drag reaches
	 * an image edge.
	 */
	private float mCurrentX = 0;
	private float mCurrentScale = 1.0f;
	/**
	 * Sum of the drag amounts scrolled since the last snap to a page; scrollToCurrentPage sets it
	 * back to 0.
	 */
	private float mScrollOffset = 0.0f;
	
	/**
	 * Touch x where the current swipe is measured from; image panning moves it forward so only the
	 * scroll part counts.
	 */
	private float mFirstX;
	private float mOldX;
	private float mOldY;
	private float mOldDistance;
	private PointF mMidPoint;
	
	/**
	 * Initializes the gallery with a specified parameters
	 * @param context the context instance
	 * @param attrs the set of attributes
	 */
	public Gallery(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT); 
		
		mLinearLayout = new LinearLayout(context);
		mLinearLayout.setLayoutParams(layoutParams);
		mLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
		// The super call is needed because this class turns addView into a no-op, so this row
		// stays the scroller's only child.
		super.addView(mLinearLayout);
		
	}
	
	/**
	 * Sets parameters of the gallery view
	 * @param width the width
	 * @param height the height
	 * @param padding the padding
	 */
	public void setParams(int width, int height, int padding)
	{
		mWidth = width;
		mHeight = height;
		mPadding = padding;
	}
	
	/**
	 * Returns the default parameters for views
	 * @return the default parameters
	 */
	private LinearLayout.LayoutParams getDefaultParams()
	{
		// Each page is mWidth minus both paddings wide and has only a left margin, so pages repeat
		// every mWidth - mPadding pixels.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mWidth - 2 * mPadding,  mHeight - 2 * mPadding);
		params.leftMargin = mPadding;
		params.topMargin = mPadding;
		params.bottomMargin = mPadding;
		return params;
	}
	
	/**
	 * Returns a general view for padding
	 * @return a general view for padding
	 */
	private View getDefaultView()
	{
		View view = new View(this.getContext(), null);
		view.setLayoutParams(getDefaultParams());

		return view;
	}
	
	/**
	 * Adds all required views to the gallery
	 */
	private void addRequiredViews()
	{
		// The loops add children to the existing row without clearing it first.
		mImageViews = new ImageView[mNumberOfViews];
		
		for (int i = 0; i < FAKE_IMAGES_NUMBER; ++i)
		{
			mLinearLayout.addView(getDefaultView());
		}
		
		for(int i = FAKE_IMAGES_NUMBER; i < mNumberOfViews + FAKE_IMAGES_NUMBER; ++i)
		{				
			RelativeLayout relativeLayout = new RelativeLayout(this.getContext());
			
			ProgressBar pb = new ProgressBar(this.getContext(), null);
			RelativeLayout.LayoutParams pbLayoutParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, 
					ViewGroup.LayoutParams.WRAP_CONTENT);
			pbLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);              
			relativeLayout.addView(pb, pbLayoutParams);
			
			TextView tw = new TextView(this.getContext());
			tw.setTextColor(Color.WHITE);
			// With FAKE_IMAGES_NUMBER 0 this shows the 1-based page number out of the total.
			tw.setText("strona " + (i + FAKE_IMAGES_NUMBER + 1) + " z " + mNumberOfViews);
			RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, mHeight / 10);
			textLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			textLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			relativeLayout.addView(tw, textLayoutParams);
			
			ImageView imgView = new ImageView(this.getContext());
			mImageViews[i - FAKE_IMAGES_NUMBER] = imgView;
			// The image takes the top nine tenths of the page, leaving the bottom tenth for the
			// page label.
			RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(mWidth - 2 * mPadding,  mHeight * 9 / 10 - 2 * mPadding);
			imageLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			imageLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			relativeLayout.addView(imgView, imageLayoutParams);
			
			mLinearLayout.addView(relativeLayout, getDefaultParams());
		}
		
		for (int i = FAKE_IMAGES_NUMBER + mNumberOfViews; i < FAKE_IMAGES_NUMBER + mNumberOfViews + FAKE_IMAGES_NUMBER; ++i)
		{
			mLinearLayout.addView(getDefaultView());
		}
		// Scrolling is what later triggers image loading through onScrollChanged.
		scrollToCurrentPage();
	}
	
	/**
	 * Returns the view with a specific index
	 * @param index the index
	 * @return the view with a specific index
	 */
    private ImageView getImageView(int index)
    {
    	return mImageViews[index];
    }
    
	/**
	 * Unavilible method in Gallery
	 */
    @Override
    public void addView(View v)
    {
    	
    }
    
	/**
	 * Unavilible method in Gallery
	 */
    @Override
    public void removeViewAt(int v)
    {
    	
    }
    
    /**
     * Sets URLs of images that are to be displayed in the gallery
     * @param imagesURLs the array with URLs
     */
    public void setImagesURL(ArrayList<String> imagesURLs)
    {
    	if (imagesURLs != null)
    	{
    		// Views must be built before mImageIsLoaded exists and before loading, because
    		// loadRequiredImages reads both arrays. A null list is ignored.
    		mImagesURLs = imagesURLs;  
    		mNumberOfViews = mImagesURLs.size();
    		addRequiredViews();
    		mImageIsLoaded = new boolean[mNumberOfViews];	
    		loadRequiredImages();
    	}
    	
    }
    
    /**
     * Loads images of the pages next to the current one and releases the others
     */
    private void loadRequiredImages()
	{
		ImageLoader loader = ImageLoader.getInstance();
		
		for(int i = 0; i < mNumberOfViews; ++i)
		{	
	        ImageView imageView = getImageView(i);
	        // The test keeps pages whose index is within IMAGES_LOAD_OFFSET of mCurrentPage.
	        if(i + FAKE_IMAGES_NUMBER >= mCurrentPage - IMAGES_LOAD_OFFSET && i + FAKE_IMAGES_NUMBER <= mCurrentPage + IMAGES_LOAD_OFFSET)
	        {		        
		        String imageURL = mImagesURLs.get(i);

		        if (!mImageIsLoaded[i])
		        {
                    ImageLoader.ImageLoaderCallback callback = loader.new ImageLoaderCallback(imageURL, imageView);
			       	loader.downloadBitmap(callback);
		       		mImageIsLoaded[i] = true;
		        }
		        
		        // Only the visible page's bitmap is marked not removable; neighbours may be
		        // evicted by the loader.
		        if (i + FAKE_IMAGES_NUMBER == mCurrentPage)
		        {
		        	loader.setBitmapRemovable(imageURL, false);
		        }
		        else
		        {
		        	loader.setBitmapRemovable(imageURL, true);
		        }
	        }
	        else
	        {
	        	// Out-of-range pages that were loaded lose their bitmap and cache entry, and the
	        	// flag is reset so that returning to them downloads again.
	        	if (mImageIsLoaded[i])
	        	{
	        		imageView.setImageBitmap(null);
	        		imageView.setImageDrawable(null);
	        		loader.removeFromCache(mImagesURLs.get(i));
	        		mImageIsLoaded[i] = false;
	        	}

	        }
		}
	}
	
	private int getDestinationX()
	{
		// With width 500 and padding 10, page 2 gives 2 * 490 = 980.
		return mCurrentPage * (mWidth - mPadding);
	}

	private void scrollToCurrentPage()
	{
		this.smoothScrollTo(getDestinationX(), 0);
		mScrollOffset = 0.0f;
		// Called on every snap, including when the page did not change.
		Gfk.getInstance().trackSreen(Gfk.ESCREEN.PDF_PAGE);
		
	}

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
    	// Loading runs only when the scroll lands exactly on the current page's position, which
    	// happens when the smooth scroll finishes.
    	if (l == getDestinationX())
    	{
    		loadRequiredImages();
    	}
    }

    private float distance(MotionEvent event) 
    {
    	Loger.i("distance", "event: " +event);
        // Gives 0 for a single pointer. The pinch code divides by this value, but it only scales
        // when the new distance is over 25.
        float x = (event.getPointerCount() > 1) ? event.getX(0) - event.getX(1) : 0;
        float y = (event.getPointerCount() > 1) ? event.getY(0) - event.getY(1) : 0;
        return (float)Math.sqrt(x * x + y * y);
    }
    
    private PointF midPoint(MotionEvent event) {
        // Needs at least two pointers; it is only called on the second-finger-down event.
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        return new PointF(x / 2, y / 2);
    }
	
    /**
     * Handles moving of the current image, pinch zooming and swiping between pages
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	float x = event.getX();
    	float y = event.getY();
    	if (event.getAction() == MotionEvent.ACTION_DOWN) {

    		mFirstX = x;
    		mOldX = x;
    		mOldY = y;
    		
    	}
    	else if (event.getAction() == MotionEvent.ACTION_POINTER_2_DOWN) 
    	{
            mMultiTouch = true;
    		mOldDistance = distance(event);
    		mMidPoint = midPoint(event);

    	}
    	else if (event.getAction() == MotionEvent.ACTION_MOVE)
    	{
    		if (!mMultiTouch)
    		{
    			// Movement since the previous event, because mOldX and mOldY are updated at the
    			// end of every event.
    			float xDiff = x - mOldX;
    			float yDiff = y - mOldY;
    			
    			int imageWidth = (mWidth - 2 * mPadding);
    			boolean moveImage = false;
    			if (xDiff < 0)
    			{
    				// A leftward drag pans the image only while all three tests hold; any other
    				// drag scrolls the gallery instead.
    				if ((imageWidth - mCurrentX) * mCurrentScale >= imageWidth && // czy jestem na koncu obrazka
    					mCurrentX - xDiff / mCurrentScale <= imageWidth && // czy za chwile bede na koncu obrazka
    					mScrollOffset < 0) // czy scroller nie jest juz przesuniety w prawo
    				{
    					moveImage = true;
    				}
    			}
    			else
    			{
    				if (mCurrentX >= 0 &&                             // czy jestem na poczatku obraka
    					mCurrentX - xDiff / mCurrentScale >= 0 && // czy za chwile bede na poczatku obrazka
    					mScrollOffset > 0)                            // czy scroller nie jest juz przesuniety w lewo
    				{
    					moveImage = true;
    				}
    			}
    			
    			if (moveImage)
    			{
    				mFirstX = x;
    				// Dividing by the scale stores the pan in unscaled image pixels.
    				mCurrentX -= xDiff / mCurrentScale;
    			}
    			else
    			{
    				float newScrollX = -xDiff;
    	    		scrollBy((int)newScrollX, 0);
    	    		mScrollOffset += xDiff; 
    				// Zeroing the x difference means the image matrix below gets only the vertical
    				// part of a scrolling drag.
    				xDiff = 0;
    			}
	    		// Before any page is set there is no image to move.
	    		if (mNumberOfViews > 0 && mImageViews[mCurrentPage + FAKE_IMAGES_NUMBER] != null)
	    		{
		    		Matrix imageMatrix = mImageViews[mCurrentPage + FAKE_IMAGES_NUMBER].getImageMatrix();
		    		imageMatrix.postTranslate(xDiff, yDiff);  	
		    		mImageViews[mCurrentPage + FAKE_IMAGES_NUMBER].invalidate();
	    		}
    		}
    		else
    		{
    			
    			float newDistance = distance(event);
    			// Moving from 100 to 120 px apart gives scale 1.2.
    			float scale = newDistance / mOldDistance;
    			
    			// The pinch is skipped when fingers are 25 px or closer, or when it would shrink
    			// the image below its original size. mOldDistance then keeps the last applied
    			// value.
    			if (mNumberOfViews > 0 && newDistance > 25 && mCurrentScale * scale >= 1.0f) {
	    			Matrix imageMatrix = mImageViews[mCurrentPage + FAKE_IMAGES_NUMBER].getImageMatrix();
	    			imageMatrix.postScale(scale, scale, mMidPoint.x, mMidPoint.y);	
	        		mImageViews[mCurrentPage + FAKE_IMAGES_NUMBER].invalidate();
	        		mOldDistance = newDistance;
	
	    			
	        		// For a midpoint at x 200 and scale 1.2, transX is 40, and mCurrentX grows by
	        		// 40 / 1.2, about 33.3.
	        		float transX = mMidPoint.x * scale - mMidPoint.x;
	        		
	        		mCurrentScale *= scale;
	        		mCurrentX += transX / mCurrentScale;
    			}
    		}
    	}
    	else if (event.getAction() == MotionEvent.ACTION_UP)
    	{
    		if (!mMultiTouch)
    		{
	    		// A rightward swipe goes to the previous page and a leftward one to the next. Both
	    		// are clamped to the page range and reset the zoom state.
	    		float dx = x - mFirstX;
	    		
	    		if (dx > 0)
	    		{
	    			if (dx > mWidth * OFFSET_FACTOR)
	    			{
		    			--mCurrentPage;
		    			mCurrentPage = (mCurrentPage < 0) ? 0 : mCurrentPage;
			    		mCurrentScale = 1;
			    		mCurrentX = 0;
	    			}
	    		}
	    		else 
	    		{
	    			if (-1 * dx > mWidth * OFFSET_FACTOR)
	    			{
		    			++mCurrentPage;
		    			mCurrentPage = (mCurrentPage >= mNumberOfViews + FAKE_IMAGES_NUMBER) ? mNumberOfViews - 1 + FAKE_IMAGES_NUMBER : mCurrentPage;
			    		mCurrentScale = 1;
			    		mCurrentX = 0;
	    			}
	    		}
    		}
    		// It always snaps back, so a swipe that is too short or a pinch returns to the current
    		// page; mMultiTouch is cleared only here.
    		scrollToCurrentPage();
			mMultiTouch = false;
    	}
        mOldX = x;
        mOldY = y;
    	return true;
    }
      
}
