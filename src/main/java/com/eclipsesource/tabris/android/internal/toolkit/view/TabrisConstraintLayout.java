package com.eclipsesource.tabris.android.internal.toolkit.view;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Guideline;
import android.util.AttributeSet;
import android.view.View;

import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.internal.toolkit.util.ActivityUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The container that places its children by their layoutData. The parent constraints and margins
 * of a child's {@link LayoutParams} are used as they are; its neighbour widget ids are resolved to
 * the view ids of those widgets, its percentages become guidelines and its target size becomes the
 * constraint size.
 */
public class TabrisConstraintLayout extends ConstraintLayout {

  /**
   * The guidelines made for a child's percentages, keyed by that child so they can go when it
   * leaves or its layoutData is applied again.
   */
  private final Map<View, List<Guideline>> guidelines = new HashMap<>();

  public TabrisConstraintLayout( Context context ) {
    super( context );
  }

  public TabrisConstraintLayout( Context context, AttributeSet attrs ) {
    super( context, attrs );
  }

  /**
   * The layoutData of a view may be set before the view has this parent, so it is applied when the
   * view is added.
   */
  @Override
  public void onViewAdded( View view ) {
    super.onViewAdded( view );
    // Guidelines added for percentages come through here too and are skipped.
    if( !( view instanceof Guideline ) && view.getLayoutParams() instanceof LayoutParams ) {
      // Old guidelines go first, so adding the view again does not leave a second set.
      removeGuidelines( view );
      applyLayoutParams( view, ( LayoutParams )view.getLayoutParams() );
    }
  }

  @Override
  public void removeView( View view ) {
    super.removeView( view );
    // The child's guidelines leave with it.
    removeGuidelines( view );
  }

  /**
   * Applies the layoutData of every child again, e.g. after neighbours changed.
   */
  public void applyChildLayoutParams() {
    // The children are copied first because applying layoutData adds and removes guidelines, which
    // shifts the child indices.
    List<View> children = new ArrayList<>();
    for( int i = 0; i < getChildCount(); i++ ) {
      children.add( getChildAt( i ) );
    }
    for( View child : children ) {
      if( !( child instanceof Guideline ) && child.getLayoutParams() instanceof LayoutParams ) {
        removeGuidelines( child );
        applyLayoutParams( child, ( LayoutParams )child.getLayoutParams() );
      }
    }
    requestLayout();
  }

  /**
   * Removes the guidelines that were made for the percentages of the given child.
   */
  public void removeGuidelines( View view ) {
    List<Guideline> viewGuidelines = guidelines.remove( view );
    if( viewGuidelines != null ) {
      for( Guideline guideline : viewGuidelines ) {
        super.removeView( guideline );
      }
    }
  }

  /**
   * Turns the layoutData fields of the params into constraints of the given child. Guidelines made
   * before for the child have to be removed first with {@link #removeGuidelines(View)}.
   */
  public void applyLayoutParams( View view, LayoutParams params ) {
    // Each side ends up constrained to a neighbour, to a new guideline, or UNSET, replacing what
    // an earlier call set. Left and right use vertical guidelines, top and bottom horizontal ones.
    params.leftToRight = getTargetId( view, params.leftNeighborWidgetId, params.leftMarginPercent, LayoutParams.VERTICAL );
    params.rightToLeft = getTargetId( view, params.rightNeighborWidgetId, params.rightMarginPercent, LayoutParams.VERTICAL );
    params.topToBottom = getTargetId( view, params.topNeighborWidgetId, params.topMarginPercent, LayoutParams.HORIZONTAL );
    params.bottomToTop = getTargetId( view, params.bottomNeighborWidgetId, params.bottomMarginPercent, LayoutParams.HORIZONTAL );
    // The baseline can only follow a neighbour, never a percentage.
    params.baselineToBaseline = getNeighborViewId( params.baselineNeighborWidgetId );
    // The size comes after the side constraints because an explicit 0 checks whether the view has
    // any constraint on that axis.
    applyWidth( params );
    applyHeight( params );
    // The layout reads the constraints resolved for the layout direction.
    params.resolveLayoutDirection( view.getLayoutDirection() );
  }

  // -2 wraps the content, -3 is an explicit 0, 0 stretches between the constraints
  private void applyWidth( LayoutParams params ) {
    if( params.targetWidth == LayoutParams.EXPLICIT_ZERO ) {
      // 0 would stretch, so an explicit 0 is 0% of the parent, which needs a horizontal constraint;
      // without one the view is at the left edge anyway.
      params.width = LayoutParams.MATCH_CONSTRAINT;
      // E.g. 0% of a 400 px wide parent gives a width of 0.
      params.matchConstraintDefaultWidth = LayoutParams.MATCH_CONSTRAINT_PERCENT;
      params.matchConstraintPercentWidth = 0;
      if( params.leftToLeft == LayoutParams.UNSET && params.leftToRight == LayoutParams.UNSET
          && params.rightToRight == LayoutParams.UNSET && params.rightToLeft == LayoutParams.UNSET )
      {
        params.leftToLeft = LayoutParams.PARENT_ID;
      }
    } else {
      params.width = params.targetWidth;
    }
  }

