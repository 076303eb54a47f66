/*
 * Shows a grid of categories and opens the next screen when a cell is tapped. In mode 0 the
 * categories come synchronously from the session for one parent id; in mode 1 they come from an
 * asynchronous loader and only unlocked ones are kept. onCreateView reads the arguments, sizes the
 * grid to the screen, then loads. The adapter and its view holders read the fragment's
 * `categories` list and `itemWidth`/`itemHeight` fields, so those must be set before the first
 * bind. A click records the category in MyApplication and starts the channel or the movie list
 * activity, depending on the mode.
 */
package com.jalroza.fivestar;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Log;
import android.view.InputDevice;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.jalroza.sstt.R;

import java.util.ArrayList;
import java.util.List;

public class CategoriesFragment extends Fragment {
    /**
     * 0 reads categories from the session and 1 loads them through MovieListLoader; set from the
     * MODE argument, it also chooses which activity a click opens.
     */
    private int mode;
    /**
     * Stays 0 unless the arguments mark this as a child category.
     */
    private int savedParentId = 0;
    /**
     * The list the adapter displays; in mode 1 it holds only unlocked categories.
     */
    public List<Category> categories;
    /**
     * In mode 1, the full list from the loader, locked ones included.
     */
    public List<Category> allCategories;

    private ServerUrls requestHelper;
    private Boolean isChild = false;

    private RecyclerView recyclerView;
    private CategoriesAdapter adapter;

    VolleySingleton volleySingleton;
    ImageLoader imageLoader;
    AdapterView.OnItemClickListener itemClickListener;
    private Context context = null;
    int itemWidth;
    int itemHeight;

    public List<Category> getAllCategories() {
        return allCategories;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener clickListener) {
        itemClickListener = clickListener;
    }

    public void setCategories(List<Category> categoriesList) {
        categories = categoriesList;
    }

