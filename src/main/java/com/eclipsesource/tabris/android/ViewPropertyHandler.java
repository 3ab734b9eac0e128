/*
 * Applies and reads the generic properties shared by all native views. set walks every key of the
 * given Properties and sends each known key to its setter; unknown keys are skipped, so subclasses
 * that must call super can handle their own keys. Layout data is turned into
 * TabrisConstraintLayout.LayoutParams and pushed to the parent layout, while transform, padding,
 * elevation, corner radius and bounds are converted between device-independent units and pixels
 * with the widget toolkit's density factor. Keys are applied in the iteration order of getAll(),
 * and setLayoutData reads the view's current parent, so its effect depends on whether parent was
 * applied first.
 */
package com.eclipsesource.tabris.android;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Outline;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.v4.view.ScrollingView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.HorizontalScrollView;

import com.eclipsesource.tabris.android.internal.nativeobject.composite.Composite;
import com.eclipsesource.tabris.android.internal.nativeobject.view.AbsoluteBoundsProperty;
import com.eclipsesource.tabris.android.internal.nativeobject.view.BackgroundPropertyKt;
import com.eclipsesource.tabris.android.internal.toolkit.ImageProvider;
import com.eclipsesource.tabris.android.internal.toolkit.ImageProviderListenerAdapter;
import com.eclipsesource.tabris.android.internal.toolkit.util.ColorUtil;
import com.eclipsesource.tabris.android.internal.toolkit.util.ImageUtil;
import com.eclipsesource.tabris.android.internal.toolkit.util.ThemeUtil;
import com.eclipsesource.tabris.android.internal.toolkit.util.ViewTreeVisitor;
import com.eclipsesource.tabris.android.internal.toolkit.view.CompositeTouchListener;
import com.eclipsesource.tabris.android.internal.toolkit.view.ShowTouchListener;
import com.eclipsesource.tabris.android.internal.toolkit.view.TabrisConstraintLayout;
import com.eclipsesource.tabris.android.internal.toolkit.view.TabrisConstraintLayout.LayoutParams;
import com.eclipsesource.tabris.android.internal.toolkit.view.TabrisRippleDrawable;
import com.eclipsesource.tabris.android.internal.toolkit.view.ViewUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static com.eclipsesource.tabris.android.internal.ParamCheck.notNull;

public class ViewPropertyHandler<T extends View> extends PropertyHandlerAdapter<T> {

  /**
   * Needed for theme attribute and color lookups and to build the touch listeners used for
   * highlighting.
   */
  private final Activity activity;
  private final TabrisContext tabrisContext;

  public ViewPropertyHandler(Activity activity, TabrisContext tabrisContext) {
    this.activity = notNull(activity, Activity.class);
    this.tabrisContext = notNull(tabrisContext, TabrisContext.class);
  }

  @Override
  @CallSuper
  public void set(@NonNull T object, @NonNull Properties properties) {
    // Each key present is applied, even when its value is null; several setters treat a null value
    // as a reset.
    for (String propertyKey : properties.getAll().keySet()) {
      applyProperty(propertyKey, properties, object);
    }
  }

  private void applyProperty(String propertyKey, Properties properties, T view) {
    switch (propertyKey) {
      case "parent":
        setParent(view, properties);
        break;
      case "layoutData":
        setLayoutData(view, properties);
        break;
      case "background":
        setBackground(view, properties);
        break;
      case "backgroundImage":
        setBackgroundImage(view, properties);
        break;
      case "enabled":
        setEnabled(view, properties);
        break;
      case "visible":
        setVisible(view, properties);
        break;
      case "opacity":
        setOpacity(view, properties);
        break;
      case "transform":
        setTransform(view, properties);
        break;
      case "highlightOnTouch":
        setHighlightOnTouch(view, properties);
        break;
      case "cornerRadius":
        setCornerRadius(view, properties);
        break;
      case "elevation":
        setElevation(view, properties);
        break;
      case "padding":
        setPadding(view, properties);
        break;
      default:
        break;
    }
  }

