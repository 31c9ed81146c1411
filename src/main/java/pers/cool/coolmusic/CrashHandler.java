/*
 * Records each uncaught exception to a timestamped log under crash/ in the app's files directory,
 * then passes it on to whichever default handler was installed before. getInstance returns the one
 * shared instance. init must run with a Context before any crash, because uncaughtException reads
 * that context to find the directory.
 */
package pers.cool.coolmusic;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

//全局崩溃记录：把未捕获异常的堆栈写入应用文件目录 crash/，再交给原来的处理器
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    /**
     * Created when the class loads; every getInstance call returns this same object.
     */
    private static CrashHandler instance = new CrashHandler();
    private Context context;
    /**
     * The default handler that was in place when init registered this one; stays null if there was
     * none.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;

    public static CrashHandler getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context;
        // Registering twice must not make this handler its own previous one.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            // Read before replacing, so the earlier handler is kept for chaining.
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        File dir = new File(context.getFilesDir(), "crash");
        dir.mkdirs();
        try (PrintWriter pw = new PrintWriter(new FileWriter(new File(dir, "crash-" + System.currentTimeMillis() + ".log")))) {
            pw.println("thread: " + t.getName());
            e.printStackTrace(pw);
        } catch (Exception ignored) {
        }
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(t, e);
        }
    }
}
