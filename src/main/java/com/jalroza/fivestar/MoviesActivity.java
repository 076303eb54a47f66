package com.jalroza.fivestar;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.jalroza.sstt.R;

/**
 * Movie categories (CategoriesFragment MODE 1); the lock item locks categories behind the password.
 */
public class MoviesActivity extends AppCompatActivity {
    private CategoriesFragment categoriesFragment;

    private void showCategories() {
        categoriesFragment = new CategoriesFragment();
        categoriesFragment.setContext(this);
        Bundle bundle = new Bundle();
        bundle.putBoolean("IS_CHILD", false);
        bundle.putInt("PARENT_ID", 0);
        bundle.putInt("MODE", 1);
        categoriesFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.categories_holder, categoriesFragment).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movies);
        showCategories();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_movies, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_lock) {
            PasswordDialog passwordDialog = new PasswordDialog();
            Bundle bundle = new Bundle();
            bundle.putInt("MODE", 0);
            passwordDialog.setArguments(bundle);
            passwordDialog.setResultListener(new PasswordDialog.PasswordResultListener() {
                @Override
                public void onResult(boolean allowed) {
                    if (allowed) {
                        LockCategoriesDialog lockDialog = new LockCategoriesDialog();
                        lockDialog.setCategories(categoriesFragment.getAllCategories());
                        lockDialog.setOnConfirmListener(new LockCategoriesDialog.LockConfirmListener() {
                            @Override
                            public void onConfirm() {
                                showCategories();
                            }
                        });
                        lockDialog.show(getSupportFragmentManager(), "lock_categories");
                    } else {
                        Toast.makeText(MoviesActivity.this, "Wrong Password", Toast.LENGTH_LONG).show();
                    }
                }
            });
            passwordDialog.show(getSupportFragmentManager(), "password_fragment");
        }
        return super.onOptionsItemSelected(item);
    }
}
