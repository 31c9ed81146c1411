/*
 * Acts as the launch screen: it registers a crash handler, styles the status bar, then gates entry
 * to MainActivity on the storage write permission. If the permission is already granted, the
 * splash forwards at once. Otherwise an explanation dialog leads to the system request, and
 * onRequestPermissionsResult either forwards or shows a second dialog that offers the app's
 * settings page or quits. Both dialogs are non-cancelable, and Back is swallowed while the splash
 * is shown. A static digit-only string check is also provided.
 */
package pers.cool.coolmusic;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.regex.Pattern;

//应用启动页Activity
public class SplashActivity extends AppCompatActivity {
	private ImageView image_splash;
	NetWorkUtils netWorkUtils;
	/**
	 * Private preferences file named Cool, opened along with an editor in onCreate.
	 */
	SharedPreferences sp;
	SharedPreferences.Editor editor;
	private int screenWidth,screenHeight, StatusHeightpx, textSize;
	//需要申请权限
	String[] cunchuper = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
	/**
	 * Both arrays hold the same single permission; allper decides whether to proceed, and
	 * cunchuper picks the status text in the settings dialog.
	 */
	String[] allper = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Registered first so that later failures in onCreate are already covered.
		CrashHandler.getInstance().init(getApplicationContext());//注册报错回调类

