/*
 * Holds the play queue, a MediaPlayer and the MyMusicView bar for the whole app. onCreate rebuilds
 * the queue from MyApplication's saved JSON. PlayBydex fetches a song's stream address, lyrics and
 * cover on a worker thread, then posts back to the main thread to start preparing. When a song
 * completes, playback advances to the next entry. Every state change calls mplayer.update, and the
 * bar reads dex, the queue and the player state through getSong and isPlaying.
 */
package pers.cool.coolmusic;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

//播放服务：持有播放队列、播放器和底部播放栏
public class MyMusicService extends Service {
    /**
     * Returned from onBind; clients call getService on it to reach this instance directly.
     */
    private final MyBinder binder = new MyBinder();
    /**
     * Worker-thread results are posted through this handler, so the player and the fields are
     * touched only on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Each entry maps songName, artist and musicRid to strings.
     */
    private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
    private int dex = -1;//当前歌曲下标，队列为空时为 -1
    private int modle = 0;//播放顺序，只有 0：顺序播放
    /**
     * True only between onPrepared and the next reset in PlayBydex; it guards the position and
     * duration reads, which are not valid before preparation.
     */
    private boolean prepared = false;
    private MediaPlayer player;
    private MyMusicView mplayer;
    String lyric = "";//当前歌曲的歌词 JSON
    String pic = "";//当前歌曲的封面地址

    public class MyBinder extends Binder {
        public MyMusicService getService() {
            return MyMusicService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        player = new MediaPlayer();
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                mp.start();
                mplayer.update();
            }
        });
        //一首结束播放下一首，最后一首之后回到第一首
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Example with three songs: dex 2 gives (2 + 1) % 3 = 0.
                PlayBydex((dex + 1) % list.size());
            }
        });
        // Created before any playback, so onPrepared and PlayBydex can always call update on it.
        mplayer = new MyMusicView(this);
        //恢复上次保存的队列（Mine.json）
        JSONObject mine = ((MyApplication) getApplication()).getMine();
        if (mine != null) {
            JSONArray songs = mine.optJSONArray("RecentMusic");
            for (int i = 0; songs != null && i < songs.length(); i++) {
                JSONObject s = songs.optJSONObject(i);
                Map<String, String> song = new HashMap<String, String>();
                song.put("songName", s.optString("songName"));
                song.put("artist", s.optString("artist"));
                song.put("musicRid", s.optString("musicRid"));
                list.add(song);
            }
            // Clamps the saved index to the queue: LastPlay 5 with three songs gives 2, and an
            // empty queue gives -1.
            dex = Math.min(mine.optInt("LastPlay", -1), list.size() - 1);
            modle = mine.optInt("SX", 0);
        }
        mplayer.update();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        player.release();
        super.onDestroy();
    }

    public void add(int index, Map<String, String> song) {
        list.add(index, song);
    }

    //播放队列中第 index 首：取播放地址、歌词和封面
    public void PlayBydex(int index) {
        dex = index;
        // Cleared before reset, so position and duration read 0 until the new song is prepared.
        prepared = false;
        player.reset();
        lyric = "";
        pic = "";
        // Shows the new song at once while its data loads.
        mplayer.update();
        final String rid = list.get(index).get("musicRid");
        // getSid reads dex, which was set just above, so id belongs to the song at index.
        final String id = getSid();
        new Thread() {
            public void run() {
                // The three requests run one after another; a failed request yields an empty
                // string.
                final String url = get("http://antiserver.kuwo.cn/anti.s?type=convert_url&rid=" + rid + "&format=mp3&response=url");
                final String lrc = get("http://m.kuwo.cn/newh5/singles/songinfoandlrc?musicId=" + id);
                final String cover = get(new SearchData().getMusicPic(id));
                handler.post(new Runnable() {
                    public void run() {
                        //期间已换歌则丢弃
                        if (dex < 0 || !rid.equals(list.get(dex).get("musicRid"))) {
                            return;
                        }
                        lyric = lrc;
                        pic = cover;
                        try {
                            // A failure in setDataSource or prepareAsync only shows the toast.
                            player.setDataSource(url.trim());
                            player.prepareAsync();
                        } catch (Exception e) {
                            MyToast.makeText(MyMusicService.this, 0, "歌曲无法播放", 1, 3).show();
                        }
                    }
                });
            }
        }.start();
    }

    //GET 请求，返回整个响应体，失败返回空串
    static String get(String url) {
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) new URL(url).openConnection();
            con.setConnectTimeout(6000);
            con.setReadTimeout(6000);
            BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream(), "utf-8"));
            StringBuilder res = new StringBuilder();
            String line;
            // readLine strips line breaks, so the lines are joined without them.
            while ((line = reader.readLine()) != null) {
                res.append(line);
            }
            return res.toString();
        } catch (Exception e) {
            // Any failure, including a timeout after 6 seconds, becomes an empty string.
            return "";
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
    }

    public int getdex() {
        return dex;
    }

    public List<Map<String, String>> GetList() {
        return list;
    }

    public int getModle() {
        return modle;
    }

    //播放中则暂停，暂停中则继续，未加载则开始当前歌曲
    public void play() {
        // If playing, this pauses; if prepared but paused, it resumes; otherwise it loads the
        // current song. With an empty queue nothing starts.
        if (player.isPlaying()) {
            player.pause();
        } else if (prepared) {
            player.start();
        } else if (dex >= 0) {
            PlayBydex(dex);
        }
        mplayer.update();
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public int getCurrentPosition() {
        return prepared ? player.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return prepared ? player.getDuration() : 0;
    }

    //当前歌曲的信息，队列为空时为 null
    public Map<String, String> getSong() {
        return dex >= 0 ? list.get(dex) : null;
    }

    //当前歌曲的纯数字编号
    public String getSid() {
        // Example: musicRid "MUSIC_12345" gives "12345".
        return dex >= 0 ? list.get(dex).get("musicRid").replace("MUSIC_", "") : "";
    }

    public MyMusicView GetPlayer() {
        return mplayer;
    }
}
