/*
 * Shows the songs of one playlist whose name and id arrive in the starting Intent. ready() runs on
 * create and on every pull-to-refresh: it requests the list asynchronously, and its success
 * callback rebuilds songList, installs a new MyMusicAdapter, sets a fade-in layout animation and
 * plays a short sound. Tapping a row hands the song to the player service and saves the play queue
 * to Mine.json, as the search screen does. The shared player view is added in onStart and removed
 * by tc, which onPause and the back key both call before finishing.
 */
package pers.cool.coolmusic;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//歌单内容
public class SongGdActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    ImageView img_back;
    TextView title;
    ListView listView;
    /**
     * Each new MyMusicAdapter is built on this list, so a click position indexes the same rows the
     * list shows.
     */
    private List<News> songList;
    private News news;
    String gdname,gdid;
    SwipeRefreshLayout swipeView;
    MyApplication appv;
    MyMusicService.MyBinder mb;
    MyMusicView mplayer;
    List<Map<String, String>> queue;
    RelativeLayout main;

    /**
     * Read in onCreate to work out textSize from width, height and density; the title uses
     * textSize + 6.
     */
    int screenWidthpx,screenHeightpx,statusHeightpx,textSize;
    float screenDensity;

    /**
     * Called when the list is pulled down; it reloads the whole list through ready() rather than
     * fetching more rows.
     */
    public void onRefresh() {
        ready();
    }

    //初始化
    protected void onCreate(Bundle savedInstanceState) {

        screenWidthpx = ScreenSizeUtils.getScreenWidthpx(this);
        screenHeightpx = ScreenSizeUtils.getScreenHeightpx(this);
        screenDensity = ScreenSizeUtils.getScreenDensity(this);
        statusHeightpx = ScreenSizeUtils.getStatusHeightpx(this);
        textSize = FontSizeUtils.getFontSize(screenWidthpx,screenHeightpx,screenDensity);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.songgd);
        main = (RelativeLayout) findViewById(R.id.songgdRelativeLayout1);
        swipeView=(SwipeRefreshLayout)findViewById(R.id.songgdSwipeRefreshLayout1);
        swipeView.setOnRefreshListener(this);
        swipeView.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        listView=(ListView) findViewById(R.id.songgdListView1);
        img_back=(ImageView) findViewById(R.id.songgdImageButton1);
        img_back.setColorFilter(Color.parseColor("#FFFFFF"));
        title=(TextView) findViewById(R.id.songgdTextView1);
        songList=new ArrayList<News>();
        Intent intent = getIntent();
        gdname = intent.getStringExtra("name");
        // gdid is put into the request address by ready(), and gdname becomes the title.
        gdid = intent.getStringExtra("id");
        title.setText(gdname);
        title.setTextSize(textSize+6);

        appv = (MyApplication)getApplication();
        mb = appv.Getmb();
        mplayer = mb.getService().GetPlayer();

        //返回主界面
        img_back.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() leads to onPause, which runs tc and removes the player view before the
                // screen goes.
                finish();
            }
        });

        //播放歌曲
        listView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                News news = songList.get(position);
                String name = news.getTitle();
                String artist = news.gethot();
                // The rid gets a "MUSIC_" prefix and is stored under musicRid, the same key the
                // search screen uses.
                String musicrid = "MUSIC_" + news.getid();
                Map<String, String> song = new HashMap<String, String>();
                song.put("songName", name);
                song.put("artist", artist);
                song.put("musicRid", musicrid);

                mb.getService().add(mb.getService().getdex()+1, song);
                mb.getService().PlayBydex(mb.getService().getdex()+1);
                queue = mb.getService().GetList();

                // 写入文件
                try{
                    JSONArray jsonArray=new JSONArray(queue);
                    JSONObject json = new JSONObject();
                    int i = mb.getService().getdex();
                    json.accumulate("LastPlay", i);//最后一次播放
                    int p =mb.getService().getModle();
                    json.accumulate("SX", p);
                    json.accumulate("RecentMusic", jsonArray);
                    //写入文件
                    TXTManager.writeToFile(getApplicationContext().getExternalFilesDir("Music") + "/" + "Mine.json", json.toString());

                } catch (JSONException e) {

                }


            }
        });

        ready();
    }

    private void ready(){
        // Shows the spinner for both the first load and pull-to-refresh; it is cleared on a parsed
        // success, an unreadable reply or a failed connection, so a failed load can be pulled again.
        swipeView.setRefreshing(true);
        AsyncHttpClient client = new AsyncHttpClient();
        // pn and rn are fixed, so the first load and every refresh ask for the same single page.
        String url="https://mobilist.kuwo.cn/list.s?type=songlist&id=" +
                gdid +
                "&pn=0&rn=66";
        // With its default settings the library runs these callbacks on the thread that made the
        // request, here the main thread, so views can be changed directly.
        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try{
                    String strData=new String(responseBody,"utf-8");
                    try{
                        JSONObject resdata = new JSONObject(strData);
                        // The reply's "data" field is itself a JSON string, so it is parsed a
                        // second time to reach musiclist.
                        String dataText = resdata.getString("data");
                        JSONObject data = new JSONObject(dataText);
                        JSONArray musiclist = data.getJSONArray("musiclist");
                        // Cleared only after musiclist has been found, so a reply without it keeps
                        // the rows already shown.
                        songList.clear();
                        news=null;
                        for (int i=0;i<musiclist.length();i++) {
                            JSONObject song = musiclist.getJSONObject(i);
                            // getString throws if any of the four fields is missing, and one bad
                            // row fails the whole list through the catch below.
                            String name = song.getString("name");
                            String image = song.getString("img");
                            String artist = song.getString("artist");
                            String rid = song.getString("rid");
                            // Rows whose img text has 7 or fewer characters are skipped, so
                            // songList can hold fewer songs than musiclist.
                            if(image.length()>7){
                                news = new News(image, name, artist, rid);
                                songList.add(news);
                            }
                        }
                        // A new adapter replaces the old one on every load instead of being
                        // notified of changes.
                        MyMusicAdapter adap = new MyMusicAdapter(SongGdActivity.this, songList);
                        listView.setAdapter(adap);
                        swipeView.setRefreshing(false);
                        // myDh only sets the layout animation; the ListView plays it the next time
                        // it lays out the new rows.
                        myDh();
                        playsound();
                    }catch(Exception e){
                        e.printStackTrace();
                        swipeView.setRefreshing(false);
                        MyToast.makeText(SongGdActivity.this, 0, "列表解析失败", 1, 3).show();
                    }
                }catch(UnsupportedEncodingException e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                swipeView.setRefreshing(false);
                MyToast.makeText(SongGdActivity.this, 0, "连接失败，列表未获取", 1, 3).show();
            }
        });
    }

    //动画
    private void myDh() {
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(99);
        // A delay of 1.0 starts each row one full duration after the previous one in list order:
        // row 0 at 0 ms, row 1 at 99 ms, row 2 at 198 ms.
        LayoutAnimationController controller=new LayoutAnimationController(alphaAnimation,1.0f);
        controller.setOrder(LayoutAnimationController.ORDER_NORMAL);// 控制次序
        listView.setLayoutAnimation(controller);
    }

    //刷新成功提示音
    private void playsound(){
        new Thread() {
            public void run() {
                // Runs off the main thread and holds its own player for about one second before
                // releasing it, so two refreshes close together never share one.
                MediaPlayer mediaPlayer = MediaPlayer.create(SongGdActivity.this,R.raw.refresh);
                try {
                    mediaPlayer.prepare();
                } catch (IOException | IllegalStateException e) {
                }
                mediaPlayer.start();
                try{
                    Thread.sleep(1*1000);
                    mediaPlayer.stop();
                    mediaPlayer.reset();// 重置到未初始化状态
                    mediaPlayer.release();// 释放资源
                    mediaPlayer = null;
                }catch(Exception e){

                }
            }
        }.start();
    }

    /**
     * A View can have only one parent, so the shared player view is added here and removed in tc
     * before another screen can add it.
     */
    protected void onStart() {
        main.addView(mplayer);
        super.onStart();
    }

    /**
     * Any pause, not only leaving, runs tc and so finishes this screen.
     */
    protected void onPause(){
        tc();
        super.onPause();
    }

    //返回
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, leaving the close to tc.
        if(keyCode==KeyEvent.KEYCODE_BACK){
            tc();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void tc(){
        // Removal comes before finish so the player view is free for the next screen's layout.
        main.removeView(mplayer);
        finish();
    }
}
