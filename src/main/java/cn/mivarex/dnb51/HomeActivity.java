/*
 * Connects eight entries of the home layout to one click handler that routes by view id. The three
 * device entries open MapActivity with a page name, which MapActivity later uses to choose the
 * booking form. The other five entries open their screens directly.
 */
package cn.mivarex.dnb51;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The screen after log in: one entry each to booking, orders, wallet, profile, help and repairman
 * registration.
 */
public class HomeActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Each id here needs a matching case in onClick; without one, a tap on that entry does
        // nothing.
        int[] entries = {R.id.home_computer, R.id.home_printer, R.id.home_monitor, R.id.home_order,
                R.id.home_wallet, R.id.home_info, R.id.home_help, R.id.home_repairman};
        for (int id : entries) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_computer:
                // "computer", "printer" and "monitor" are the page values that MapActivity.pick
                // maps to ComputerActivity, PrinterActivity and MonitorActivity.
                openMap("computer");
                break;
            case R.id.home_printer:
                openMap("printer");
                break;
            case R.id.home_monitor:
                openMap("monitor");
                break;
            case R.id.home_order:
                startActivity(new Intent(this, OrderActivity.class));
                break;
            case R.id.home_wallet:
                startActivity(new Intent(this, WalletActivity.class));
                break;
            case R.id.home_info:
                startActivity(new Intent(this, MyInfoActivity.class));
                break;
            case R.id.home_help:
                startActivity(new Intent(this, HelpActivity.class));
                break;
            case R.id.home_repairman:
                startActivity(new Intent(this, RepairManActivity.class));
                break;
        }
    }

    /**
     * Passes the device kind as the "page" extra. Without that extra, MapActivity would return the
     * picked place as a result instead of opening a form.
     */
    private void openMap(String page) {
        Intent intent = new Intent(this, MapActivity.class);
        intent.putExtra("page", page);
        startActivity(intent);
    }
}
