/*
 * Holds string constants in four groups: property keys, event names, pseudo-event names and one
 * custom-data key. The class has no state and no instances; callers read the fields statically.
 * Each field is a compile-time constant, so Java copies its value into every class that uses it,
 * and changing a value means recompiling all of those classes. Several fields in different groups
 * share one value, so code that looks up by string alone cannot tell which constant produced a
 * key.
 */
package com.eclipsesource.tabris.android.internal;

public class ProtocolConstants {

  /**
   * The constructor is private and empty so no instance can be made. The fields are meant to be
   * read as static fields only.
   */
  private ProtocolConstants() {
    // prevent instantiation
  }

  // properties
  public final static String PROP_ID = "id";
  /**
   * Every key here is case-sensitive. String.equals and switch on a String compare exactly, so
   * "checked" and "Checked" count as different keys.
   */
  public final static String PROP_CHECKED = "checked";
  public final static String PROP_OPTIONS = "options";
  public final static String PROP_CHECKED_TINT_COLOR = "checkedTintColor";
  /**
   * The four edge keys and the two center keys are separate values. A map keyed by them can
   * therefore hold all six at once without one overwriting another.
   */
  public final static String PROP_LEFT = "left";
  public final static String PROP_RIGHT = "right";
  public final static String PROP_TOP = "top";
  public final static String PROP_BOTTOM = "bottom";
  public final static String PROP_CENTER_X = "centerX";
  public final static String PROP_CENTER_Y = "centerY";
  public final static String PROP_MAX_LINES = "maxLines";
  public final static String PROP_BUTTON = "button";
  public final static String PROP_BUTTONS = "buttons";
  /**
   * PROP_LOAD holds the same "load" as EVENT_LOAD. A comparison against the string "load" matches
   * both, and only the surrounding context tells them apart.
   */
  public final static String PROP_LOAD = "load";
  public final static String PROP_COUNT = "count";
  public final static String PROP_FILES_DIR = "filesDir";
  public final static String PROP_CACHE_DIR = "cacheDir";
  public final static String PROP_TEXT = "text";
  public final static String PROP_WIDTH = "width";
  public final static String PROP_HEIGHT = "height";
  public final static String PROP_BOUNDS = "bounds";
  public final static String PROP_VENDOR = "vendor";
  public final static String PROP_X = "x";
  public final static String PROP_Y = "y";
  public final static String PROP_PADDING = "padding";
  public final static String PROP_TEXT_COLOR = "textColor";
  /**
   * The field name and its value differ: the value is "language", not "deviceLanguage". Searching
   * for the value finds this constant only under that shorter spelling.
   */
  public final static String PROP_DEVICE_LANGUAGE = "language";
  public final static String PROP_PLATFORM = "platform";
  public final static String PROP_TYPE = "type";
  public final static String PROP_MAX_CHARS = "maxChars";
  public final static String PROP_INDEX = "index";
  public final static String PROP_END = "end";
  public final static String PROP_START = "start";
  public final static String PROP_DIRECTION = "direction";
  public final static String PROP_NEXT = "next";
  public final static String PROP_TIME = "time";
  public final static String PROP_DATE = "date";
  public final static String PROP_MAXIMUM = "maximum";
  public final static String PROP_MINIMUM = "minimum";
  public final static String PROP_TARGET = "target";
  /**
   * PROP_BACKGROUND and EVENT_BACKGROUND both hold "background". Equal literals are interned, so
   * the two fields refer to the same String object.
   */
  public final static String PROP_BACKGROUND = "background";
  public final static String PROP_SELECTION = "selection";
  public final static String PROP_SELECTABLE = "selectable";
  public final static String PROP_EDITABLE = "editable";
  public final static String PROP_LINE_SPACING = "lineSpacing";
  public final static String PROP_HIGHLIGHT_ON_TOUCH = "highlightOnTouch";
  public final static String PROP_CORNER_RADIUS = "cornerRadius";
  public final static String PROP_REFRESH_INDICATOR = "refreshIndicator";
  public final static String PROP_ITEM_COUNT = "itemCount";
  public final static String PROP_ITEM = "item";
  public final static String PROP_FINISHED = "finished";
  /**
   * PROP_ERROR holds the same "error" as EVENT_ERROR. A string switch cannot have both as separate
   * case labels, because duplicate case constants do not compile.
   */
  public final static String PROP_ERROR = "error";
  public final static String PROP_REFRESH_ENABLED = "refreshEnabled";
  public final static String PROP_ITEMS = "items";
  public final static String PROP_COLUMN_COUNT = "columnCount";
  public final static String PROP_PARENT = "parent";
  public final static String PROP_SEARCH = "search";
  /**
   * PROP_MESSAGE and EVENT_MESSAGE share the value "message". A switch can list only one of them
   * as a case.
   */
  public final static String PROP_MESSAGE = "message";
  public final static String PROP_REASON = "reason";
  public final static String PROP_VISIBLE = "visible";
  public final static String PROP_RESOURCE_BASE_URL = "resourceBaseUrl";
  public final static String PROP_INIT_SCRIPT = "initScript";
  public final static String PROP_PROPERTIES = "properties";
  public final static String PROP_IMAGE = "image";
  public final static String PROP_SELECTION_INDEX = "selectionIndex";
  public final static String PROP_ITERATION_COUNT = "iterationCount";
  public final static String PROP_PLACEMENT_PRIORITY = "placementPriority";
  public final static String PROP_ALIGNMENT = "alignment";
  public final static String PROP_MODEL = "model";
  /**
   * PROP_CUSTOM_DATA and PROP_DATA are two names for the one value "data". Either can replace the
   * other in any comparison, and a map keyed by both holds only one entry.
   */
  public final static String PROP_CUSTOM_DATA = "data";
  public final static String PROP_DATA = "data";
  public final static String PROP_KEY = "key";
  public final static String PROP_REVEAL_PASSWORD = "revealPassword";
  public final static String PROP_ENTER_KEY_TYPE = "enterKeyType";
  public final static String PROP_TAB_MODE = "tabMode";
  public final static String PROP_PAGING = "paging";
  public final static String PROP_ENABLED = "enabled";
  /**
   * The X and Y scroll-state keys differ only in the axis letter.
   * "scrollXState".equals("scrollYState") is false, so both can be stored side by side.
   */
  public final static String PROP_SCROLL_X_STATE = "scrollXState";
  public final static String PROP_SCROLL_Y_STATE = "scrollYState";
  public final static String PROP_ACTIVE = "active";
  public final static String PROP_TRANSLATION_X = "translationX";
  public final static String PROP_TRANSLATION_Y = "translationY";
  public final static String PROP_TRANSLATION_Z = "translationZ";
  public final static String PROP_ROTATION_X = "rotationX";
  public final static String PROP_ROTATION_Y = "rotationY";
  public final static String PROP_ROTATION = "rotation";
  public final static String PROP_ELEVATION = "elevation";
  public final static String PROP_STATE = "state";
  public final static String PROP_OFFSET_X = "offsetX";
  public final static String PROP_OFFSET_Y = "offsetY";
  public final static String PROP_FINGERS = "fingers";
  public final static String PROP_TOUCHES = "touches";
  public final static String PROP_ABSOLUTE_X = "absoluteX";
  public final static String PROP_ABSOLUTE_Y = "absoluteY";
  public final static String PROP_VELOCITY = "velocity";
  /**
   * Adding "Changed" to this value gives EVENT_ORIENTATION_CHANGED: "orientation" + "Changed"
   * equals "orientationChanged".
   */
  public final static String PROP_ORIENTATION = "orientation";
  public final static String PROP_SPEED = "speed";
  public final static String PROP_ZOOM_ENABLED = "zoomEnabled";
  public final static String PROP_CHANGE = "change";
  public final static String PROP_ANIMATE = "animate";
  public final static String PROP_SUCCESS = "success";
  public final static String PROP_ORIGIN = "origin";
  public final static String PROP_TINT_COLOR = "tintColor";
  /**
   * The four track and thumb color keys pair On and Off inside the camelCase value. For example,
   * "trackOnColor" and "trackOffColor" differ only in that middle part.
   */
  public final static String PROP_TRACK_ON_COLOR = "trackOnColor";
  public final static String PROP_TRACK_OFF_COLOR = "trackOffColor";
  public final static String PROP_THUMB_ON_COLOR = "thumbOnColor";
  public final static String PROP_THUMB_OFF_COLOR = "thumbOffColor";
  public final static String PROP_KEYBOARD = "keyboard";
  public final static String PROP_CONTROL = "control";
  public final static String PROP_KEYS = "keys";
  public final static String PROP_KEY_SIZE = "keySize";
  public final static String PROP_EASING = "easing";
  public final static String PROP_DELAY = "delay";
  public final static String PROP_DURATION = "duration";
  public final static String PROP_REPEAT = "repeat";
  public final static String PROP_REVERSE = "reverse";
  public final static String PROP_FOCUSED = "focused";
  public final static String PROP_URL = "url";
  public final static String PROP_BINARY_TYPE = "binaryType";
  public final static String PROP_LENGTH_COMPUTABLE = "lengthComputable";
  public final static String PROP_TOTAL = "total";
  public final static String PROP_CODE = "code";
  public final static String PROP_WAS_CLEAN = "wasClean";
  public final static String PROP_BYTE_LENGTH = "byteLength";
  public final static String PROP_KEEP_FOCUS = "keepFocus";
  public final static String PROP_MARKUP_ENABLED = "markupEnabled";
  public final static String PROP_BASELINE = "baseline";
  public final static String PROP_ENCODING = "encoding";
  public final static String PROP_HTML = "html";
  public final static String PROP_MIN_DATE = "minDate";
  public final static String PROP_MAX_DATE = "maxDate";
  public final static String PROP_AUTO_PLAY = "autoPlay";
  public final static String PROP_CONTROLS_VISIBLE = "controlsVisible";
  public final static String PROP_SELECTED_IMAGE = "selectedImage";
  public final static String PROP_PROPOSALS = "proposals";
  public final static String PROP_DELTA_X = "deltaX";
  public final static String PROP_DELTA_Y = "deltaY";
  public final static String PROP_FIRST_VISIBLE_INDEX = "firstVisibleIndex";
  public final static String PROP_LAST_VISIBLE_INDEX = "lastVisibleIndex";
  public final static String PROP_CAN_GO_BACK = "canGoBack";
  public final static String PROP_CAN_GO_FORWARD = "canGoForward";
  public final static String PROP_METHOD = "method";
  public final static String PROP_HEADERS = "headers";
  public final static String PROP_RESPONSE_TYPE = "responseType";
  public final static String PROP_BUFFERED_AMOUNT = "bufferedAmount";
  /**
   * PROP_TIMEOUT and EVENT_TIMEOUT share "timeout". Only one of them can be a case label in the
   * same string switch.
   */
  public final static String PROP_TIMEOUT = "timeout";
  /**
   * The value is written entirely in lower case as "arraybuffer", unlike the camelCase keys around
   * it. A value spelled "arrayBuffer" is not equal to it.
   */
  public final static String PROP_ARRAY_BUFFER = "arraybuffer";
  public final static String PROP_RESPONSE = "response";
  public final static String PROP_MIN_ZOOM_LEVEL = "minZoomLevel";
  public final static String PROP_MAX_ZOOM_LEVEL = "maxZoomLevel";
  public final static String PROP_ZOOM_LEVEL = "zoomLevel";
  public final static String PROP_TRANSLATION = "translation";
  public final static String PROP_PATH = "path";

