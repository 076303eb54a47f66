/*
 * Shows a grid of channels, either for one category, for all channels or for favourites as chosen
 * by the CID argument, and starts a player activity when a cell is tapped. onCreateView picks the
 * list and the grid geometry, then keeps a copy in allChannels. filterChannels later rebuilds the
 * displayed `channels` list from that copy and refreshes the adapter. The adapter and its view
 * holders read the fragment's `channels`, `allChannels` and `itemWidth` fields, and the click
 * handler reads the player choice saved by ChangePlayerDialogFragment.
 */
package com.jalroza.fivestar;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.InputDevice;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.jalroza.sstt.R;

import java.util.ArrayList;
import java.util.List;

import me.grantland.widget.AutofitTextView;

public class ChannelsFragment extends Fragment {
    RecyclerView recyclerView;
    GridLayoutManager layoutManager;

    VolleySingleton volleySingleton;
    ImageLoader imageLoader;
    private Context context;

    /**
     * What the grid shows; filterChannels rebuilds it in place.
     */
    private List<Channel> channels;
    /**
     * The unfiltered list from onCreateView; clicked channels are looked up here by index.
     */
    private List<Channel> allChannels;
    private ChannelsAdapter adapter;

    private int itemWidth;
    private int itemPadding;

    /**
     * -1 means all channels, -2 favourites, and any other value a category id.
     */
    private int categoryId = 0;

