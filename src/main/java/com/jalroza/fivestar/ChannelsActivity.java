/*
 * Shows the channels of the category stored in MyApplication.selectedCategoryId. Each onResume
 * sets the background from the session's bg image, looks up the category, builds its sub-category
 * list with the category first, and swaps in a new ChannelsFragment. The categories button closes
 * this screen, and the favorites button opens AFChannelsActivity with REQUEST set to -2.
 */
package com.jalroza.fivestar;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.jalroza.sstt.R;

import java.io.IOException;
import java.util.List;

public class ChannelsActivity extends FragmentActivity implements View.OnClickListener  {

    private Button categoriesButton;
    private Button nameButton;
    private Button favoritesButton;
    private EditText searchField;
    private CategoryArrayAdapter adapter;
    private List<Category> subCategories;
    private int categoryId;
    private Category selectedCategory;
    private ChannelsFragment channelsFragment;
    Bundle savedState;
    private ImageView background;
    private int currentCategory;

    private void setDefaultBackground() {
        background.setImageResource(R.drawable.main_background);
    }

    /**
     * Replaces whatever is in channels_holder with a new fragment carrying the category id as its
     * CID argument. Because onResume calls it, each resume builds a fresh fragment.
     */
    private void showChannels(int categoryId) {
        channelsFragment = new ChannelsFragment();
        channelsFragment.setContext(getApplicationContext());
        Bundle bundle = new Bundle();
        bundle.putInt("CID", categoryId);
        channelsFragment.setArguments(bundle);
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction trans = manager.beginTransaction();
        trans.replace(R.id.channels_holder, channelsFragment);
        trans.commit();

    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == categoriesButton.getId()) {
            finish();
        } else if (vid == favoritesButton.getId()) {
            Intent favoriteIntent = new Intent(getApplicationContext(), AFChannelsActivity.class);
            favoriteIntent.putExtra("REQUEST", -2);
            startActivity(favoriteIntent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channels);
        savedState = savedInstanceState;
        background = (ImageView) findViewById(R.id.activityBG);
        categoriesButton = (Button) findViewById(R.id.btn_categories);
        categoriesButton.setOnClickListener(this);
        nameButton = (Button) findViewById(R.id.btn_name);
        favoritesButton = (Button) findViewById(R.id.btn_favorites);
        favoritesButton.setOnClickListener(this);
        searchField = (EditText) findViewById(R.id.txt_search);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_channels, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }




    @Override
    protected void onResume() {
        super.onResume();
        // Concatenating a null value gives the four-character text "null", so any four-character
        // value falls back to the default image. Anything else is parsed as a content URI, and one
        // that can't be read also uses the default.
        String homeBG = MyApplication.session.get("bg")+"";
        if (homeBG.trim().length() != 4) {
            try {
                final Bitmap b = MediaStore.Images.Media.getBitmap(this.getContentResolver(), Uri.parse(homeBG));
                background.setImageBitmap(b);
            } catch (IOException e1) {
                setDefaultBackground();
                e1.printStackTrace();
            }
        } else {
            setDefaultBackground();
        }
        categoryId = MyApplication.selectedCategoryId;
        Log.e("CATEGORY ID ____",""+MyApplication.selectedCategoryId);
        selectedCategory = MyApplication.session.getCategory(categoryId);
        if (selectedCategory != null) {
            nameButton.setText(selectedCategory.name.toString());
        }

        subCategories = MyApplication.session.getSubCategories(categoryId);
        // The selected category, possibly null, is put at index 0 so the list holds it ahead of
        // its sub-categories.
        subCategories.add(0, selectedCategory);
        if (selectedCategory == null) {
            // A missing category gives id 0.
            currentCategory = 0;
        } else {
            currentCategory = selectedCategory.id;
        }

        Log.i("SubCategoriesCount", subCategories.size() + " ");
        adapter = new CategoryArrayAdapter(this, R.layout.sub_category_list_item, subCategories);

        if (subCategories != null && subCategories.size() > 0) {
            showChannels(currentCategory);
        }

        // Loads the current category's channels into the fragment that showChannels just created.
        channelsFragment.loadChannels(currentCategory);

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Stores the category id in the saved state under CURRENT_CATEGORY.
        savedInstanceState.putInt("CURRENT_CATEGORY", currentCategory);
    }
}
