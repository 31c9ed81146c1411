/*
 * Shows one picture, fetched through PicUtils.getPicture from a fixed https address, in this
 * fragment's ImageView. Once the activity is created, the fragment finds that view and starts a
 * worker thread running PicLoader. PicLoader passes the bitmap through removeYuanjiao with 18 and
 * posts a BitmapSetter, so the image is set on the UI thread. The img field is shared by the
 * lifecycle callback and both runnables.
 */
package pers.cool.coolmusic.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import pers.cool.coolmusic.PicUtils;
import pers.cool.coolmusic.R;

public class Fragment_lb1 extends Fragment
{
	private ImageView img;
	@Override
	public View onCreateView( LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState ) {
		return layoutInflater.inflate(R.layout.fragment_lb1, container, false);
	}
	
	//创建碎片的一个快捷方式来操作
	@Override
	public void onActivityCreated( Bundle savedInstanceState ) {
		super.onActivityCreated(savedInstanceState);
		// The lookup goes through the activity because the fragment's inflated layout is part of
		// its hierarchy by now. img must be set before setmusicpic, since the loader posts to it.
		img = (ImageView)getActivity().findViewById(R.id.fragmentlb1ImageView1);
		setmusicpic();
	}

	public void setmusicpic(){
		final PicUtils pu=new PicUtils();
		final String url="https://media.example:5496/api/getFile/CoolMusic/lb1.jpg";
		// The fetch runs on its own thread so it never blocks the main thread.
		new Thread(new PicLoader(pu,url)).start();
	}

	//圆角矩形
	private RoundedBitmapDrawable rectRoundBitmap(Bitmap bitmap){
		RoundedBitmapDrawable roundedBitmapDrawable =
				RoundedBitmapDrawableFactory.create(getResources(),bitmap);
		roundedBitmapDrawable.setAntiAlias(true);
		// The radius of 30 is in pixels, and anti-aliasing smooths the curved edges.
		roundedBitmapDrawable.setCornerRadius(30);
		return roundedBitmapDrawable;
	}

	class PicLoader implements Runnable{
		@Override
		public void run(){
			Bitmap bitmap = PicUtils.getPicture(url);
			Bitmap removeYuanjiaoBitmap = PicUtils.removeYuanjiao(bitmap, 18);
			// View.post queues the setter on the UI thread, the only thread allowed to change the
			// ImageView.
			img.post(new BitmapSetter(removeYuanjiaoBitmap));
		}

		private final PicUtils utils;
		private final String url;

		PicLoader(PicUtils utils, String url) {
			this.utils = utils;
			this.url = url;
		}

		class BitmapSetter implements Runnable {
			@Override
			public void run(){
				img.setImageBitmap(bitmap);
			}

			private final Bitmap bitmap;

			BitmapSetter(Bitmap bitmap) {
				this.bitmap = bitmap;
			}
		}
	}
}
