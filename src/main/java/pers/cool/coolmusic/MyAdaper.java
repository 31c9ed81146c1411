/*
 * Adapts a list of SearchListData to ListView rows inflated from listitem_music, filling four text
 * views per row through a ViewHolder that recycled rows bring back. It also holds an LRU drawable
 * cache measured in bytes and an AsyncTask that downloads an image over HTTP, stores it under its
 * URL and sets it on the list's ImageView tagged with that URL. getView must run before any such
 * task, because the task reads resources and looks up rows through the ListView that getView
 * captures.
 */
package pers.cool.coolmusic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class MyAdaper extends BaseAdapter {

    /**
     * Read on every getCount and getView call, so a change to this list shows once the adapter is
     * notified and the rows are rebound.
     */
    private List<SearchListData> list;// 数据源
    private Context context;
    /**
     * Measured in bytes, not entries, because ImageCache.sizeOf reports each bitmap's byte count.
     */
    private LruCache<String, BitmapDrawable> mImageCache;
    private ListView listview;
    private String pic1 = "http://artistpicserver.kuwo.cn/pic.web?corp=kuwo&type=rid_pic&pictype=url&content=list&size=320&rid=";

    public MyAdaper(Context context, List<SearchListData> list) {
        this.list = list;
        this.context = context;
        int maxMemory = (int) Runtime.getRuntime().maxMemory();
        // With a 64 MiB heap limit, total is 8 MiB, which holds about 20 bitmaps of 320 by 320
        // pixels at 4 bytes per pixel (409,600 bytes each).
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
        // Only the first parent seen is kept, cast to ListView; later calls reuse it.
        if(null == listview){
            listview = (ListView) parent;
        }
        ViewHolder holder;
        // A new row is inflated and its views looked up once; a recycled row brings its ViewHolder
        // back through the view tag, so findViewById is skipped.
        if(null == converView){
            converView =  LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.listitem_music,null);
            holder = new ViewHolder();
            holder.iv = (ImageView) converView.findViewById(R.id.listitemmusicImageView1);
            holder.songName = (TextView) converView.findViewById(R.id.listitemmusicTextView1);
            holder.musicRid = (TextView) converView.findViewById(R.id.listitemmusicTextView2);
            holder.duration = (TextView) converView.findViewById(R.id.listitemmusicTextView3);
            holder.artist = (TextView) converView.findViewById(R.id.listitemmusicTextView4);
            converView.setTag(holder);
        }else{
            holder = (ViewHolder) converView.getTag();
        }
        // All four texts are set on every call, so a recycled row never keeps values from its
        // previous position.
        SearchListData data = list.get(position);
        holder.songName.setText(data.getsongName());
        holder.artist.setText(data.getartist());
        holder.musicRid.setText(data.getmusicRid());
        holder.duration.setText(data.getduration());
        return converView;
    }

    class ViewHolder{
        ImageView iv;
        TextView songName;
        TextView musicRid;
        TextView artist;
        TextView duration;

    }

    class ImageCache extends LruCache<String, BitmapDrawable> {

        //默认构造实现，缓存的大小为分配最大内存大小的八分之一
        ImageCache(int maxSize) {
            super(maxSize);
        }

        //重写此方法用来衡量每张图片的大小，默认返回图片数量。
        @Override
        protected int sizeOf(String key, BitmapDrawable drawable) {
            // Returning the byte count turns the LRU limit into a byte budget; entries are
            // evicted, least recently used first, once the summed sizes pass maxSize.
            return drawable.getBitmap().getByteCount();
        }

    }

    class ImageTask extends AsyncTask<String, Void, BitmapDrawable> {
        /**
         * Set from the task's argument in doInBackground and read again in onPostExecute to find
         * the target view, so each task instance serves one URL.
         */
        private String imageUrl;

        @Override
        protected BitmapDrawable doInBackground(String... params) {
            imageUrl = params[0];
            // 在后台开始下载图片
            Bitmap bitmap = downloadImage();
            // The drawable is built even when the download returned null; only the cache step
            // below checks the bitmap.
            BitmapDrawable mBitmpDrawable = new BitmapDrawable(listview.getResources(),
                    bitmap);

            // 存入缓存
            BitmapDrawable bd = mImageCache.get(imageUrl);
            // Only a decoded bitmap is stored, and only when the URL has no entry yet, so an entry
            // written first by another task for the same URL is kept.
            if (bd == null && bitmap != null) {
                mImageCache.put(imageUrl, mBitmpDrawable);
            }

            return mBitmpDrawable;
        }

        @Override
        protected void onPostExecute(BitmapDrawable result) {
            // 根据Tag找到相应的ImageView控件，将下载好的图片显示出来。
            ImageView imageView = (ImageView) listview
                    .findViewWithTag(imageUrl);
            // Finding the view by tag means the image lands only in an ImageView still tagged with
            // this URL; a row since rebound to another URL gets nothing.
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
                URL url = new URL(imageUrl);
                con = (HttpURLConnection) url.openConnection();
                // Connecting may take at most 5 seconds and reading at most 10; a timeout is an
                // IOException, printed here, and the method then returns null.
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
                    // The connection is released on every path, including after a failed decode or
                    // an exception.
                    con.disconnect();
                }
            }
            return bitmap;
        }
    }
}