    /**
     * Only replaces `channels`. allChannels and the adapter are not touched, so the grid shows the
     * new list after the next adapter refresh, and filtering still works from the old copy.
     */
    public void loadChannels(int parentId) {
        channels = MyApplication.session.getChannelsByCategory(parentId);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Call only after onCreateView has set the lists and the adapter. Matching is a
     * case-insensitive substring test on the trimmed text: "  News " keeps every channel whose
     * name contains "news" in any case, and blank text restores the full list.
     */
    public void filterChannels(String text) {
        if (text.trim().length() == 0) {
            channels.clear();
            channels.addAll(allChannels);
            adapter.notifyDataSetChanged();
        } else {
            channels.clear();
            for (int i = 0; i < allChannels.size(); i++) {
                if (allChannels.get(i).name.toLowerCase().contains(text.trim().toLowerCase())) {
                    channels.add(allChannels.get(i));
                    Log.i("Channel", allChannels.get(i).name);
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        super.onActivityResult(requestCode, resultCode, resultIntent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_channels, container, false);

        volleySingleton = VolleySingleton.getInstance();
        imageLoader = volleySingleton.getImageLoader();
        recyclerView = (RecyclerView) root.findViewById(R.id.rv_channels);
        layoutManager = new GridLayoutManager(getActivity(), 4);

        recyclerView.setOnGenericMotionListener(new View.OnGenericMotionListener() {
            @Override
            public boolean onGenericMotion(View v, MotionEvent event) {
                // Same wheel handling as the category grid: 50 pixels per wheel event, and every
                // generic motion event is consumed.
                if ((event.getSource() & InputDevice.SOURCE_CLASS_POINTER) != 0) {
                    switch (event.getAction()) {

                        case MotionEvent.ACTION_SCROLL:

                            // Get Vertical position of mouse
                            float vscroll = event.getAxisValue(MotionEvent.AXIS_VSCROLL);

                            // Check whether wheel is moved up or down
                            if (vscroll < 0) {
                                // wheel moves down
                                recyclerView.scrollBy(0, 50);


                            } else {
                                // wheel moves up
                                recyclerView.scrollBy(0, -50);

                            }
                            break;
                    }
                }

                // Returning true to consume an event
                return true;
            }
        });
        int columnsCount = 5;
        int width = getActivity().getResources().getDisplayMetrics().widthPixels;
        categoryId = getArguments().getInt("CID");

        // All channels and favourites use a full-width grid sized by screen class (large 7, normal
        // 5, small 3, otherwise 4 columns). Example: 1920 pixels and 7 columns give cells 274
        // pixels wide.
        if (categoryId == -1) {
            channels = MyApplication.session.getAllChannels();
            Log.i("Channels Count", "" + channels.size());
            if ((getResources().getConfiguration().screenLayout &
                    Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
                columnsCount = 7;
            } else if ((getResources().getConfiguration().screenLayout &
                    Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
                columnsCount = 5;
            } else if ((getResources().getConfiguration().screenLayout &
                    Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
                columnsCount = 3;
            } else {
                columnsCount = 4;
            }
            itemWidth = width / columnsCount;
            itemPadding = (int) (itemWidth * 0.5);
            layoutManager.setSpanCount(columnsCount);
        } else if (categoryId == -2) {
            if ((getResources().getConfiguration().screenLayout &
                    Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
                columnsCount = 7;
            } else if ((getResources().getConfiguration().screenLayout &
                    Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
                columnsCount = 5;
            } else if ((getResources().getConfiguration().screenLayout &
                    Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
                columnsCount = 3;
            } else {
                columnsCount = 4;
            }
            channels = MyApplication.session.getFavoriteChannels();
            itemWidth = width / columnsCount;
            itemPadding = (int) (itemWidth * 0.5);
            layoutManager.setSpanCount(columnsCount);
        } else {
            // A single category gives each cell 70% of the width divided by 4, while the grid gets
            // 5 spans. Example: 1920 pixels give cells of 1344 / 4 = 336 pixels.
            channels = MyApplication.session.getChannelsByCategory(categoryId);
            columnsCount = 4;
            itemWidth = (int) ((width * 0.7) / columnsCount);
            itemPadding = (int) (itemWidth * 0.5);
            layoutManager.setSpanCount(5);
        }

        // This is a separate list, so clearing and refilling `channels` in filterChannels keeps
        // the full set here.
        allChannels = new ArrayList<>();
        allChannels.addAll(channels);

        recyclerView.setLayoutManager(layoutManager);
        adapter = new ChannelsAdapter();
        recyclerView.setAdapter(adapter);
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    public class ChannelsAdapter extends RecyclerView.Adapter<ChannelsAdapter.ChannelViewHolder> {
        @Override
        public ChannelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.channel_list_item, parent, false);
            ChannelViewHolder holder = new ChannelViewHolder(itemView);
            return holder;
        }

        @Override
        public void onBindViewHolder(ChannelsAdapter.ChannelViewHolder holder, int position) {
            Channel channel = channels.get(position);
            holder.bind(channel, position);
        }

        @Override
        public int getItemCount() {
            return (channels == null) ? 0 : channels.size();
        }

        public class ChannelViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public ImageView icon;
            public AutofitTextView titleView;
            public int position = 0;
            public Channel channel;
            public ImageLoader.ImageContainer iconRequest;

            public ChannelViewHolder(View itemView) {
                super(itemView);
                icon = (ImageView) itemView.findViewById(R.id.image);
                titleView = (AutofitTextView) itemView.findViewById(R.id.txtTitle);

                // Cell width is fixed to itemWidth; the height follows the content, with 5 pixels
                // above and below.
                FrameLayout frameLayout = (FrameLayout) itemView.findViewById(R.id.holder);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 5, 0, 5);
                frameLayout.setLayoutParams(params);
                frameLayout.setOnClickListener(this);
            }

            public void bind(Channel channel, int pos) {
                try {
                    position = pos;
                    this.channel = channel;
                    String imageUrl = channel.icon;

                    // Concatenating with "" turns a null name into the text "null" instead of
                    // failing.
                    titleView.setText("" + channel.name);

                    imageLoader = volleySingleton.getImageLoader();
                    // the icon of the channel this row showed before must not arrive late over this one
                    if (iconRequest != null) iconRequest.cancelRequest();
                    // Volley calls onResponse once immediately, with a null bitmap unless the
                    // image is cached, which blanks the previous icon. It calls it again when the
                    // download completes; an error leaves the icon as the first call set it.
                    iconRequest = imageLoader.get(imageUrl, new ImageLoader.ImageListener() {
                        @Override
                        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                            icon.setImageBitmap(response.getBitmap());
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {

                        }
                    });
                } catch (Exception ex) {
                    // Any exception while binding is logged, and the row keeps whatever was set
                    // before it.
                    Log.e("ChannelsFragment", "" + ex.getMessage());
                }
            }

            @Override
            public void onClick(View view) {
                // Same preferences file and key that ChangePlayerDialogFragment writes; with
                // nothing saved, the player defaults to 1.
                SharedPreferences prefs = getActivity().getSharedPreferences("diptv", Context.MODE_APPEND);
                int playerType = prefs.getInt("DEFAULT_PLAYER", 1);
                Log.i("PLAYER TYPE", "" + playerType);

                Intent intent = null;

                switch (playerType) {
                    case 0:
                        intent = new Intent(getActivity().getApplicationContext(), ExoVideoActivity.class);
                        break;
                    case 1:
                        intent = new Intent(getActivity().getApplicationContext(), VideoActivity.class);
                        break;
                }

                // The channel is identified by its index in the unfiltered allChannels list, not
                // by its grid position or id. If a filter shows the channel at allChannels index
                // 12 in the first cell, CHANNEL_ID is 12. indexOf uses equals, which Channel does
                // not override, so this finds the same object.
                Log.i("Channel----------ID", "" + allChannels.indexOf(channel));
                intent.putExtra("CHANNEL_ID", allChannels.indexOf(channel));
                // CATEGORY_ID carries the same CID value (-1, -2 or a category id) that chose the
                // list the index refers to.
                intent.putExtra("CATEGORY_ID", categoryId);
                startActivity(intent);
            }
        }
    }
}
