/*
 * Shows a movie browser for one category: a four-column grid of movie posters beside a vertical
 * list of that category's sub-categories. onCreate reads the parent category from the launching
 * intent and asks one MovieListLoader for its movies and a second for its sub-categories. Each
 * loader's listener stores the delivered list in the field its adapter reads, then attaches and
 * refreshes that adapter. Clicking a sub-category row asks the movie loader again, so the same
 * listener replaces the grid's contents, and clicking a poster opens the details screen.
 */
package com.jalroza.fivestar;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Log;
import android.view.InputDevice;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.jalroza.sstt.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import me.grantland.widget.AutofitTextView;

public class MoviesListActivity extends FragmentActivity {
	Bundle savedState;
	private ImageView backgroundView;
	private MovieListLoader movieLoader;
	private MovieListLoader categoryLoader;
	private VolleySingleton volleyManager;
	private ImageLoader imageLoader;
	private RecyclerView movieRecycler;
	private List<MovieStream> movies;
	private MovieAdapter movieAdapter;
	private RecyclerView categoryRecycler;
	private List<Category> categories ;
	CategoryAdapter categoryAdapter;
	private int parentCategory =0;
	private void setDefaultBackground() {
		backgroundView.setImageResource(R.drawable.main_background);
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_movies_list);
		savedState = savedInstanceState;
		backgroundView = (ImageView) findViewById(R.id.activityBG);
		volleyManager = VolleySingleton.getInstance();
		imageLoader = VolleySingleton.getInstance().getImageLoader();
		movieRecycler = (RecyclerView)findViewById(R.id.rv_movies);
		// Four posters per row; the cell height is fixed in MovieHolder.
		movieRecycler.setLayoutManager(new GridLayoutManager(this, 4));
	
		//****************To Add Scrolling using mouse *************************
		movieRecycler.setOnGenericMotionListener(new View.OnGenericMotionListener() {

			@Override
			public boolean onGenericMotion(View v, MotionEvent ev) {

				// Only pointer-class sources such as a mouse move the list, 50 pixels per wheel
				// event. The listener returns true for every generic motion event, so none reach
				// the RecyclerView's own handling.
				if ((ev.getSource() & InputDevice.SOURCE_CLASS_POINTER) != 0) {
					switch (ev.getAction()) {
					case MotionEvent. ACTION_SCROLL: {

						// A negative vertical axis value (scrolling down) moves the content down
						// by 50 pixels; zero or a positive value moves it up.
						if (ev.getAxisValue(MotionEvent.AXIS_VSCROLL) < 0.0f) {

							movieRecycler.scrollBy(0, 50);

						} else {

							movieRecycler.scrollBy(0, -50);
						}

					}
					}
				}

				return true;
			}
		});
		//********************loading contents******************
		movieLoader = new MovieListLoader();
		// Sub-categories use their own loader instance, whose listener is set further down.
		categoryLoader = new MovieListLoader();
		// Starts empty; the grid's adapter is only attached once the loader delivers a list.
		movies= new ArrayList<>();
		movieAdapter = new MovieAdapter();
		// The category to show comes from the launcher's PARENT_CATEGORY extra, or 0 when the
		// extra is absent.
		parentCategory = this.getIntent().getIntExtra("PARENT_CATEGORY", 0);
		movieLoader.setStreamListener(new MovieListLoader.StreamListener() {
			
			@Override
			public void onStreamsLoaded(List<MovieStream> list) {
				// The field is replaced rather than filled, because MovieAdapter reads movies on
				// every count and bind.
				movies = list;
				Log.i("Movies Count", "" + list.size());
				// The grid stays empty until the first list arrives. Later loads, started by
				// sub-category clicks, come back through this same callback and replace the grid.
				movieRecycler.setAdapter(movieAdapter);
				movieAdapter.notifyDataSetChanged();
				
			}
		});
		
