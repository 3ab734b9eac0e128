/*
 * Maps the protocol's action properties onto an Action object: the title is set directly, the
 * image is loaded through the widget toolkit's image provider and assigned when it arrives, and
 * the parent id is looked up in the object registry as a NavigationView. create makes a bare
 * Action and the property list fills it in afterwards. destroy detaches the action and then
 * removes its registry entry, which it finds from the action object itself because no id is passed
 * in.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.navigationview

import android.graphics.drawable.Drawable
import com.eclipsesource.tabris.android.TabrisContext
import com.eclipsesource.tabris.android.internal.ProtocolConstants.PROP_IMAGE
import com.eclipsesource.tabris.android.internal.ProtocolConstants.PROP_PARENT
import com.eclipsesource.tabris.android.internal.ProtocolConstants.PROP_TITLE
import com.eclipsesource.tabris.android.internal.nativeobject.ObjectHandler
import com.eclipsesource.tabris.android.internal.nativeobject.Property
import com.eclipsesource.tabris.android.internal.nativeobject.StringProperty
import com.eclipsesource.tabris.android.internal.nativeobject.V8ArrayProperty
import com.eclipsesource.tabris.android.internal.toolkit.Image
import com.eclipsesource.tabris.android.internal.toolkit.ImageProviderListenerAdapter
import com.eclipsesource.tabris.android.internal.toolkit.view.Action
import com.eclipsesource.v8.V8Object

/**
 * Handler for "tabris.Action". An action whose parent is a NavigationView is its toolbar's
 * navigation action, which sends "select" when clicked; a null parent or destroy takes it off.
 */
class ActionHandler(private val tabrisContext: TabrisContext) : ObjectHandler<Action> {

  override val type = "tabris.Action"

  override val properties: List<Property<*, *>> = listOf(
      StringProperty<Action>(PROP_TITLE, { action, title -> action.title = title }),
      V8ArrayProperty<Action>(PROP_IMAGE, { action, image ->
        if (image == null) {
          action.image = null
        } else {
          // The image tuple becomes a list of candidates for the provider, and only onImageLoaded
          // is overridden, so the action keeps its previous image until that callback runs.
          tabrisContext.widgetToolkit.imageProvider.load(Image.fromV8Array(image).toList(), object : ImageProviderListenerAdapter() {
            override fun onImageLoaded(drawable: Drawable) {
              action.image = drawable
            }
          })
        }
      }),
      StringProperty<Action>(PROP_PARENT, { action, id ->
        val navigationView = id?.let { tabrisContext.objectRegistry.getObject(it, NavigationView::class.java) }
        // A null id, or one for which getObject gives null, detaches the action instead of
        // attaching it to a toolbar.
        if (navigationView != null) {
          navigationView.toolbar.navigationAction = action
        } else {
          action.detach()
        }
      }))

  override fun create(id: String, properties: V8Object) = Action()

  override fun destroy(action: Action) {
    action.detach()
    // Unregistering needs the id, so it comes from the remote object registered for this action;
    // an action with no registry entry is only detached.
    tabrisContext.objectRegistry.getRemoteObjectForObject(action)?.id?.let { tabrisContext.objectRegistry.unregister(it) }
  }
}
