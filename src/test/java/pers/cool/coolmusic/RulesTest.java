/*
 * Runs the offline rules one at a time: size text computed from a real temporary file, the two
 * time formats, search URL paging, queue insertion on a freshly created service, and the crash
 * handler chain. Each test builds only the object it checks, and the crash test restores the
 * previous default handler afterwards.
 */
package pers.cool.coolmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

//不需要网络的规则：文件大小、时间格式、搜索分页、播放队列、崩溃记录
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    private static String sizeOf(long bytes) throws Exception {
        // setLength gives the file an exact byte count without writing any data, and getsize
        // measures it through its path.
        File f = File.createTempFile("size", ".bin");
        try (RandomAccessFile raf = new RandomAccessFile(f, "rw")) {
            raf.setLength(bytes);
        }
        return MyFileManager.getsize(f.getPath());
    }

    @Test
    public void fileSizeText() throws Exception {
        // Extra decimals are dropped, not rounded: 1590000/1048576 is 1.516… and shows 1.51,
        // 1500/1024 is 1.464… and shows 1.46, and exactly 1 MB shows no decimals.
        assertEquals("1.51MB", sizeOf(1590000));
        assertEquals("1MB", sizeOf(1024 * 1024));
        assertEquals("1.46KB", sizeOf(1500));
        assertEquals("100B", sizeOf(100));
    }

    @Test
    public void timeTexts() {
        SongPlayActivity a = new SongPlayActivity();
        // Both formats round to the nearest second: 83600 ms becomes 84秒, 83000 ms becomes 01:23,
        // and 59600 ms rounds to 60 s, shown as 01:00.
        assertEquals("84秒", a.timeParse(83600));
        assertEquals("01:23", a.timeParse2(83000));
        assertEquals("01:00", a.timeParse2(59600));
        assertEquals("00:00", a.timeParse2(0));
    }

    @Test
    public void searchPaging() {
        // A new key starts at pn=0 with rn=20; each more() call moves pn up by one and makes
        // ismore true, and setting another key resets both.
        SearchData s = new SearchData().Setkey("love");
        assertTrue(s.Geturl().contains("all=love&pn=0&rn=20"));
        assertFalse(s.ismore());
        assertTrue(s.more().contains("all=love&pn=1&rn=20"));
        assertTrue(s.more().contains("&pn=2&"));
        assertTrue(s.ismore());
        s.Setkey("rain");
        assertFalse(s.ismore());
        assertTrue(s.Geturl().contains("all=rain&pn=0&"));
    }

    private static Map<String, String> song(String name) {
        Map<String, String> m = new HashMap<String, String>();
        m.put("songName", name);
        m.put("musicRid", "MUSIC_1");
        return m;
    }

    @Test
    public void queueAddsAfterCurrent() {
        MyMusicService service = Robolectric.buildService(MyMusicService.class).create().get();
        // A fresh service has index -1, so getdex()+1 is 0 and the first song goes to the head;
        // adding c and then b at 1 pushes c behind b.
        assertEquals(-1, service.getdex());
        service.add(service.getdex() + 1, song("a"));
        assertEquals("a", service.GetList().get(0).get("songName"));
        service.add(1, song("c"));
        service.add(1, song("b"));
        assertEquals(3, service.GetList().size());
        assertEquals("b", service.GetList().get(1).get("songName"));
        assertEquals("c", service.GetList().get(2).get("songName"));
        assertEquals(0, service.getModle());
    }

    @Test
    public void crashIsWrittenAndHandedOn() {
        // The one-element array lets the anonymous handler pass the throwable back to the test.
        final Throwable[] handed = new Throwable[1];
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                handed[0] = e;
            }
        });
        try {
            Application app = RuntimeEnvironment.getApplication();
            // init must take over from the handler installed just above, so invoking the new
            // default writes a log file and hands on the same exception.
            CrashHandler.getInstance().init(app);
            RuntimeException boom = new RuntimeException("boom");
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), boom);
            assertSame(boom, handed[0]);
            File[] logs = new File(app.getFilesDir(), "crash").listFiles();
            // Exactly one log file must exist, and it must contain the exception's class and
            // message.
            assertEquals(1, logs.length);
            assertTrue(TXTManager.readFromFile(logs[0].getPath()).contains("RuntimeException: boom"));
        } finally {
            // Restores the earlier handler so later tests run with the runner's own handler.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