		//Load the movies of this category
		movieLoader.requestMovies(parentCategory);
		// **********Categories List Recycler*************
		categoryRecycler =(RecyclerView)findViewById(R.id.rv_sub_categories);
		categoryRecycler.setLayoutManager(new LinearLayoutManager(this));
		categoryAdapter = new CategoryAdapter();
		
		
		categoryRecycler.setOnGenericMotionListener(new View.OnGenericMotionListener() {

			@Override
			public boolean onGenericMotion(View v, MotionEvent ev) {

				if ((ev.getSource() & InputDevice.SOURCE_CLASS_POINTER) != 0) {
					switch (ev.getAction()) {
					case MotionEvent. ACTION_SCROLL: {

						if (ev.getAxisValue(MotionEvent.AXIS_VSCROLL) < 0.0f) {

							categoryRecycler.scrollBy(0, 50);

						} else {

							categoryRecycler.scrollBy(0, -50);
						}

					}
					}
				}

				return true;
			}
		});
		categories = new ArrayList<>();
		categoryLoader.setCategoryListener(new MovieListLoader.CategoryListener() {
			
			@Override
			public void onCategoriesLoaded(List<Category> list) {
				// The delivered list itself is modified. An entry for the parent category, named
				// from the PARENT_NAME extra, is inserted at index 0, so the first row reloads the
				// parent's own movies.
				categories = list;
				//Add parent
				Category mainCat = new Category();
				mainCat.id = parentCategory;
				mainCat.name = MoviesListActivity.this.getIntent().getStringExtra("PARENT_NAME");
				categories.add(0, mainCat);
				categoryRecycler.setAdapter(categoryAdapter);
				categoryAdapter.notifyDataSetChanged();
				
			}
		});
		categoryLoader.requestSubCategories(parentCategory);
		
		
		
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_channels, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings item is consumed without doing anything.
		if (id == R.id.action_settings)
			return true;
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Adapter for the sub-category list. It reads the activity's categories field directly, so its
	 * count and rows follow whatever list the loader last stored there.
	 */
	class CategoryAdapter extends RecyclerView.Adapter {
		public CategoryHolder createCategoryHolder(ViewGroup parent, int viewType) {
			View v = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.categories_side_list_item, parent, false);
			return new CategoryHolder(v);
		}

		public void bindCategoryHolder(CategoryHolder holder, int position) {
			holder.bind(categories.get(position));
		}