  /**
   * Same rules as applyWidth for the vertical axis; without a vertical constraint the view is
   * pinned to the top.
   */
  private void applyHeight( LayoutParams params ) {
    if( params.targetHeight == LayoutParams.EXPLICIT_ZERO ) {
      params.height = LayoutParams.MATCH_CONSTRAINT;
      params.matchConstraintDefaultHeight = LayoutParams.MATCH_CONSTRAINT_PERCENT;
      params.matchConstraintPercentHeight = 0;
      if( params.topToTop == LayoutParams.UNSET && params.topToBottom == LayoutParams.UNSET
          && params.bottomToBottom == LayoutParams.UNSET && params.bottomToTop == LayoutParams.UNSET )
      {
        params.topToTop = LayoutParams.PARENT_ID;
      }
    } else {
      params.height = params.targetHeight;
    }
  }

  /**
   * A neighbour is constrained to, else a percentage other than 0 gets a guideline to constrain
   * to; otherwise the side has no such constraint.
   */
  private int getTargetId( View view, String neighborWidgetId, float percent, int orientation ) {
    int result = LayoutParams.UNSET;
    if( neighborWidgetId != null ) {
      result = getNeighborViewId( neighborWidgetId );
    } else if( percent != 0 ) {
      result = createGuideline( view, percent, orientation );
    }
    return result;
  }

  /**
   * The neighbour is the view registered under the widget id; a view without an id gets one.
   */
  private int getNeighborViewId( String neighborWidgetId ) {
    int result = LayoutParams.UNSET;
    // A null widget id, an unknown one or one that is not a view leaves the side UNSET.
    if( neighborWidgetId != null ) {
      TabrisActivity activity = ActivityUtil.getTabrisActivity( this );
      if( activity != null ) {
        Object neighbor = activity.getWidgetToolkit().getObjectRegistry().getObject( neighborWidgetId );
        if( neighbor instanceof View ) {
          View neighborView = ( View )neighbor;
          if( neighborView.getId() == View.NO_ID ) {
            neighborView.setId( View.generateViewId() );
            // ConstraintLayout looks children up by the id they had when added. Without this, it
            // would add the sibling again during layout, re-applying its layoutData (new
            // guidelines) in the middle of that layout.
            if( neighborView.getParent() == this ) {
              super.onViewAdded( neighborView );
            }
          }
          result = neighborView.getId();
        }
      }
    }
    return result;
  }

  /**
   * Adds a guideline with a generated id at the given fraction of the parent and records it under
   * the child, so removeGuidelines can take it away. Each call adds a new one.
   */
  private int createGuideline( View view, float percent, int orientation ) {
    Guideline guideline = new Guideline( getContext() );
    guideline.setId( View.generateViewId() );
    ConstraintLayout.LayoutParams guidelineParams = new ConstraintLayout.LayoutParams( LayoutParams.WRAP_CONTENT,
                                                                                       LayoutParams.WRAP_CONTENT );
    guidelineParams.orientation = orientation;
    guidelineParams.guidePercent = percent;
    // addView goes through onViewAdded, which skips guidelines.
    addView( guideline, guidelineParams );
    List<Guideline> viewGuidelines = guidelines.get( view );
    if( viewGuidelines == null ) {
      viewGuidelines = new ArrayList<>();
      guidelines.put( view, viewGuidelines );
    }
    viewGuidelines.add( guideline );
    return guideline.getId();
  }

  /**
   * The layoutData of a child. The parent constraints (leftToLeft, rightToRight, topToTop,
   * bottomToBottom: 0 the parent, -1 none) and the margins are set directly; the other fields are
   * turned into constraints by {@link #applyLayoutParams(View, LayoutParams)}.
   */
  public static class LayoutParams extends ConstraintLayout.LayoutParams {

    /**
     * Distinct from MATCH_PARENT (-1), WRAP_CONTENT (-2) and MATCH_CONSTRAINT (0).
     */
    public static final int EXPLICIT_ZERO = -3;

    /**
     * In px; WRAP_CONTENT (-2) wraps the content, -3 is an explicit 0 and 0 stretches between the
     * constraints.
     */
    public int targetWidth;
    public int targetHeight;
    public String leftNeighborWidgetId;
    public String rightNeighborWidgetId;
    public String topNeighborWidgetId;
    public String bottomNeighborWidgetId;
    public String baselineNeighborWidgetId;
    /**
     * Fractions of the parent size measured from the left or top edge; 0 means none.
     */
    public float leftMarginPercent;
    public float rightMarginPercent;
    public float topMarginPercent;
    public float bottomMarginPercent;

    public LayoutParams( int width, int height ) {
      super( width, height );
      // applyLayoutParams derives width and height from the target, so the target has to survive
      // an explicit 0 turning width into MATCH_CONSTRAINT.
      targetWidth = width;
      targetHeight = height;
    }
  }
}
