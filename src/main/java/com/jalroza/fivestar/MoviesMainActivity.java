/*
 * Runs the app's main screen, where a toolbar, buttons and a categories fragment lead to channel
 * lists, settings, movies and locked categories. Exit and database refresh each go through a
 * confirmation dialog. The refresh starts a ChannelFetcher, and its callbacks post back through a
 * Handler created in onCreate. Success restarts this activity and failure shows an error dialog.
 * The background comes from the session's "bg" value, applied in onCreate and again on each
 * resume, and the Back key sends the task to the background instead of closing the screen.
 */
package com.jalroza.fivestar;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalroza.sstt.R;

import java.io.IOException;

public class MoviesMainActivity extends AppCompatActivity implements View.OnClickListener {
	private AlertDialog alertDialog;
	private Button allChannelsButton;
	private Button settingsButton;
	private Button settingsAltButton;
	private Button exitButton;
	private Button refreshButton;
	private ImageView backgroundView;
	private Toolbar toolbar;
	private CategoriesFragment categoriesFragment;
	/**
	 * Created in onCreate on the main thread, so ChannelFetcher results posted through it run
	 * where dialogs and activity calls are allowed.
	 */
	private Handler handler;
	
	/**
	 * Built once in onCreate and not cancelable. It is shown when a refresh starts and dismissed
	 * by either outcome.
	 */
	ProgressDialog updateProgress;

	/**
	 * Passes the clicked row's list position, not a category id, as PARENT_CATEGORY to
	 * ChannelsActivity.
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent(getApplicationContext(), ChannelsActivity.class);
			intent.putExtra("PARENT_CATEGORY", position);
			startActivity(intent);
		}
	};

	/**
	 * showMessage must run before alertDialog.show, because showMessage is what assigns the
	 * alertDialog field.
	 */
	private void onUpdateFinished(Boolean result) {
		updateProgress.dismiss();
		if (result) {
			showMessage(MyApplication.getAppContext().getString(R.string.txt_database_update), MyApplication.getAppContext().getString(R.string.txt_database_updated_successfully));
		} else {
			showMessage(MyApplication.getAppContext().getString(R.string.txt_database_update), MyApplication.getAppContext().getString(R.string.txt_database_update_error));
		}
		alertDialog.show();

	}

