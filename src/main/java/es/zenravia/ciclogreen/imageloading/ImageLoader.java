package es.zenravia.ciclogreen.imageloading;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import es.zenravia.ciclogreen.R;

/**
 * Class for loading images with Picasso library from a given URL with a given
 * default image.
 * 
 */
public class ImageLoader {

	/* Loads a default user image to an imageView if not possible to load the one in the URL */
	public static void loadDefaultUserImage(Context context, ImageView imageView, String url) {
		// Each load method below differs only in the drawable used as the default image.
		loadImage(context, imageView, url, R.drawable.default_user);
	}
	
	/* Loads a title image to an imageView if not possible to load the one in the URL */
	public static void loadTitleImage(Context context, ImageView imageView, String url) {
		loadImage(context, imageView, url, R.drawable.ciclogreen_title);
	}
	
	/* Loads a default booking image to an imageView if not possible to load the one in the URL */
	public static void loadDefaultBookingImage(Context context, ImageView imageView, String url) {
		loadImage(context, imageView, url, R.drawable.default_booking);
	}
	
	/* Loads a default challenges image to an imageView if not possible to load the one in the URL */
	public static void loadDefaultChallengesImage(Context context, ImageView imageView, String url) {
		loadImage(context, imageView, url, R.drawable.default_challenges);
	}
	
	/* Loads a default company image to an imageView if not possible to load the one in the URL */
	public static void loadDefaultCompanyImage(Context context, ImageView imageView, String url) {
		loadImage(context, imageView, url, R.drawable.default_company);
	}
	
	/* Loads a default news image to an imageView if not possible to load the one in the URL */
	public static void loadDefaultNewsImage(Context context, ImageView imageView, String url) {
		loadImage(context, imageView, url, R.drawable.default_news);
	}
	
	/* Loads a default rewards image to an imageView if not possible to load the one in the URL */
	public static void loadDefaultRewardsImage(Context context, ImageView imageView, String url) {
		loadImage(context, imageView, url, R.drawable.default_rewards);
	}
	
	/* Loads a default groups image to an imageView if not possible to load the one in the URL */
	public static void loadDefaultGroupsImage(Context context, ImageView imageView, String url) {
		loadImage(context, imageView, url, R.drawable.default_groups);
	}

	/*
	 * Loads an image from the given URL to the given imageView and if not possible loads the defaultImage 
	 */
	public static void loadImage(Context context, final ImageView imageView, String url, int defaultImage) {
		try {
			// Add host to ImageUrl if needed
			if(url != null && !url.contains("http")){
				// A URL without "http" anywhere in it is treated as a relative path on the image
				// host; any URL containing "http", even mid-string, is used unchanged.
				url = "https://images.example/"+url;
			}else if(url == null){
				// A null URL cannot be requested, so the default image is shown directly.
				Picasso.get().cancelRequest(imageView);
				imageView.setImageResource(defaultImage);
				return;
			}
			
			// Creates a request to download the remote object
			RequestCreator imageRequest = Picasso.get().load(url);
			// Set the default image for the request
			imageRequest.error(defaultImage);
			// Async action for downloading an image
			imageRequest.into(imageView);
	
		} catch (IllegalArgumentException ex) {
			ex.printStackTrace();
		} 
	}
}
