/*
 * Lets the user search songs by keyword, shows the results page by page and plays a tapped result.
 * sousuo() clears the list, bumps searchCount, resets searchData to page 0 and calls findSong,
 * which downloads on a background thread and posts the text with its search number to handler. On
 * the main thread, handler passes current replies to jsonSongData, which appends rows and posts a
 * list refresh. Scrolling to the last row fetches searchData.more() the same way, one page at a
 * time through isloading. The shared player view is attached in onStart and detached by tc before
 * the screen finishes.
 */
package pers.cool.coolmusic;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//搜索
public class SearchActivity extends AppCompatActivity{

    EditText editText;
    ImageButton imageButton1, imageButton2;
    ListView listView;
    TextView textView, textView2;
    LinearLayout linearLayout;
    RelativeLayout main;
    /**
     * Backs the adapter; rows are added only in jsonSongData and removed only in sousuo, both on
     * the main thread, so pages pile up until the next search.
     */
    List<SearchListData> list;
    SearchListData listdata;
    MyAdaper adapter;
    String nr = "";//搜索内容
    /**
     * Keeps the keyword and page between requests: Setkey restarts at page 0 and more() steps to
     * the next page.
     */
    SearchData searchData = new SearchData();
    /**
     * Set by the scroll listener when it asks for a next page and cleared when jsonSongData ends,
     * parsed or not, so no second page request starts while one is pending.
     */
    boolean isloading = false;
    int searchCount = 0;//第几次搜索，旧关键字的结果据此丢弃
    /**
     * Refilled from the service after each tap and saved as RecentMusic.
     */
    List<Map<String, String>> queue;
    MyApplication myapp;
    MyMusicService.MyBinder mb;
    MyMusicView mplayer;