		//初始化窗口属性
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
		{
			// Below API 23, content is laid out behind a transparent status bar.
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			getWindow().setStatusBarColor(Color.TRANSPARENT);
		}
		else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			// From API 23 the light-status-bar flag is added so the status bar icons draw dark;
			// the bar color is not changed in this branch.
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		}
		
		sp = this.getSharedPreferences("Cool", Context.MODE_PRIVATE);
		editor = sp.edit();
		
		//初始化屏幕宽度高度
		screenWidth = ScreenSizeUtils.getScreenWidthpx(this);
		screenHeight = ScreenSizeUtils.getScreenHeightpx(this);
		textSize = FontSizeUtils.adjustFontSize(screenWidth, screenHeight);
		StatusHeightpx = ScreenSizeUtils.getStatusHeightpx(this); 
		super.onCreate(savedInstanceState);
		
		//设置此闪屏页
		setContentView(R.layout.splash);
		image_splash = (ImageView) findViewById(R.id.splashImageView1);
		
		//已有权限则直接进入主界面，否则弹出申请说明
		if(checkPermissionAllGranted(allper))
		{
			Intent intent = new Intent();
			intent.setClass(SplashActivity.this, MainActivity.class);
			SplashActivity.this.startActivity(intent);
			// Forward path: MainActivity starts with a slide-from-bottom transition, and the
			// splash finishes so it does not stay in the back stack.
			overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
			this.finish();
		}
		else
		{
			showDialog();
		}
	}
	
	private void showDialog()
	{
		//弹出自定义样式的Dialog
		final View v = LayoutInflater.from(this).inflate(R.layout.applyperdialog, null, false);
		final AlertDialog dialog = new AlertDialog.Builder(this, R.style.MyDialogStyle).setView(v).create();
		// Non-cancelable, so touching outside or pressing Back does not dismiss it; one of the two
		// buttons must be pressed.
		dialog.setCancelable(false);

		TextView cancel=(TextView) v.findViewById(R.id.applyperdialogCancel);
		TextView agree=(TextView) v.findViewById(R.id.applyperdialogAgree);

		cancel.setOnClickListener(new CancelClickListener(dialog));
        agree.setOnClickListener(new AgreeClickListener(dialog));

		dialog.show();
		// The size is applied after show(): 3/4 of the screen width and 3/7 of its height, so 1080
		// x 2340 gives 810 x 1002 px.
		int width = ScreenSizeUtils.getScreenWidthpx(this) / 4 * 3;
		int height = ScreenSizeUtils.getScreenHeightpx(this) / 7 * 3;
		dialog.getWindow().setLayout(width, height);
	}
	
	class CancelClickListener implements View.OnClickListener
	{
		private final AlertDialog dialog;

		CancelClickListener(AlertDialog dialog)
		{
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v)
		{
			// Declining closes the splash without starting MainActivity.
			dialog.dismiss();
			SplashActivity.this.finish();
		}

	}

	class AgreeClickListener implements View.OnClickListener
	{
		private final AlertDialog dialog;

		AgreeClickListener(AlertDialog dialog)
		{
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v)
		{
			dialog.dismiss();
			
			applyPer(allper);
		}

	}
	
	//申请敏感权限，成功后立即启动MainActivity
	public void applyPer(String[] permissions)
    {
        // Returns without requesting when everything is already granted, in which case
        // onRequestPermissionsResult is not called.
        if(checkPermissionAllGranted(permissions))
        {
			
            return;
        }
        // The result callback never checks request code 10000; it simply re-tests allper.
        ActivityCompat.requestPermissions(this, permissions, 10000);
    }

	/**
	 * Returns false at the first permission that is not granted; an empty array counts as all
	 * granted.
	 */
	private boolean checkPermissionAllGranted(String[] permissions)
    {
        for (int i = 0;i< permissions.length;i++)
        {
            if(ContextCompat.checkSelfPermission(SplashActivity.this,permissions[i])!= PackageManager.PERMISSION_GRANTED)
            {
                return false;
            }
        }
        return true;
    }
	
	//上面申请完成后的回调
	@Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // The grant results are not read; the current state is queried again, so the flow
        // continues only if every entry of allper is now granted.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if(checkPermissionAllGranted(allper))
        {
			Intent intent = new Intent();
			intent.setClass(SplashActivity.this, MainActivity.class);
			SplashActivity.this.startActivity(intent);
			overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
			this.finish();
        }
        else
        {
            openAppDetails(checkPermissionAllGranted(cunchuper) ? "--存储权限（已授予）":"--存储权限（未授予）");
        }
    }
	//如果申请权限拒绝,一直弹出这个dialog
	private void openAppDetails(String msg)
	{
		//弹出自定义样式的Dialog
		final View v = LayoutInflater.from(this).inflate(R.layout.applyperdialog2, null, false);
		// Uses the same non-cancelable style and size as showDialog; the status line is green when
		// the message contains 已授予 and pink otherwise.
		final AlertDialog dialog = new AlertDialog.Builder(this, R.style.MyDialogStyle).setView(v).create();
		dialog.setCancelable(false);

		TextView no=(TextView) v.findViewById(R.id.applyperdialog2no);
		TextView go=(TextView) v.findViewById(R.id.applyperdialog2go);
		TextView tv=(TextView) v.findViewById(R.id.applyperdialog2TextView1);
		//弹出消息不同的dialog样式
		if(msg.contains("已授予"))
		{
			tv.setText(msg);
			tv.setTextColor(0xff2fad43);
		}
		else
		{
			tv.setText(msg);
			tv.setTextColor(0xfff93184);
		}

		no.setOnClickListener(new DetailsCancelClickListener(dialog));
        go.setOnClickListener(new SettingsClickListener(dialog));

		dialog.show();
		int width = ScreenSizeUtils.getScreenWidthpx(this) / 4 * 3;
		int height = ScreenSizeUtils.getScreenHeightpx(this) / 7 * 3;
		dialog.getWindow().setLayout(width, height);
	}

	class SettingsClickListener implements View.OnClickListener
	{
		private final AlertDialog dialog;

		SettingsClickListener(AlertDialog dialog)
		{
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v)
		{
			dialog.dismiss();

			Intent intent = new Intent();
			intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
			intent.addCategory("android.intent.category.DEFAULT");
			// Opens this package's details page in a new task that keeps no history and stays out
			// of recents. The splash then finishes, so the next launch repeats the permission
			// check in onCreate.
			intent.setData(Uri.parse("package:" + getPackageName()));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			startActivity(intent);

			SplashActivity.this.finish();
		}
	}

	class DetailsCancelClickListener implements View.OnClickListener
	{
		private final AlertDialog dialog;

		DetailsCancelClickListener(AlertDialog dialog)
		{
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v)
		{
			dialog.dismiss();
			// Closes the splash without starting MainActivity.
			SplashActivity.this.finish();
		}

	}
	
	//不能返回
	@Override
	public void onBackPressed() {
		
	}
	
	/**
	 * Compiled once in the static block. isNumeric accepts only one or more ASCII digits and
	 * returns false for the empty string; a null argument makes matcher throw a
	 * NullPointerException.
	 */
	private static final Pattern NUMERIC_PATTERN;
	private static final String NUMERIC_REGEX = "^\\d+$";
	static 
	{
		NUMERIC_PATTERN = Pattern.compile(NUMERIC_REGEX);
	}
    public static boolean isNumeric(String inputParam)
	{
    	return NUMERIC_PATTERN.matcher(inputParam).matches();
    }
	
}