		@Override
		public int getItemCount() {
			return categories.size();
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			bindCategoryHolder((CategoryHolder) holder, position);
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return createCategoryHolder(parent, viewType);
		}
	}

	/**
	 * Row holder for one sub-category; it keeps the bound Category so a click knows which id to
	 * load.
	 */
	private class CategoryHolder extends RecyclerView.ViewHolder implements
			View.OnClickListener {
		private TextView nameView;
		private LinearLayout root;
		
		private Category category;
		

		public CategoryHolder(View itemView) {
			super(itemView);
			nameView = (TextView) itemView.findViewById(R.id.txt_channel_name);
			root=(LinearLayout)itemView.findViewById(R.id.root);
			root.setOnClickListener(this);
			// Focusing a row, for example with a D-pad, marks its name view selected; nothing here
			// clears that when focus leaves.
			root.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						nameView.setSelected(true);

					}

				}
			});

		}

		private void bind(Category category) {
			this.category = category;
			nameView.setText(category.name);
		}

		@Override
		public void onClick(View view) {
			
			// Reloads only the grid, through the shared movie loader; the sub-category list is
			// left as it is.
			loadMovies(category.id);
			

		}
	}
	/**
	 * Adapter for the poster grid; like CategoryAdapter, it reads the activity's movies field on
	 * each call.
	 */
	class MovieAdapter extends RecyclerView.Adapter {

		public MovieHolder createMovieHolder(ViewGroup parent, int viewType) {
			View v = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.channel_list_item, parent, false);
			return new MovieHolder(v);
		}

		public void bindMovieHolder(MovieHolder holder, int position) {
			holder.bind(movies.get(position));

		}

		@Override
		public int getItemCount() {
			return movies.size();
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			bindMovieHolder((MovieHolder) holder, position);

		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return createMovieHolder(parent, viewType);
		}
	}
	/**
	 * Poster cell holder. posterRequest keeps the pending Volley request so that a rebind can
	 * cancel it.
	 */
	private class MovieHolder extends RecyclerView.ViewHolder implements
			View.OnClickListener {
		public ImageView poster;
		public AutofitTextView titleView;
		private MovieStream movie;
		public int position =0;
		public ImageLoader.ImageContainer posterRequest;
				
		

		public MovieHolder(View itemView) {
			super(itemView);
			poster = (ImageView) itemView.findViewById(R.id.image);
			// Every poster is 500 pixels tall and fills the cell's width.
			poster.getLayoutParams().height = 500 ;
			poster.getLayoutParams().width = FrameLayout.LayoutParams.MATCH_PARENT ;
			titleView = (AutofitTextView) itemView.findViewById(R.id.txtTitle);
			FrameLayout fr = (FrameLayout)itemView.findViewById(R.id.holder);
			// The frame gets full width, wrap-content height and 5-pixel top and bottom margins,
			// and it serves as the click target.
			FrameLayout.LayoutParams p= new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			p.setMargins(0, 5, 0, 5);
			fr.setLayoutParams(p);
			fr.setOnClickListener(this);
			

		}

		public void bind(MovieStream movieItem) {
			movie = movieItem;
			titleView.setText(movie.displayName);
			String iconValue = movie.icon ;
			// the poster of the movie this holder showed before must not arrive late over this one
			if (posterRequest != null) posterRequest.cancelRequest();
			// An icon that starts with "http" is fetched through Volley; any other value is
			// treated as Base64-encoded image bytes.
			if(iconValue.startsWith("http"))
			{
			
				// The activity's shared imageLoader field is fetched again from the singleton on
				// each bind.
				imageLoader = volleyManager.getImageLoader();
				posterRequest = imageLoader.get(iconValue,
					      new ImageLoader.ImageListener() {
					    @Override
					    public void onResponse(final ImageLoader.ImageContainer response,
					        boolean isImmediate) {
					        // When the image isn't cached, Volley's ImageLoader first calls this
					        // with isImmediate true and a null bitmap. That clears the poster
					        // until a second call brings the real bitmap.
					        poster.setImageBitmap(response.getBitmap());

					    }

					    // A failed load leaves the view showing whatever image it already had.
					    @Override
					    public void onErrorResponse(VolleyError error) {

					       
					    }
					});
			}
			else
			{
				
				try {
					
					// Base64.decode throws IllegalArgumentException on malformed text, and the
					// catch below then clears the poster. Bytes that are not a decodable image
					// make decodeByteArray return null, which also clears it.
					byte[] decodedString = Base64.decode(iconValue, Base64.DEFAULT);
				    Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
				    poster.setImageBitmap(decodedByte);
				} catch(Exception e) {
					poster.setImageBitmap(null);
				}
			}
			

		}

		@Override
		public void onClick(View v) {
			// The icon extra is passed on exactly as stored, either a URL or Base64 text.
			Intent intent = new Intent(MoviesListActivity.this, MovieDetailsActivity.class);
			intent.putExtra("MOVIE_ID", movie.id);
			intent.putExtra("MOVIE_TITLE", movie.displayName);
			intent.putExtra("MOVIE_IMAGE_URL", movie.icon);
			intent.putExtra("MOVIE_URL", movie.url);
			MoviesListActivity.this.startActivity(intent);
			
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The "bg" session value is read again on every resume, so a background changed elsewhere
		// shows on return. A trimmed length of exactly four uses the default drawable. Any other
		// value is parsed as a URI and loaded through MediaStore, with the default used on
		// IOException.
		String bg = MyApplication.session.getValue("bg");
		if (bg.trim().length() != 4) {
			try {
				Bitmap bmp = MediaStore.Images.Media.getBitmap(
						this.getContentResolver(), Uri.parse(bg));
				backgroundView.setImageBitmap(bmp);
			} catch (IOException e) {
				setDefaultBackground();
				e.printStackTrace();
			}
		} else {
			setDefaultBackground();
		}
	}
	private void loadMovies(int catId)
	{
		// Results arrive through the StreamListener set in onCreate, not through a return value.
		movieLoader.requestMovies(catId);
		
	}

	
	@Override
	public void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);

	}

}