    //初始化界面
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search);
        myapp = (MyApplication)getApplication();
        mb = myapp.Getmb();
        main = (RelativeLayout) findViewById(R.id.searchRelativeLayout1);
        // The player view is fetched once here; onStart adds it to main and tc removes it.
        mplayer = mb.getService().GetPlayer();

        imageButton1 = (ImageButton) findViewById(R.id.searchImageButton1);
        imageButton2 = (ImageButton) findViewById(R.id.searchImageButton2);
        imageButton1.setColorFilter(Color.parseColor("#FFFFFF"));
        imageButton2.setColorFilter(Color.parseColor("#FFFFFF"));
        editText = (EditText) findViewById(R.id.searchEditText1);
        linearLayout = (LinearLayout) findViewById(R.id.searchLinearLayout1);
        textView = (TextView) findViewById(R.id.searchTextView1);
        textView2 = (TextView) findViewById(R.id.searchTextView2);
        listView = (ListView) findViewById(R.id.searchListView1);
        list = new ArrayList<SearchListData>();
        adapter = new MyAdaper(this, list);
        listView.setAdapter(adapter);

        //获取Intent传递的关键字
        Intent intent = getIntent();
        String sousuoci = intent.getStringExtra("key");
        // A non-empty "key" extra fills the box and searches at once; an empty one leaves the
        // screen waiting for input.
        if (!sousuoci.equals("")) {
            editText.setText(sousuoci);
            sousuo();
        }

        //键盘搜索
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_ACTION_UNSPECIFIED is accepted too, so keyboards that send no specific
                // action still trigger a search. A hardware Enter key calls this for both its down
                // and up events; only the down event searches.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
                    if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) sousuo();
                    return true;
                }
                return false;
            }
        });

        //返回
        imageButton1.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                tc();
            }
        });
        //搜索按钮
        imageButton2.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                sousuo();
            }
        });

        //搜索列表
        listView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes list directly; the adapter was built on this same list, so the
                // tapped row and its data line up.
                SearchListData sq = list.get(position);
                String name = sq.getsongName();
                String artist = sq.getartist();
                String musicrid = sq.getmusicRid();
                Map<String, String> song = new HashMap<String, String>();
                song.put("songName", name);
                song.put("artist", artist);
                song.put("musicRid", musicrid);

                // getdex() is called anew for add, for PlayBydex and for LastPlay below, so each
                // uses the index the service reports at that moment.
                mb.getService().add(mb.getService().getdex() + 1, song);
                mb.getService().PlayBydex(mb.getService().getdex() + 1);
                queue = mb.getService().GetList();

                // 写入文件
                try {
                    JSONArray jsonArray = new JSONArray(queue);
                    JSONObject json = new JSONObject();
                    int i = mb.getService().getdex();
                    json.accumulate("LastPlay", i);//最后一次播放
                    int p = mb.getService().getModle();
                    json.accumulate("SX", p);
                    json.accumulate("RecentMusic", jsonArray);
                    //写入文件
                    TXTManager.writeToFile(getApplicationContext().getExternalFilesDir("Music") + "/" + "Mine.json", json.toString());
                } catch (JSONException e) {

                }
            }
        });

        //加载下一页
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Needs the scroll to stop with the last row visible: with 20 rows loaded,
                // getCount() is 20, so getLastVisiblePosition() must be 19.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == (view.getCount() - 1)) {
                    if (isloading == false) {
                        linearLayout.setVisibility(View.VISIBLE);
                        textView.setText("正在加载数据……");

                        isloading = true;
                        // more() raises the page before building the address, so the first request
                        // after a search asks for pn=1.
                        findSong(searchData.more());
                    }
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    /**
     * A View can have only one parent, so the shared player view is added here and taken off in tc
     * before another screen adds it.
     */
    protected void onStart() {
        main.addView(mplayer);
        super.onStart();
    }

    /**
     * Any pause, such as switching to another app, runs tc and so finishes this screen.
     */
    protected void onPause(){
        tc();
        super.onPause();
    }

    //异步请求
    private Handler handler = new Handler() {
        // what 1 refreshes the list and what 0 carries the raw response text; both run on the main
        // thread, where views may be touched. A response whose arg1 is an earlier search's count
        // is dropped, so an old keyword's rows never join the new list.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    adapter.notifyDataSetChanged();
                    break;
                case 0:
                    String result=(String) msg.obj;
                    if (msg.arg1 == searchCount) jsonSongData(result);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    //点击搜索
    public void sousuo() {
        nr = editText.getText().toString().trim();
        // The input is trimmed before the emptiness check, so only spaces count as empty.
        if (nr.equals("")) {
            textView2.setVisibility(View.VISIBLE);
            textView2.setText("搜索内容为空");
            MyToast.makeText(this, 0, "请输入搜索内容", 1, 2).show();
        } else {
            textView2.setVisibility(View.VISIBLE);
            textView2.setText("正在搜索，请稍候……");
            // A new search drops old rows and tells the list at once, since hiding the keyboard
            // relays it out; Setkey also resets the page to 0 so paging restarts.
            list.clear();//清空列表
            adapter.notifyDataSetChanged();
            // Raised before findSong runs so the request captures the new number, and any reply
            // still coming for the old keyword no longer matches.
            searchCount++;
            diskeyboard();
            searchData.Setkey(nr);
            // Setkey returns this same object with page 0, so Geturl here builds the first page
            // for the new keyword.
            findSong(searchData.Geturl());
        }
    }

    //隐藏键盘
    public void diskeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    //通过网络获取搜索结果
    private void findSong(final String url) {
        // Captured before the thread starts: a request made during search 3 still reports 3 even
        // if a fourth search begins while it downloads, and handler then drops it.
        final int count = searchCount;
        new Thread() {
            public void run() {
                HttpURLConnection connection = null;
                try {
                    URL urll = new URL(url);
                    connection = (HttpURLConnection) urll.openConnection();
                    connection.setRequestMethod("GET");
                    connection.setRequestProperty("User-Agent", "Apache-HttpClient/UNAVAILABLE (java 1.4)");
                    // The read times out after 6 seconds; a failure is handed on below as an empty
                    // response, which jsonSongData reports as failed.
                    connection.setReadTimeout(6000);

                    InputStream inputStream = connection.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                    StringBuilder res = new StringBuilder();
                    String line;
                    // The body is read line by line and joined without its line breaks.
                    while ((line = reader.readLine()) != null) {
                        res.append(line);
                    }
                    Message message = new Message();
                    message.what=0;
                    // arg1 carries the captured search number that handler compares with
                    // searchCount.
                    message.arg1 = count;
                    message.obj = res.toString();
                    handler.sendMessage(message);

                } catch (Exception e) {
                    // obtainMessage(what, arg1, arg2, obj) fills the same fields as the success
                    // path, so a failure from an older search is dropped as well.
                    handler.obtainMessage(0, count, 0, "").sendToTarget();
                } finally {
                    if (connection != null) connection.disconnect();
                }
            }
        }.start();
    }

    //解析
    private void jsonSongData(String jsonData) {
        String name = "";
        try {
            JSONObject response = new JSONObject(jsonData);
            // TOTAL and abslist are required, since getString and getJSONArray throw when either
            // is missing and send the page to the failure branch; row fields fall back through
            // optString. With TOTAL "35" the status reads "搜到35首相关歌曲".
            String total = response.getString("TOTAL");
            name += "搜到" + total;
            name += "首相关歌曲";
            textView2.setText(name);
            JSONArray jsonArray = response.getJSONArray("abslist");
            listdata = null;
            // Rows are appended, never replaced here, so a next page extends the rows already
            // listed.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject song = jsonArray.getJSONObject(i);
                String songName = song.optString("SONGNAME", "");
                String artist = song.optString("ARTIST", "");
                String musicRid = song.optString("MUSICRID", null);
                String duration = song.optString("DURATION", null);
                // "&nbsp;" must be replaced before a bare "&", or its "&" would turn into "/"
                // first and leave "/nbsp;".
                if (songName.contains("&nbsp;") == true) {
                    songName = songName.replace("&nbsp;", " ");
                }
                if (songName.contains("&") == true) {
                    songName = songName.replace("&", "/");
                }
                // The artist gets the same two steps; for example "A&nbsp;B&C" becomes "A B&C" and
                // then "A B/C".
                if (artist.contains("&nbsp;") == true) {
                    artist = artist.replace("&nbsp;", " ");
                }
                if (artist.contains("&") == true) {
                    artist = artist.replace("&", "/");
                }
                // A DURATION of "245" is shown as "245秒".
                String duration2 = duration + "秒";
                listdata = new SearchListData(songName, artist, musicRid, duration2);
                list.add(listdata);
            }
            isloading = false;
            textView.setText("加载完毕");
            linearLayout.setVisibility(View.GONE);
            // The refresh is queued as a what-1 message, so notifyDataSetChanged runs after this
            // method has returned.
            this.handler.obtainMessage(1).sendToTarget();
        } catch (Exception e) {
            e.printStackTrace();
            // A failed or unreadable page says so and clears the flag, so scrolling can load again.
            isloading = false;
            textView2.setText("搜索失败，请重试");
            linearLayout.setVisibility(View.GONE);
        }
    }

    //返回
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key so tc, not the default handling, closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            tc();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void tc() {
        // The player view is removed before finish so it is free to be added to the next screen's
        // layout.
        main.removeView(mplayer);
        finish();
    }
}