	/**
	 * Builds the dialog and stores it in alertDialog without showing it, leaving that to the
	 * caller. The custom title view repeats the title text.
	 */
	private void showMessage(String title, String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		builder.setTitle(title)
				.setMessage(msg).setCancelable(true);
		builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
			}
		});
		View viewTitle= View.inflate(this, R.layout.alert_title, null);
		((TextView)viewTitle.findViewById(R.id.txtTitle)).setText(title);
		builder.setCustomTitle(viewTitle);
	
		alertDialog = builder.create();

	}

	/**
	 * The Yes button hides the app through closeApp, and No only dismisses the dialog.
	 */
	private void confirmExit() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String title = "Exit";
		
		String msg = "are you sure you want to exit?";
		
		builder.setTitle(title)
				.setMessage(msg).setCancelable(true);
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				closeApp();
				
			}
		});
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
			}
		});
		View viewTitle= View.inflate(this, R.layout.alert_title, null);
		builder.setCustomTitle(viewTitle);
	
		AlertDialog alertDialog = builder.create();
		alertDialog.show();

	}

	private void closeApp() {
		// The task moves to the background with its activities still alive; nothing is finished.
		moveTaskToBack(true);
	}

	/**
	 * A new fragment replaces whatever occupies categories_holder, so calling this again rebuilds
	 * the list. Its arguments ask for the top level: IS_CHILD false, PARENT_ID 0, MODE 0.
	 */
	private void showCategories() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		categoriesFragment = new CategoriesFragment();
		categoriesFragment.setContext(MoviesMainActivity.this);
		categoriesFragment.setOnItemClickListener(itemClickListener);
		Bundle mBundle = new Bundle();
		mBundle.putBoolean("IS_CHILD" , false);
		mBundle.putInt("PARENT_ID", 0);
		mBundle.putInt("MODE", 0);
		categoriesFragment.setArguments(mBundle);
		
		transaction.replace(R.id.categories_holder, categoriesFragment);
		transaction.commit();
	}

	private void confirmUpdate() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	
		
		
		builder.setTitle(R.string.txt_update)
				.setMessage(R.string.txt_database_update_confirm).setCancelable(true);
		builder.setPositiveButton(R.string.btn_yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

				// The progress dialog is shown before the fetcher starts, and only the callbacks
				// below dismiss it.
				updateProgress.show();

				// Both callbacks go through handler.post, so their dialog and activity work runs
				// on the main thread.
				new ChannelFetcher(new ChannelFetcher.Callback() {

					@Override
					public void onReady() {
						handler.post(new Runnable() {

							@Override
							public void run() {

								// On success the screen restarts with its original intent: the
								// progress dialog is dismissed, this instance finishes, and a new
								// one runs onCreate again.
								Intent intent = getIntent();
								updateProgress.dismiss();
								finish();
								startActivity(intent);
							}
						});

					}

					@Override
					public void onError() {
						handler.post(new Runnable() {

							@Override
							public void run() {
								// Only the failure path shows a message dialog; success restarts
								// the screen instead.
								onUpdateFinished(false);

							}
						});

					}
				}).start();
			}
		});
		builder.setNegativeButton(R.string.btn_no, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
			}
		});
		
		View viewTitle= View.inflate(this, R.layout.alert_title, null);
		((TextView)viewTitle.findViewById(R.id.txtTitle)).setText(R.string.txt_database_update);
		builder.setCustomTitle(viewTitle);
	
		AlertDialog alertDialog = builder.create();
		alertDialog.show();

	}

	private void setDefaultBackground() {
		backgroundView.setImageResource(R.drawable.main_background);

	}

    public void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.app_name);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_logo);
        // Tapping the logo navigation icon does nothing.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only key-down events are examined; every other action goes straight to the default
		// dispatch.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			Log.e("KEY", "Key down, code " + event.getKeyCode());
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				// Back hides the task instead of finishing this screen.
				moveTaskToBack(true);
				// kept from the default handling, which would finish the screen on release
				return true;
			} 
			else if (event.getKeyCode() == KeyEvent.KEYCODE_TV_SATELLITE_CS) {
				// This key opens AFChannelsActivity with REQUEST -2, the same request the
				// favorites menu item sends. Unlike Back, the event still goes on to the default
				// dispatch afterwards.
				Intent intent = new Intent(getApplicationContext(), AFChannelsActivity.class);
				intent.putExtra("REQUEST", -2);
				startActivity(intent);
			}
		}

		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onClick(View v) {
		// Buttons are told apart by view id. The alternate settings button clicks the main one, so
		// both share the same path.
		if (v.getId() == allChannelsButton.getId()) {
			Intent intent = new Intent(getApplicationContext(), AFChannelsActivity.class);
			intent.putExtra("REQUEST", -1);
			startActivity(intent);
		} else if (v.getId() == settingsButton.getId()) {
			Intent intent = new Intent(getApplicationContext(), SettingsActivity.class);
			startActivity(intent);
		}else if(v.getId() == settingsAltButton.getId()){
            settingsButton.performClick();
        }
		else if(v.getId() == refreshButton.getId()){
			confirmUpdate();
		}
		else if (v.getId() == exitButton.getId()) {
			confirmExit();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// This handler must exist before any refresh can post results to it.
		handler = new Handler();
		backgroundView = (ImageView) findViewById(R.id.activityBG);
		String bg = MyApplication.session.getValue("bg");
		allChannelsButton = (Button) findViewById(R.id.btn_allChannels);
		allChannelsButton.setOnClickListener(this);

		settingsButton = (Button) findViewById(R.id.btn_settings);
		settingsButton.setOnClickListener(this);
        settingsAltButton = (Button) findViewById(R.id.btn_settingss);
        settingsAltButton.setOnClickListener(this);

		refreshButton = (Button) findViewById(R.id.btn_refresh);
		refreshButton.setOnClickListener(this);

		exitButton = (Button) findViewById(R.id.btn_exit);
		exitButton.setOnClickListener(this);
		
		
		
		updateProgress = new ProgressDialog(this);
		updateProgress.setIndeterminate(true);
		updateProgress.setMessage("Updating Channels List...");
		updateProgress.setCancelable(false);
		
		View pdView= View.inflate(this, R.layout.alert_title, null);
		((TextView)pdView.findViewById(R.id.txtTitle)).setText("Please Wait ... ");
		updateProgress.setCustomTitle(pdView);

		// Same rule as onResume: a trimmed length of four uses the default drawable, and anything
		// else is loaded as a URI.
		if (bg.trim().length() != 4) {
			try {
				Bitmap bmp = MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.parse(bg));
				backgroundView.setImageBitmap(bmp);
			} catch (IOException e) {
				setDefaultBackground();
				e.printStackTrace();
			}
		} else {
			setDefaultBackground();
		}
		// This activity is published in the static appContext before the categories fragment is
		// created.
		MyApplication.appContext = this;
		showCategories();
		// The expiry value from the AccountInfo singleton is shown exactly as stored.
		String expiry_date = AccountInfo.getInstance().expireDate;
		Toast.makeText(this, "Your account expires on : " + expiry_date, Toast.LENGTH_LONG).show();


        setupToolbar();

        // Load Categories
        CategoryDatabase cd = new CategoryDatabase(this);
        // Categories are loaded through a separate CategoryDatabase instance, not the shared
        // session.
        cd.loadCategories();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// Every branch falls through to the superclass call at the end, whether or not it handled
		// the item.
		if (id == R.id.action_settings) {
            settingsButton.performClick();
		}else if(id == R.id.action_exit){
			confirmExit();
		}
        else if (id == R.id.action_favorites) {
            Intent intent = new Intent(getApplicationContext(), AFChannelsActivity.class);
            // REQUEST -2 matches the satellite key in dispatchKeyEvent; the all-channels item
            // below sends -1.
            intent.putExtra("REQUEST", -2);
            startActivity(intent);
        }else if(id == R.id.action_refresh){
			confirmUpdate();
		}
		else if(id == R.id.action_all_channels){
            Intent intent = new Intent(getApplicationContext(), AFChannelsActivity.class);
            intent.putExtra("REQUEST", -1);
            startActivity(intent);
		}
		else if(id == R.id.action_logout){
			// Logout sets remember_me to "no" and empties activation_code in the session before
			// finishing this screen.
			MyApplication.session.setValue("remember_me" , "no");
			MyApplication.session.setValue("activation_code" , "");
			finish();
		}
		else if(id == R.id.action_movies){
			Intent intent = new Intent(this, MoviesActivity.class);
			startActivity(intent);
		}
        else if(id == R.id.action_search ){

            // Search opens AFChannelsActivity without any REQUEST extra.
            Intent intent = new Intent(getApplicationContext(), AFChannelsActivity.class);
            startActivity(intent);

        }
        else if (id == R.id.action_lock) {
            // A MODE 0 password dialog comes first. Only an accepted password opens
            // LockedCategoriesDialog, and confirming that dialog rebuilds the categories fragment
            // so the change shows at once.
            PasswordDialog passwordDialogFragment = new PasswordDialog();
            Bundle bundle = new Bundle();
            bundle.putInt("MODE", 0);
            passwordDialogFragment.setArguments(bundle);
            passwordDialogFragment.setResultListener(new PasswordDialog.PasswordResultListener() {
                @Override
                public void onResult(boolean allowed) {
                    if (allowed) {
                        LockedCategoriesDialog lockedCategoryDialog = new LockedCategoriesDialog();
                        lockedCategoryDialog.setOnConfirmListener(new LockedCategoriesDialog.LockedConfirmListener() {
                            @Override
                            public void onConfirm() {
                                showCategories();
                            }
                        });
                        lockedCategoryDialog.show(getSupportFragmentManager(), "lock_packages");
                    } else {
                        Toast.makeText(MoviesMainActivity.this, "Wrong Password", Toast.LENGTH_LONG).show();
                    }
                }
            });
            passwordDialogFragment.show(getSupportFragmentManager(), "password_fragment");
        }
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Applied again on resume so a background picked in settings appears on return.
		String bg = MyApplication.session.getValue("bg");
		if (bg.trim().length() != 4) {
			try {
				Bitmap bmp = MediaStore.Images.Media.getBitmap(this.getContentResolver(), Uri.parse(bg));
				backgroundView.setImageBitmap(bmp);
			} catch (IOException e) {
				setDefaultBackground();
				e.printStackTrace();
			}
		} else {
			setDefaultBackground();
		}
	}

}