  public final static String PROP_SCREEN_HEIGHT = "screenHeight";
  public final static String PROP_SCREEN_WIDTH = "screenWidth";

  public final static String PROP_COOKIE = "cookie";
  public final static String PROP_HASH = "hash";

  public final static String PROP_OPACITY = "opacity";
  public final static String PROP_TRANSFORM = "transform";
  public final static String PROP_EXTENSIONS = "extensions";

  public final static String PROP_HORIZONTAL = "horizontal";

  /**
   * The value is split onto the next line only to keep the line short. It is still a single string
   * literal and a compile-time constant.
   */
  public final static String PROP_BOTTOM_TOOLBAR_HEIGHT =
      "bottomToolbarHeight";
  /**
   * Adding "Changed" to this value gives EVENT_TOP_TOOLBAR_HEIGHT_CHANGED: "topToolbarHeight" +
   * "Changed" equals "topToolbarHeightChanged".
   */
  public final static String PROP_TOP_TOOLBAR_HEIGHT = "topToolbarHeight";

  public final static String PROP_DISPLAY_MODE = "displayMode";
  public final static String PROP_TOOLBAR_COLOR = "toolbarColor";
  public final static String PROP_ACTION_COLOR = "actionColor";
  public final static String PROP_ACTION_TEXT_COLOR = "actionTextColor";
  public final static String PROP_TITLE_TEXT_COLOR = "titleTextColor";

