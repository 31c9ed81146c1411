/*
 * Shows the now-playing screen: a two-page pager with the cover and scrolling lyrics on the first
 * page and a comment list on the second, over a blurred copy of the cover. onCreate reads the song
 * name, cover URL, position, length, lyric JSON and song id from the launching Intent, then starts
 * three separate jobs: lyric parsing, a background cover download and an HTTP comment query. After
 * that, one main-thread Handler drives the screen. Message 0 runs updateProgress, which polls the
 * bound music service and reschedules itself, and message 1 refreshes the comment list once the
 * response is parsed. The pause, back and destroy callbacks stop the loop by removing message 0.
 */
package pers.cool.coolmusic;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SongPlayActivity extends AppCompatActivity
{
	ViewPager viewpager;
	private View[] childViews;
	private PagerAdapter pageradapter;
	/**
	 * Built with the no-argument constructor while the activity is constructed on the main thread,
	 * so its messages run on the UI thread and may touch views directly.
	 */
	private Handler handler = new ProgressHandler();
	ImageView pic,pic2;
	TextView t_songname, t_songcur, t_songtotal;
	SeekBar seekBar;
	ListView lv, lv2;
	Button bt_play;
	MyMusicAdapter commentAdapter;
	private News comment;
	MyAdaper4 adapter;
	private List<News> commentList;
	/**
	 * Parsed lyric lines; each entry's first field is the whole-second start time followed by 秒,
	 * which updateProgress compares against timeParse output.
	 */
	private List<News4> list;
	News4 news;
	int screenWidthpx;
	int screenHeightpx;
	float screenDensity;
	int statusHeightpx;
	int textSize;
	/**
	 * Turns true only after jsonly parses every line; while it is false, the progress loop updates
	 * just the clock and the seek bar.
	 */
	boolean isHaveLyric = false;
	MyApplication appv;
	/**
	 * Service binder taken from the application object; updateProgress and the play button
	 * dereference it, so it must be available before the first progress message fires.
	 */
	MyMusicService.MyBinder mb;
	private PicUtils mytools;

	/**
	 * The screen metrics are read before super.onCreate because the cover layout below is sized
	 * from them. The window is then set to draw behind a transparent status bar, which is why the
	 * cover's top margin adds the status bar height.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		screenWidthpx = ScreenSizeUtils.getScreenWidthpx(this);
		screenHeightpx = ScreenSizeUtils.getScreenHeightpx(this);
		screenDensity =  ScreenSizeUtils.getScreenDensity(this);
		statusHeightpx =  ScreenSizeUtils.getStatusHeightpx(this); 
		textSize = FontSizeUtils.getFontSize(screenWidthpx, screenHeightpx, screenDensity);
		
		super.onCreate(savedInstanceState);
		Window window = getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(Color.TRANSPARENT);
		setContentView(R.layout.songplay);

		viewpager = (ViewPager)findViewById(R.id.songplayViewPager1);
		pic2 = (ImageView) findViewById(R.id.songplayImageView2);
		seekBar = (SeekBar)findViewById(R.id.songplaySeekBar1);
		t_songcur = (TextView) findViewById(R.id.songplayTextView2);
		t_songtotal = (TextView) findViewById(R.id.songplayTextView3);
		bt_play = (Button) findViewById(R.id.songplayButton2);

		mytools = new PicUtils();
		childViews = new View[2];
		childViews[0] = View.inflate(this, R.layout.songplay1, null);
		childViews[1] = View.inflate(this, R.layout.songplay2, null);
		pageradapter = new InnerPagerAdapter();
		viewpager.setAdapter(pageradapter);

		pic = (ImageView) childViews[0].findViewById(R.id.songplay1ImageView1);
		LinearLayout layout1 = (LinearLayout) childViews[0].findViewById(R.id.songplay1LinearLayout1);
		LinearLayout.LayoutParams llp1 = (LinearLayout.LayoutParams) layout1.getLayoutParams();
		// Integer division happens first: on a 1080 px wide screen, 1080 / 7 = 154, and 154 * 5
		// gives a 770 px square cover.
		llp1.width = screenWidthpx / 7 * 5;
		llp1.height = screenWidthpx / 7 * 5;
		llp1.topMargin = statusHeightpx + 6;
		layout1.setLayoutParams(llp1);
		
		Intent i = this.getIntent();
		String sname = i.getStringExtra("sname");
		String spic = i.getStringExtra("spic");
		// scur and stoa are milliseconds (timeParse2 divides by 1000) and default to 0; the seek
		// bar uses the track length in ms as its maximum.
		int scur = i.getIntExtra("scur", 0);
		int stoa = i.getIntExtra("stoa", 0);
		String slyc = i.getStringExtra("slyc");
		String sid = i.getStringExtra("sid");
		t_songname = (TextView) childViews[0].findViewById(R.id.songplay1TextView1);
		lv = (ListView) childViews[0].findViewById(R.id.songplay1ListView1);
		lv2 = (ListView) childViews[1].findViewById(R.id.songplay2ListView1);

		commentList = new ArrayList<News>();
		commentAdapter = new MyMusicAdapter(SongPlayActivity.this, commentList);
		lv2.setAdapter(commentAdapter);

		appv = (MyApplication) this.getApplication();
		mb = appv.Getmb();
		
		t_songname.setText(sname);
		seekBar.setMax(stoa);
		seekBar.setProgress(scur);
		t_songcur.setText(timeParse2(scur));
		t_songtotal.setText(timeParse2(stoa));
		// jsonly also schedules the first progress message, so the polling loop starts here
		// whether or not the lyrics parse.
		jsonly(slyc);
		setpic(spic);
		getPL(sid);
		
		MyToast.makeText(SongPlayActivity.this, 0,
						 "本页面未完成，仅支持部分功能\n换歌后重新进入即可正常显示",
						 0, 2).show();
		bt_play.setOnClickListener(new PlayClickListener());
	}
	//查询精彩评论！
	public void getPL(String id) {
		// The song id is appended unencoded to the fixed query, and a null id becomes the text
		// null. CommentResponseHandler parses the response.
		AsyncHttpClient client = new AsyncHttpClient();
		StringBuffer downurl = new StringBuffer();
		downurl.append("https://comment.kuwo.cn/com.s?type=get_comment&f=web&page=1&rows=30&digest=15&uid=0&prod=newWeb&httpsStatus=1&reqId=339a9920-e114-11ef-ae97-c398923b4d70&plat=web_www&from=cool&sid=");
		downurl.append(id);
		client.get(downurl.toString(), new CommentResponseHandler());
	}
	//更新进度条
	private void updateProgress()
	{
		// Polls the service for the current position in ms. With lyrics, the position is formatted
		// with timeParse and every line with an equal time key is highlighted, with the last match
		// winning; scrolling to i - 2 keeps the highlighted line about two rows below the top.
		// Example: 125,400 ms becomes 125秒, which matches a lyric time of 125.37.
		int current = mb.getService().getCurrentPosition();
		t_songcur.setText(timeParse2(current));
		seekBar.setProgress(current);
		if(isHaveLyric)
		{
			String temp = timeParse(current);
			for (int i = 0; i < list.size(); i++)
			{
				News4  n = list.get(i);
				if (n.getname().equals(temp))
				{
					lv.smoothScrollToPositionFromTop(i - 2, 0);
					adapter.setCurrentItem(i);
					adapter.notifyDataSetChanged();
				}
			}
		}
		// Reschedules itself roughly once a second; removing message 0 is the only way this loop
		// ends.
		handler.sendEmptyMessageDelayed(0, 987);
	}
	
	//解析歌词
	private void jsonly(String data)
	{
		list = new ArrayList<News4>();
        try
		{
            news = null;
            list.clear();
            JSONObject jsonObject = new JSONObject(data);//初始化 JSONObject,并传入json格式的String
            JSONObject json = jsonObject.getJSONObject("data");//通过名字取出data对象
            JSONArray array = json.getJSONArray("lrclist");//把数组取出来赋值给JSONArray
            for (int i = 0; i < array.length(); i++)//循环取值
			{
                JSONObject line = array.getJSONObject(i); //取出每一行歌词对象
                String lineLyric = line.optString("lineLyric", null);
                String time = line.optString("time", null);
                // Drops the fractional part, so 125.37 becomes 125; a missing time, or one without
                // a dot, throws here and lands in the catch below.
                String seconds = time.substring(0, time.indexOf("."));
                news = new News4(seconds+"秒", lineLyric, lineLyric, lineLyric);
                list.add(news);
            }
			
			// Set only when every line parsed. If any exception occurs, the list falls back to the
			// single "no lyrics" entry; the progress loop starts below either way.
			isHaveLyric = true;
			adapter = new MyAdaper4(SongPlayActivity.this, list);
			lv.setAdapter(adapter);
        }
		catch (Exception e)
		{
            e.printStackTrace();
			news = null;
            list.clear();
			news = new News4("0秒", "没有歌词", "没有歌词", "没有歌词");
			list.add(news);
			adapter = new MyAdaper4(SongPlayActivity.this, list);
			lv.setAdapter(adapter);
        }
		// Starts the progress loop 100 ms after parsing, whichever branch ran.
		handler.sendEmptyMessageDelayed(0, 100);
    }

	/**
	 * The image download and blurring run on a new thread; the results return to the UI thread
	 * through View.post in PicTask.
	 */
	private void setpic(final String url)
	{
		Thread task = new Thread(new PicTask(url));
		task.start();
	}

	/**
	 * Fetches the cover from picUrl and makes a blurred copy with radius 66. It then posts both to
	 * the UI thread, where the blurred one fills the background image and the sharp one becomes
	 * the rounded cover.
	 */
	class PicTask implements Runnable
	{
		private final String picUrl;

		class PicApplyTask implements Runnable
		{
			Bitmap blurred;
			Bitmap picture;

			PicApplyTask(Bitmap blurred, Bitmap picture)
			{
				this.blurred = blurred;
				this.picture = picture;
			}

			@Override
			public void run()
			{
				pic2.setImageBitmap(blurred);
				pic.setBackground(rectRoundBitmap(picture));
			}

		}

		PicTask(String url)
		{
			picUrl = url;
		}

		@Override
		public void run()
		{
			Bitmap bitmap = mytools.getPicture(picUrl);
			Bitmap mBlur = mytools.doBlur(bitmap, 66, false);
			pic.post(new PicApplyTask(mBlur, bitmap));
		}
	}

	/**
	 * Performs the same download, blur and apply steps as PicTask.
	 */
	class LegacyPicTask implements Runnable
	{
		private final String picUrl;

		class LegacyPicApplyTask implements Runnable
		{
			Bitmap blurred;
			Bitmap picture;

			LegacyPicApplyTask(Bitmap blurred, Bitmap picture)
			{
				this.blurred = blurred;
				this.picture = picture;
			}

			@Override
			public void run()
			{
				pic2.setImageBitmap(blurred);
				pic.setBackground(rectRoundBitmap(picture));
			}

		}

		LegacyPicTask(String url)
		{
			picUrl = url;
		}

		@Override
		public void run()
		{
			Bitmap bitmap = mytools.getPicture(picUrl);
			Bitmap mBlur = mytools.doBlur(bitmap, 66, false);
			pic.post(new LegacyPicApplyTask(mBlur, bitmap));
		}
	}
	
	/**
	 * Wraps the bitmap in an anti-aliased drawable with 30 px rounded corners.
	 */
	private RoundedBitmapDrawable rectRoundBitmap(Bitmap bitmapref)
	{
		RoundedBitmapDrawable circleDrawable = RoundedBitmapDrawableFactory.create(getResources(), bitmapref);
        circleDrawable.setAntiAlias(true);
        circleDrawable.setCornerRadius(30);
		return circleDrawable;
	}
	//刷新列表
	class CommentResponseHandler extends AsyncHttpResponseHandler
	{
		/**
		 * Keeps only rows whose u_pic has more than seven characters; other rows, including those
		 * without one, are dropped. Each kept row becomes a News holding the avatar, the message,
		 * a "name 发表于 time" caption and the time. If rows is missing, the old list is left
		 * untouched; a JSONException partway through leaves the list partly refilled and sends no
		 * refresh message.
		 */
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] rawJsonResponse) {
			// called when response HTTP status is "200 OK"
			try
			{
				String data = new String(rawJsonResponse, "utf-8");
				try
				{
					JSONObject jsonObject = new JSONObject(data);
					JSONArray array = jsonObject.getJSONArray("rows");
					commentList.clear();
					comment = null;
					for (int i = 0; i < array.length(); i++)
					{
						JSONObject object = array.getJSONObject(i);
						String msg = object.optString("msg", null);
						String userName = object.optString("u_name", null);
						String time = object.optString("time", null);
						String img = object.optString("u_pic", null);
						if (img != null && img.length() > 7)
						{
							comment = new News(img, msg, userName + " 发表于" + time, time);
							commentList.add(comment);
						}
					}
					// The refresh goes through the handler as message 1 so that
					// notifyDataSetChanged runs on the UI thread.
					handler.obtainMessage(1).sendToTarget();  
				}
				catch (JSONException e)
				{

				}
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
			// called when response HTTP status is "4XX" (eg. 401, 403, 404)
		}

	}
	
	//秒和formate，秒用于和歌词比较
	public String timeParse(long duration)
	{
        // Converts ms to whole seconds, rounding the remainder: 125,400 gives 2 * 60 + round(5.4)
        // = 125, returned as 125秒 for comparison with the lyric keys.
        return duration / 60000 * 60 + Math.round((duration % 60000) / 1000.0f) + "秒";
	}
	/**
	 * Formats ms as mm:ss; for example, 125,400 gives a total of 125, so "02:05". Minutes are not
	 * capped, so 100 minutes or more print three digits.
	 */
	public String timeParse2(long duration)
	{
		String time = "";
		// The whole time is rounded to seconds first, so 59,600 ms gives "01:00".
		long total = Math.round(duration / 1000.0f);
		long minute = total / 60;
		long seconds = total % 60;
		if (minute < 10)
		{
			time += "0";
		}
		time += minute + ":";

		if (seconds < 10)
		{
			time += "0";
		}
		time += seconds;

		return time;
	}
	
	/**
	 * play() is called in both branches. The state read before the call decides the icon and
	 * whether the progress loop stops (it was playing) or restarts after 100 ms (it was not).
	 */
	class PlayClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v) {
			if (mb.getService().isPlaying()) {
				mb.getService().play();
				bt_play.setBackgroundResource(R.drawable.button_play);  
				handler.removeMessages(0);
			}
			else
			{
				mb.getService().play();
				bt_play.setBackgroundResource(R.drawable.button_pause);  
				handler.sendEmptyMessageDelayed(0, 100);
				
			}
		}

	}
	
	class ProgressHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Only what codes 0 and 1 are handled; any other code falls through to the base class.
			switch (msg.what)
			{
				case 0:
					updateProgress();
					break;
				case 1:
					commentAdapter.notifyDataSetChanged();
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		}

	}
	
	/**
	 * Removing message 0 stops the polling loop before the activity ends.
	 */
	@Override
	public void onBackPressed ()
	{
		handler.removeMessages(0);
		this.finish();
		super.onBackPressed();
	}
	/**
	 * The activity finishes whenever it leaves the foreground, so a later visit recreates it from
	 * a fresh Intent.
	 */
	@Override
	protected void onPause()
	{
		handler.removeMessages(0);
		this.finish();
		super.onPause();
	}
	@Override
	protected void onDestroy()
	{
		handler.removeMessages(0);
		super.onDestroy();
	}
		
	/**
	 * Serves the two views built in onCreate; each view is its own page key, so isViewFromObject
	 * is a plain identity check.
	 */
	private class InnerPagerAdapter extends PagerAdapter
	{
		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			container.removeView(childViews[position]);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			container.addView(childViews[position]);        
			return childViews[position];
		}

		@Override
		public int getCount()
		{
			return childViews.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return view == object;
		}
	}
}
