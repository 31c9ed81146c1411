/*
 * Wires two buttons found in the host activity. The first starts the Game2048 activity and the
 * second has an empty handler, so clicking it does nothing. The listeners are attached only after
 * the activity exists, because the buttons are looked up through it.
 */
package pers.cool.coolmusic.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import pers.cool.coolmusic.Game2048;
import pers.cool.coolmusic.R;

public class Fragment_lb3 extends Fragment
{
	private Button bt,bt2;

	@Override
	public View onCreateView( LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState ) {
		return layoutInflater.inflate(R.layout.fragment_lb3, container, false);
	}

	//创建碎片的一个快捷方式来操作
	@Override
	public void onActivityCreated( Bundle savedInstanceState ) {
		super.onActivityCreated(savedInstanceState);
		// Both lookups go through getActivity, so they depend on this fragment's inflated layout
		// being in the activity's view tree.
		bt = (Button)getActivity().findViewById(R.id.fragmentlb3Button1);
		bt2 = (Button)getActivity().findViewById(R.id.fragmentlb3Button2);
		bt.setOnClickListener(new StartGameListener());
		bt2.setOnClickListener(new NoOpClickListener());
	}

	class StartGameListener implements View.OnClickListener
	{
		@Override
		public void onClick( View v )
		{
			FragmentActivity activity=getActivity();
			// An explicit intent built from the host activity, naming Game2048 as the screen to
			// open.
			Intent it=new Intent(activity,Game2048.class);
			startActivity(it);
		}
	}

	class NoOpClickListener implements View.OnClickListener
	{
		@Override
		public void onClick( View v )
		{}
	}
}
