/*
 * Hosts the app's single screen: on first creation it sets the toolbar up as the action bar and
 * puts the list fragment into the container, with a fade animation and a back-stack entry. Back
 * presses go through onKeyDown, where a static flag and a two-second Timer require a second press
 * within that window before the activity finishes.
 */
package vic.tools.uninstalltools.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

import vic.tools.uninstalltools.R;
import vic.tools.uninstalltools.config.Config;
import vic.tools.uninstalltools.fragment.FragmentMainListView;

public class MainActivity extends AppCompatActivity {

    /** ---------------------------
     * TAGString
     * --------------------------- **/
    private final String	TAG			= "MainActivity";

    /** ---------------------------
     * 变量声明
     * --------------------------- **/
    private String 	mActivityTitle;

    /**
     * Static, so the flag outlives any one instance; it is true only between a first back press
     * and the Timer resetting it two seconds later.
     */
    static boolean 	sBackExit =	false;

    /** ---------------------------
     * 对象声明
     * --------------------------- **/
    private Toolbar	mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Order matters: setInitValue uses mToolbar, which setInitView must find first. The toolbar
        // becomes the action bar on every create, a recreation included.
        setInitView();
        setInitValue();
        setInitListener();

        // A recreated activity gets its fragment back from the fragment manager, so loading only
        // on a fresh start avoids placing a second copy.
        if (savedInstanceState == null) {
            loadFragment();
        }

    }

    /**
     * 初始化主頁
     */
    public void loadFragment() {
        // 显示主页
        getFragmentView(Config.FRAGMENT_MAIN_LISTVIEW);
    }

    /**
     * 找到控件
     */
    public void setInitView() {
        mToolbar = findViewById(R.id.toolbar);
    }

    /**
     * 赋值
     */
    public void setInitValue() {
        mToolbar.setTitleTextColor(getResources().getColor(R.color.White));
        mToolbar.setTitle(R.string.toolbar_main_activity);
        setSupportActionBar(mToolbar);
        mActivityTitle = getTitle().toString();
    }

    /**
     * 监听器监听事件
     */
    public void setInitListener() {

    }

    /** --------------------------
     * * 本类函数
     * -------------------------- **/
    // Fragment 改变
    private void getFragmentView(int fragmentTag) {
        // Only FRAGMENT_MAIN_LISTVIEW is handled; any other value changes nothing.
        switch (fragmentTag) {
            case Config.FRAGMENT_MAIN_LISTVIEW:
                mToolbar.setTitle(R.string.toolbar_main_activity);
                getFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.anim_fade_in, R.anim.anim_fade_out)
                        .replace(R.id.container, new FragmentMainListView())
                        .addToBackStack(null)
                        .commit();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Example: back at 0 s shows the toast and arms the timer; back again at 1.5 s finishes;
        // back at 2.5 s finds the flag reset and shows the toast again.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!sBackExit) {
                sBackExit = true;
                Toast.makeText(this, R.string.on_click_leave, Toast.LENGTH_SHORT).show();
                Timer timerExit = new Timer();
                TimerTask task = new TimerTask() {

                    @Override
                    public void run() {
                        // Runs on the Timer's own thread, not on the main thread.
                        sBackExit = false;
                        // The one task has run: end the Timer's thread.
                        timerExit.cancel();
                    }
                };
                timerExit.schedule(task, 2 * 1000);
            } else {
                finish();
            }
        }
        // Every key, back included, is reported as not handled.
        return false;
    }
}
