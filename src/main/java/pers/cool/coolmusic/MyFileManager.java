/*
 * Shows two folder browsers side by side: the left one starts at the external storage root and the
 * right one at its CoolMusic folder. Pressing the start button loads both lists, but only when a
 * "qq" value is stored in preferences. initleft and initright rebuild the shared leftFiles and
 * rightFiles arrays, which the adapters display and the click listeners index by row position.
 * Clicks either move between folders or open dialogs whose listeners delete, copy or move files
 * and then reload the affected list. Copying and moving only go from the right list into the left
 * list's current folder. Pull-to-refresh reloads both lists and plays a short sound on a separate
 * thread.
 */
package pers.cool.coolmusic;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * 新编写文件管理器
 */
public class MyFileManager extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {
    int statusHeightpx;//状态栏高度
    int screenWidthpx,screenHeightpx;
    float screenDensity;
    int textSize;
    /**
     * Rows of the left list, with null at index 0 for the parent row, then hidden folders, other
     * folders and files. Listeners read it by the clicked position, so it must stay the same array
     * the current adapter holds.
     */
    File[] leftFiles;
    /**
     * Rows of the right list, laid out the same way as leftFiles and read by the right-side
     * listeners by position.
     */
    File[] rightFiles;
    int sf;
    LinearLayout ll1;
    LinearLayout ll2;
    /**
     * Preferences named "Cool". This class reads "qq" as the login gate and "isopenfloat" to block
     * file dialogs.
     */
    SharedPreferences sp;
    SharedPreferences.Editor editor;
    /**
     * The left list's top limit. Choosing the parent row while this folder is shown only gives a
     * toast instead of moving up.
     */
    String leftdir;
    /**
     * The right list's top limit, the CoolMusic folder under the storage root. Going up stops
     * here.
     */
    String rightdir;
    File leftdirf;
    File rightdirf;
    ListView lv1;
    ListView lv2;
    /**
     * Path of the folder the left list shows. initleft sets it along with cur_leftdir, and the
     * parent-row handlers read it to move up.
     */
    String leftPath;
    String rightPath;
    /**
     * Folder the left list currently shows. Refresh, copy and move reload this folder, and copy
     * and move write their target file into it.
     */
    String cur_leftdir;
    String cur_rightdir;
    SwipeRefreshLayout srl1;
    SwipeRefreshLayout srl2;
    private ProgressBar progressBar;
    Button startgl;
    /**
     * Layout that covers the lists until start is pressed with a stored login. It is hidden then
     * and never shown again here.
     */
    LinearLayout startyc;
    boolean startclick = false;

    private TextView textView;
    /**
     * Unit names indexed by how many times getUnit divided by 1024. The cap of 4 in getUnit keeps
     * the index inside this array.
     */
    private String[] units = {"B", "KB", "MB", "GB", "TB"};
    /**
     * Progress values after setProgressBar has scaled them down by 1024 until the maximum fits.
     */
    private int cur_pg;
    private int max_pg;

    /**
     * 刷新时的监听
     */
    @Override
    public void onRefresh() {//点击刷新时-
        // Both lists reload on the UI thread between these two calls, so the spinners turn off as
        // soon as loading returns. The folders reloaded are the ones currently shown, not the
        // roots.
        srl1.setRefreshing(true);
        srl2.setRefreshing(true);

        initleft(new File(cur_leftdir));//左侧listview加载
        initright(new File(cur_rightdir));//右侧 listview 加载

        srl1.setRefreshing(false);
        srl2.setRefreshing(false);
        playsound();//播放刷新声音
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Preferences are opened before the layout exists, because the start button and list
        // listeners read them later.
        sp = getSharedPreferences("Cool",Context.MODE_PRIVATE);//获取sp
        editor = sp.edit();
        screenWidthpx = ScreenSizeUtils.getScreenWidthpx(this);//获取屏幕宽度

        // Both roots come from the external storage directory, so the right root is always inside
        // the left root's tree.
        leftdir = Environment.getExternalStorageDirectory().toString();//存储根目录 第一个目录
        rightdir = Environment.getExternalStorageDirectory().toString() + "/CoolMusic";//应用根目录 第二个目录
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myfilemanage);

        srl1 = (SwipeRefreshLayout)findViewById(R.id.fragment2SwipeRefreshLayout1);
        srl2 = (SwipeRefreshLayout)findViewById(R.id.fragment2SwipeRefreshLayout2);
        srl1.setOnRefreshListener(this);
        srl1.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        srl2.setOnRefreshListener(this);
        srl2.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        //初始化view
        leftdirf = new File(leftdir);//第一个目录 存储根
        rightdirf = new File(rightdir);//第二个目录 音乐库
        progressBar = (ProgressBar)findViewById(R.id.fragment2ProgressBar1);
        textView = (TextView)findViewById(R.id.fragment2TextView1);
        ll1 = (LinearLayout)findViewById(R.id.fragment2LinearLayout1);
        ll2 = (LinearLayout)findViewById(R.id.fragment2LinearLayout2);
        srl1 = (SwipeRefreshLayout)findViewById(R.id.fragment2SwipeRefreshLayout1);
        srl2 = (SwipeRefreshLayout)findViewById(R.id.fragment2SwipeRefreshLayout2);
        lv1 = (ListView)findViewById(R.id.fragment2ListView1);
        lv2 = (ListView)findViewById(R.id.fragment2ListView2);
        // Click listeners are attached here, but the lists have no adapter and stay empty until
        // the start button loads them.
        setlv();
        // The current folders start at the roots, so an early refresh loads the two roots.
        cur_leftdir = leftdir;//初始化时左侧listview指向为第一个目录（存储根目录）
        cur_rightdir = rightdir;//初始化时右侧listview指向为第二个目录（应用根目录）

