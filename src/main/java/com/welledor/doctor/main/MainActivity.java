/*
 * Hosts two tab fragments in one container and switches between them by hide and show, so neither
 * is recreated on a tab change. onCreate adds both with the personal page hidden and registers an
 * upgrade-broadcast receiver. onClick swaps visibility and tab selection, and onDestroy
 * unregisters the receiver and drops the UpdateManager instance.
 */
package com.welledor.doctor.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.welledor.doctor.MyFrament;
import com.welledor.doctor.R;
import com.welledor.doctor.WorkbenchFragment;
import com.welledor.doctor.update.UpdateManager;

/**
 * 主界面：工作站、个人中心两个页签
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {

    private Fragment workbench, my;
    private TextView tvWorkbench, tvMy;

    /**
     * Each broadcast of the upgrade action asks UpdateManager, obtained for this activity, to run
     * its check.
     */
    private BroadcastReceiver upgradeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            UpdateManager.getInstance(MainActivity.this).checkUpdate();
        }
    };

    public static void startWindow(Activity context) {
        context.startActivity(new Intent(context, MainActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        tvWorkbench = findViewById(R.id.tv_main_workbench);
        tvMy = findViewById(R.id.tv_main_my);
        tvWorkbench.setOnClickListener(this);
        tvMy.setOnClickListener(this);

        workbench = WorkbenchFragment.newInstance();
        my = MyFrament.newInstance();
        // commitNow runs the transaction synchronously, so both fragments are attached before the
        // tab selection is set and before onCreate returns.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.main_container, workbench)
                .add(R.id.main_container, my)
                .hide(my)
                .commitNow();
        tvWorkbench.setSelected(true);

        IntentFilter filter = new IntentFilter("doctor.response.action.upgrade");
        // From API 33 a runtime-registered receiver must state whether it is exported;
        // RECEIVER_NOT_EXPORTED keeps other apps from delivering to it.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(upgradeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(upgradeReceiver, filter);
        }
    }

    @Override
    public void onClick(View v) {
        // Any click other than the personal tab, including the workbench tab, shows the workbench.
        boolean showMy = v.getId() == R.id.tv_main_my;
        getSupportFragmentManager().beginTransaction()
                .hide(showMy ? workbench : my)
                .show(showMy ? my : workbench)
                .commitNow();
        tvWorkbench.setSelected(!showMy);
        tvMy.setSelected(showMy);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the receiver does not outlive this activity.
        unregisterReceiver(upgradeReceiver);
        // 升级管理持有本界面（对话框、广播），界面销毁后下次重新创建
        UpdateManager.clearInstance();
    }
}
