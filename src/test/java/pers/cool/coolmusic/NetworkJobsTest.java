/*
 * Checks the networked screens: the main grid and carousel pictures, search with paging,
 * playlists, the playback queue and the player screen. Each test launches the app through
 * StartAppTest.launch, keeps the MyMusicService instance the app bound to, and waits until the
 * recommended grid holds four playlists. Background results are awaited with waitFor, which idles
 * the main looper until a condition holds. follow turns the next started intent into a running
 * activity after pausing the current one. saved reads Mine.json from the app's Music files folder,
 * where the last played index, SX and recent songs are recorded.
 */
package pers.cool.coolmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pers.cool.coolmusic.StartAppTest.follow;
import static pers.cool.coolmusic.StartAppTest.waitFor;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

//经由替身服务（stubs/）的联网功能：主界面、搜索、歌单、播放、播放页
@RunWith(RobolectricTestRunner.class)
public class NetworkJobsTest {
    private ActivityController<MainActivity> main;
    private MyMusicService service;
    private GridView grid;

    @Before
    public void start() {
        main = StartAppTest.launch();
        // The service is reached through the app's binder holder, and this one instance is used
        // for every queue and playing-state assertion.
        service = main.get().myapp.Getmb().getService();
        grid = (GridView) main.get().findViewById(R.id.mainGridView1);
        waitFor(() -> grid.getCount() == 4);
    }