  public final static String PROP_LOADING = "loading";
  public final static String PROP_LOADED = "loaded";

  public final static String PROP_SCALE_X = "scaleX";
  public final static String PROP_SCALE_Y = "scaleY";
  public final static String PROP_SCALE_FACTOR = "scaleFactor";

  public final static String PROP_OFFSET = "offset";

  public final static String PROP_TITLE = "title";

  public final static String PROP_FONT = "font";

  public final static String PROP_RESULT = "result";
  public final static String PROP_RECOGNIZED = "recognized";

  public final static String PROP_VERSION_ID = "versionId";
  public final static String PROP_JOB_NAME = "jobName";
  public final static String PROP_PROTOCOL = "protocol";
  public final static String PROP_APP_ID = "appId";
  public final static String PROP_VERSION = "version";
  public final static String PROP_SALT = "salt";
  public final static String PROP_SIGNATURES = "signatures";
  public final static String PROP_HASHES = "hashes";
  public final static String PROP_TRUSTED_CERTIFICATES = "trustedCertificates";
  public final static String PROP_PINNED_CERTIFICATES = "pinnedCertificates";

  public final static String PROP_UNLOCK_LEFT = "unlockLeft";
  public final static String PROP_UNLOCK_RIGHT = "unlockRight";
  public final static String PROP_LOCK_LEFT = "lockLeft";
  public final static String PROP_LOCK_RIGHT = "lockRight";
  /**
   * Like PROP_BOTTOM_TOOLBAR_HEIGHT, this declaration wraps its literal onto the next line. The
   * value stays one string.
   */
  public final static String PROP_DRAWER_ACTION_VISIBLE =
      "drawerActionVisible";
  public final static String PROP_TOOLBAR_VISIBLE = "toolbarVisible";
  public final static String PROP_TAB_BAR_LOCATION = "tabBarLocation";