    /**
     * Mode 0 finishes before returning; mode 1 only starts the request and fills the grid later
     * from the callback. Other mode values load nothing.
     */
    private void loadCategories() {
        try {
            if (mode == 0) {
                categories = MyApplication.session.getCategories(savedParentId);
                showCategories(categories);
            } else if (mode == 1) {
                MovieListLoader loader = new MovieListLoader();
                loader.setCategoryListener(new MovieListLoader.CategoryListener() {
                    @Override
                    public void onCategoriesLoaded(List<Category> categories) {
                        Log.i("Categories", "" + categories.size());
                        // allCategories is replaced by the loader's list, while unlocked entries
                        // are appended to the existing `categories` field rather than to a new
                        // list. Example: 5 loaded categories, 2 of them with a nonzero locked,
                        // give 3 cells.
                        allCategories = categories;
                        for (Category category : allCategories) {
                            Log.i("LOCKED", category.name);
                            if (category.locked == 0) CategoriesFragment.this.categories.add(category);
                        }
                        // The argument here is the full loaded list, but the adapter reads the
                        // `categories` field, so the grid still shows only the unlocked ones.
                        showCategories(categories);
                    }
                });

                loader.requestCategories();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Installs a new adapter on each call; `values` is not read, and the cells come from the
     * `categories` field.
     */
    private void showCategories(List<Category> values) {
        adapter = new CategoriesAdapter();
        recyclerView.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        int columnsCount = 3;

        mode = getArguments().getInt("MODE");
        View root = inflater.inflate(R.layout.fragment_categories, container, false);

        Bundle arguments = getArguments();
        if (arguments != null) {
            int parentId = arguments.getInt("PARENT_ID");
            Boolean isChildCategory = arguments.getBoolean("IS_CHILD");

            // PARENT_ID is used only when IS_CHILD is true; otherwise mode 0 loads the categories
            // under parent 0.
            if (isChildCategory) {
                savedParentId = parentId;
                isChild = isChildCategory;
            }
        }

        // Columns follow the screen size class: large 7, normal 4, small 3, anything else (such as
        // xlarge) 4.
        if ((getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            columnsCount = 7;
        } else if ((getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
            columnsCount = 4;
        } else if ((getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
            columnsCount = 3;
        } else {
            columnsCount = 4;
        }

        requestHelper = new ServerUrls();
        recyclerView = (RecyclerView) root.findViewById(R.id.categoriesList);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), columnsCount, GridLayout.VERTICAL, false));
        volleySingleton = VolleySingleton.getInstance();
        imageLoader = volleySingleton.getImageLoader();
        categories = new ArrayList<>();
        allCategories = new ArrayList<>();

        recyclerView.setOnGenericMotionListener(new View.OnGenericMotionListener() {
            @Override
            public boolean onGenericMotion(View v, MotionEvent event) {
                // Only pointer-class sources such as a mouse are handled; each wheel event moves
                // the grid a fixed 50 pixels, and a reading of exactly 0 counts as up.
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
        int itemMargin = 80;
        // The grid takes 80% of the screen width less an 80-pixel margin, split evenly across the
        // columns. Example: 1920 pixels and 7 columns give (1536 - 80) / 7 = 208 wide and 249
        // tall.
        itemWidth = ((int) (getActivity().getResources().getDisplayMetrics().widthPixels * 0.8) - itemMargin) / columnsCount;
        itemHeight = (int) (itemWidth * 1.2);
        // Must run after itemWidth and itemHeight are set, because mode 0 builds the adapter at
        // once and the view holders created for it read those sizes.
        loadCategories();

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public class CategoriesAdapter extends RecyclerView.Adapter<CategoriesAdapter.CategoryViewHolder> {

        @Override
        public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.categories_list_item, parent, false);
            CategoryViewHolder holder = new CategoryViewHolder(itemView);
            return holder;
        }

        @Override
        public void onBindViewHolder(CategoryViewHolder holder, int position) {
            holder.bind(categories.get(position));
        }

        @Override
        public int getItemCount() {
            return (categories == null) ? 0 : categories.size();
        }

        public class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public ImageView icon;
            public TextView nameView;
            public Category category;
            public ImageLoader.ImageContainer iconRequest;

            public CategoryViewHolder(View itemView) {
                super(itemView);
                icon = (ImageView) itemView.findViewById(R.id.image);
                nameView = (TextView) itemView.findViewById(R.id.txt_name);
                // Size, margins, click and focus handling go on the inner holder frame, not on the
                // root item view.
                final FrameLayout frameLayout = (FrameLayout) itemView.findViewById(R.id.holder);

                frameLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        // The selected state is what a marquee TextView needs in order to scroll;
                        // this code sets it and never clears it.
                        if (hasFocus) {
                            nameView.setSelected(true);
                        }
                    }
                });
                // Every cell gets the same fixed size computed in onCreateView, plus 10 pixels
                // above and below.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(itemWidth, itemHeight);
                params.setMargins(0, 10, 0, 10);
                frameLayout.setLayoutParams(params);
                frameLayout.setOnClickListener(this);
            }

            public void bind(Category category) {
                nameView.setVisibility(View.VISIBLE);
                this.category = category;
                nameView.setText(category.name);

                String imageUrl = category.imageUrl;
                // the icon of the category this row showed before must not arrive late over this one
                if (iconRequest != null) iconRequest.cancelRequest();
                // Values starting with "http" are fetched through Volley's shared ImageLoader. It
                // calls onResponse once right away, with a null bitmap when nothing is cached,
                // which clears the old icon, and calls it again when the download arrives.
                if (imageUrl.startsWith("http")) {
                    // process loading image
                    imageLoader = volleySingleton.getImageLoader();
                    iconRequest = imageLoader.get(imageUrl, new ImageLoader.ImageListener() {
                        @Override
                        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                            icon.setImageBitmap(response.getBitmap());
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {

                        }
                    });
                } else {
                    // not a URL: the image is embedded as Base64
                    try {
                        // Text that is not valid Base64 throws and leaves the previous icon; bytes
                        // that are not an image make decodeByteArray return null, which clears the
                        // icon.
                        byte[] decodedString = Base64.decode(imageUrl, Base64.DEFAULT);
                        Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                        icon.setImageBitmap(decodedByte);
                    } catch (Exception ex) {
                    }
                }
            }

            @Override
            public void onClick(View view) {
                Intent intent;

                // Mode 0 opens the channel list for the category; any other mode opens the movie
                // list.
                if (mode == 0) {
                    intent = new Intent(getActivity().getApplicationContext(), ChannelsActivity.class);
                } else {
                    intent = new Intent(getActivity().getApplicationContext(), MoviesListActivity.class);
                }
                // Both the extras and the static selectedCategoryId carry the tapped category's id
                // to the next screen.
                intent.putExtra("PARENT_CATEGORY", category.id);
                intent.putExtra("PARENT_NAME", category.name);
                MyApplication.selectedCategoryId = category.id;
                startActivity(intent);
            }
        }
    }
}
