/*
 * Shows a full-screen service layout that closes when the user taps anywhere on its frame.
 */
package com.tortetec.example;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.miotone.example.R;

public class miotoneactivity extends BaseActivity {
    FrameLayout miotoneservice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.miotoneservice);
        miotoneservice = (FrameLayout) findViewById(R.id.miotoneservice);
        // A tap on the frame finishes the activity and returns to the previous screen.
        miotoneservice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                miotoneactivity.this.finish();
            }
        });
    }
}