  public final static String PROP_ABSOLUTE_BOUNDS = "absoluteBounds";

  public final static String PROP_TABRIS_JS_VERSION = "tabrisJsVersion";

  public final static String PROP_HOST = "host";
  public final static String PROP_SCALE_MODE = "scaleMode";

  public final static String PROP_AUTO_CORRECT = "autoCorrect";
  public final static String PROP_AUTO_CAPITALIZE = "autoCapitalize";

  public final static String PROP_SEND = "send";
  public final static String PROP_GO = "go";

  public final static String PROP_CONTENT_TYPE = "contentType";

  public final static String PROP_ON_RESULT = "onResult";
  public final static String PROP_ON_SUCCESS = "onSuccess";
  public final static String PROP_ON_ERROR = "onError";

  public final static String PROP_ACTIONS = "actions";

  /**
   * The order "static final" means exactly the same as the "final static" used elsewhere. Java
   * treats modifier order as irrelevant, so this field is a constant like the others.
   */
  public static final String PROP_LAYOUT_DATA = "layoutData";

  /**
   * PROP_DONE holds the same "done" as EVENT_DONE. Matching on the string alone cannot show
   * whether a property or an event was meant.
   */
  public final static String PROP_DONE = "done";

  public final static String PROP_FILE = "file";

  /**
   * Also declared as "static final". This changes nothing about how it is compiled or inlined.
   */
  public static final String PROP_PAGE_ANIMATION = "pageAnimation";

  public final static String PROP_CANCEL = "cancel";

  public final static String PROP_STYLE = "style";

  public final static String PROP_REMOVE = "remove";

  public final static String PROP_ADD = "add";

  public final static String PROP_BORDER_COLOR = "borderColor";

  public final static String PROP_ABORTED = "aborted";
  public final static String PROP_ALIAS = "alias";
  public final static String PROP_BACKGROUND_IMAGE = "backgroundImage";
  public final static String PROP_CHILDREN = "children";
  public final static String PROP_COLOR = "color";
  public final static String PROP_LINEAR_GRADIENT = "linearGradient";
  public final static String PROP_PASSWORD = "password";
  public final static String PROP_POSITION = "position";
  public final static String PROP_SCRIPT = "script";
  public final static String PROP_STRING = "string";
  public final static String PROP_THEME = "theme";
  public final static String PROP_VALUE = "value";
  public final static String PROP_WIDGET = "widget";

