/*
 * Base handler for native view types: it supplies the common view properties, wires touch, focus
 * and resize listeners, and tears views down. postCreate registers a CompositeTouchListener under
 * the object's id, and listen later finds that composite by id to add or drop the touch event
 * listener, so postCreate must run first. Resize listening registers and unregisters a layout
 * change listener through the same registry. destroy works depth first through registered
 * children, then detaches the view and drops its registry entry and listeners.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.view

import android.annotation.SuppressLint
import android.support.annotation.CallSuper
import android.view.View
import android.view.ViewGroup
import com.eclipsesource.tabris.android.ListenerRegistry
import com.eclipsesource.tabris.android.ObjectRegistry
import com.eclipsesource.tabris.android.TabrisActivity
import com.eclipsesource.tabris.android.TabrisContext
import com.eclipsesource.tabris.android.internal.nativeobject.ObjectHandler
import com.eclipsesource.tabris.android.internal.nativeobject.Property
import com.eclipsesource.tabris.android.internal.toolkit.util.ListenEventTester
import com.eclipsesource.tabris.android.internal.toolkit.view.CompositeTouchListener
import com.eclipsesource.tabris.android.internal.toolkit.view.LayoutChangeListener
import com.eclipsesource.tabris.android.internal.toolkit.view.TouchEventTouchListener
import com.eclipsesource.tabris.android.internal.toolkit.view.ViewUtil
import com.eclipsesource.v8.V8Object

abstract class ViewHandler<T : View>(private val tabrisContext: TabrisContext) : ObjectHandler<T> {

  private val objectRegistry: ObjectRegistry
    get() = tabrisContext.objectRegistry
  private val listenerRegistry: ListenerRegistry
    get() = tabrisContext.listenerRegistry
  /**
   * Built lazily on first access, so the property objects aren't created while the handler is
   * constructed.
   */
  override val properties: List<Property<*, *>> by lazy {
    listOf(
        AbsoluteBoundsProperty(tabrisContext),
        BackgroundProperty,
        BackgroundImageProperty(tabrisContext),
        BoundsProperty,
        CornerRadiusProperty,
        ElevationProperty,
        EnabledProperty,
        HighlightOnTouchProperty(tabrisContext),
        LayoutDataProperty,
        OpacityProperty,
        PaddingProperty,
        ParentProperty(tabrisContext),
        TransformProperty,
        VisibleProperty
    )
  }

  override fun call(nativeObject: T, method: String, properties: V8Object): Any? {
    return super.call(nativeObject, method, properties)
  }

  @SuppressLint("ClickableViewAccessibility")
  @CallSuper
  override fun postCreate(id: String, view: T) {
    // The shared focus tracking listener becomes the composite's first member and also receives
    // focus changes.
    val focusTrackingListener = tabrisContext.widgetToolkit.focusTrackingListener
    val listener = CompositeTouchListener()
    // Registered under the id so listenTouch can look up this same composite later.
    listenerRegistry.registerListener(id, listener)
    listener.addListener(focusTrackingListener)
    view.setOnTouchListener(listener)
    view.onFocusChangeListener = focusTrackingListener
  }

  @CallSuper
  override fun listen(id: String, view: T, event: String, listen: Boolean) {
    // Events that are neither touch events nor "resize" are ignored here.
    if (event in touchEvents) listenTouch(id, view, event, listen)
    else if (event == "resize") listenResize(id, view, listen)
  }

  private fun listenTouch(id: String, view: T, event: String, touch: Boolean) {
    if (touchEventTester.requiresListener(event, touch)) {
      val listener = listenerRegistry.findListener(id, CompositeTouchListener::class.java)
      // At most one touch event listener is added per composite, however many touch events are
      // listened to.
      if (!listener.contains(TouchEventTouchListener::class.java)) {
        // Safe cast: a context that isn't a TabrisActivity is passed on as null.
        listener.addListener(TouchEventTouchListener(view.context as? TabrisActivity, view))
      }
      // A clickable view consumes the down event, so the later move and up events reach it.
      view.isClickable = true
    } else if (touchEventTester.needsToRemoveListener(event, touch, objectRegistry.getRemoteObject(id))) {
      listenerRegistry
          .findListener(id, CompositeTouchListener::class.java)
          .removeListeners(TouchEventTouchListener::class.java)
      // Clickable is cleared only if ViewUtil, given both registries, says so.
      if (ViewUtil(objectRegistry, listenerRegistry).shouldRemoveClickable(view)) {
        view.isClickable = false
      }
    }
  }

  private fun listenResize(id: String, view: T, resize: Boolean) {
    if (resize) {
      // Hard cast: the view's context must be a TabrisActivity, or this throws ClassCastException.
      val listener = LayoutChangeListener(view.context as TabrisActivity)
      view.addOnLayoutChangeListener(listener)
      listenerRegistry.registerListener(id, listener)
    } else {
      // The resize listener is removed from the registry and detached from the view in one step.
      view.removeOnLayoutChangeListener(listenerRegistry.unregisterListener(id, LayoutChangeListener::class.java))
    }
  }

  @CallSuper
  override fun destroy(view: T) {
    // Children go first, so each is destroyed through its own handler while still attached.
    if (view is ViewGroup) {
      destroyChildren(view)
    }
    ((view.parent) as? ViewGroup)?.removeView(view)
    // Views without a remote object skip unregistration and listener removal.
    objectRegistry.getRemoteObjectForObject(view)?.id?.let {
      objectRegistry.unregister(it)
      listenerRegistry.unregisterAllListeners(it)
    }
  }

  /**
   * Children are collected into a list before any destroy runs, since each destroy removes its
   * child from this group and would shift live indexes. Children without a registry entry are
   * skipped, and an operator registered for the type takes precedence over the type's object
   * handler.
   */
  protected fun destroyChildren(viewGroup: ViewGroup) {
    (viewGroup.childCount - 1 downTo 0).map { viewGroup.getChildAt(it) }.forEach { childView ->
      objectRegistry.getEntryByObject(childView)?.let { entry ->
        tabrisContext.operatorRegistry[entry.type]
            ?.destroy(childView)
            ?: tabrisContext
                .objectHandlerRegistry.findByType(entry.type)
                ?.destroy(childView)
      }
    }
  }

  /**
   * Declared after the members that use them, but initialized during construction, before any
   * listen call.
   */
  private val touchEvents = arrayOf("touchStart", "touchMove", "touchEnd", "touchCancel", "longpress")
  private val touchEventTester = ListenEventTester(touchEvents)
}
