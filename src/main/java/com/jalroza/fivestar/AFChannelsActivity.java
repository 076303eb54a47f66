package com.jalroza.fivestar;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.jalroza.sstt.R;

/**
 * All channels (REQUEST -1), favorite channels (REQUEST -2), or, without REQUEST, all channels
 * with a search field that filters them.
 */
public class AFChannelsActivity extends FragmentActivity {
    private ChannelsFragment channelsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_af_channels);
        channelsFragment = new ChannelsFragment();
        channelsFragment.setContext(getApplicationContext());
        Bundle bundle = new Bundle();
        bundle.putInt("CID", getIntent().getIntExtra("REQUEST", -1));
        channelsFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.channels_holder, channelsFragment).commit();

        if (!getIntent().hasExtra("REQUEST")) {
            EditText searchField = (EditText) findViewById(R.id.txt_search);
            searchField.setVisibility(View.VISIBLE);
            searchField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    channelsFragment.filterChannels(s.toString());
                }
            });
        }
    }
}
