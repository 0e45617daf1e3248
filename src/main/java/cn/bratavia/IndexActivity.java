/*
 * Shows a splash layout, then after one second either builds a first-run image pager or goes
 * straight to MainTabActivity. The choice rests on the "istrue" flag in the "isFirstParam"
 * preferences, which is cleared before the pager is built, so the pager appears only while that
 * stored flag is still unset. The pager shows three fixed images through an adapter that adds and
 * removes the same ImageView objects. A scroll-state listener finishes the activity and opens
 * MainTabActivity when a drag comes to rest on the last page. JPush is notified on each pause and
 * resume.
 */
package cn.bratavia;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

public class IndexActivity extends Activity{
	
	/**
	 * One ImageView per drawable, created once in initData; the adapter reuses these same objects
	 * every time a page is instantiated.
	 */
	private ImageView[] imageViewsList;  
	ViewPager mypage2;
    int indexPage = 0 ;
	SharedPreferences isFirstParam;
	Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mijia_activity_index);
		// The one-second delay keeps the splash layout visible before initData runs; onDestroy
		// clears the posted runnable.
		handler.postDelayed(new Runnable(){
			public void run() {
				initData();
			}
		}, 1000);
	}
	
	void initData(){
		isFirstParam = getSharedPreferences("isFirstParam", MODE_PRIVATE);
		
		boolean isFirst = isFirstParam.getBoolean("istrue", true);
		if(isFirst){
			// The flag is cleared at once, so a later launch skips the pager even if this one is
			// left before the last page.
			isFirstParam.edit().putBoolean("istrue", false).commit();
			/*跳转viewpage滑动效果*/
		    mypage2 = (ViewPager) findViewById(R.id.mypage);		 
			mypage2.setFocusable(true);
			
			int imageId[] = {R.drawable.index01, R.drawable.index02, R.drawable.index03};
			imageViewsList = new ImageView[imageId.length];  
			//设置imageViewList的长度
			for(int i = 0;i<imageId.length;i++){				
			      ImageView imageView = new ImageView(this);  
			      imageView.setBackgroundResource(imageId[i]);
			      imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			      imageViewsList[i] = imageView;  
			}			  
			mypage2.setAdapter(new MyAdapter(imageViewsList));  
			mypage2.setOnPageChangeListener(new MyPageChangeListener());
			
		}else{
			finish();
			Intent mintent = new Intent(this, MainTabActivity.class);
			startActivity(mintent);
		}
		
	}
	@Override
	protected void onDestroy() {
		// Drops the pending delayed initData call if the activity is destroyed within that first
		// second.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onPause() {
	    JPushInterface.onPause(getApplicationContext());
	    super.onPause();
	}
	 
	@Override
	public void onResume() {
	    JPushInterface.onResume(getApplicationContext());
	    super.onResume();
	}
	
	// 翻页adapter
	class MyAdapter extends PagerAdapter{  
	    ImageView[] list;  
	      
	    public MyAdapter(ImageView[] list) {  
	        super();  
	        this.list = list;  
	    }  

	    @Override    
	    public int getCount() {    
	        return list.length;    
	    }    
	  
	    @Override    
	    public boolean isViewFromObject(View arg0, Object arg1) {    
	        // Each page key is the ImageView itself, so an identity comparison is enough.
	        return arg0 == arg1;    
	    }    
	  
	    @Override    
	    public void destroyItem(ViewGroup container, int position, Object object) {   
	        container.removeView(list[position]);    
	    }    
	  
	    @Override    
	    public Object instantiateItem(ViewGroup container, int position) { 
	        container.addView(list[position]);
	        return list[position];    
	    } 
	} 		
	
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener{
		/**
		 * Records whether the most recent scroll state was SETTLING (true) or DRAGGING (false).
		 */
		boolean isAutoPlay = false;
		public void onPageScrolled(int arg0, float arg1, int arg2) { 
			
		}
		public void onPageSelected(int pos) {
			
		}
		public void onPageScrollStateChanged(int status) { 
		       switch (status) {  
		          case ViewPager.SCROLL_STATE_DRAGGING://手势滑动中  
		              isAutoPlay = false;  
		              break;  
		          case ViewPager.SCROLL_STATE_SETTLING:// 界面切换中  
		              isAutoPlay = true;  
		              break;  
		          // Leaving happens only if the state before IDLE was DRAGGING, not SETTLING,
		          // while the last page is current. Reaching the last page with a swipe that
		          // settles therefore does not leave. A later drag on that page that comes to rest
		          // without settling does leave.
		          case ViewPager.SCROLL_STATE_IDLE:// 滑动结束，即切换完毕或者加载完毕  
		              // 当前为最后一张且是手势滑动结束，则进入主界面  
		              if (mypage2.getCurrentItem() == mypage2.getAdapter().getCount() -1 && !isAutoPlay) { 
		             
		            	 finish();
		     			 Intent mintent = new Intent(IndexActivity.this,MainTabActivity.class);
		     			 startActivity(mintent);   
		              }     
		              break;  
		      }
		}  
	} 
	
	
}