  /**
   * Detaching first means a view is never added to two parents; a null parent id only detaches it.
   */
  protected void setParent(T view, Properties properties) {
    removeParent(view);
    String parentId = properties.getString("parent");
    if (parentId != null) {
      setParent(view, parentId);
    }
  }

  private void removeParent(T view) {
    ViewParent parent = view.getParent();
    if (parent instanceof ViewGroup) {
      ((ViewGroup) parent).removeView(view);
    }
  }

  private void setParent(T view, String parentId) {
    ObjectRegistry objectRegistry = getTabrisContext().getObjectRegistry();
    ViewGroup parent = objectRegistry.getObject(parentId, ViewGroup.class);
    if (parent == null) {
      // A parent id that does not resolve to a ViewGroup in the object registry is reported with
      // both the id and the view.
      throw new RuntimeException("Can not find view parent with id " + parentId + " for view " + view);
    }
    parent.addView(view);
  }

  protected void setLayoutData(T view, Properties properties) {
    Properties layoutData = properties.getProperties("layoutData");
    // Inside a scrolling parent the layout data is ignored and the view keeps its current layout
    // params.
    if (!hasScrollableParent(view)) {
      LayoutParams layoutParams = new LayoutParams(
          LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
      Map<String, Object> layoutDataMap = layoutData.getAll();
      // Side values arrive as raw objects: a Number is an offset from the parent, a List holds a
      // neighbor id or percentage first and a pixel offset second.
      applyLeft(layoutParams, layoutDataMap.get("left"));
      applyRight(layoutParams, layoutDataMap.get("right"));
      applyTop(layoutParams, layoutDataMap.get("top"));
      applyBottom(layoutParams, layoutDataMap.get("bottom"));
      applyBaseline(layoutParams, layoutData);
      // Width and height must run after the four sides, because they decide MATCH_CONSTRAINT from
      // the attachments set above.
      applyWidth(layoutParams, layoutData);
      applyHeight(layoutParams, layoutData);
      // Centering runs last and overwrites the horizontal or vertical side constraints set by
      // applyLeft/applyRight or applyTop/applyBottom.
      applyCenterX(layoutParams, layoutData);
      applyCenterY(layoutParams, layoutData);
      // The parent is updated before the params are set on the view, so guidelines built from the
      // old params are dropped first.
      updateParent(view, layoutParams);
      view.setLayoutParams(layoutParams);
      // Nested composites recompute their children's params, since those may depend on this view's
      // new layout.
      refreshChildComposites(view);
    }
  }

  private boolean hasScrollableParent(T view) {
    ViewParent parent = view.getParent();
    return parent instanceof ScrollingView || parent instanceof HorizontalScrollView;
  }

  /**
   * Only a TabrisConstraintLayout parent gets guidelines rebuilt; other parents just receive the
   * params through setLayoutParams.
   */
  private void updateParent(T view, LayoutParams layoutParams) {
    ViewParent parent = view.getParent();
    if (parent instanceof TabrisConstraintLayout) {
      TabrisConstraintLayout parentLayout = (TabrisConstraintLayout) parent;
      parentLayout.removeGuidelines(view);
      parentLayout.applyLayoutParams(view, layoutParams);
    }
  }

  /**
   * Each Composite reached by ViewTreeVisitor from this view reapplies its children's layout
   * params; non-composite views skip the walk.
   */
  private void refreshChildComposites(T view) {
    if (view instanceof Composite) {
      ViewTreeVisitor.accept(view, new ViewTreeVisitor.ViewTypeVisitor<Composite>(Composite.class) {
        @Override public void doVisit(Composite view) {
          view.applyChildLayoutParams();
        }
      });
    }
  }

  /**
   * A missing target width (wrap content) becomes MATCH_CONSTRAINT, stretching between the sides,
   * when both sides are attached: to the parent, to a neighbor or at a percentage. An explicit 0
   * stays.
   */
  private void applyWidth(LayoutParams layoutParams, Properties layoutData) {
    layoutParams.targetWidth = getDimension(layoutData, "width");
    boolean leftAttached = layoutParams.leftToLeft == LayoutParams.PARENT_ID
        || layoutParams.leftNeighborWidgetId != null
        || layoutParams.leftMarginPercent != 0;
    boolean rightAttached = layoutParams.rightToRight == LayoutParams.PARENT_ID
        || layoutParams.rightNeighborWidgetId != null
        || layoutParams.rightMarginPercent != 0;
    if (layoutParams.targetWidth == LayoutParams.WRAP_CONTENT && leftAttached && rightAttached) {
      layoutParams.targetWidth = LayoutParams.MATCH_CONSTRAINT;
    }
  }

  private void applyHeight(LayoutParams layoutParams, Properties layoutData) {
    // Same rule as applyWidth, applied to the top and bottom attachments.
    layoutParams.targetHeight = getDimension(layoutData, "height");
    boolean topAttached = layoutParams.topToTop == LayoutParams.PARENT_ID
        || layoutParams.topNeighborWidgetId != null
        || layoutParams.topMarginPercent != 0;
    boolean bottomAttached = layoutParams.bottomToBottom == LayoutParams.PARENT_ID
        || layoutParams.bottomNeighborWidgetId != null
        || layoutParams.bottomMarginPercent != 0;
    if (layoutParams.targetHeight == LayoutParams.WRAP_CONTENT && topAttached && bottomAttached) {
      layoutParams.targetHeight = LayoutParams.MATCH_CONSTRAINT;
    }
  }

  /**
   * Missing value gives WRAP_CONTENT, 0 gives the EXPLICIT_ZERO marker so it is not mistaken for
   * wrap content, anything else is scaled and rounded: 50 at density 2 gives 100 px.
   */
  private int getDimension(Properties layoutData, String property) {
    int result = LayoutParams.WRAP_CONTENT;
    Float dimension = layoutData.getFloat(property);
    if (dimension != null) {
      if (dimension == 0) {
        result = LayoutParams.EXPLICIT_ZERO;
      } else {
        result = Math.round(getTabrisContext().getWidgetToolkit().multiplyByDensityFactor(dimension));
      }
    }
    return result;
  }

  /**
   * Each extractor returns its neutral value (null, UNSET or 0) for shapes it does not recognize,
   * so one side object fills all four fields consistently.
   */
  private void applyLeft(LayoutParams layoutParams, Object layoutData) {
    layoutParams.leftNeighborWidgetId = getNeighborWidgetId(layoutData);
    layoutParams.leftToLeft = getParentResId(layoutData);
    layoutParams.leftMargin = getMarginPixel(layoutData);
    layoutParams.leftMarginPercent = getMarginPercent(layoutData);
  }

  private void applyTop(LayoutParams layoutParams, Object layoutData) {
    layoutParams.topNeighborWidgetId = getNeighborWidgetId(layoutData);
    layoutParams.topToTop = getParentResId(layoutData);
    layoutParams.topMargin = getMarginPixel(layoutData);
    layoutParams.topMarginPercent = getMarginPercent(layoutData);
  }

  /**
   * The percentage is inverted so it counts from the left edge: 25% from the right becomes 0.75.
   */
  private void applyRight(LayoutParams layoutParams, Object layoutData) {
    layoutParams.rightNeighborWidgetId = getNeighborWidgetId(layoutData);
    layoutParams.rightToRight = getParentResId(layoutData);
    layoutParams.rightMargin = getMarginPixel(layoutData);
    layoutParams.rightMarginPercent = invertMarginPercent(getMarginPercent(layoutData));
  }

  /**
   * Bottom percentages are inverted like the right side: 10% from the bottom becomes 0.9.
   */
  private void applyBottom(LayoutParams layoutParams, Object layoutData) {
    layoutParams.bottomNeighborWidgetId = getNeighborWidgetId(layoutData);
    layoutParams.bottomToBottom = getParentResId(layoutData);
    layoutParams.bottomMargin = getMarginPixel(layoutData);
    layoutParams.bottomMarginPercent = invertMarginPercent(getMarginPercent(layoutData));
  }

  /**
   * Only a List whose first element is text yields a neighbor id; a number there is a percentage
   * instead.
   */
  private String getNeighborWidgetId(Object layoutData) {
    String result = null;
    if (layoutData instanceof List) {
      List layoutDataList = (List) layoutData;
      if (layoutDataList.size() > 0) {
        Object widgetId = layoutDataList.get(0);
        if (widgetId instanceof CharSequence) {
          result = widgetId.toString();
        }
      }
    }
    return result;
  }

  // 0 attaches to the parent, -1 means no parent constraint
  private int getParentResId(Object layoutData) {
    // A plain Number or a List starting with 0, such as [0, 10], attaches the side to the parent.
    int result = LayoutParams.UNSET;
    if (layoutData instanceof Number) {
      result = LayoutParams.PARENT_ID;
    } else if (layoutData instanceof List && ((List) layoutData).size() >= 1) {
      Object parentType = ((List) layoutData).get(0);
      if (parentType instanceof Number && ((Number) parentType).intValue() == 0) {
        result = LayoutParams.PARENT_ID;
      }
    }
    return result;
  }

  /**
   * The offset is a plain Number or the second List element; [x, 8] at density 3 gives 24 px. Zero
   * skips the toolkit and returns 0.
   */
  private int getMarginPixel(Object layoutData) {
    float result = 0F;
    if (layoutData instanceof Number) {
      result = ((Number) layoutData).floatValue();
    } else if (layoutData instanceof List && ((List) layoutData).size() >= 2) {
      Object marginPixel = ((List) layoutData).get(1);
      if (marginPixel instanceof Number) {
        result = ((Number) marginPixel).floatValue();
      }
    }
    return result != 0 ? Math.round(getTabrisContext().getWidgetToolkit().multiplyByDensityFactor(result)) : 0;
  }

  /**
   * A numeric first List element is a percentage turned into a fraction: 50 becomes 0.5. A
   * neighbor id or plain Number gives 0.
   */
  private float getMarginPercent(Object layoutData) {
    float result = 0F;
    if (layoutData instanceof List && ((List) layoutData).size() >= 1) {
      Object marginPercent = ((List) layoutData).get(0);
      if (marginPercent instanceof Number) {
        result = ((Number) marginPercent).floatValue() / 100F;
      }
    }
    return result;
  }

  private float invertMarginPercent(float marginPercent) {
    // 0 stays 0 so "no percentage" is kept; otherwise 0.25 becomes 0.75.
    return marginPercent != 0F ? Math.abs(marginPercent - 1) : 0F;
  }

  private void applyBaseline(LayoutParams layoutParams, Properties layoutData) {
    // Null when no baseline key is present, which clears any baseline neighbor.
    layoutParams.baselineNeighborWidgetId = layoutData.getString("baseline");
  }

  private void applyCenterX(LayoutParams layoutParams, Properties layoutData) {
    if (layoutData.hasProperty("centerX")) {
      // The offset is doubled and placed on one side only, because a view constrained to both
      // parent edges is centered in the space left after margins: 10 dp at density 2 gives 40 px
      // left margin, moving the center 20 px right.
      int marginX = getMarginPixel(layoutData.get("centerX")) * 2;
      // MATCH_CONSTRAINT_WRAP keeps a stretched width at its content size, so centering does not
      // widen the view.
      layoutParams.matchConstraintDefaultWidth = LayoutParams.MATCH_CONSTRAINT_WRAP;
      layoutParams.leftToLeft = LayoutParams.PARENT_ID;
      layoutParams.rightToRight = LayoutParams.PARENT_ID;
      layoutParams.leftMargin = marginX > 0 ? marginX : 0;
      // A negative offset goes to the right margin instead, shifting the view left.
      layoutParams.rightMargin = marginX < 0 ? -marginX : 0;
    }
  }

  private void applyCenterY(LayoutParams layoutParams, Properties layoutData) {
    if (layoutData.hasProperty("centerY")) {
      // Same doubling as centerX: -5 dp at density 2 gives a 20 px bottom margin, lifting the view
      // 10 px.
      int marginY = getMarginPixel(layoutData.get("centerY")) * 2;
      layoutParams.matchConstraintDefaultHeight = LayoutParams.MATCH_CONSTRAINT_WRAP;
      layoutParams.topToTop = LayoutParams.PARENT_ID;
      layoutParams.bottomToBottom = LayoutParams.PARENT_ID;
      layoutParams.topMargin = marginY > 0 ? marginY : 0;
      layoutParams.bottomMargin = marginY < 0 ? -marginY : 0;
    }
  }

  /**
   * Applies the transform to the view. Translations are multiplied by the density factor, scales are
   * applied as given and rotations are converted from radians to degrees.
   *
   * @param view       The view to be transformed
   * @param properties The properties holding transform information
   */
  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  protected void setTransform(T view, Properties properties) {
    // Missing or non-numeric entries fall back to identity values: 0 for translations and
    // rotations, 1 for scales.
    Properties transform = properties.getProperties("transform");
    float translationX = getFloat(transform, "translationX", 0.0f);
    float translationY = getFloat(transform, "translationY", 0.0f);
    float translationZ = getFloat(transform, "translationZ", 0.0f);
    view.setTranslationX(getTabrisContext().getWidgetToolkit().multiplyByDensityFactor(translationX));
    view.setTranslationY(getTabrisContext().getWidgetToolkit().multiplyByDensityFactor(translationY));
    // translationZ is only applied on Lollipop and later.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      view.setTranslationZ(getTabrisContext().getWidgetToolkit().multiplyByDensityFactor(translationZ));
    }
    view.setScaleX(getFloat(transform, "scaleX", 1.0f));
    view.setScaleY(getFloat(transform, "scaleY", 1.0f));
    view.setRotation(radiantToDegrees(getFloat(transform, "rotation", 0.0f)));
    view.setRotationX(radiantToDegrees(getFloat(transform, "rotationX", 0.0f)));
    view.setRotationY(radiantToDegrees(getFloat(transform, "rotationY", 0.0f)));
  }

