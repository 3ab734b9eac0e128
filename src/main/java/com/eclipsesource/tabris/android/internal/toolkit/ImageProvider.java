/*
 * Loads images for widgets through Picasso, starting from an image tuple of path, width, height
 * and an optional scale factor. The public load methods validate the tuple and turn the sizes into
 * pixels. An android-drawable resource is then resolved directly; any other path gets a registered
 * LoadImageTarget, a normalized URI and a scaled Picasso request aimed at that target. Targets
 * stay in a shared list until they report success or failure, and they remove themselves before
 * calling the listener. Data URIs are decoded in memory by a custom request handler, and shutdown
 * clears pending targets and stops Picasso.
 */
package com.eclipsesource.tabris.android.internal.toolkit;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;

import com.eclipsesource.tabris.android.R;
import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.internal.ParamCheck;
import com.eclipsesource.tabris.android.internal.http.OkHttpClientFactory;
import com.eclipsesource.tabris.android.internal.toolkit.util.OkHttp3Downloader;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.RequestHandler;
import com.squareup.picasso.Target;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;

public class ImageProvider {

  /**
   * Marker for a width or height that was not given; applyScaling compares against it to pick a
   * scaling mode.
   */
  public static final int UNDEFINED = Integer.MAX_VALUE;

  /**
   * Lets Picasso load "data:" URIs. For "data:image/png;base64,AAAA" the scheme-specific part is
   * split at its first comma into metadata "image/png;base64" and payload "AAAA".
   */
  private static class DataRequestHandler extends RequestHandler {

    @Override
    public boolean canHandleRequest( Request data ) {
      String scheme = data.uri.getScheme();
      return ( scheme != null && scheme.equals( "data" ) );
    }

    @Override
    public Result load( Request data, int exifRotation ) throws IOException {
      String schemeSpecificPart = data.uri.getSchemeSpecificPart();
      int dataTypeSeparatorIndex = schemeSpecificPart.indexOf( ',' );
      String metaData = schemeSpecificPart.substring( 0, dataTypeSeparatorIndex );
      String imageData = schemeSpecificPart.substring( dataTypeSeparatorIndex + 1, schemeSpecificPart.length() );
      boolean base64Encoded = metaData.endsWith( ";base64" );
      // An empty payload yields a null result instead of a decode attempt.
      return !TextUtils.isEmpty( imageData ) ? createResult( imageData, base64Encoded ) : null;
    }

    @NonNull
    private Result createResult( String imageData, boolean isBase64 ) {
      byte[] imageDataBytes = getDataBytes( imageData, isBase64 );
      // decodeByteArray returns null when the bytes are not a decodable image, and the result then
      // carries that null bitmap.
      Bitmap bitmap = BitmapFactory.decodeByteArray( imageDataBytes, 0, imageDataBytes.length );
      return new Result( bitmap, Picasso.LoadedFrom.MEMORY );
    }

    private byte[] getDataBytes( String imageData, boolean isBase64 ) {
      byte[] imageDataBytes;
      if( isBase64 ) {
        imageDataBytes = Base64.decode( imageData, Base64.DEFAULT );
      } else {
        // Without the base64 marker the payload text is used as raw bytes in the platform default
        // charset.
        imageDataBytes = imageData.getBytes();
      }
      return imageDataBytes;
    }
  }

  private static final String SCHEME_ANDROID_DRAWABLE = "android-drawable";

  private TabrisActivity activity;
  private Picasso picasso;
  private IAbsoluteUriBuilder uriBuilder;
  /**
   * Strong references to pending targets: Picasso keeps only weak references to a Target, so
   * without this list a target could be collected before its callbacks run.
   */
  private List<Target> targets;
  private int errorDrawableId;
  private OkHttp3Downloader downloader;

  public ImageProvider( TabrisActivity activity, IAbsoluteUriBuilder uriBuilder ) {
    this.activity = ParamCheck.notNull( activity, TabrisActivity.class );
    this.uriBuilder = ParamCheck.notNull( uriBuilder, IAbsoluteUriBuilder.class );
    // Only this constructor creates the downloader, so setOkHttpClient has an effect only on
    // instances built here.
    downloader = new OkHttp3Downloader( OkHttpClientFactory.createClient( activity ) );
    this.picasso = new Picasso.Builder( activity )
      .downloader( downloader )
      .addRequestHandler( new DataRequestHandler() )
      .build();
    init();
  }