    private static String toast() {
        // Reads the latest toast's text from its TextView; this throws if no toast has been shown
        // yet.
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    private JSONObject saved() throws Exception {
        return new JSONObject(TXTManager.readFromFile(main.get().getExternalFilesDir("Music") + "/Mine.json"));
    }

    private ActivityController<SongGdActivity> openPlaylist(int position) {
        // Opens the playlist at this grid position and waits for its adapter, because the song
        // list arrives from a background request.
        grid.performItemClick(null, position, 0);
        ActivityController<SongGdActivity> gd = follow(main, SongGdActivity.class);
        waitFor(() -> gd.get().listView.getAdapter() != null);
        return gd;
    }

    private boolean hasPicture(int id) {
        BitmapDrawable d = (BitmapDrawable) ((ImageView) main.get().findViewById(id)).getDrawable();
        // A picture counts only when the ImageView holds a BitmapDrawable that has a bitmap.
        return d != null && d.getBitmap() != null;
    }

    @Test
    public void mainScreenFills() {
        News first = (News) grid.getItemAtPosition(0);
        assertEquals("Rainy Day Mix", first.getTitle());
        assertEquals("12345", first.gethot());
        waitFor(() -> hasPicture(R.id.fragmentlb1ImageView1) && hasPicture(R.id.fragmentlb2ImageView1)
                && hasPicture(R.id.fragmentlb4ImageView1) && hasPicture(R.id.fragmentlb5ImageView1));
        //歌单 3003 的图片是 404：不得留下崩溃记录
        StartAppTest.idle(1500);
        // File.list returns null when the crash folder does not exist, so null means no crash log
        // was written.
        assertEquals(null, new File(main.get().getFilesDir(), "crash").list());
    }

    @Test
    public void search() throws Exception {
        ((EditText) main.get().findViewById(R.id.mainEditText1)).setText("rain");
        main.get().findViewById(R.id.mainImageButton1).performClick();
        SearchActivity s = follow(main, SearchActivity.class).get();
        // The first page holds 20 of the 25 results.
        waitFor(() -> s.list.size() == 20);
        assertEquals("搜到25首相关歌曲", s.textView2.getText().toString());
        assertEquals("A/B", s.list.get(3).getartist());
        assertEquals("Rain Street", s.list.get(4).getsongName());

        s.listView.setSelection(19);
        StartAppTest.idle(200);
        // The listener is read from the private field and called directly, because setSelection
        // does not report an idle scroll state; idling at the end must load the last 5 results.
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(s.listView, "mOnScrollListener");
        scroll.onScrollStateChanged(s.listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(() -> s.list.size() == 25);

        // The queue is empty, so the clicked row goes in at index 0 and plays; Mine.json then
        // records index 0, SX 0 and MUSIC_1003 as the first recent song.
        s.listView.performItemClick(null, 2, 0);
        assertEquals(0, service.getdex());
        waitFor(service::isPlaying);
        JSONObject mine = saved();
        assertEquals(0, mine.getInt("LastPlay"));
        assertEquals(0, mine.getInt("SX"));
        assertEquals("MUSIC_1003", mine.getJSONArray("RecentMusic").getJSONObject(0).getString("musicRid"));

        //再次搜索：收起键盘时列表在回复之前重新布局
        s.imageButton2.performClick();
        // Moves the list down by one pixel to force a relayout before the reply; the results must
        // still reset to a first page of 20.
        s.listView.layout(0, s.listView.getTop() + 1, s.listView.getWidth(), s.listView.getBottom() + 1);
        waitFor(() -> s.list.size() == 20);

        s.editText.setText("");
        s.imageButton2.performClick();
        // An empty query sets the status text and toasts instead of sending a request.
        assertEquals("搜索内容为空", s.textView2.getText().toString());
        assertEquals("请输入搜索内容", toast());
    }

    @Test
    public void playlist() throws Exception {
        ActivityController<SongGdActivity> controller = openPlaylist(0);
        SongGdActivity gd = controller.get();
        assertEquals(8, gd.listView.getAdapter().getCount());
        // Refresh must show the spinner at once and hide it after reloading the same 8 songs.
        gd.onRefresh();
        assertTrue(gd.swipeView.isRefreshing());
        waitFor(() -> !gd.swipeView.isRefreshing());
        assertEquals(8, gd.listView.getAdapter().getCount());
        // The first click puts row 1 at index 0; the second inserts row 0 after the current song,
        // at index 1, and makes it current, so index 1 holds MUSIC_1001.
        gd.listView.performItemClick(null, 1, 0);
        gd.listView.performItemClick(null, 0, 0);
        assertEquals(1, service.getdex());
        assertEquals("MUSIC_1001", service.GetList().get(1).get("musicRid"));
        waitFor(service::isPlaying);
        assertEquals(2, saved().getJSONArray("RecentMusic").length());

        controller.pause();
        // The current playlist is paused first so only one activity is resumed; the unknown id 999
        // must fail with a toast, no adapter and no spinner.
        Intent unknown = new Intent().putExtra("name", "?").putExtra("id", "999");
        SongGdActivity bad = Robolectric.buildActivity(SongGdActivity.class, unknown).setup().get();
        waitFor(() -> ShadowToast.getLatestToast() != null && toast().equals("连接失败，列表未获取"));
        assertEquals(null, bad.listView.getAdapter());
        assertFalse(bad.swipeView.isRefreshing());
    }

    @Test
    public void playbackAndPlayerScreen() {
        ActivityController<SongGdActivity> gd = openPlaylist(0);
        gd.get().listView.performItemClick(null, 0, 0);
        gd.get().listView.performItemClick(null, 1, 0);
        // Row 1 ends up current at index 1; the wait covers both playback starting and the lyrics
        // arriving.
        waitFor(() -> service.isPlaying() && !service.lyric.isEmpty());
        MyMusicView bar = service.GetPlayer();
        assertEquals("Paper Rain - Otto Fenn", bar.name.getText().toString());
        assertEquals("暂停", bar.bt.getText().toString());
        // play toggles playback, so here it pauses, and the bar button's text flips from 暂停 to 播放.
        service.play();
        assertFalse(service.isPlaying());
        assertEquals("播放", bar.bt.getText().toString());
        bar.bt.performClick();
        assertTrue(service.isPlaying());
        //一首结束播放下一首，最后一首之后回到第一首
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // Every source reports 60 s, so idling 61 s ends the song at index 1; it is the last one,
        // so playback wraps to index 0 and reloads lyrics and picture.
        waitFor(() -> service.getdex() == 0 && service.isPlaying() && !service.lyric.isEmpty() && !service.pic.isEmpty());
        assertEquals("Rain on Glass - Mira Vale", bar.name.getText().toString());

        bar.performClick();
        SongPlayActivity p = follow(gd, SongPlayActivity.class).get();
        assertEquals("Rain on Glass", p.t_songname.getText().toString());
        // The 60000 ms duration sets the seek bar maximum and is shown as 01:00.
        assertEquals(60000, p.seekBar.getMax());
        assertEquals("01:00", p.t_songtotal.getText().toString());
        assertEquals(7, p.lv.getAdapter().getCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4500));
        // After 4.5 s the progress must be at least 4000 ms, and the current time label must match
        // timeParse2 of that progress.
        assertTrue(p.seekBar.getProgress() >= 4000);
        assertEquals(p.timeParse2(p.seekBar.getProgress()), p.t_songcur.getText().toString());
        TextView line = (TextView) p.lv.getAdapter().getView(2, null, p.lv).findViewById(R.id.listitemlyricTextView2);
        // At this point of playback the lyric row at position 2 must be drawn in the highlight
        // colour.
        assertEquals(0xFFC2305D, line.getCurrentTextColor());
        // The cover loads in the background: pic2 gets a drawable and pic gets a rounded bitmap
        // background.
        waitFor(() -> p.pic2.getDrawable() != null && p.pic.getBackground() instanceof RoundedBitmapDrawable);
        assertNotNull(((RoundedBitmapDrawable) p.pic.getBackground()).getBitmap());
        waitFor(() -> p.lv2.getAdapter().getCount() == 3);
        p.bt_play.performClick();
        assertFalse(service.isPlaying());
        p.bt_play.performClick();
        assertTrue(service.isPlaying());
    }

    @Test
    public void songWithoutLyrics() {
        // Row 2 of playlist 1 is a song without lyrics, and the queue is empty, so it lands at
        // index 0.
        ActivityController<SongGdActivity> gd = openPlaylist(1);
        gd.get().listView.performItemClick(null, 2, 0);
        waitFor(() -> service.isPlaying() && !service.pic.isEmpty());
        assertEquals("MUSIC_1027", service.GetList().get(0).get("musicRid"));
        service.GetPlayer().performClick();
        SongPlayActivity p = follow(gd, SongPlayActivity.class).get();
        ListView lyrics = p.lv;
        assertEquals(1, lyrics.getAdapter().getCount());
        // Without lyrics the list shows a single placeholder line.
        assertEquals("没有歌词", ((News4) lyrics.getAdapter().getItem(0)).getlj());
        //没有歌词时进度条照样走
        int from = p.seekBar.getProgress();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        // After 3.5 s of idling the bar must advance by at least 2000 ms, even with no lyric
        // timings to follow.
        assertTrue(p.seekBar.getProgress() >= from + 2000);
    }
}