  /**
   * Any Number type is accepted, so integer and double values from the property map both work.
   */
  private float getFloat(Properties transform, String key, float defaultValue) {
    Object value = transform.getAll().get(key);
    if (value instanceof Number) {
      return ((Number) value).floatValue();
    }
    return defaultValue;
  }

  private float radiantToDegrees(float angleRadiant) {
    // Converts radians to degrees, as View rotation expects degrees: π gives 180.
    return (float)(180.0f * angleRadiant / Math.PI);
  }

  protected void setOpacity(T view, Properties properties) {
    view.setAlpha(properties.getFloat("opacity"));
  }

  protected void setVisible(T view, Properties properties) {
    boolean visible = properties.getBoolean("visible");
    // Hidden views use INVISIBLE rather than GONE, so they still take their layout space.
    if (visible) {
      view.setVisibility(View.VISIBLE);
    } else {
      view.setVisibility(View.INVISIBLE);
    }
  }

  protected void setEnabled(T view, Properties properties) {
    view.setEnabled(properties.getBoolean("enabled"));
  }

  protected void setBackground(T view, Properties properties) {
    Properties background = properties.getProperties("background");
    // A null background removes the drawable; an unknown type leaves the current background in
    // place.
    if (background != null) {
      String type = background.getStringChecked("type");
      if (type.equals("color")) {
        view.setBackgroundColor(ColorUtil.colorTupleToInt(background.getList("color", Integer.class)));
      } else if (type.equals("linearGradient")) {
        view.setBackground(createLinearGradient(background));
      }
    } else {
      view.setBackground(null);
    }
  }