  /**
   * Uses a prepared Picasso instance, so the downloader stays null and setOkHttpClient does
   * nothing.
   */
  ImageProvider( TabrisActivity activity, Picasso picasso, IAbsoluteUriBuilder uriBuilder ) {
    this.activity = ParamCheck.notNull( activity, TabrisActivity.class );
    this.picasso = ParamCheck.notNull( picasso, Picasso.class );
    this.uriBuilder = ParamCheck.notNull( uriBuilder, IAbsoluteUriBuilder.class );
    init();
  }

  private void init() {
    this.targets = new ArrayList<Target>();
    this.errorDrawableId = R.drawable.ic_warning_gray_48dp;
  }

  void setOkHttpClient( OkHttpClient client ) {
    if( downloader != null ) {
      downloader.setClient( client );
    }
  }

  public void load( List<Object> image, final ImageProviderListener loadImageListener ) {
    load( image, loadImageListener, ScaleMethod.DENSITY );
  }

  public void load( List<Object> image, final ImageProviderListener imageListener, ScaleMethod scaleMethod ) {
    validatedImageParam( image );
    ParamCheck.notNull( imageListener, ImageProviderListener.class );
    ParamCheck.notNull( scaleMethod, ScaleMethod.class );
    // Validation has already ensured that element 0 is a non-blank CharSequence and that elements
    // 1 and 2 are null or numbers.
    String url = image.get( 0 ).toString();
    int width = getSize( image, 1 );
    int height = getSize( image, 2 );
    float scale = getScaleFactor( image );
    load( url, width, height, scale, imageListener, scaleMethod );
  }

  /**
   * The fourth element is optional; when it is missing or not a number, the factor is 1.
   */
  private float getScaleFactor( List<Object> image ) {
    if (image.size() >= 4) {
      Object scaleFactor = image.get( 3 );
      if (scaleFactor instanceof Number) {
        return ((Number) scaleFactor).floatValue();
      }
    }
    return 1;
  }

  private int getSize( List<Object> image, int index ) {
    Object size = image.get( index );
    int result;
    if( size instanceof Number ) {
      // Numeric sizes go through the widget toolkit's density multiplication, and null maps to
      // UNDEFINED. For ["a.png", null, null] both sizes are UNDEFINED.
      result = activity.getWidgetToolkit().multiplyByDensityFactor( ((Number) size).intValue() );
    } else {
      result = UNDEFINED;
    }
    return result;
  }

  public void load( final String urlString, int width, int height, float scaleFactor, ImageProviderListener imageListener, ScaleMethod scaleMethod ) {
    Uri requestUri = Uri.parse( urlString );
    // Drawable resources bypass Picasso, and no target is registered for them.
    if( SCHEME_ANDROID_DRAWABLE.equals( requestUri.getScheme() ) ) {
      String identifierName = requestUri.getHost();
      loadFromResource( identifierName, imageListener );
    } else {
      // The target is registered with the caller's original string, before normalization, so its
      // URL matches what was passed in.
      LoadImageTarget target = registerLoadTarget( urlString, imageListener );
      requestUri = normalizeUri( urlString, requestUri );
      loadFromUri( requestUri, width, height, scaleFactor, target, scaleMethod );
    }
  }

  private Uri normalizeUri( String url, Uri requestUri ) {
    if( !requestUri.isAbsolute() ) {
      if( isLocalFile( url ) ) {
        requestUri = Uri.parse( "file://" + url );
      } else {
        requestUri = uriBuilder.build( url );
      }
    }
    return requestUri;
  }

  private void loadFromResource( String resName, ImageProviderListener loadImageListener ) {
    Resources resources = activity.getResources();
    try {
      // getIdentifier returns 0 for an unknown name, and getDrawable(0) then throws
      // NotFoundException, so missing resources end in the catch block with the warning drawable.
      int resId = resources.getIdentifier( resName, "drawable", activity.getPackageName() );
      Drawable drawable = resources.getDrawable( resId );
      // For resources the listener is called synchronously on the calling thread.
      loadImageListener.onImageLoaded( drawable );
    } catch( Resources.NotFoundException e ) {
      Drawable drawable = resources.getDrawable( errorDrawableId );
      loadImageListener.onImageFailed( drawable );
    }
  }

