/*
 * A bottom player bar built in code with the service as its Context, so one instance can be moved
 * between activities. It shows the current song and a play/pause button that calls
 * MyMusicService.play. The service calls update on each change, and update refreshes both parts
 * from the service. Clicking the bar opens SongPlayActivity with a snapshot of the song's data.
 */
package pers.cool.coolmusic;

import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Map;

//底部播放栏：显示当前歌曲，按钮播放/暂停，点击打开播放页
public class MyMusicView extends LinearLayout {
    private final MyMusicService service;
    TextView name;
    Button bt;

    public MyMusicView(MyMusicService service) {
        super(service);
        this.service = service;
        float d = ScreenSizeUtils.getScreenDensity(service);
        // Uses RelativeLayout parameters with ALIGN_PARENT_BOTTOM because the host screen adds the
        // bar to a RelativeLayout; the height is 56dp.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (56 * d));
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        setLayoutParams(lp);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(0xF0263238);
        int pad = (int) (12 * d);
        setPadding(pad, 0, pad, 0);
        name = new TextView(service);
        name.setTextColor(Color.WHITE);
        name.setSingleLine(true);
        // Width 0 with weight 1 lets the name take whatever space the 40dp button leaves.
        addView(name, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        bt = new Button(service);
        bt.setTextSize(12);
        bt.setTextColor(Color.WHITE);
        bt.setPadding(0, 0, 0, 0);
        addView(bt, new LinearLayout.LayoutParams((int) (40 * d), (int) (40 * d)));
        bt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MyMusicView.this.service.play();
            }
        });
        setOnClickListener(new OpenPlayListener());
    }

    //刷新歌曲名和按钮图标、文字
    public void update() {
        Map<String, String> song = service.getSong();
        name.setText(song == null ? "没有正在播放的歌曲" : song.get("songName") + " - " + song.get("artist"));
        // The button's background and text both follow isPlaying at the moment of the call.
        bt.setBackgroundResource(service.isPlaying() ? R.drawable.button_pause : R.drawable.button_play);
        bt.setText(service.isPlaying() ? "暂停" : "播放");
    }

    //打开播放页，由所在界面启动
    class OpenPlayListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            Map<String, String> song = service.getSong();
            // When the bar is detached or there is no current song, a click does nothing.
            if (song == null || getParent() == null) {
                return;
            }
            // The activity is started from the parent's Context rather than the bar's own, which
            // is the service.
            Intent intent = new Intent(((View) getParent()).getContext(), SongPlayActivity.class);
            intent.putExtra("sname", song.get("songName"));
            intent.putExtra("spic", service.pic);
            // Position and duration are copied once here, and are 0 if the song is not yet
            // prepared.
            intent.putExtra("scur", service.getCurrentPosition());
            intent.putExtra("stoa", service.getDuration());
            intent.putExtra("slyc", service.lyric);
            intent.putExtra("sid", service.getSid());
            ((View) getParent()).getContext().startActivity(intent);
        }
    }
}
