/*
 * Binds News items to rows inflated from listitem_song: four texts (title, id, heat and the image
 * URL itself) and an image shown in a MyYuanJiaoImage view. Images are served from an LRU cache
 * keyed by URL and measured in bytes; a miss starts an ImageTask that downloads on a background
 * thread, caches the decoded bitmap and, on the UI thread, sets it on the view in the list still
 * tagged with that URL. The ListView is captured in the first getView call and read by every task.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class MyMusicAdapter extends BaseAdapter {

    private List<News> list;// 数据源
    private Context context;
    /**
     * Measured in bytes through ImageCache.sizeOf, so large images take more of the budget than
     * small ones.
     */
    private LruCache<String, BitmapDrawable> mImageCache;
    private ListView listview;
    private int imageWidthpx;
    private Typeface littleloveletter;
    private int fontSize = 13;

    public MyMusicAdapter(Context context, List<News> list) {
        this.list = list;
        this.context = context;
        int maxMemory = (int) Runtime.getRuntime().maxMemory();
        // One eighth of the heap limit: a 128 MiB limit gives a 16 MiB cache.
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        if(null == listview){
            // Only the first parent seen is kept, cast to ListView; tasks read resources and find
            // rows through it.
            listview = (ListView) parent;
        }
        final ViewHolder holder;
        // A new row is inflated and its five views looked up once; a recycled row brings its
        // ViewHolder back through the view tag.
        if(null == convertView){
            convertView =  LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.listitem_song,null);
            holder = new ViewHolder();
            holder.img_yj = (MyYuanJiaoImage) convertView.findViewById(R.id.listitemsongMyYuanJiaoImage1);
            holder.tv1 = (TextView) convertView.findViewById(R.id.listitemsongTextView1);
            holder.tv2 = (TextView) convertView.findViewById(R.id.listitemsongTextView2);
            holder.tv3 = (TextView) convertView.findViewById(R.id.listitemsongTextView3);
            holder.tv4 = (TextView) convertView.findViewById(R.id.listitemsongTextView4);

            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        News data = list.get(position);

        holder.tv1.setText(data.getTitle());
        holder.tv2.setText(data.getid());
        holder.tv3.setText(data.gethot());
        // The fourth text shows the raw image URL, the same string used below as cache key and as
        // the image view's tag.
        holder.tv4.setText(data.getImageUrl());

        String imgUrl = data.getImageUrl();
        // The tag marks which URL this row now expects; onPostExecute looks the view up by it, so
        // a row recycled for another song is skipped.
        holder.img_yj.setTag(imgUrl);

            // A cache hit is shown immediately. On a miss the row is emptied, so a recycled row
            // never shows the previous song's image, and a new download starts.
            if (mImageCache.get(imgUrl) != null) {
                holder.img_yj.setImageDrawable(mImageCache.get(imgUrl));
            } else {
                holder.img_yj.setImageDrawable(null);
                //下载图片
                new ImageTask().execute(imgUrl);
            }
        return convertView;
    }

    class ViewHolder{
        MyYuanJiaoImage img_yj;
        TextView tv1;
        TextView tv2;
        TextView tv3;
        TextView tv4;

    }

    class ImageCache extends LruCache<String, BitmapDrawable> {
        ImageCache(int maxSize) {
            super(maxSize);
        }
        @Override
        protected int sizeOf(String key, BitmapDrawable drawable) {
            // Each entry counts its bitmap's byte count against the cache's maxSize.
            return drawable.getBitmap().getByteCount();
        }
    }

    class ImageTask extends AsyncTask<String, Void, BitmapDrawable> {
        /**
         * Set in doInBackground and read again in onPostExecute; an AsyncTask can be executed only
         * once, so getView creates a new task for each miss.
         */
        private String imgUrl;

        @Override
        protected BitmapDrawable doInBackground(String... params) {
            imgUrl = params[0];
            // 在后台开始下载图片
            Bitmap bitmap = downloadImage();
            // The drawable is built even when the download failed; only the cache put below checks
            // the bitmap.
            BitmapDrawable mBitmpDrawable = new BitmapDrawable(listview.getResources(),
            bitmap);

            // 存入缓存
            BitmapDrawable bd = mImageCache.get(imgUrl);
            // Only a decoded bitmap is cached, and only when the URL has no entry yet, so a failed
            // download is retried on the next miss.
            if (bd == null && bitmap != null) {
                mImageCache.put(imgUrl, mBitmpDrawable);
            }

            return mBitmpDrawable;
        }

        @Override
        protected void onPostExecute(BitmapDrawable result) {
            // Searches the list's rows for a view tagged with this URL; it finds nothing once the
            // row has been rebound to another URL.
            ImageView imgyj = (ImageView) listview.findViewWithTag(imgUrl);
            if (imgyj != null && result != null) {
                imgyj.setImageDrawable(result);
            }
        }
        private Bitmap downloadImage() {
            HttpURLConnection con = null;
            Bitmap bitmap = null;
            try {
                URL url = new URL(imgUrl);
                con = (HttpURLConnection) url.openConnection();
                // Connecting may take at most 5 seconds and reading at most 10; a timeout becomes
                // an IOException and the method returns null.
                con.setConnectTimeout(5 * 1000);
                con.setReadTimeout(10 * 1000);
                bitmap = BitmapFactory.decodeStream(con.getInputStream());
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
