/*
 * Shows the disclaimer under a fixed title and closes when the accept button or the back image is
 * pressed. If the boolean extra just_look is true, the accept button is hidden and the screen
 * becomes view-only. When the extra is absent, it defaults to false and the button stays.
 */
package com.cq.dddh.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cq.dddh.R;

/**
 * 我-免责声明界面
 */
public class Tab_04_DisclaimerActivity extends BaseActivity implements View.OnClickListener {
    private Context mContext;
    private TextView topTitle;
    private Button btn_read_and_accept;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_disclaimer);

        mContext = this;
        boolean just_look = getIntent().getBooleanExtra("just_look", false);

        topTitle = (TextView) findViewById(R.id.title_text);
        topTitle.setText("免责声明");
        btn_read_and_accept = (Button) findViewById(R.id.btn_read_and_accept);
        btn_read_and_accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // GONE rather than INVISIBLE, so the hidden button also gives up its layout space.
        if (just_look) {
            btn_read_and_accept.setVisibility(View.GONE);
        }
    }

    //按钮对应ID事件
    @Override
    public void onClick(View v) {
        // Only the title bar's back image is handled here; any other id is ignored.
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;

            default:
                break;
        }
    }
}