  protected Drawable createLinearGradient(Properties gradient) {
    // The angle arrives in whole degrees and is converted to radians: 90 gives π/2.
    double angle = gradient.getInteger("angle") * Math.PI / 180;
    List<List> colors = gradient.getList("colors", List.class);
    Drawable result = null;
    // Fewer than two colors yields null, which clears the background when passed to setBackground.
    if (colors.size() > 1) {
      int[] intColors = new int[colors.size()];
      List<Float> locations = new ArrayList<>(colors.size());
      for (int i = 0; i < colors.size(); i++) {
        List color = colors.get(i);
        // Each entry is a pair of color tuple and offset; the offset is kept only when it is a
        // Double, otherwise null is stored for that stop.
        intColors[i] = ColorUtil.colorTupleToInt((List<Integer>) color.get(0));

        Object offset = color.get(1);
        locations.add(i, offset instanceof Double ? ((Double)offset).floatValue() : null);
      }
      result = BackgroundPropertyKt.createGradientDrawable(angle, intColors, locations);
    }
    return result;
  }

  protected void setBackgroundImage(T view, Properties properties) {
    List<Object> backgroundImageData = properties.getList("backgroundImage", Object.class);
    // A null image list clears the background instead of loading.
    if (backgroundImageData == null) {
      view.setBackground(null);
    } else {
      loadImage(view, backgroundImageData);
    }
  }

