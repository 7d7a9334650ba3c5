/*
 * Shows a menu without a title bar, with three replenishment choices and a back button. Each tap
 * opens the matching screen and finishes this one, so the menu does not stay on the back stack.
 */
package com.veltania.barandroid.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltania.barandroid.R;

public class SelectReplenishMenuActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去除标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.select_replenish_menu);

        // Views can only be found after setContentView, and they must be bound before the
        // listeners below are attached.
        selfget = (TextView)findViewById(R.id.selfget);
        selfup = (TextView)findViewById(R.id.selfup);
        selfdown = (TextView)findViewById(R.id.selfdown);
        back = (RelativeLayout)findViewById(R.id.back);

        // Back starts MainFuncActivity and closes this menu.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SelectReplenishMenuActivity.this, MainFuncActivity.class);
                startActivity(intent);
                finish();
            }
        });

        selfget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SelectReplenishMenuActivity.this, CollectReplenishdetailActivity.class);
                startActivity(intent);
                finish();
            }
        });
        selfdown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SelectReplenishMenuActivity.this, GetReplenishDownListActivity.class);
                startActivity(intent);
                finish();
            }
        });

        selfup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SelectReplenishMenuActivity.this, GetReplenishUpListActivity.class);
                startActivity(intent);
                finish();
            }
        });

        // initData runs last because it reads and writes the three labels bound above.
        initData();
    }

    private LinearLayout mainLayout;
    private TextView selfget;
    private TextView selfup;
    private TextView selfdown;
    private RelativeLayout back;

    /**
     * Sets each of the three labels to the text it already holds, so what is shown stays the same.
     */
    private void initData(){
        selfget.setText(selfget.getText());
        selfdown.setText(selfdown.getText());
        selfup.setText(selfup.getText());
    }
}