        startyc = (LinearLayout)findViewById(R.id.fragment2LinearLayout3);
        startgl = (Button)findViewById(R.id.fragment2Button1);
        startgl.setOnClickListener(new StartClickListener());//开启管理按钮点击监听事件
    }

    /**
     * 开启管理按钮点击监听事件 ---内部类
     */
    class StartClickListener implements View.OnClickListener{
        private final MyFileManager activity;
        StartClickListener(){
            activity = MyFileManager.this;
        }

        @Override
        public void onClick(View v) {
            // An absent "qq" key reads as "", which blocks management with a toast. Any non-empty
            // value hides the cover, loads both roots and fills the storage bar.
            String s = activity.sp.getString("qq","");
            if(s.isEmpty() && s.equals("")){
                Toast.makeText(activity,"未登录无法管理文件",Toast.LENGTH_LONG).show();
            }
            else{
                activity.startclick = true;
                activity.startyc.setVisibility(View.GONE);
                // The lists load from the root File objects built in onCreate, which resets any
                // earlier navigation back to the roots.
                activity.initleft(activity.leftdirf);//左侧listview加载
                activity.initright(activity.rightdirf);//右侧 listview 加载
                activity.getStorageStatus();
            }
        }
    }

    /**
     * 左侧listview initialization 初始化
     */
    public void initleft(File f){
        // Lists the folder, sorts the entries by name and rebuilds the rows as null, hidden
        // folders, other folders, then files. It then stores the folder in cur_leftdir and
        // leftPath and gives lv1 a new adapter on the result. Every navigation, delete, copy and
        // refresh on the left side ends up here.
        this.leftFiles = f.listFiles();//获取文件列表
        if(leftFiles == null) leftFiles = new File[0];//无法列出内容时按空目录显示
        String t = f.toString();
        cur_leftdir = t;

        // Sorting once up front keeps each of the three groups below in name order, because every
        // pass walks the sorted array and appends in that order. A folder that cannot be listed,
        // or no longer exists, shows only the "上一级" row.
        Arrays.sort(leftFiles);//先按名字ASCII码由小到大的顺序排序
        //再按目录和文件顺序排序
        List<File> leftList = new ArrayList<File>();//新建一个List<File>
        // Index 0 is always null, and the adapter and listeners treat null as the "up one level"
        // row, so a folder always has at least one row.
        leftList.add(null);//第一个添加为空
        //首先将 隐藏文件夹 加入新建的List<File>
        try {
            for(File file:leftFiles){
                // A folder is hidden when its name starts with a dot followed by at least one more
                // character. For example, ".thumbs" goes in this group and "Music" goes in the
                // next one.
                if (file.isDirectory() && file.getName().matches("^\\..+$")) {
                    leftList.add(file);
                }
            }
        } catch (Exception e) {
        }
        //其次将 非隐藏文件夹 加入新建的List<File>
        try {
            for(File file:leftFiles){
                if (file.isDirectory() && !file.getName().matches("^\\..+$")) {
                    leftList.add(file);
                }
            }
        } catch (Exception e) {
        }
        //再其次将 文件 加入新建的List<File>
        try {
            for(File file:leftFiles){
                // Entries that are neither a folder nor a regular file are left out of every
                // group. An exception inside any pass ends that pass silently, and rows added
                // before it stay in the list.
                if (file.isFile()) {
                    leftList.add(file);
                }
            }
        } catch (Exception e) {
        }
        // The field is replaced by the rebuilt array, so position 0 in the list maps to the null
        // parent row when a listener reads leftFiles[position].
        leftFiles = leftList.toArray(new File[leftList.size()]);//新建的List<File> 转化为 leftFiles
        leftPath = f.getPath();//该文件或文件夹的完整目录 如：/storage/emulated/0/Android/obb/com.tencent.mm
        // The adapter holds the same array as leftFiles, so the row shown and the File found by
        // position agree.
        MyAdapter leftAdapter = new MyAdapter(this,leftFiles);//新建并配置数据适配器
        lv1.setAdapter(leftAdapter);//给lv1这个ListView对象配置数据适配器
    }

    /**
     * 右侧listview initialization 初始化
     */
    public void initright(File f){
        // Right-hand twin of initleft. It fills rightFiles, cur_rightdir and rightPath and sets
        // the adapter on lv2.
        this.rightFiles = f.listFiles();//获取文件列表
        if(rightFiles == null) rightFiles = new File[0];//无法列出内容时按空目录显示
        String t = f.toString();
        cur_rightdir = t;
        // Same layout as initleft: null first, then hidden folders, other folders, files, each
        // group in name order. An unlistable folder shows only the parent row.
        Arrays.sort(rightFiles);//先按名字ASCII码由小到大的顺序排序
        //再按目录和文件顺序排序
        List<File> rightList = new ArrayList<File>();//新建一个List<File>
        rightList.add(null);//第一个添加为空
        //首先将 隐藏文件夹 加入新建的List<File>
        try {
            for(File file:rightFiles){
                if (file.isDirectory() && file.getName().matches("^\\..+$")) {
                    rightList.add(file);
                }
            }
        } catch (Exception e) {
        }
        //其次将 非隐藏文件夹 加入新建的List<File>
        try {
            for(File file:rightFiles){
                if (file.isDirectory() && !file.getName().matches("^\\..+$")) {
                    rightList.add(file);
                }
            }
        } catch (Exception e) {
        }
        //再其次将 文件 加入新建的List<File>
        try {
            for(File file:rightFiles){
                if (file.isFile()) {
                    rightList.add(file);
                }
            }
        } catch (Exception e) {
        }

        // Replacing rightFiles keeps index 0 as the parent row that the right-side listeners test
        // for null.
        rightFiles = rightList.toArray(new File[rightList.size()]);//新建的List<File> 转化为 rightFiles
        rightPath = f.getPath();//该文件或文件夹的完整目录 如：/storage/emulated/0/Android/obb/com.tencent.mm
        MyAdapter rightAdapter = new MyAdapter(this,rightFiles);//新建并配置数据适配器
        lv2.setAdapter(rightAdapter);//给lv2这个ListView对象配置数据适配器
    }

    /**
     * listview数据适配器 ---内部类
     */
    class MyAdapter extends BaseAdapter {

        /**
         * The files array is the one the list shows. Row i displays files[i], and a null entry is
         * drawn as the parent row.
         */
        private final MyFileManager activity;
        Context context;
        File[] files;

        public PackageManager getPackageManager() {
            return context.getPackageManager();
        }
        public MyAdapter(Context context, File[] files) {//获取文件列表
            this.activity = MyFileManager.this;
            this.context = context;
            this.files = files;
        }

        @Override
        public int getCount() {
            // The count includes the null parent row, so an empty or unlistable folder still shows
            // one row.
            return files.length;
        }

        @Override
        public Object getItem(int i) {
            return files[i];
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            View view = convertView;
            try {
                // A new row is inflated for every position and convertView is not reused. Each row
                // therefore starts from the layout's default texts.
                view = LayoutInflater.from(context).inflate(R.layout.files_item,null);
                ImageView iv = (ImageView)view.findViewById(R.id.icon);//文件图标
                TextView name = (TextView)view.findViewById(R.id.name);//文件名
                TextView pach = (TextView)view.findViewById(R.id.pach);//文件完整目录
                TextView size = (TextView)view.findViewById(R.id.size);//文件大小
                TextView ss = (TextView)view.findViewById(R.id.ss);//是否上一级
                File f = files[i];
                // For real entries only the name, full path, icon and, for files, the size label
                // are set. For folders the size label keeps the layout default.
                if(f != null) {
                    if (f.isFile()) {
                        iv.setImageResource(R.drawable.ic_files);//文件图标
                        // The size text comes from getsize, for example "1.51MB" for a file of
                        // 1,590,000 bytes.
                        size.setText(getsize(f.getPath()));//文件大小
                    }else{
                        iv.setImageResource(R.drawable.ic_folder);//文件夹图标
                    }
                    name.setText(f.getName());//文件名
                    pach.setText(f.getPath());//文件完整目录
                }
                else{//null是父级目录
                    // The parent row only sets the "上一级" label and hides the path, leaving the
                    // icon and name as the layout defines them.
                    ss.setText("上一级");
                    pach.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                // Any failure while building a row is shown as a toast with the exception text,
                // and the partly filled row is still returned.
                Toast.makeText(context,e.toString(), Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
            return view;
        }
    }
    /**
     * 左侧listview单击监听
     */
    class LeftItemClickListener implements AdapterView.OnItemClickListener {
        private final MyFileManager activity;
        LeftItemClickListener(){
            this.activity = MyFileManager.this;
        }
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)  {
            // The parent row moves the left list up one folder using leftPath. It does nothing
            // when the shown path is "/" or no longer exists, and only shows a toast when the
            // storage root is shown.
            if(activity.leftFiles[position] == null){
                try{
                    File	file=new File(activity.leftPath);
                    if (!file.getPath().equals("/")&&file.exists()) {
                        // 如果当前目录存在且不是根目录
                        if(file.toString().equals(activity.leftdir))
                            Toast.makeText(activity,"已到存储根目录",Toast.LENGTH_SHORT).show();
                        else{
                            // leftPath is a real folder below the root here, so getParent gives
                            // the folder one level up, which initleft then shows.
                            File f = new File(file.getParent());
                            activity.initleft(f);//刷新
                        }
                    }
                }catch(Exception e){
                }
            }
            else{
                File file = activity.leftFiles[position];
                // Tapping a folder opens it in the left list. Tapping a file opens the delete,
                // rename and cancel dialog unless "isopenfloat" is true.
                if (file.isDirectory() ) {//主要是判断这一项是文件还是文件夹。如果是文件夹
                    activity.initleft(file);//调用自定义刷新方法，参数是被点击对象代表的路径FILE对象，实现进入下一个目录;
                } else {//如果是文件
                    String filepach = file.getPath();
                    boolean b = activity.sp.getBoolean("isopenfloat",false);
                    if(b){
                        Toast.makeText(activity,"开启悬浮窗不可管理",Toast.LENGTH_SHORT).show();
                    }
                    else{
                        activity.showDialog1(filepach);//显示操作
                    }
                }
            }

        }
    }

    /**
     * 左侧listview长按监听
     */
    class LeftItemLongClickListener implements AdapterView.OnItemLongClickListener {
        private final MyFileManager activity;
        LeftItemLongClickListener(){
            this.activity = MyFileManager.this;
        }
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)  {
            // A long press on the parent row behaves like a tap: it moves up one folder or shows
            // the root toast.
            if(activity.leftFiles[position] == null){
                try{
                    File	file=new File(activity.leftPath);
                    if (!file.getPath().equals("/")&&file.exists()) {
                        // 如果当前目录存在且不是根目录
                        if(file.toString().equals(activity.leftdir))
                            Toast.makeText(activity,"已到存储根目录",Toast.LENGTH_SHORT).show();
                        else{
                            File f = new File(file.getParent());
                            activity.initleft(f);//刷新
                        }
                    }
                }catch(Exception e){
                }
            }
            else{
                File file = activity.leftFiles[position];
                // A long press on a folder opens the folder-delete confirmation instead of
                // entering it. This is also blocked while "isopenfloat" is true.
                if (file.isDirectory() ) {//主要是判断这一项是文件还是文件夹。如果是文件夹
                    boolean b = activity.sp.getBoolean("isopenfloat",false);
                    if(b){
                        Toast.makeText(activity,"开启悬浮窗不可管理",Toast.LENGTH_SHORT).show();
                    }
                    else{
                        activity.showDialogdeleteleft(file);//删除文件夹
                    }
                } else {//如果是文件
                    String filepach = file.getPath();
                    boolean b = activity.sp.getBoolean("isopenfloat",false);
                    if(b){
                        Toast.makeText(activity,"开启悬浮窗不可管理",Toast.LENGTH_SHORT).show();
                    }
                    else{
                        activity.showDialog1(filepach);//显示操作
                    }
                }
            }
            return true;
        }
    }

    /**
     * 右侧listview单击监听
     */
    class RightItemClickListener implements AdapterView.OnItemClickListener {
        private final MyFileManager activity;
        RightItemClickListener(){
            this.activity = MyFileManager.this;
        }
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)  {
            // Same parent-row rule as the left side, with rightPath and rightdir. The toast text
            // differs, and the right list cannot go above the CoolMusic folder.
            if(activity.rightFiles[position] == null){
                try{
                    File	file=new File(activity.rightPath);
                    if (!file.getPath().equals("/")&&file.exists()) {
                        // 如果当前目录存在且不是根目录
                        if(file.toString().equals(activity.rightdir))
                            Toast.makeText(activity,"已到酷爱根目录",Toast.LENGTH_SHORT).show();
                        else{
                            File f = new File(file.getParent());
                            activity.initright(f);//刷新
                        }
                    }
                }catch(Exception e){
                }
            }
            else{
                // Tapping a right-side file opens the five-option dialog, which adds copy and move
                // into the left list's current folder.
                File file = activity.rightFiles[position];
                if (file.isDirectory() ) {//主要是判断这一项是文件还是文件夹。如果是文件夹
                    activity.initright(file);//调用自定义刷新方法，参数是被点击对象代表的路径FILE对象，实现进入下一个目录;
                } else {//如果是文件
                    String filepach = file.getPath();
                    boolean b = activity.sp.getBoolean("isopenfloat",false);
                    if(b){
                        Toast.makeText(activity,"开启悬浮窗不可管理",Toast.LENGTH_SHORT).show();
                    }
                    else{
                        activity.showDialog2(filepach);//显示操作
                    }
                }
            }
        }
    }

    /**
     * 右侧listview长按监听
     */
    class RightItemLongClickListener implements AdapterView.OnItemLongClickListener {
        private final MyFileManager activity;
        RightItemLongClickListener(){
            this.activity = MyFileManager.this;
        }
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)  {
            // A long press on the right parent row moves up one folder or shows the top-folder
            // toast, just like a tap.
            if(activity.rightFiles[position] == null){
                try{
                    File	file=new File(activity.rightPath);
                    if (!file.getPath().equals("/")&&file.exists()) {
                        // 如果当前目录存在且不是根目录
                        if(file.toString().equals(activity.rightdir))
                            Toast.makeText(activity,"已到酷爱根目录",Toast.LENGTH_SHORT).show();
                        else{
                            File f = new File(file.getParent());
                            activity.initright(f);//刷新
                        }
                    }
                }catch(Exception e){
                }
            }
            else{
                // A long press on a right-side folder goes straight to the delete confirmation,
                // without reading "isopenfloat".
                File file = activity.rightFiles[position];
                if (file.isDirectory() ) {//主要是判断这一项是文件还是文件夹。如果是文件夹
                    activity.showDialogdeleteright(file);//删除文件夹
                } else {//如果是文件
                    String filepach = file.getPath();
                    boolean b = activity.sp.getBoolean("isopenfloat",false);
                    if(b){
                        Toast.makeText(activity,"开启悬浮窗不可管理",Toast.LENGTH_SHORT).show();
                    }
                    else{
                        activity.showDialog2(filepach);//显示操作
                    }
                }
            }
            return true;
        }
    }

    /**
     * 为lv1和lv2设置单击和长按监听
     */
    private void setlv(){
        // Each list gets a tap listener and a long-press listener, and each listener reads only
        // its own side's array and path.
        lv1.setOnItemClickListener(new LeftItemClickListener());
        lv1.setOnItemLongClickListener(new LeftItemLongClickListener());
        lv2.setOnItemClickListener(new RightItemClickListener());
        lv2.setOnItemLongClickListener(new RightItemLongClickListener());
    }

    /**
     * 标记用户为已登录
     */
    private void getuser(){
        this.sf=2;
    }

    /**
     * 单击左侧文件后 展示删除 重命名 取消三个选项
     */
    private void showDialog1(final String filePath) {
        // Builds the left file dialog. Each option gets its own listener that holds this dialog,
        // and every option dismisses the dialog when clicked.
        View	view = LayoutInflater.from(this).inflate(R.layout.dialog_caozuo1,	null,	false); //false:最外层LinearLayout失效，那么dialog的宽高就是我们设定的大小。
        AlertDialog dialog = new AlertDialog.Builder(this,R.style.MyDialogStyle).setView(view).create(); //R.style.MyDialogStyle:dialog的样式
        LinearLayout delete = (LinearLayout)view.findViewById(R.id.dialogcaozuo1LinearLayout3);
        LinearLayout rename = (LinearLayout)view.findViewById(R.id.dialogcaozuo1LinearLayout4);
        LinearLayout cancel = (LinearLayout)view.findViewById(R.id.dialogcaozuo1LinearLayout5);

        // The path is captured now, so the delete acts on the tapped file even if the list reloads
        // before the click.
        delete.setOnClickListener(new DeleteLeftFileListener(dialog, filePath));

        rename.setOnClickListener(new RenameClickListener(dialog));

        cancel.setOnClickListener(new CancelClickListener(dialog));

        dialog.show();
        Window	dialogWindow = dialog.getWindow();
        // The width is computed with integer division first. A 1080 px wide screen gives 360*2 =
        // 720 px, and 1000 px gives 333*2 = 666 px.
        dialogWindow.setLayout(this.screenWidthpx/3*2, ViewGroup.LayoutParams.WRAP_CONTENT); //宽度为屏幕的三分之二，高度自适应
    }

    /**
     * 单击右侧文件后 展示复制 移动 删除 重命名 取消五个选项
     */
    private void showDialog2(final String filePath) {
        // Builds the right file dialog. Copy and move both target cur_leftdir as it is when the
        // option is clicked, not when the dialog opened.
        View	view = LayoutInflater.from(this).inflate(R.layout.dialog_caozuo2,	null,	false); //false:最外层LinearLayout失效，那么dialog的宽高就是我们设定的大小。
        AlertDialog dialog = new AlertDialog.Builder(this,R.style.MyDialogStyle).setView(view).create(); //R.style.MyDialogStyle:dialog的样式
        LinearLayout copy = (LinearLayout)view.findViewById(R.id.dialogcaozuoLinearLayout1);
        LinearLayout move = (LinearLayout)view.findViewById(R.id.dialogcaozuoLinearLayout2);
        LinearLayout delete = (LinearLayout)view.findViewById(R.id.dialogcaozuoLinearLayout3);
        LinearLayout rename = (LinearLayout)view.findViewById(R.id.dialogcaozuoLinearLayout4);
        LinearLayout cancel = (LinearLayout)view.findViewById(R.id.dialogcaozuoLinearLayout5);

        copy.setOnClickListener(new CopyToLeftListener(dialog, filePath));

        move.setOnClickListener(new MoveToLeftListener(dialog, filePath));

        delete.setOnClickListener(new DeleteRightFileListener(dialog, filePath));

        rename.setOnClickListener(new RenameRightClickListener(dialog));

        cancel.setOnClickListener(new CancelRightListener(dialog));

        dialog.show();
        Window	dialogWindow = dialog.getWindow();
        dialogWindow.setLayout(this.screenWidthpx/3*2, ViewGroup.LayoutParams.WRAP_CONTENT); //宽度为屏幕的三分之二，高度自适应
    }

    /**
     * 长按删除左侧文件夹
     */
    private void showDialogdeleteleft(final File file) {
        // Confirmation for deleting a left folder. The delete listener holds the File object and
        // removes the whole tree through deleteDirectoryleft.
        View	view = LayoutInflater.from(this).inflate(R.layout.dialog_delete,	null,	false); //false:最外层LinearLayout失效，那么dialog的宽高就是我们设定的大小。
        AlertDialog dialog = new AlertDialog.Builder(this,R.style.MyDialogStyle).setView(view).create(); //R.style.MyDialogStyle:dialog的样式
        LinearLayout delete = (LinearLayout)view.findViewById(R.id.dialogdeleteLinearLayout2);
        LinearLayout cancel = (LinearLayout)view.findViewById(R.id.dialogdeleteLinearLayout1);

        delete.setOnClickListener(new DeleteLeftDirListener(file, dialog));

        cancel.setOnClickListener(new CancelDeleteLeftListener(dialog));

        dialog.show();
        Window	dialogWindow = dialog.getWindow();
        dialogWindow.setLayout(this.screenWidthpx/3*2, ViewGroup.LayoutParams.WRAP_CONTENT); //宽度为屏幕的三分之二，高度自适应
    }

    /**
     * 长按删除右侧文件夹
     */
    private void showDialogdeleteright(final File file) {
        // Right-side twin of the folder-delete confirmation, which ends in deleteDirectoryright.
        View	view = LayoutInflater.from(this).inflate(R.layout.dialog_delete,	null,	false); //false:最外层LinearLayout失效，那么dialog的宽高就是我们设定的大小。
        AlertDialog dialog = new AlertDialog.Builder(this,R.style.MyDialogStyle).setView(view).create(); //R.style.MyDialogStyle:dialog的样式
        LinearLayout delete = (LinearLayout)view.findViewById(R.id.dialogdeleteLinearLayout2);
        LinearLayout cancel = (LinearLayout)view.findViewById(R.id.dialogdeleteLinearLayout1);

        delete.setOnClickListener(new DeleteRightDirListener(file, dialog));

        cancel.setOnClickListener(new CancelDeleteRightListener(dialog));

        dialog.show();
        Window	dialogWindow = dialog.getWindow();
        dialogWindow.setLayout(this.screenWidthpx/3*2, ViewGroup.LayoutParams.WRAP_CONTENT); //宽度为屏幕的三分之二，高度自适应
    }

    /************************************************************
     * 删除左侧文件夹 ---内部类
     */
    class DeleteLeftDirListener implements View.OnClickListener {
        private final File file;
        private final AlertDialog dialog;
        private final MyFileManager activity;
        DeleteLeftDirListener(File file,AlertDialog dialog){
            this.activity = MyFileManager.this;
            this.file = file;
            this.dialog = dialog;
        }
        @Override
        public void onClick(View view) {
            // Any folder whose full path ends with "a默认音库" is refused, whichever side it is on.
            // Every other folder is deleted recursively after the dialog closes.
            String s = file.toString();
            if(s.endsWith("a默认音库")){
                dialog.dismiss();
                Toast.makeText(activity,"默认音库不可删除",Toast.LENGTH_SHORT).show();
            }
            else{
                dialog.dismiss();
                activity.deleteDirectoryleft(file);
            }

        }
    }

    /************************************************************
     * 取消删除左侧文件 夹---内部类
     */
    class CancelDeleteLeftListener implements View.OnClickListener {
        private final AlertDialog dialog;
        private final MyFileManager activity;
        CancelDeleteLeftListener(AlertDialog dialog){
            this.activity = MyFileManager.this;
            this.dialog = dialog;
        }
        @Override
        public void onClick(View view) {
            dialog.dismiss();
        }
    }
    /************************************************************
     * 删除右侧文件夹 ---内部类
     */
    class DeleteRightDirListener implements View.OnClickListener {
        private final File file;
        private final AlertDialog dialog;
        private final MyFileManager activity;
        DeleteRightDirListener(File file,AlertDialog dialog){
            this.activity = MyFileManager.this;
            this.file = file;
            this.dialog = dialog;
        }
        @Override
        public void onClick(View view) {
            // Same protected-suffix test as the left side, followed by deleteDirectoryright.
            String s = file.toString();
            if(s.endsWith("a默认音库")){
                dialog.dismiss();
                Toast.makeText(activity,"默认音库不可删除",Toast.LENGTH_SHORT).show();
            }
            else{
                dialog.dismiss();
                activity.deleteDirectoryright(file);
            }

        }
    }

    /************************************************************
     * 取消删除右侧文件 夹---内部类
     */
    class CancelDeleteRightListener implements View.OnClickListener {
        private final AlertDialog dialog;
        private final MyFileManager activity;
        CancelDeleteRightListener(AlertDialog dialog){
            this.activity = MyFileManager.this;
            this.dialog = dialog;
        }
        @Override
        public void onClick(View view) {
            dialog.dismiss();
        }
    }

    /*************************************************************
     * 左侧 删除文件 ---内部类
     */
    class DeleteLeftFileListener implements View.OnClickListener {
        private final String filePath;
        private final AlertDialog dialog;
        private final MyFileManager activity;
        DeleteLeftFileListener(AlertDialog dialog, String filePath){
            this.activity = MyFileManager.this;
            this.dialog = dialog;
            this.filePath = filePath;
        }
        @Override
        public void onClick(View view) {
            // The dialog closes first. On a failed delete nothing else happens: no toast and no
            // reload.
            dialog.dismiss();
            File f = new File(filePath);
            if(f.delete()){//删除成功delete()返回true,失败返回false；
                activity.srl1.setRefreshing(true);
                // The parent of the deleted file is the folder the left list was showing, so the
                // reload keeps the user in place.
                File	dir = new File(f.getParent());//获取指定File对象（文件或目录）的父路径对象
                activity.initleft(dir);//刷新
                activity.srl1.setRefreshing(false);
            }
        }
    }

    /**************************************************************
     * 左侧 重命名文件---内部类
     */

    class RenameClickListener implements View.OnClickListener {
        private final AlertDialog dialog;
        private final MyFileManager activity;
        RenameClickListener(AlertDialog dialog){
            this.activity = MyFileManager.this;
            this.dialog = dialog;
        }
        @Override
        public void onClick(View view) {
            // Renaming only shows a "not available" toast after closing the dialog. No file is
            // touched.
            dialog.dismiss();
            Toast.makeText(activity,"重命名文件暂不开放",Toast.LENGTH_SHORT).show();
        }
    }

    /**************************************************************
     * 左侧 取消操作 ---内部类
     */
    class CancelClickListener implements View.OnClickListener {
        private final AlertDialog dialog;
        private final MyFileManager activity;
        CancelClickListener(AlertDialog dialog){
            this.activity = MyFileManager.this;
            this.dialog = dialog;
        }
        @Override
        public void onClick(View view) {
            dialog.dismiss();

        }
    }

    /**************************************************************
     * 右侧 复制文件---内部类
     */
    class CopyToLeftListener implements View.OnClickListener {
        private final String filePath;
        private final AlertDialog dialog;
        private final MyFileManager activity;
        CopyToLeftListener(AlertDialog dialog, String filePath){
            this.activity = MyFileManager.this;
            this.dialog = dialog;
            this.filePath = filePath;
        }
        @Override
        public void onClick(View view) {
            dialog.dismiss();

            // The copy runs on the UI thread, so the spinner set here stays up until the copy and
            // the reload finish.
            activity.srl1.setRefreshing(true);

            // The target keeps the source's file name in the left folder. For example,
            // /x/CoolMusic/a.mp3 copied while the left list shows /x/Music becomes /x/Music/a.mp3.
            // An existing file with that name is overwritten.
            String targetPath = activity.cur_leftdir + "/" + activity.getFileNameWithSuffix(filePath);
            // copyFile reports whether the copy was written, and the toast says which.
            boolean ok = activity.copyFile(filePath,targetPath);//复制文件

            Toast.makeText(activity,ok?"复制成功":"复制失败",Toast.LENGTH_SHORT).show();
            // Only the left list reloads, because a copy leaves the right folder unchanged.
            activity.initleft(new File(activity.cur_leftdir));//刷新左侧
            activity.srl1.setRefreshing(false);
        }
    }

    /**************************************************************
     * 右侧 移动文件---内部类
     */
    class MoveToLeftListener implements View.OnClickListener {
        private final String filePath;
        private final AlertDialog dialog;
        private final MyFileManager activity;
        MoveToLeftListener(AlertDialog dialog, String filePath){
            this.activity = MyFileManager.this;
            this.dialog = dialog;
            this.filePath = filePath;
        }
        @Override
        public void onClick(View view) {
            dialog.dismiss();

            activity.srl1.setRefreshing(true);
            activity.srl2.setRefreshing(true);

            // The target path is built the same way as for copy, so a move into a folder that
            // holds the same name replaces that file.
            String targetPath = activity.cur_leftdir + "/" + activity.getFileNameWithSuffix(filePath);
            boolean ok = activity.copyFile(filePath,targetPath);//复制文件
            File f = new File(filePath);
            // The source is deleted only when copyFile reports the copy written, so a failed copy
            // leaves the original in place.
            if(ok) f.delete();

            Toast.makeText(activity,ok?"移动成功":"移动失败",Toast.LENGTH_SHORT).show();
            // Both lists reload, because a move can both add a file on the left and remove one on
            // the right.
            activity.initleft(new File(activity.cur_leftdir));//刷新左侧
            activity.initright(new File(activity.cur_rightdir));//刷新右侧
            activity.srl1.setRefreshing(false);
            activity.srl2.setRefreshing(false);
        }
    }

    /*************************************************************
     * 右侧 删除文件 ---内部类
     */
    class DeleteRightFileListener implements View.OnClickListener {
        private final String filePath;
        private final AlertDialog dialog;
        private final MyFileManager activity;
        DeleteRightFileListener(AlertDialog dialog, String filePath){
            this.activity = MyFileManager.this;
            this.dialog = dialog;
            this.filePath = filePath;
        }
        @Override
        public void onClick(View view) {
            // The right list reloads only after a successful delete, to the deleted file's parent
            // folder. A failure is silent.
            dialog.dismiss();
            File f = new File(filePath);
            if(f.delete()){//删除成功delete()返回true,失败返回false；
                activity.srl2.setRefreshing(true);
                File	dir = new File(f.getParent());//获取指定File对象（文件或目录）的父路径对象
                activity.initright(dir);//刷新
                activity.srl2.setRefreshing(false);
            }
        }
    }

    /**************************************************************
     * 右侧 重命名文件---内部类
     */
    class RenameRightClickListener implements View.OnClickListener {
        private final AlertDialog dialog;
        private final MyFileManager activity;
        RenameRightClickListener(AlertDialog dialog){
            this.activity = MyFileManager.this;
            this.dialog = dialog;
        }
        @Override
        public void onClick(View view) {
            dialog.dismiss();
            // As on the left, rename only shows a "not available" toast.
            Toast.makeText(activity,"重命名文件暂不开放",Toast.LENGTH_SHORT).show();
        }
    }

    /**************************************************************
     * 右侧 取消操作 ---内部类
     */
    class CancelRightListener implements View.OnClickListener {
        private final AlertDialog dialog;
        private final MyFileManager activity;
        CancelRightListener(AlertDialog dialog){
            this.activity = MyFileManager.this;
            this.dialog = dialog;
        }
        @Override
        public void onClick(View view) {
            dialog.dismiss();

        }
    }

    /**
     * 获取文件的大小
     */
    public static String  getsize(String filename) {
        // Turns a file's length into a short label. A path that does not exist has length 0 and
        // shows "0B". An exception returns its own text as the label.
        String s="";
        try {
            File file = new File(filename);
            // Sizes are split into whole MB, leftover KB and leftover bytes, e.g. 1,590,000 → m=1,
            // k=528, b=240. They are longs, so files over 2 GB keep their size.
            long	file_size=file.length();
            long	m=file_size/(1024*1024);
            long	k=(file_size%(1024*1024))/1024;
            long	b=file_size%1024;

            if(m>0){
                // The decimal is the leftover KB as hundredths of a MB, cut to two digits:
                // 1,590,000 bytes shows "1.51MB", and k=5 shows "1.00MB". A zero remainder omits
                // the dot.
                String k1=String.format("%02d",k*100/1024);
                // The format gives at least two digits, and k*100/1024 is at most 99 because k is
                // below 1024, so the label keeps two decimals.
                if(k1.length()>=2)
                    k1=k1.substring(0,2);
                s=m+(k==0?"":("."+k1))+"MB";
            }else if(k>0){
                // Same rule for KB: 1,500 bytes gives k=1, b=476 and shows "1.46KB".
                String b1=String.format("%02d",b*100/1024);
                if(b1.length()>=2)
                    b1=b1.substring(0,2);
                s=k+(b==0?"":("."+b1))+"KB";
            }else
                s=b+"B";
        } catch (Exception e) {
            // The caller shows whatever string comes back, so an error appears in the size column
            // as text.
            return e.toString();
        }
        return s;
    }

    /**
     * 播放刷新声音
     */
    public void playsound(){
        // Each refresh starts a new thread with its own player, so quick repeated refreshes can
        // play overlapping sounds.
        PlaySoundThread t = new PlaySoundThread();
        t.start();
    }

    /**
     * 播放声音（多线程）----内部类
     */
    class PlaySoundThread extends Thread{
        private final MyFileManager activity;
        PlaySoundThread(){
            this.activity = MyFileManager.this;
        }
        @Override
        public void run(){
            // The sound plays on its own thread with its own player; it is stopped after about one
            // second, so longer audio is cut off there, and then released.
            MediaPlayer mediaPlayer = MediaPlayer.create(activity,R.raw.refresh);
            // Any failure from prepare is swallowed, and start is still called on the player from
            // create.
            try{
                mediaPlayer.prepare();
            }catch(IOException e){}
            catch(IllegalStateException e){}
            mediaPlayer.start();
            //线程控制声音时长
            try{
                // The sleep runs on the sound thread, not the UI thread, so the list stays
                // responsive while the sound plays.
                this.sleep(1000);
                mediaPlayer.stop();
                mediaPlayer.reset();
                mediaPlayer.release();
            }
            catch(Exception e){
            }
        }
    }

    /**
     * 复制文件，写成后返回true
     */
    public   boolean   copyFile(String oldPath, String newPath)   {
        // Copies oldPath byte for byte into newPath and returns true only after both streams have
        // closed without error. Any exception, including one from closing a stream, is printed and
        // gives false.
        try   {
            int	bytesum = 0;
            int	byteread = 0;
            File oldfile = new File(oldPath);
            // A missing source, or a target that is the source itself (opening it for writing
            // would empty it), copies nothing: no file is written at newPath.
            if   (oldfile.exists() && !oldfile.getCanonicalFile().equals(new File(newPath).getCanonicalFile()))   { //文件存在时
                // Both streams are closed however the copy ends.
                try (InputStream inStream = new FileInputStream(oldPath); //读入原文件
                     FileOutputStream fs = new FileOutputStream(newPath)) {
                    // Data moves through a 1444-byte buffer. A 3000-byte file takes three reads of
                    // 1444, 1444 and 112 bytes, and the next read returns -1, which ends the loop.
                    byte[] buffer = new byte[1444];
                    while (   (byteread = inStream.read(buffer))   !=   -1)   {
                        // bytesum is an int that only feeds the printout, so its value wraps for
                        // copies past about 2 GB without affecting the copy.
                        bytesum   +=   byteread; //已复制的字节数
                        System.out.println(bytesum);
                        fs.write(buffer, 0, byteread);
                    }
                }
                // Returning here after the resources block means the output has been flushed and
                // closed before the caller reloads the list.
                return true;
            }
        }
        catch   (Exception e)   {
            e.printStackTrace();
        }
        return false;
    }

    /****************************************************
     * 重命名文件(在后面加.rename) --- 暂未开放
     */
    private void renamefile(File file){
        // Appends ".rename" to the full name, so "a.mp3" becomes "a.mp3.rename" in the same
        // folder. The result of renameTo is ignored.
        file.renameTo(new File(file.toString() + ".rename"));
    }

    /**
     * 获得不包含路径的文件名
     */
    public String getFileNameWithSuffix(String filePathName) {
        // Returns the part after the last "/". "/x/Music/a.mp3" gives "a.mp3", while a path
        // without "/" or one ending in "/" gives "".
        if (TextUtils.isEmpty(filePathName))
            return "";
        int start = filePathName.lastIndexOf("/");
        if (start != -1) {
            return filePathName.substring(start + 1);
        } else {
            return "";
        }
    }

    /**
     * 删除左侧文件夹下所有的目录包含子目录 又或者是文件 -- 递归删除
     * 删除后刷新父目录
     */
    private void deleteDirectoryleft(File dir) {
        // The parent is saved first because dir no longer exists when the list reloads at the end.
        File f = dir.getParentFile();//保存当前文件路径的父目录以便于操作完成后刷新
        if (dir.exists()) {
            File[] files = dir.listFiles();//声明目录下所有的文件 files[];
            // An unlistable folder stops the whole call early: nothing is deleted in it, the
            // folder stays, and the list is not reloaded.
            if(files == null) return;//无法列出内容时直接退出
            for (int i = 0; i < files.length; i++) {//遍历目录下所有的文件
                if (files[i].isDirectory()) {//判断是否文件夹
                    // Subfolders are emptied before being removed, because a folder can only be
                    // deleted once it is empty. Each nested call also reloads the left list with
                    // its own parent, and the outermost call reloads last.
                    deleteDirectoryleft(files[i]);  //递归删除下面的子文件夹成员
                } else {
                    files[i].delete();//删除子文件
                }
            }
        }
        // This runs even when dir no longer exists. The delete then does nothing, and the parent
        // is still reloaded.
        dir.delete();//删除目录本身
        // After the top call the left list shows the deleted folder's parent, and cur_leftdir
        // points there.
        this.initleft(f);//刷新
    }

    /***************************************************************
     * 删除右侧文件夹下所有的目录包含子目录 又或者是文件 -- 递归删除
     * 删除后刷新父目录
     */
    private void deleteDirectoryright(File dir) {
        // Right-hand twin of deleteDirectoryleft. Its nested calls reload the right list, and the
        // last reload shows the parent of the deleted folder.
        File f = dir.getParentFile();//保存当前文件路径的父目录以便于操作完成后刷新
        if (dir.exists()) {
            File[] files = dir.listFiles();//声明目录下所有的文件 files[];
            // As on the left, a folder that cannot be listed stops the call without deleting
            // anything or reloading the list.
            if(files == null) return;//无法列出内容时直接退出
            for (int i = 0; i < files.length; i++) {//遍历目录下所有的文件
                if (files[i].isDirectory()) {//判断是否文件夹
                    deleteDirectoryright(files[i]);  //递归删除下面的子文件夹成员
                } else {
                    files[i].delete();//删除子文件
                }
            }
        }
        dir.delete();//删除目录本身
        this.initright(f);//刷新
    }

    /*************************************************
     * 获得进度条功能函数
     */
    //获得存储卡已用和剩余大小
    private void getStorageStatus() {
        // Measures the volume holding external storage. It is called once, from the start button,
        // so the bar and text do not change after later deletes or copies.
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long totalSize = statFs.getTotalBytes();//总大小
        long availableSize = statFs.getAvailableBytes();//剩余大小
        // Used space is the total minus the bytes available to the app.
        long usedSize = totalSize - availableSize;
        setProgressBar(totalSize,usedSize);
        // Each figure comes from getUnit, so the text reads like "已用： 37.25 GB      剩余： 22.35 GB".
        textView.setText("已用：" + this.getUnit(usedSize) + "      剩余：" + this.getUnit(availableSize));
    }


    /**
     * Divides by 1024 until the value is at most 1024 or has reached TB. For example,
     * 5,368,709,120 bytes is divided three times to give " 5.00 GB". A value of exactly 1024 stays
     * " 1024.00 B", because the test is strictly greater than.
     */
    private String getUnit(float size) {
        int index = 0;
        // The float parameter keeps only about seven significant digits of a long byte count,
        // which is enough for a two-decimal label.
        while (size > 1024 && index < 4) {
            size = size / 1024;
            index++;
        }
        return String.format(Locale.getDefault(), " %.2f %s", size, units[index]);
    }
    /**
     * Scales the total and the used amount by the same 1024 steps until the total is at most 1024,
     * so both fit in an int. For example, 64,000,000,000 and 40,000,000,000 become 62,500,000 and
     * 39,062,500, then 61,035 and 38,146, then 59 and 37, giving a bar at about 63%.
     */
    private void setProgressBar(long max , long ed){
        //总量和已用量按同一比例缩小，保持两者比例一致
        while(max > 1024){
            max /= 1024;
            ed /= 1024;
        }
        // Both values are at most 1024 here, so the int casts cannot overflow.
        cur_pg = (int)ed;
        max_pg = (int)max;
        progressBar.setMax(max_pg);
        progressBar.setProgress(cur_pg);

    }


}
