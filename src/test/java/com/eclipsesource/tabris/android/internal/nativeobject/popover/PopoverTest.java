/*
 * Runs a small JS app through TestApp that creates a popover holding a composite, opens it and
 * logs its width. The tests then check the Android dialog, its window width and where the child
 * view sits. The second case repeats this at xhdpi density and drives close and destroy through
 * the bridge. Both cases read the dialog from Robolectric's latest-dialog shadow, so they rely on
 * the popover being opened during start.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.popover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import com.eclipsesource.tabris.android.ObjectRegistry;
import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PopoverTest {

  /**
   * The width 100.4 has a fraction, so the tests can show how it is rounded into window pixels and
   * which value is read back from JS.
   */
  private static final String POPOVER = "function main(b) {\n"
      + "  b.create('p', 'tabris.Popover', {width: 100.4});\n"
      + "  b.create('c', 'tabris.Composite', {parent: 'p', layoutData: {left: 0, top: 0, width: 50, height: 30}});\n"
      + "  b.call('p', 'open', {});\n"
      + "  console.log(b.get('p', 'width'));\n"
      + "}";

  @Test
  public void jsAppShowsPopoverWithItsWidthAndViews() {
    TabrisActivity activity = TestApp.start(POPOVER).get();
    ObjectRegistry registry = activity.getWidgetToolkit().getObjectRegistry();
    Dialog dialog = ShadowDialog.getLatestDialog();
    assertTrue(dialog.isShowing());
    // At the default density the scale is 1, so 100.4 units end up as a window 100 pixels wide.
    assertEquals(100, dialog.getWindow().getAttributes().width);
    View composite = registry.getObject("c", View.class);
    assertEquals(registry.getObject("p"), composite.getParent());
    assertEquals(50, composite.getWidth());
    // The console holds each logged line prefixed with its level; passing its text as the message
    // shows what was logged if the check fails.
    assertTrue(TestApp.console.toString(), TestApp.console.contains("LOG 100"));
  }

  @Test
  @Config(qualifiers = "xhdpi")
  public void widthIsKeptInWholePixelsCloseAndDestroyDismiss() {
    TabrisActivity activity = TestApp.start(POPOVER).get();
    ObjectRegistry registry = activity.getWidgetToolkit().getObjectRegistry();
    Dialog dialog = ShadowDialog.getLatestDialog();
    // At xhdpi the scale is 2, so 100.4 becomes 200.8 and the window gets 201 whole pixels;
    // reading the width back divides 201 by 2 and gives 100.5, not the 100.4 that was set.
    assertEquals(201, dialog.getWindow().getAttributes().width);
    assertTrue(TestApp.console.toString(), TestApp.console.contains("LOG 100.5"));

    TestApp.eval(activity, "bridge.call('p', 'close', {});");
    assertFalse(dialog.isShowing());

    // Reopening and destroying in one evaluation shows that destroy also dismisses the dialog, and
    // that it removes the child composite from the registry along with the popover.
    TestApp.eval(activity, "bridge.call('p', 'open', {}); bridge.destroy('p');");
    assertFalse(dialog.isShowing());
    assertNull(registry.getObject("p"));
    assertNull(registry.getObject("c"));
  }
}
