/*
 * Keeps app-wide state on the Application object: a music service binder and a JSON object, each
 * returned as stored by its setter and null until set.
 */
package pers.cool.coolmusic;

import android.app.Application;

import org.json.JSONObject;

public class MyApplication extends Application {
	private MyMusicService.MyBinder myBinder;
	 private JSONObject Mine;

	@Override
	public void onCreate() {
		super.onCreate();
	}

	public void Setms(MyMusicService.MyBinder binder) {
		myBinder = binder;
	}

	public MyMusicService.MyBinder Getmb() {
		return myBinder;
	}
	public void setMine(JSONObject Mine) {
		this.Mine = Mine;
	}

	public JSONObject getMine() {
		return Mine;
	}
}