  // events
  public final static String EVENT_SELECT = "select";
  /**
   * The value "longpress" is all lower case, unlike camelCase events such as "backNavigation". A
   * value spelled "longPress" would not match it.
   */
  public final static String EVENT_LONG_PRESS = "longpress";
  /**
   * Only the field name carries the LOWER suffix; the value itself is just "refresh". The name is
   * what callers must use.
   */
  public final static String EVENT_REFRESH_LOWER = "refresh";
  public final static String EVENT_DOWNLOAD_PROGRESS = "downloadProgress";
  /**
   * EVENT_DONE repeats the value of PROP_DONE, as EVENT_ERROR and EVENT_TIMEOUT below repeat
   * PROP_ERROR and PROP_TIMEOUT.
   */
  public final static String EVENT_DONE = "done";
  public final static String EVENT_CLOSE = "close";
  public final static String EVENT_OPEN = "open";
  public final static String EVENT_BACK_NAVIGATION = "backNavigation";
  public final static String EVENT_CREATE_CELL = "createCell";
  public final static String EVENT_UPDATE_CELL = "updateCell";
  public final static String EVENT_SCROLL = "scroll";
  public final static String EVENT_FOCUS = "focus";
  public final static String EVENT_BLUR = "blur";
  public final static String EVENT_NAVIGATE = "navigate";
  public final static String EVENT_TIMEOUT = "timeout";
  public final static String EVENT_ERROR = "error";
  /**
   * The declaration wraps onto the next line, but the value is the one literal
   * "certificatesReceived".
   */
  public final static String EVENT_CERTIFICATES_RECEIVED =
      "certificatesReceived";
  public final static String EVENT_TERMINATE = "terminate";
  public final static String EVENT_COMPLETED = "completed";
  public final static String EVENT_RESIZE = "resize";
  public final static String EVENT_RUN = "run";

  public final static String EVENT_ACCEPT = "accept";
  public final static String EVENT_LOAD = "load";
  public final static String EVENT_MESSAGE = "message";

  /**
   * The value starts with a capital letter, "Swipe", while CUSTOM_DATA_SWIPE is "swipe".
   * String.equals treats the two as different; only equalsIgnoreCase would match them.
   */
  public final static String EVENT_SWIPE = "Swipe";
  public final static String EVENT_GESTURE = "gesture";
  public final static String EVENT_INPUT = "input";
  public final static String EVENT_REQUEST_INFO = "requestInfo";
  public static final String EVENT_PATCH_INSTALL = "patchInstall";
  public static final String EVENT_ZOOM = "zoom";
  /**
   * Adding "Changed" to PROP_STATE gives this value, and in the same way PROP_SPEED gives
   * EVENT_SPEED_CHANGED.
   */
  public final static String EVENT_STATE_CHANGED = "stateChanged";
  public final static String EVENT_SPEED_CHANGED = "speedChanged";

  // pseudo-events
  public static final String EVENT_TOUCH_START = "touchStart";
  /**
   * The four touch names share the "touch" prefix followed by Start, End, Move or Cancel. For
   * example, "touch" + "Move" equals "touchMove".
   */
  public static final String EVENT_TOUCH_END = "touchEnd";
  public static final String EVENT_TOUCH_MOVE = "touchMove";
  public static final String EVENT_TOUCH_CANCEL = "touchCancel";
  public static final String EVENT_FOREGROUND = "foreground";
  /**
   * EVENT_BACKGROUND repeats the value of PROP_BACKGROUND. Code that compares only strings sees
   * the two as the same.
   */
  public static final String EVENT_BACKGROUND = "background";
  public static final String EVENT_PAUSE = "pause";
  public static final String EVENT_RESUME = "resume";

  public static final String EVENT_ORIENTATION_CHANGED = "orientationChanged";

  /**
   * The value is PROP_TOP_TOOLBAR_HEIGHT followed by "Changed". The literal wraps onto the next
   * line but is a single string.
   */
  public static final String EVENT_TOP_TOOLBAR_HEIGHT_CHANGED =
      "topToolbarHeightChanged";

  // custom data
  public static final String CUSTOM_DATA_SWIPE = "swipe";
}