  protected void loadImage(final T view, List<Object> backgroundImageData) {
    ImageProviderListenerAdapter imageListener = new ImageProviderListenerAdapter() {
      @Override
      public void onImageLoaded(Drawable drawable) {
        // Bitmaps are set to repeat in both directions so the image tiles over the whole view
        // rather than stretching.
        if (drawable instanceof BitmapDrawable) {
          BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
          bitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        }
        view.setBackground(drawable);
      }
    };
    getTabrisContext().getWidgetToolkit().getImageProvider().load(
        backgroundImageData, imageListener, ImageProvider.ScaleMethod.PHYSICAL);
  }

  protected void setHighlightOnTouch(T view, Properties properties) {
    // API 23 and later can show a ripple as the view foreground; older versions fall back to a
    // touch listener.
    Boolean enabled = properties.getBoolean("highlightOnTouch");
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      setShowTouchApi23(view, enabled);
    } else {
      setShowTouchPreApi23(view, enabled);
    }
  }

  @TargetApi(Build.VERSION_CODES.M)
  protected void setShowTouchApi23(T view, boolean enabled) {
    // The ripple uses the theme's colorControlHighlight, and the view is made clickable so presses
    // reach the drawable.
    if (enabled) {
      int colorResId = ThemeUtil.getAttrResId(activity, R.attr.colorControlHighlight);
      int color = activity.getResources().getColor(colorResId, activity.getTheme());
      view.setForeground(new TabrisRippleDrawable(color));
      view.setClickable(true);
      // Focus is dropped only for non-text views; an EditText must stay focusable for input.
      if (!(view instanceof EditText)) {
        view.setFocusable(false);
      }
    } else {
      view.setForeground(null);

      ViewUtil viewUtil = new ViewUtil(tabrisContext.getObjectRegistry(), tabrisContext.getListenerRegistry());
      // Clickable is cleared only when ViewUtil reports nothing else depends on it, such as
      // registered listeners.
      if (viewUtil.shouldRemoveClickable(view)) {
        view.setClickable(false);
      }

      if (!(view instanceof EditText)) {
        view.setFocusable(true);
      }
    }
  }

  protected void setShowTouchPreApi23(T view, boolean enabled) {
    // The ShowTouchListener is added to the view's CompositeTouchListener; disabling removes every
    // ShowTouchListener from it.
    if (enabled) {
      CompositeTouchListener compositeListener = getCompositeTouchListener(view);
      ShowTouchListener showTouchListener = new ShowTouchListener(activity, tabrisContext);
      compositeListener.addListener(showTouchListener);
    } else {
      getCompositeTouchListener(view).removeListeners(ShowTouchListener.class);
    }
  }

  /**
   * The listener is found by the view's remote object id in the listener registry.
   */
  private CompositeTouchListener getCompositeTouchListener(T view) {
    ObjectRegistry objectRegistry = tabrisContext.getObjectRegistry();
    RemoteObject remoteObject = objectRegistry.getRemoteObjectForObject(view);
    String id = remoteObject.getId();
    return getTabrisContext().getListenerRegistry().findListener(id, CompositeTouchListener.class);
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  protected void setCornerRadius(T view, Properties properties) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      Float radius = properties.getFloat("cornerRadius");
      // A null radius resets clipping and outline; a zero radius keeps the outline but turns
      // clipping off.
      if (radius != null) {
        final float cornerRadius = getTabrisContext().getWidgetToolkit().multiplyByDensityFactor(radius);
        view.setClipToOutline(radius > 0);
        view.setOutlineProvider(new ViewOutlineProvider() {
          @Override
          public void getOutline(View view, Outline outline) {
            // The rounded rect is built from the view's size each time an outline is requested, so
            // it follows resizes.
            outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), cornerRadius);
          }
        });
      } else {
        view.setClipToOutline(false);
        view.setOutlineProvider(null);
      }
    }
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  protected void setElevation(T view, Properties properties) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      Float elevation = properties.getFloat("elevation");
      // A null elevation resets it to 0.
      elevation = elevation != null ? elevation : 0F;
      view.setElevation(getTabrisContext().getWidgetToolkit().multiplyByDensityFactor(elevation));
    }
  }

  private void setPadding(T view, Properties properties) {
    Properties padding = properties.getProperties("padding");
    // Sides missing from the padding map keep their current padding.
    view.setPadding(
        getPadding(padding, "left", view.getPaddingLeft()),
        getPadding(padding, "top", view.getPaddingTop()),
        getPadding(padding, "right", view.getPaddingRight()),
        getPadding(padding, "bottom", view.getPaddingBottom()));
  }

  private int getPadding(Properties padding, String key, int defaultValue) {
    Float pixel = padding.getFloat(key);
    // Given values are scaled and rounded: 8 at density 1.5 gives 12 px.
    return pixel != null
        ? Math.round(getTabrisContext().getWidgetToolkit().multiplyByDensityFactor(pixel))
        : defaultValue;
  }

  @CallSuper
  @Override
  public Object get(@NonNull T object, @NonNull String property) {
    Object result = null;
    // Unknown properties return null, leaving them for subclasses.
    switch (property) {
      case "bounds":
        result = getBounds(object);
        break;
      case "background":
        result = getBackground(object);
        break;
      case "backgroundImage":
        result = getBackgroundImage(object);
        break;
      case "absoluteBounds":
        result = getAbsoluteBounds(object);
        break;
      default:
        break;
    }
    return result;
  }

  protected Object getBackground(T view) {
    Object result = null;
    Drawable background = view.getBackground();
    // Only plain color backgrounds are reported; gradients and images give null here.
    if (background instanceof ColorDrawable) {
      ColorDrawable colorDrawable = (ColorDrawable) background;
      result = ColorUtil.intToColorTuple(colorDrawable.getColor());
    }
    return result;
  }

  protected Object getBackgroundImage(T view) {
    Drawable background = view.getBackground();
    return ImageUtil.drawableToImageTuple(getTabrisContext().getWidgetToolkit(), background);
  }

  protected Object getBounds(T view) {
    // Left, top, width and height relative to the parent, converted back to device-independent
    // units.
    return Arrays.asList(
        divideToFloat(view.getLeft()),
        divideToFloat(view.getTop()),
        divideToFloat(view.getWidth()),
        divideToFloat(view.getHeight()));
  }

  protected Object getAbsoluteBounds(T view) {
    return new AbsoluteBoundsProperty(tabrisContext).get(view);
  }

  private float divideToFloat(float value) {
    // Inverse of the density scaling used by the setters: 200 px at density 2 gives 100.
    return getTabrisContext().getWidgetToolkit().divideByDensityFactor(value);
  }

  protected TabrisContext getTabrisContext() {
    return tabrisContext;
  }

  protected Activity getActivity() {
    return activity;
  }

}
