/*
 * Feeds News items to a GridView of item_grid cells: each cell gets an id, a title in the bundled
 * littleloveletter font, a heat label and a square image a quarter of the screen wide. Images come
 * from an LRU cache keyed by URL and measured in bytes; on a miss an ImageTask downloads the image
 * on a background thread, passes it through PicUtils.removeYuanjiao, caches it and, on the UI
 * thread, sets it on whichever ImageView is tagged with that URL. Tasks read the GridView that
 * getView captures from its parent.
 */
package pers.cool.coolmusic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class MyAdapter2 extends BaseAdapter {

    private List<News> list;// 数据源
    private Context context;
    private LruCache<String, BitmapDrawable> mImageCache;
    private GridView listview;
    private int gridViewNum;
    private Typeface littleloveletter;
    private int screenWidthpx;
    private int screenHeightpx;
    private float screenDensity;
    private int fontSize;
    private int imageWidthpx;

    public MyAdapter2(Context context, List<News> list,int gridViewNum) {
        this.gridViewNum = gridViewNum;
        this.list = list;
        // Loaded once per adapter from assets, so binding a cell only reuses the Typeface.
        littleloveletter = Typeface.createFromAsset(context.getAssets(),"littleloveletter.ttf");
        screenWidthpx = ScreenSizeUtils.getScreenWidthpx(context);
        screenHeightpx = ScreenSizeUtils.getScreenHeightpx(context);
        screenDensity = ScreenSizeUtils.getScreenDensity(context);
        // The derived size drives both labels: the title uses fontSize - 1 and the heat label
        // fontSize - 2.
        fontSize = FontSizeUtils.getFontSize(screenWidthpx,screenHeightpx,screenDensity);
        // For a 1080 px wide screen this gives 270 px, used for both sides of the image and for
        // the title's width.
        imageWidthpx = screenWidthpx / 4;
        this.context = context;
        int maxMemory = (int) Runtime.getRuntime().maxMemory();
        // A byte budget of one eighth of the heap limit: a 256 MiB limit allows 32 MiB of bitmaps.
        int total = maxMemory / 8;
        mImageCache = new ImageCache(total);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position,View converView,ViewGroup parent) {
        if(null == listview){
            // Only the first parent seen is kept, cast to GridView; ImageTask uses it for
            // resources and tag lookups.
            listview = (GridView) parent;
        }
        ViewHolder holder;
        if(null == converView){
            converView =  LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_grid,null);
            holder = new ViewHolder();
            holder.iv = (ImageView) converView.findViewById(R.id.iv_img);

            holder.tv = (TextView) converView.findViewById(R.id.tv_name);
            holder.hot =  (TextView) converView.findViewById(R.id.itemgrildTextViewhot);
            holder.id = (TextView) converView.findViewById(R.id.itemgrildTextViewid);
            converView.setTag(holder);
        }else{
            holder = (ViewHolder) converView.getTag();
        }
        News data = list.get(position);
        String id = data.getid();
        holder.id.setText(id);
        holder.tv.setText(data.getTitle());
        // setTextSize with a plain number uses sp, so a fontSize of 15 gives a 14 sp title and a
        // 13 sp heat label.
        holder.tv.setTextSize(fontSize-1);
        holder.tv.setTypeface(littleloveletter);
        String hot = data.gethot();
        // An id of "无" blanks the heat label; any other id shows "热度:" followed by the heat value.
        // Setting the empty text also clears a recycled cell's old label.
        if(id.equals("无")){
            holder.hot.setText("");
        }else{
            holder.hot.setText("热度:" + hot);
        }
        holder.hot.setTextSize(fontSize-2);

        String imgUrl = data.getImageUrl();
        // The tag ties this ImageView to its URL; onPostExecute finds its target by it, so a cell
        // retagged for another item does not receive an older download.
        holder.iv.setTag(imgUrl);

        ViewGroup.LayoutParams para;
        // The layout params are rewritten on every bind, giving the image an imageWidthpx square
        // and the title the same width regardless of the values inflated from the layout.
        para = holder.iv.getLayoutParams();
        para.width = imageWidthpx;
        para.height = imageWidthpx;
        holder.iv.setLayoutParams(para);
        para = holder.tv.getLayoutParams();
        para.width = imageWidthpx;
        holder.tv.setLayoutParams(para);

        // A cache hit is shown immediately. On a miss the cell is emptied until the download
        // finishes, and each miss starts its own task.
        if (mImageCache.get(imgUrl) != null) {
            holder.iv.setImageDrawable(mImageCache.get(imgUrl));
        }else{
            holder.iv.setImageDrawable(null);
            ImageTask task = new ImageTask();
            // 开始执行异步任务
            task.execute(imgUrl);
        }
        return converView;
    }

    class ViewHolder{
        ImageView iv;
        TextView id;
        TextView tv;
        TextView hot;

    }

    class ImageCache extends LruCache<String, BitmapDrawable> {

        //默认构造实现，缓存的大小为分配最大内存大小的八分之一
        ImageCache(int maxSize) {
            super(maxSize);
        }

        //重写此方法用来衡量每张图片的大小，默认返回图片数量。
        @Override
        protected int sizeOf(String key, BitmapDrawable drawable) {
            // The byte count of each bitmap is what counts against the cache's maxSize.
            return drawable.getBitmap().getByteCount();
        }

    }

    class ImageTask extends AsyncTask<String, Void, BitmapDrawable> {
        /**
         * Set in doInBackground and read again in onPostExecute, so each task instance handles one
         * URL.
         */
        private String imgUrl;

        @Override
        protected BitmapDrawable doInBackground(String... params) {
            imgUrl = params[0];
            // 在后台开始下载图片
            Bitmap bitmap = downloadImage();
            // The processed bitmap, not the raw download, is what gets wrapped, cached and shown,
            // so later cache hits need no processing.
            Bitmap newbitmap = PicUtils.removeYuanjiao(bitmap, 100);
            BitmapDrawable mBitmpDrawable = new BitmapDrawable(listview.getResources(),newbitmap);

            // 存入缓存
            BitmapDrawable bd = mImageCache.get(imgUrl);
            // A failed download leaves a null bitmap, which is never cached (sizeOf would throw
            // on it), so the next request retries. An existing entry is kept as it is.
            if (bd == null && newbitmap != null) {
                mImageCache.put(imgUrl, mBitmpDrawable);
            }

            return mBitmpDrawable;
        }

        @Override
        protected void onPostExecute(BitmapDrawable result) {
            // 根据Tag找到相应的ImageView控件，将下载好的图片显示出来。
            ImageView imageView = (ImageView) listview.findViewWithTag(imgUrl);
            if (imageView!= null && result != null) {
                imageView.setImageDrawable(result);
            }
        }

        /**
         * 建立HTTP请求，并获取Bitmap对象。
         *
         * @return 解析后的Bitmap对象
         */
        private Bitmap downloadImage() {
            HttpURLConnection con = null;
            Bitmap bitmap = null;
            try {
                URL url = new URL(imgUrl);
                con = (HttpURLConnection) url.openConnection();
                // Connecting may take at most 5 seconds and reading at most 10; a timeout becomes
                // an IOException and the method returns null.
                con.setConnectTimeout(5 * 1000);//设定超时5s
                con.setReadTimeout(10 * 1000);
                bitmap = BitmapFactory
                        .decodeStream(con.getInputStream())
                ;

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (con != null) {
                    // The connection is released on every path, including after exceptions.
                    con.disconnect();
                }
            }
            return bitmap;
        }
    }
}
