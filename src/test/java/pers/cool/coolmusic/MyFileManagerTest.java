/*
 * Drives the two-pane file manager opened from the main screen's button against a fixture tree
 * created before each test. The left pane browses the storage root and the right pane the
 * CoolMusic folder. leftFiles and rightFiles hold each pane's listing, and index 0 is the
 * up-one-level row with a null entry, so pos starts searching at 1 and tap maps a null name to row
 * 0. start stores a qq value before pressing the start button, because the manager lists nothing
 * without it. Dialog choices are made by clicking views inside the latest dialog shown.
 */
package pers.cool.coolmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

//文件管理：从主界面入口打开，登录检查之后的两栏操作
@RunWith(RobolectricTestRunner.class)
public class MyFileManagerTest {
    private MyFileManager fm;
    private File root, lib;

    @Before
    public void open() throws Exception {
        // The app is launched first, and the fixture is written before the manager opens, so its
        // first listing already contains the fixture: a hidden folder, nested folders b/c with a
        // file, a file at the root, and inside CoolMusic a subfolder plus song.mp3 holding
        // "music".
        MainActivity main = StartAppTest.launch().get();
        root = Environment.getExternalStorageDirectory();
        lib = new File(root, "CoolMusic");
        new File(root, ".hide").mkdir();
        new File(root, "b/c").mkdirs();
        new File(root, "b/c/in.txt").createNewFile();
        new File(root, "a.txt").createNewFile();
        new File(lib, "sub").mkdir();
        TXTManager.writeToFile(lib + "/song.mp3", "music");
        // mainButton1 starts the manager, and the started intent is then built into a running
        // MyFileManager.
        main.findViewById(R.id.mainButton1).performClick();
        fm = Robolectric.buildActivity(MyFileManager.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private void start() {
        // The sign-in check reads qq from the "Cool" preferences; commit writes it synchronously,
        // so the value is present before startgl is clicked.
        fm.getSharedPreferences("Cool", Context.MODE_PRIVATE).edit().putString("qq", "10001").commit();
        fm.startgl.performClick();
    }

    private static int pos(File[] files, String name) {
        // Skips index 0, the up row, which has no File; it returns -1 when the name is absent,
        // which later tests use to prove an entry left the listing.
        for (int i = 1; i < files.length; i++) {
            if (files[i].getName().equals(name)) return i;
        }
        return -1;
    }

    private void tap(ListView lv, File[] files, String name) {
        // A null name taps row 0, which goes up one level.
        lv.performItemClick(null, name == null ? 0 : pos(files, name), 0);
    }

    private void press(ListView lv, File[] files, String name) {
        // Calls the long-click listener directly, because performItemClick fires only the short
        // click; the long press is how folders reach the delete dialog.
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, pos(files, name), 0);
    }

    private void choose(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    @Test
    public void signInRequired() {
        fm.startgl.performClick();
        assertEquals("未登录无法管理文件", ShadowToast.getTextOfLatestToast());
        // Without sign-in the manager only toasts: lv1 gets no adapter and the startyc cover stays
        // visible.
        assertNull(fm.lv1.getAdapter());
        assertEquals(View.VISIBLE, fm.startyc.getVisibility());
    }

    @Test
    public void panesListAndBrowse() {
        start();
        assertEquals(View.GONE, fm.startyc.getVisibility());
        assertNull(fm.leftFiles[0]);
        // Ordering rules: .hide must come before b, the file a.txt must be last, and in the right
        // pane the folder sub must come before song.mp3.
        assertTrue(pos(fm.leftFiles, ".hide") < pos(fm.leftFiles, "b"));
        assertEquals(fm.leftFiles.length - 1, pos(fm.leftFiles, "a.txt"));
        // The adapter count equals the array length, so the up row is a real adapter item.
        assertEquals(fm.leftFiles.length, fm.lv1.getAdapter().getCount());
        assertTrue(pos(fm.rightFiles, "sub") < pos(fm.rightFiles, "song.mp3"));
        // The storage summary must show used and remaining space, separated by six spaces.
        assertTrue(((TextView) fm.findViewById(R.id.fragment2TextView1)).getText().toString().matches("已用： .+      剩余： .+"));

        tap(fm.lv1, fm.leftFiles, "b");
        tap(fm.lv1, fm.leftFiles, "c");
        assertEquals(new File(root, "b/c").getPath(), fm.cur_leftdir);
        assertEquals(1, pos(fm.leftFiles, "in.txt"));
        // Refresh must keep each pane in its current folder rather than sending it back to its
        // root.
        fm.onRefresh();
        assertEquals(new File(root, "b/c").getPath(), fm.cur_leftdir);
        assertEquals(lib.getPath(), fm.cur_rightdir);
        // Two up taps from b/c return to the root; a third tap at the root only shows a toast, and
        // the right pane does the same at CoolMusic.
        tap(fm.lv1, fm.leftFiles, null);
        tap(fm.lv1, fm.leftFiles, null);
        assertEquals(root.getPath(), fm.cur_leftdir);
        tap(fm.lv1, fm.leftFiles, null);
        assertEquals("已到存储根目录", ShadowToast.getTextOfLatestToast());
        tap(fm.lv2, fm.rightFiles, null);
        assertEquals("已到酷爱根目录", ShadowToast.getTextOfLatestToast());
        tap(fm.lv2, fm.rightFiles, "sub");
        tap(fm.lv2, fm.rightFiles, null);
        assertEquals(lib.getPath(), fm.cur_rightdir);
    }

    @Test
    public void deleteFilesAndFolders() {
        start();
        tap(fm.lv1, fm.leftFiles, "a.txt");
        // Tapping a file opens the operation dialog; the left pane's layout is dialogcaozuo1 and
        // the right pane's is dialogcaozuo, and item 3 deletes in both.
        choose(R.id.dialogcaozuo1LinearLayout3);
        assertFalse(new File(root, "a.txt").exists());
        assertEquals(-1, pos(fm.leftFiles, "a.txt"));
        // Folders are deleted through a long press; deleting b from the root must leave the left
        // pane at the root.
        press(fm.lv1, fm.leftFiles, "b");
        choose(R.id.dialogdeleteLinearLayout2);
        assertFalse(new File(root, "b").exists());
        assertEquals(root.getPath(), fm.cur_leftdir);
        // The a默认音库 folder exists from launch, and the delete path refuses it with a toast and
        // keeps the folder.
        press(fm.lv2, fm.rightFiles, "a默认音库");
        choose(R.id.dialogdeleteLinearLayout2);
        assertEquals("默认音库不可删除", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(lib, "a默认音库").isDirectory());
        tap(fm.lv2, fm.rightFiles, "song.mp3");
        choose(R.id.dialogcaozuoLinearLayout3);
        assertFalse(new File(lib, "song.mp3").exists());
    }

    @Test
    public void copyMoveRename() {
        start();
        tap(fm.lv1, fm.leftFiles, "b");
        tap(fm.lv2, fm.rightFiles, "song.mp3");
        // In the right pane's dialog, item 1 copies and item 2 moves into the left pane's current
        // folder; copy keeps the source, while move removes it and drops it from the right
        // listing.
        choose(R.id.dialogcaozuoLinearLayout1);
        assertEquals("music", TXTManager.readFromFile(root + "/b/song.mp3"));
        assertTrue(pos(fm.leftFiles, "song.mp3") > 0);
        assertTrue(new File(lib, "song.mp3").exists());
        tap(fm.lv1, fm.leftFiles, "c");
        tap(fm.lv2, fm.rightFiles, "song.mp3");
        choose(R.id.dialogcaozuoLinearLayout2);
        assertEquals("music", TXTManager.readFromFile(root + "/b/c/song.mp3"));
        assertFalse(new File(lib, "song.mp3").exists());
        assertEquals(-1, pos(fm.rightFiles, "song.mp3"));
        tap(fm.lv1, fm.leftFiles, "in.txt");
        // The rename item only toasts and leaves the file where it was.
        choose(R.id.dialogcaozuo1LinearLayout4);
        assertEquals("重命名文件暂不开放", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(root, "b/c/in.txt").exists());
    }

    @Test
    public void failedCopyKeepsSource() {
        start();
        //左侧也是音乐库：复制到原文件所在目录，不清空也不删除原文件
        tap(fm.lv1, fm.leftFiles, "CoolMusic");
        tap(fm.lv2, fm.rightFiles, "song.mp3");
        // The left pane is now the same folder, so source and target are the same file; copy must
        // report failure and the source must still read "music".
        choose(R.id.dialogcaozuoLinearLayout1);
        assertEquals("复制失败", ShadowToast.getTextOfLatestToast());
        assertEquals("music", TXTManager.readFromFile(lib + "/song.mp3"));
        tap(fm.lv2, fm.rightFiles, "song.mp3");
        // Moving onto itself must likewise leave the content intact.
        choose(R.id.dialogcaozuoLinearLayout2);
        assertEquals("music", TXTManager.readFromFile(lib + "/song.mp3"));
        //目标处是同名文件夹，写不进去：移动保留原文件
        tap(fm.lv1, fm.leftFiles, null);
        // A folder named song.mp3 at the root occupies the target path, so the move fails and the
        // source keeps its content.
        new File(root, "song.mp3").mkdir();
        tap(fm.lv2, fm.rightFiles, "song.mp3");
        choose(R.id.dialogcaozuoLinearLayout2);
        assertEquals("移动失败", ShadowToast.getTextOfLatestToast());
        assertEquals("music", TXTManager.readFromFile(lib + "/song.mp3"));
    }

    @Test
    public void deletedFolderListsEmpty() {
        start();
        //从左侧删掉整个音乐库再刷新：右侧只剩“上一级”
        press(fm.lv1, fm.leftFiles, "CoolMusic");
        choose(R.id.dialogdeleteLinearLayout2);
        assertFalse(lib.exists());
        fm.onRefresh();
        // With CoolMusic gone, the right pane holds only the up row, so the count is 1.
        assertEquals(1, fm.lv2.getAdapter().getCount());
    }
}