  @NonNull
  private LoadImageTarget registerLoadTarget( String urlString, ImageProviderListener loadImageListener ) {
    // The target gets the same list so it can remove itself when Picasso reports back.
    LoadImageTarget target = new LoadImageTarget( activity.getResources(), targets, urlString, loadImageListener );
    targets.add( target );
    return target;
  }

  private boolean isLocalFile( final String url ) {
    return url.startsWith( activity.getFilesDir().getAbsolutePath() )
        || url.startsWith( activity.getCacheDir().getAbsolutePath() );
  }

  private void loadFromUri( Uri requestUri, int width, int height, float scaleFactor, LoadImageTarget target, ScaleMethod scaleMethod ) {
    RequestCreator requestCreator = picasso.load( requestUri );
    applyScaling( requestCreator, width, height, scaleFactor, scaleMethod );
    requestCreator
        .error( errorDrawableId )
        .into( target );
  }

  private void applyScaling( RequestCreator requestCreator, int width, int height, float scaleFactor, ScaleMethod scaleMethod ) {
    // The sizes are already in pixels or UNDEFINED here. DENSITY and PHYSICAL scaling apply
    // only when both sizes are missing; otherwise the image is resized.
    boolean isUndefined = width == UNDEFINED && height == UNDEFINED;
    // Example: both sizes UNDEFINED with DENSITY and scale factor 2 installs a
    // DensityTransformation of 2.
    if( isUndefined && scaleMethod == ScaleMethod.DENSITY ) {
      requestCreator.transform( new DensityTransformation( scaleFactor ) );
    } else if( isUndefined && scaleMethod == ScaleMethod.PHYSICAL ) {
      DisplayMetrics displayMetrics = new DisplayMetrics();
      activity.getWindowManager().getDefaultDisplay().getMetrics( displayMetrics );
      // For PHYSICAL with display density 3.0 and scale factor 2 the transformation gets 1.5.
      // These results skip the memory cache.
      requestCreator.transform( new PhysicalTransformation( displayMetrics.density / scaleFactor ) );
      requestCreator.memoryPolicy( MemoryPolicy.NO_CACHE );
    } else {
      // Reached whenever at least one size is given. With width 200 and height UNDEFINED the
      // bounds are 200 by Integer.MAX_VALUE, and the image is fitted inside them.
      requestCreator
        .resize( width, height )
        .centerInside();
    }
  }

  /**
   * Accepts only 3 or 4 elements: a non-blank CharSequence path, then width and height that are
   * each null or a Number. The optional fourth element is not checked here, because getScaleFactor
   * falls back to 1 for non-numbers.
   */
  private static void validatedImageParam( List<Object> image ) {
    ParamCheck.notNull( image, List.class );
    if( image.size() < 3 || image.size() > 4 ) {
      throw new IllegalArgumentException( "An image has to be a 3 or 4 element tuple. Image is " + image );
    }
    Object pathObject = image.get( 0 );
    if( !( pathObject instanceof CharSequence ) ) {
      throw new IllegalArgumentException( "The path element is not of type String." );
    }
    String pathToImage = pathObject.toString().trim();
    if( pathToImage.length() == 0 ) {
      throw new IllegalArgumentException( "The image path is empty." );
    }
    Object width = image.get( 1 );
    if( width != null && !( width instanceof Number ) ) {
      throw new IllegalArgumentException( "The image width must be a number. Width is " + width );
    }
    Object height = image.get( 2 );
    if( height != null && !( height instanceof Number ) ) {
      throw new IllegalArgumentException( "The image height must be a number. Height is " + height );
    }
  }

  /**
   * Drops the strong references to pending targets, then shuts Picasso down.
   */
  void shutdown() {
    targets.clear();
    picasso.shutdown();
  }

  @VisibleForTesting
  public IAbsoluteUriBuilder getUriBuilder() {
    return uriBuilder;
  }

  public enum ScaleMethod {
    DENSITY,
    PHYSICAL
  }

  public interface ImageProviderListener {
    void onImageLoaded( Drawable drawable );
    void onImageFailed( Drawable errorDrawable );
  }
}
