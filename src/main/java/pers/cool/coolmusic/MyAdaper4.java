/*
 * Binds News4 items to rows inflated from listitem_lyric, recycling row views through a
 * ViewHolder. One row, chosen with setCurrentItem, shows its second text larger and in a different
 * color; every other row uses the normal style. The index starts at 0, so the first row is
 * highlighted until another position is set.
 */
package pers.cool.coolmusic;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

public class MyAdaper4 extends BaseAdapter {

    private List<News4> list;// 数据源
    private Context context;
    private ListView listview;
    private int mCurrentItem = 0;

    public MyAdaper4(Context context, List<News4> list) {
        this.list = list;
        this.context = context;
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
        // The parent is kept as a ListView on the first call and not replaced afterwards.
        if(null == listview){
            listview = (ListView) parent;
        }
        ViewHolder holder;
        if(null == converView){
            converView =  LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.listitem_lyric,null);
            holder = new ViewHolder();
            holder.name = (TextView) converView.findViewById(R.id.listitemlyricTextView1);
            holder.lj = (TextView) converView.findViewById(R.id.listitemlyricTextView2);
            holder.pro = (TextView) converView.findViewById(R.id.listitemlyricTextView3);
            holder.pic = (TextView) converView.findViewById(R.id.listitemlyricTextView4);
            converView.setTag(holder);
        }else{
            holder = (ViewHolder) converView.getTag();
        }
        News4 data = list.get(position);
        // Both branches set color, size and all four texts, because a recycled row may still carry
        // the highlighted style from another position; the else branch restores the normal look.
        if (mCurrentItem == position) {
            holder.lj.setTextColor(Color.parseColor("#FFC2305D"));
            // 17 sp here against 14 sp for other rows; COMPLEX_UNIT_SP makes both scale with the
            // user's font size setting.
            holder.lj.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            holder.name.setText(data.getname());

            holder.lj.setText(data.getlj());
            holder.pro.setText(data.gettime());
            holder.pic.setText(data.getpiclj());
        }else {
            holder.lj.setTextColor(Color.parseColor("#EE308AC2"));
            holder.lj.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            holder.name.setText(data.getname());
            holder.lj.setText(data.getlj());
            holder.pro.setText(data.gettime());
            holder.pic.setText(data.getpiclj());
        }
        return converView;
    }

    class ViewHolder{
        TextView name;
        TextView lj;
        TextView pro;
        TextView pic;

    }

    /**
     * Only stores the index; rows already on screen keep their style until getView binds them
     * again, for example after notifyDataSetChanged.
     */
    public void setCurrentItem(int position){
        mCurrentItem = position;
    }
}
