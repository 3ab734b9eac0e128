/*
 * Builds a navigation view holding a navigation action and two pages from a JavaScript app, then
 * checks the toolbar, the page stack and the registry while pages are pushed, popped and
 * destroyed. Pages change with timed transitions, so each step idles two seconds before checking
 * the final state. The first test covers push and pop in one step and the replacement of the
 * navigation action. The second shows that a popped page keeps its children until its transition
 * ends.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.navigationview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageButton;

import com.eclipsesource.tabris.android.ObjectRegistry;
import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.TestApp;
import com.eclipsesource.tabris.android.internal.toolkit.view.Page;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NavigationViewTest {

  /**
   * The view fills composite 'c'; action 'a' with an image becomes the navigation icon, and p1
   * then p2 are pushed, each with one child composite.
   */
  private static final String NAVIGATION = "function main(b) {\n"
      + "  b.create('ui', 'tabris.Ui', {});\n"
      + "  b.create('c', 'tabris.Composite', {parent: 'ui'});\n"
      + "  b.create('nv', 'tabris.NavigationView', {parent: 'c', layoutData: {left: 0, top: 0, right: 0, bottom: 0},"
      + " title: 'Home', titleTextColor: [255, 0, 0, 255]});\n"
      + "  b.create('a', 'tabris.Action', {title: 'Back', image: ['android-drawable://ic_pin_gray_24dp', null, null], parent: 'nv'});\n"
      + "  on('a', 'select');\n"
      + "  b.create('p1', 'tabris.Page', {parent: 'nv'});\n"
      + "  b.create('y', 'tabris.Composite', {parent: 'p1'});\n"
      + "  b.create('p2', 'tabris.Page', {parent: 'nv'});\n"
      + "  b.create('x', 'tabris.Composite', {parent: 'p2'});\n"
      + "}";

  @Test
  public void jsAppPushesAndPopsPagesAndGetsNavigationActionSelect() {
    TabrisActivity activity = TestApp.start(NAVIGATION).get();
    // Lets the push transitions finish.
    TestApp.idleFor(2000);
    ObjectRegistry registry = activity.getWidgetToolkit().getObjectRegistry();
    NavigationView navigationView = registry.getObject("nv", NavigationView.class);
    TabrisToolbar toolbar = navigationView.getToolbar();
    StackLayout stack = navigationView.getStackLayout();
    Page p1 = registry.getObject("p1", Page.class);
    Page p2 = registry.getObject("p2", Page.class);
    assertEquals("Home", toolbar.getTitle());
    assertEquals(Integer.valueOf(Color.RED), toolbar.getTitleColor());
    assertNotNull(toolbar.getNavigationIcon());
    assertEquals("Back", toolbar.getNavigationContentDescription());
    assertEquals(2, stack.getChildCount());
    // Only the top page is visible; the one below is hidden.
    assertEquals(View.INVISIBLE, p1.getVisibility());
    assertEquals(View.VISIBLE, p2.getVisibility());

    // popped and pushed in one step: the page below stays hidden
    TestApp.eval(activity, "bridge.destroy('p2'); bridge.create('p3', 'tabris.Page', {parent: 'nv'});");
    TestApp.idleFor(2000);
    assertEquals(2, stack.getChildCount());
    assertEquals(View.INVISIBLE, p1.getVisibility());
    assertNull(registry.getObject("p2"));
    // Destroying p2 also removed its child x.
    assertNull(registry.getObject("x"));
    TestApp.eval(activity, "bridge.destroy('p3');");
    TestApp.idleFor(2000);
    assertEquals(1, stack.getChildCount());
    // With p3 gone, p1 is on top and visible again.
    assertEquals(View.VISIBLE, p1.getVisibility());

    // the replaced navigation action is destroyed, its successor stays
    TestApp.eval(activity, "bridge.create('a2', 'tabris.Action', {image: ['android-drawable://ic_pin_gray_24dp', null, null],"
        + " parent: 'nv'}); on('a2', 'select'); bridge.destroy('a');");
    navigationButton(toolbar).performClick();
    assertTrue(TestApp.events(activity), TestApp.events(activity).contains("{\"id\":\"a2\",\"name\":\"select\""));
  }

  @Test
  public void popRemovesPageAndChildrenOnlyWhenTransitionEnds() {
    TabrisActivity activity = TestApp.start(NAVIGATION).get();
    TestApp.idleFor(2000);
    ObjectRegistry registry = activity.getWidgetToolkit().getObjectRegistry();
    NavigationView navigationView = registry.getObject("nv", NavigationView.class);
    StackLayout stack = navigationView.getStackLayout();
    Page p1 = registry.getObject("p1", Page.class);
    Page p2 = registry.getObject("p2", Page.class);

    // the page below the top is popped: the top stays, the popped page keeps its children until
    // its transition ends
    TestApp.eval(activity, "bridge.destroy('p1');");
    // The registry entry goes at once, but the view stays as the lowest child until its transition
    // ends.
    assertNull(registry.getObject("p1"));
    assertEquals(p1, stack.getChildAt(0));
    assertNotNull(registry.getObject("y"));
    TestApp.idleFor(2000);
    assertEquals(1, stack.getChildCount());
    assertEquals(p2, stack.getTopPage());
    assertEquals(View.VISIBLE, p2.getVisibility());
    // Once the transition ends, p1's child y is destroyed while the top page's child x stays.
    assertNull(registry.getObject("y"));
    assertNotNull(registry.getObject("x"));

    // a page with another parent is an ordinary child; null title color is the theme's again;
    // an action without parent leaves the toolbar
    TestApp.eval(activity, "bridge.create('p3', 'tabris.Page', {parent: 'c'});"
        + " bridge.set('nv', {titleTextColor: null}); bridge.set('a', {parent: null});");
    assertEquals(registry.getObject("c"), registry.getObject("p3", Page.class).getParent());
    // With a null title color the toolbar no longer uses red.
    assertNotEquals(Integer.valueOf(Color.RED), navigationView.getToolbar().getTitleColor());
    // The only action left the toolbar, so no navigation icon remains.
    assertNull(navigationView.getToolbar().getNavigationIcon());
    // destroying the navigation view destroys its pages and their children
    TestApp.eval(activity, "bridge.destroy('nv');");
    TestApp.idleFor(2000);
    assertNull(registry.getObject("p2"));
    assertNull(registry.getObject("x"));
    // None of these steps logged a warning.
    assertFalse(TestApp.console.toString(), TestApp.console.toString().contains("WARN"));
  }

  /**
   * Takes the first ImageButton child of the toolbar as the navigation button and fails the test
   * if there is none.
   */
  private static ImageButton navigationButton(TabrisToolbar toolbar) {
    for (int i = 0; i < toolbar.getChildCount(); i++) {
      if (toolbar.getChildAt(i) instanceof ImageButton) {
        return (ImageButton)toolbar.getChildAt(i);
      }
    }
    throw new AssertionError("no navigation button");
  }
}
