/*
 * Builds the home screen: a five-page banner pager, a grid of recommended playlists loaded over
 * HTTP, a search box and a file-manager button. Before starting and binding MyMusicService, it
 * loads Mine.json into MyApplication, because the service reads that queue when it is created.
 * Once bound, it stores the binder in MyApplication and takes the service's player bar. The bar is
 * added in onResume and removed in onPause, so the single bar view can move between screens.
 */
package pers.cool.coolmusic;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pers.cool.coolmusic.fragments.Fragment_lb1;
import pers.cool.coolmusic.fragments.Fragment_lb2;
import pers.cool.coolmusic.fragments.Fragment_lb3;
import pers.cool.coolmusic.fragments.Fragment_lb4;
import pers.cool.coolmusic.fragments.Fragment_lb5;

//主界面：轮播、推荐歌单、搜索、文件管理入口和播放栏
public class MainActivity extends AppCompatActivity {
    RelativeLayout main;
    ViewPager viewPager;
    GridView gridView;
    EditText editText;
    List<News> list = new ArrayList<News>();
    MyAdapter2 adapter;
    MyApplication myapp;
    MyMusicView mplayer;
    /**
     * Each fragment is created once with the activity and handed out by position from this array.
     */
    private final Fragment[] fragments = {new Fragment_lb1(), new Fragment_lb2(), new Fragment_lb3(), new Fragment_lb4(), new Fragment_lb5()};

    private final ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast holds because MyMusicService.onBind returns its MyBinder.
            MyMusicService.MyBinder mb = (MyMusicService.MyBinder) service;
            myapp.Setms(mb);
            mplayer = mb.getService().GetPlayer();
            // The connection may arrive after onResume, so the bar is also attached here.
            attachPlayer();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        myapp = (MyApplication) getApplication();
        main = (RelativeLayout) findViewById(R.id.mainRelativeLayout1);
        viewPager = (ViewPager) findViewById(R.id.mainViewPager1);
        gridView = (GridView) findViewById(R.id.mainGridView1);
        editText = (EditText) findViewById(R.id.mainEditText1);

        //文件管理右侧的根目录和默认音库
        new File(Environment.getExternalStorageDirectory(), "CoolMusic/a默认音库").mkdirs();

        //恢复上次的播放队列，服务创建时读取
        String mine = TXTManager.readFromFile(getExternalFilesDir("Music") + "/" + "Mine.json");
        // readFromFile returns null when the file is missing; a parse error is ignored and nothing
        // is stored.
        if (mine != null) {
            try {
                myapp.setMine(new JSONObject(mine));
            } catch (JSONException e) {
            }
        }
        // Starting the service as well as binding it keeps it running after onDestroy unbinds.
        Intent service = new Intent(this, MyMusicService.class);
        startService(service);
        bindService(service, conn, BIND_AUTO_CREATE);

        //轮播：碎片在 onActivityCreated 里查找自己的控件，全部预先创建
        viewPager.setOffscreenPageLimit(fragments.length - 1);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }

            @Override
            public int getCount() {
                return fragments.length;
            }
        });

        adapter = new MyAdapter2(this, list, 3);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new GridView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MainActivity.this, SongGdActivity.class);
                // position indexes list, the same list the adapter shows.
                intent.putExtra("name", list.get(position).getTitle());
                intent.putExtra("id", list.get(position).getid());
                startActivity(intent);
            }
        });
        findViewById(R.id.mainImageButton1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, SearchActivity.class);
                intent.putExtra("key", editText.getText().toString());
                startActivity(intent);
            }
        });
        findViewById(R.id.mainButton1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, MyFileManager.class));
            }
        });
        loadPlayList();
    }

    //推荐歌单
    private void loadPlayList() {
        // Replaces list with the data.data array of the response, building one News per playlist
        // from img, name, listencnt and id, then tells the grid to redraw.
        new AsyncHttpClient().get("http://wapi.kuwo.cn/api/pc/classify/playlist/getRcmPlayList?pn=1&rn=30&order=hot", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONArray data = new JSONObject(new String(responseBody, "utf-8")).getJSONObject("data").getJSONArray("data");
                    list.clear();
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject gd = data.getJSONObject(i);
                        list.add(new News(gd.getString("img"), gd.getString("name"), gd.getString("listencnt"), gd.getString("id")));
                    }
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // type 3 gives the red failure style.
                MyToast.makeText(MainActivity.this, 0, "连接失败，歌单未获取", 1, 3).show();
            }
        });
    }

    //播放栏同一时间只能在一个界面里：可见时加入，离开时移除
    private void attachPlayer() {
        // A view can have only one parent, so the bar is added only when no other screen holds it.
        // The parent check also stops a second add when both onResume and the connection call
        // this.
        if (mplayer != null && mplayer.getParent() == null) {
            main.addView(mplayer);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        attachPlayer();
    }

    @Override
    protected void onPause() {
        // Detaching the bar here frees it for the next screen's onResume.
        main.removeView(mplayer);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Unbinding drops only the binding; the started service keeps playing.
        unbindService(conn);
        super.onDestroy();
    }
}
