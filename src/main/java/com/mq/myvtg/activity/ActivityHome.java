package com.mq.myvtg.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.mq.myvtg.base.BaseActivity;
import com.mq.myvtg.base.BaseFragment;
import com.mq.myvtg.fragment.AppsFragment;
import com.mq.myvtg.fragment.HomeFragment;
import com.mq.myvtg.fragment.MoreFragment;
import com.mq.myvtg.fragment.ServicesFragment;
import com.mq.myvtg.fragment.UtilitiesFragment;
import com.mq.myvtg.fragment.lucky.LuckyGameFragment;
import com.mq.myvtg.navigation.ActivityNavigator;
import com.mylumitel.selfcare.app.R;

/**
 * The main screen: Home as root and a bar of five tabs (Home, Utilities, Services, Apps, More)
 * shown while a tab is on screen. Each tab keeps its fragment, and so its view, while the activity
 * lives.
 */
public class ActivityHome extends BaseActivity implements ActivityNavigator.Receiver {
    private static final int[] TAB_IDS = {R.id.tab_home, R.id.tab_utilities, R.id.tab_services, R.id.tab_apps, R.id.tab_more};

    private final BaseFragment[] tabs = {new HomeFragment(), new UtilitiesFragment(), new ServicesFragment(),
            new AppsFragment(), new MoreFragment()};
    private int currentTab;

    @Override
    protected Fragment createRootFragment() {
        return tabs[0];
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        for (int i = 0; i < TAB_IDS.length; i++) {
            int index = i;
            findViewById(TAB_IDS[i]).setOnClickListener(v -> selectTab(index));
        }
        getSupportFragmentManager().addOnBackStackChangedListener(this::updateTabBar);
        updateTabBar();
        ActivityNavigator.register("ACTIVITY_HOME", this);
    }

    @Override
    protected void onDestroy() {
        ActivityNavigator.unregister("ACTIVITY_HOME", this);
        super.onDestroy();
    }

    /** Shows tab index in place of the current tab; a tab shown again gets onVisible and onShow. */
    public void selectTab(int index) {
        if (index == currentTab && getCurrentFragment() == tabs[index])
            return;
        getSupportFragmentManager().popBackStackImmediate(tabs[0].getClass().getSimpleName(), 0);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, tabs[index], tabs[index].getClass().getSimpleName())
                .commitNow();
        currentTab = index;
        tabs[index].showAsTab();
        updateTabBar();
    }

    private void updateTabBar() {
        findViewById(R.id.tab_bar).setVisibility(isRootScreen() ? android.view.View.VISIBLE : android.view.View.GONE);
        for (int i = 0; i < TAB_IDS.length; i++)
            ((TextView) findViewById(TAB_IDS[i])).setSelected(i == currentTab);
    }

    public void openShakeLucky() {
        showFragment(new LuckyGameFragment());
    }

    /** 4: reopen in the language just set; {5, n}: select tab n; {6, 0}: reload Home's balances. */
    @Override
    public void onNavigate(Object... args) {
        int code = (Integer) args[0];
        if (code == 4) {
            finish();
            startActivity(new Intent(this, ActivityHome.class));
        } else if (code == 5) {
            selectTab((Integer) args[1]);
        } else if (code == 6) {
            ((HomeFragment) tabs[0]).setNeedRefresh(true);
        }
    }
}
