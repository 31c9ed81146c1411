/*
 * Holds the launch and waiting helpers that the other tests import statically, plus two tests of
 * the launched app. launch runs the splash with permission granted, takes the intent it started,
 * and registers the service binder with the shadow application. It then drives MainActivity
 * through its lifecycle, creating the service after the activity's create and before its start.
 * idle and waitFor turn wall-clock time into repeated main looper runs, so callbacks posted from
 * background threads execute during a test.
 */
package pers.cool.coolmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.GridView;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The start example (README): Robolectric is the host. It does only the host's part: launches
 * SplashActivity, grants storage permission, follows the started intent to MainActivity, creates
 * and binds MyMusicService as Android would, then prints what the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

    //等待后台线程和网络回调
    static void idle(long ms) {
        // Runs for at least ms of wall-clock time and drains the main looper every 50 ms so
        // background work can post its results; the body runs at least once, even when ms is 0.
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
            }
        } while (System.currentTimeMillis() < end);
    }

    //等到条件成立，最多 10 秒
    static void waitFor(BooleanSupplier done) {
        // Up to 200 rounds, each lasting at least 50 ms; the condition is checked once more after
        // the loop, so a timeout fails the assertion instead of returning quietly.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            idle(50);
        }
        assertTrue(done.getAsBoolean());
    }

    //像 Android 一样打开 from 启动的下一个界面：先暂停 from
    static <T extends Activity> ActivityController<T> follow(ActivityController<?> from, Class<T> cls) {
        // Fails unless the activity started next is of the expected class.
        Intent intent = shadowOf(from.get()).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // The old activity is paused before the new one is built and stopped only after it is
        // resumed, matching the order Android uses when switching activities.
        from.pause();
        ActivityController<T> next = Robolectric.buildActivity(cls, intent).setup();
        from.stop();
        return next;
    }

    //启动应用，返回主界面
    static ActivityController<MainActivity> launch() {
        Application app = RuntimeEnvironment.getApplication();
        //MediaPlayer 在这里不发声：每个音源都当作 60 秒的音频
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Storage permission is granted before the splash runs, so the splash must finish at once
        // after starting the main screen.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(splash.isFinishing());
        Intent intent = shadowOf(splash).getNextStartedActivity();
        ServiceController<MyMusicService> service = Robolectric.buildService(MyMusicService.class);
        // The binder is registered before MainActivity is created, so any bind during its
        // lifecycle connects to this service instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MyMusicService.class), service.get().onBind(null));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).create();
        service.create();
        main.start().postCreate(null).resume().visible();
        // Leaves 500 ms for background work started during launch.
        idle(500);
        return main;
    }

    @Test
    public void start() {
        MainActivity main = launch().get();
        // The player bar held by the main screen must be the same view the service returns,
        // attached to the main layout.
        assertSame(main.mplayer, main.myapp.Getmb().getService().GetPlayer());
        assertSame(main.main, main.mplayer.getParent());
        ViewPager carousel = (ViewPager) main.findViewById(R.id.mainViewPager1);
        assertEquals(5, carousel.getAdapter().getCount());
        assertNotNull(main.findViewById(R.id.fragmentlb3Button1));
        // Launch must create the default library folder inside CoolMusic.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "CoolMusic/a默认音库").isDirectory());
        GridView grid = (GridView) main.findViewById(R.id.mainGridView1);
        System.out.println("Main screen: carousel of " + carousel.getAdapter().getCount() + " pages, "
                + grid.getCount() + " recommended playlists, player bar: " + main.mplayer.name.getText());
        for (int i = 0; i < grid.getCount(); i++) {
            News n = (News) grid.getItemAtPosition(i);
            System.out.println("  playlist " + n.getid() + ": " + n.getTitle() + " (热度 " + n.gethot() + ")");
        }
    }

    @Test
    public void restoresSavedQueue() {
        Application app = RuntimeEnvironment.getApplication();
        // A saved queue with LastPlay 1 and two songs; after launch the service must hold both,
        // point at index 1, and the bar shows "二 - 乙", which is songName and artist joined by " -
        // ".
        TXTManager.writeToFile(app.getExternalFilesDir("Music") + "/Mine.json", "{\"LastPlay\":1,\"SX\":0,\"RecentMusic\":["
                + "{\"songName\":\"一\",\"artist\":\"甲\",\"musicRid\":\"MUSIC_11\"},"
                + "{\"songName\":\"二\",\"artist\":\"乙\",\"musicRid\":\"MUSIC_12\"}]}");
        MyMusicService service = launch().get().myapp.Getmb().getService();
        assertEquals(2, service.GetList().size());
        assertEquals(1, service.getdex());
        assertEquals("MUSIC_12", service.GetList().get(1).get("musicRid"));
        assertEquals("二 - 乙", service.GetPlayer().name.getText().toString());
    }
}
