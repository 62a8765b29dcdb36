/*
 * Builds the lock screen as a two-page ViewPager, with a blank page at index 0 and the main page
 * at index 1, over a background chosen from shared preferences. Swiping toward the blank page
 * either swaps the pager for the scan view, when finger lock is enabled, or asks the lock
 * controller to unlock; showMainPage reverses that swap. The background is a gallery photo if one
 * is stored and loads, otherwise the system wallpaper or one of the bundled drawables. A static
 * WallpaperCache keeps the last gallery URI and its drawable across instances, so inflating again
 * with the same URI skips reloading. setLockManager needs scanView, so it must follow inflation.
 */
package com.dalbera.fingerprint.unlock.screen.prank;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SlidingDrawer;

import com.garbenex.night.AppLauncher;
import com.garbenex.night.WallpaperCache;
import com.garbenex.night.LockController;

import java.util.ArrayList;
import java.util.List;

/**
 * @class LockScreenView
 * @description class for lock screen view
 */
public class LockScreenView extends LinearLayout implements ViewPager.OnPageChangeListener,
		SlidingDrawer.OnDrawerCloseListener, SlidingDrawer.OnDrawerOpenListener {
	/**
	 * Page positions used both to fill pageViews and to test scroll positions; they must stay 0
	 * and 1 in this order for the inserts in onFinishInflate to work.
	 */
	public static int mainPageIndex = 1;
	public static int blankPageIndex = 0;
	/**
	 * Static, so every instance in the process shares one cache of the last gallery URI and its
	 * drawable.
	 */
	private static WallpaperCache wallpaperCache = new WallpaperCache();
	/**
	 * Indexed by the stored key_app_select_photo minus one: a stored 1 gives index 0 and
	 * wallpaper1, while a stored 0 gives -1, which selects the system wallpaper instead.
	 */
	public static final int wallpaperResIds[] = { R.drawable.wallpaper1,
			R.drawable.wallpaper2, R.drawable.wallpaper3, R.drawable.wallpaper4,
			R.drawable.wallpaper5, R.drawable.wallpaper6, R.drawable.wallpaper7,
			R.drawable.wallpaper8, R.drawable.wallpaper9, R.drawable.wallpaper10 };
	private TipsView scanView;
	private Context appContext;
	private LockController lockManager;
	private ImageView tipsImage;
	private Animation tipAnimation;
	/**
	 * Bitmap decoded here and owned by this view; it is recycled before being replaced and when
	 * the view leaves the window.
	 */
	private Bitmap backgroundBitmap;
	private boolean fingerLockEnabled;
	public View mainView;
	public SlidingText slidingText;
	private View wallpaperBackground;
	private ViewPager pager;
	private List<View> pageViews = new ArrayList<View>();
	
	public LockScreenView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Recycling frees the pixel memory now; nulling the field keeps a later call from
		// recycling it twice.
		if (backgroundBitmap != null) {
			backgroundBitmap.recycle();
			backgroundBitmap = null;
		}
	}
	
	public void onDrawerClosed() {
	}
	
	public void onDrawerOpened() {
	}
	
	protected void onFinishInflate() {
		super.onFinishInflate();
		appContext = getContext();
		// Read once at inflation, so a change in settings applies only to the next inflated lock
		// screen.
		fingerLockEnabled = SettingsActivity.isFingerLockEnabled(appContext);
		pager = (ViewPager) findViewById(R.id.pager);
		scanView = (TipsView) findViewById(R.id.scanview);
		// The back button in the scan view returns to the main page.
		scanView.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			public final void onClick(View view) {
				showMainPage();
			}
		});
		mainView = View.inflate(appContext, R.layout.mainview2, null);
		View blankView = View.inflate(appContext, R.layout.blankview, null);
		// The controller is normally still null here; setLockManager forwards it to scanView
		// later.
		if (lockManager != null)
			scanView.setLockManager(lockManager);
		// The blank page must be inserted first: add at index 1 on an empty list would throw
		// IndexOutOfBoundsException.
		pageViews.add(blankPageIndex, blankView);
		pageViews.add(mainPageIndex, mainView);
		pager.setAdapter(new PageViewAdapter());
		// Starting on the main page puts the blank page to its left, so a swipe right reveals it.
		pager.setCurrentItem(mainPageIndex);
		pager.setOnPageChangeListener(this);
		wallpaperBackground = findViewById(R.id.wallpaperbg);
		wallpaperBackground.setDrawingCacheEnabled(true);
		slidingText = (SlidingText) mainView.findViewById(R.id.slidetextv);
		// This is the default preferences file that SettingsActivity's preferences write to;
		// MODE_MULTI_PROCESS makes the read check the file on disk for changes made by another
		// process.
		SharedPreferences sharedpref = getContext().getSharedPreferences(
				getContext().getPackageName() + "_preferences", Context.MODE_MULTI_PROCESS);
		String galleryUri = sharedpref.getString("key_gallery_select_photo", "");
		Drawable drawable = null;
		// An empty string means no gallery photo has been picked.
		if (!galleryUri.equals("")) {
			Uri uri = Uri.parse(galleryUri);
			if (uri != null)
				if (uri.equals(wallpaperCache.lastUri)) {
					if (wallpaperCache.cachedDrawable == null)
						wallpaperCache.cachedDrawable = WallpaperCache.loadDrawable(uri, getContext());
				} else {
					// New URI: remember it and load afresh, replacing the cached drawable.
					wallpaperCache.lastUri = uri;
					wallpaperCache.cachedDrawable = WallpaperCache.loadDrawable(uri, getContext());
				}
			drawable = wallpaperCache.cachedDrawable;
		}
		// A null drawable, either no photo or a failed load, falls through to the wallpaper choice
		// below.
		if (drawable != null) {
			wallpaperBackground.setBackgroundDrawable(drawable);
		} else {
			// no gallery photo: use the system wallpaper or one of the bundled wallpapers
			int wallpaperIndex = sharedpref.getInt("key_app_select_photo", 1) - 1;
			// Example: SettingsActivity's first background option stores 0, giving -1 here and the
			// system wallpaper; the default 1 gives index 0 and wallpaper1.
			if (wallpaperIndex < 0) {
				drawable = WallpaperManager.getInstance(getContext()).getDrawable();
				wallpaperBackground.setBackgroundDrawable(drawable);
			} else {
				if (backgroundBitmap != null) {
					backgroundBitmap.recycle();
					backgroundBitmap = null;
				}
				backgroundBitmap = BitmapFactory.decodeResource(getResources(), wallpaperResIds[wallpaperIndex]);
				wallpaperBackground.setBackgroundDrawable(new BitmapDrawable(backgroundBitmap));
			}
		}
		tipsImage = (ImageView) mainView.findViewById(R.id.tips1);
		// The flag is cleared before the animation starts, so the sliding hint shows only on the
		// first preview ever.
		if (AppLauncher.getBoolean(appContext, "firstPreviewTip1", true)) {
			AppLauncher.putBoolean(appContext, "firstPreviewTip1", false);
			tipAnimation = AnimationUtils.loadAnimation(appContext, R.anim.translate_right);
			tipsImage.setVisibility(View.VISIBLE);
			tipsImage.startAnimation(tipAnimation);
			return;
		}
	}
	
	public void onPageScrollStateChanged(int i) {
	}
	
	/**
	 * Position 0 with an offset strictly between 0 and 0.5 means more than half of the blank page
	 * is in view, but it has not fully settled: an offset of 0.3 triggers, 0.7 does not yet.
	 * Finger lock swaps to the scan view after stopping the hint; otherwise the controller unlocks
	 * directly.
	 */
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (position == 0 && positionOffset > 0.0F && positionOffset < 0.5F)
			if (fingerLockEnabled) {
				tipsImage.setAnimation(null);
				tipsImage.setVisibility(View.GONE);
				scanView.setVisibility(View.VISIBLE);
				pager.setVisibility(View.GONE);
			} else {
				if (lockManager != null)
					lockManager.unlock();
				return;
			}
	}
	
	public void onPageSelected(int i) {
	}
	
	/**
	 * @param lockmanager
	 * @description method to set the lock
	 */
	public void setLockManager(LockController lockmanager) {
		// scanView is set only in onFinishInflate, so this must be called after inflation.
		lockManager = lockmanager;
		scanView.setLockManager(lockManager);
	}
	
	/**
	 * Serves the fixed pageViews list; each page view is built once and added or removed from the
	 * pager as it scrolls, and the view itself serves as the page key.
	 */
	final class PageViewAdapter extends PagerAdapter {
		
		public final void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(pageViews.get(position));
		}
		
		public final int getCount() {
			return pageViews.size();
		}
		
		public final Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(pageViews.get(position), 0);
			return pageViews.get(position);
		}
		
		public final boolean isViewFromObject(View view, Object obj) {
			// Identity works because instantiateItem returns the page view itself as the key.
			return view == obj;
		}
		
		PageViewAdapter() {
			
		}
	}
	
	/**
	 * Called as the screen goes dark, so the next wake shows the main page, not the scanner.
	 */
	public void onScreenOff() {
		showMainPage();
	}

	/**
	 * Undoes the switch made in onPageScrolled and brings back the main page. It jumps without the
	 * smooth scroll, whose first frames would fall in onPageScrolled's swipe band.
	 */
	final void showMainPage() {
		scanView.setVisibility(View.GONE);
		pager.setVisibility(View.VISIBLE);
		pager.setCurrentItem(mainPageIndex, false);
	}
}
