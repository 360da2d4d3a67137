/*
 * Shows the gesture-password intro. Its button opens CreateGesturePasswordActivity with a
 * right-to-left slide and then closes the guide.
 */
package com.renroren.jrh.login.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.renroren.jrh.R;

/**
 * 手势密码引导页，点击按钮进入手势密码创建页
 */
public class GuideGesturePasswordActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gesturepassword_guide);

        Button guideBtn = (Button) findViewById(R.id.gesturepwd_guide_btn);
        guideBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GuideGesturePasswordActivity.this,
                        CreateGesturePasswordActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                // Finishing after the start removes the guide from the back stack, so backing out
                // of the creation screen does not return here.
                finish();
            }
        });
    }
}
