/*
 * Calls library handler classes and the other roles of merged classes directly, as their library
 * callers would, and checks what each emits or changes. It covers focus and size events sent to a
 * themed context's event dispatcher, a popup reacting to adapter changes, crop-menu icon tinting
 * and cancel, progress bar state, view-event binding and matching, and cookie parsing from a
 * CookieHandler. dispatched returns the events recorded by the dispatcher that ReactUtils gives
 * for a context.
 */
package ezsign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;

import com.dalnodor.tap.R;

import expo.modules.imagepicker.ExpoCropImageActivity;

import java.net.CookieHandler;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

import unnamed.Candidate;
import unnamed.CookieEntry;
import unnamed.CropMenuItemHandler;
import unnamed.CropOptions;
import unnamed.Criterion;
import unnamed.FocusEventForwarder;
import unnamed.HostView;
import unnamed.HttpUrlRef;
import unnamed.JsEvent;
import unnamed.ListPopup;
import unnamed.MenuEvent;
import unnamed.MultiplexAdapter;
import unnamed.PopupDataObserver;
import unnamed.ProgressBarContainer;
import unnamed.ReactUtils;
import unnamed.SizeChangeEvent;
import unnamed.ThemedContext;
import unnamed.ViewEventHandler;
import unnamed.ViewSizeEmitter;

/** The kept library handlers and the merged classes' other roles, called as their library callers call them. */
public class HandlersTest extends AppTest {
  private List<JsEvent> dispatched(ThemedContext context) {
    return ReactUtils.getEventDispatcher(context).events;
  }

  @Test
  public void focusChangeRunsDelegateThenSendsFocusOrBlur() {
    // A view made on this themed context has a surface, surface id 7, so its events can be
    // dispatched.
    ThemedContext context = new ThemedContext(host.reactContext, 7);
    View view = new View(context);
    view.setId(42);
    List<Boolean> seen = new ArrayList<>();
    FocusEventForwarder forwarder = new FocusEventForwarder();
    forwarder.delegate = (v, hasFocus) -> seen.add(hasFocus);
    forwarder.onFocusChange(view, true);
    forwarder.onFocusChange(view, false);
    // A view on the plain application context has no surface, so only the delegate sees this
    // change and no event is dispatched.
    forwarder.onFocusChange(new View(app), true); // no surface: the delegate only
    assertEquals(Arrays.asList(true, false, true), seen);
    List<JsEvent> events = dispatched(context);
    assertEquals(2, events.size());
    assertEquals("topFocus", events.get(0).getEventName());
    assertEquals("topBlur", events.get(1).getEventName());
    // The event's view tag is taken from the view id set above.
    assertEquals(42, ((com.facebook.react.uimanager.events.Event) events.get(1)).viewTag);
  }

  @Test
  public void dataChangeRefreshesShownPopupAndInvalidationDismisses() {
    int[] layouts = {0};
    // Counts requestLayout calls, which show when the popup re-laid its content.
    View content = new View(activity.get()) {
      @Override public void requestLayout() { layouts[0]++; super.requestLayout(); }
    };
    ListPopup popup = new ListPopup(content);
    ArrayAdapter<String> adapter = new ArrayAdapter<>(app, android.R.layout.simple_list_item_1);
    adapter.registerDataSetObserver(new PopupDataObserver(popup));
    adapter.notifyDataSetChanged();
    // A change while the popup is hidden must not request a layout, so this count is expected to
    // stay 0.
    int hidden = layouts[0];
    popup.window.showAtLocation(activity.get().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    int shown = layouts[0];
    adapter.notifyDataSetChanged();
    assertEquals(0, hidden);
    assertTrue(layouts[0] > shown);
    // Invalidating the data set dismisses the shown popup.
    adapter.notifyDataSetInvalidated();
    assertFalse(popup.window.isShowing());
  }

  /** A drawable that keeps its tint. */
  static final class Icon extends ColorDrawable {
    /**
     * Records the default colour of any tint list set, so the test can read which tint was
     * applied.
     */
    Integer tint;
    @Override public void setTintList(ColorStateList list) { tint = list.getDefaultColor(); }
  }

  @Test
  public void cropMenuTintsIconsOrCancels() {
    ExpoCropImageActivity crop = Robolectric.buildActivity(ExpoCropImageActivity.class).create().get();
    crop.cropImageOptions = new CropOptions();
    crop.cropImageOptions.iconColor = Color.RED;
    crop.primaryColor = Color.BLUE;
    RoboMenuItem item = new RoboMenuItem();
    item.setIcon(new Icon());
    // Kind 0 puts iconColor on the icon as an SRC_ATOP colour filter, kind 1 tints the icon with
    // primaryColor, and kind 2 cancels the crop and finishes the activity.
    new CropMenuItemHandler(crop, 0).invoke(item);
    assertEquals(new PorterDuffColorFilter(Color.RED, android.graphics.PorterDuff.Mode.SRC_ATOP), item.getIcon().getColorFilter());
    new CropMenuItemHandler(crop, 1).invoke(item);
    assertEquals(Integer.valueOf(Color.BLUE), ((Icon) item.getIcon()).tint);
    new CropMenuItemHandler(crop, 2).invoke(new MenuEvent());
    assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
    assertTrue(crop.isFinishing());
  }

  @Test
  public void sizeChangeEmitsOnlyWhenMinOrMaxChanges() {
    ThemedContext context = new ThemedContext(host.reactContext, 3);
    HostView view = new HostView(context);
    view.setId(9);
    view.sizeCallback = new ViewSizeEmitter(view, 0);
    // Sizes are compared as min and max sides. 300x200 gives 200 and 300 and is sent; 200x300
    // gives the same pair and is skipped; 100x300 gives 100 and 300 and is sent, for two events.
    view.layout(0, 0, 300, 200);
    view.layout(0, 0, 200, 300); // rotated: same sides
    view.layout(0, 0, 100, 300);
    List<JsEvent> events = dispatched(context);
    assertEquals(2, events.size());
    SizeChangeEvent last = (SizeChangeEvent) events.get(1);
    assertEquals(3, last.surfaceId);
    assertEquals(9, last.viewTag);
    assertEquals(100, last.minSize);
    assertEquals(300, last.maxSize);
  }

  @Test
  public void progressBarAppliesStateAfterStyle() {
    ProgressBarContainer container = new ProgressBarContainer(activity.get());
    // The fraction 0.42 is stored before any bar exists and reaches the bar as 420 once a style
    // creates it.
    container.setProgress$ReactAndroid(0.42);
    container.update(); // no bar yet: nothing to apply
    container.setStyle$ReactAndroid("Horizontal");
    container.update();
    ProgressBar bar = container.mProgressBar;
    assertEquals(420, bar.getProgress());
    // The bar stays invisible until animating is set.
    assertEquals(View.INVISIBLE, bar.getVisibility());
    container.setAnimating$ReactAndroid(true);
    container.setIndeterminate$ReactAndroid(true);
    container.update();
    assertEquals(View.VISIBLE, bar.getVisibility());
    assertTrue(bar.isIndeterminate());
    container.setTag(R.id.react_test_id, "bar");
    // The view's test id tag comes out as the accessibility node's resource name.
    assertEquals("bar", container.createAccessibilityNodeInfo().getViewIdResourceName());
  }

  @Test
  public void viewEventHandlerBindsOrMatches() {
    List<Object> bound = new ArrayList<>();
    View view = new View(app);
    // Kind 0 calls the binder with the view, the value stored at construction and the extra passed
    // to invoke.
    new ViewEventHandler(0, (unnamed.ViewBinder) (v, value, extra) -> bound.addAll(Arrays.asList(v, value, extra)), "value")
        .invoke(view, "extra");
    assertEquals(Arrays.asList(view, "value", "extra"), bound);
    Both a = new Both(), b = new Both();
    // Kind 1 returns true for the pair it was built with, a then b, and false for a with a.
    assertEquals(true, new ViewEventHandler(1, a, b).invoke(a, b));
    assertEquals(false, new ViewEventHandler(1, a, b).invoke(a, a));
  }

  /**
   * Both implements Candidate and Criterion, so one class can fill either argument slot of
   * ViewEventHandler.
   */
  static final class Both implements Candidate, Criterion {}

  /** The cookie-store role reads Cookie headers from its CookieHandler. */
  @Test
  public void cookieStoreParsesItsHandlersCookies() {
    CookieHandler handler = new CookieHandler() {
      @Override public Map<String, List<String>> get(URI uri, Map<String, List<String>> headers) {
        // The header key is lower-case "cookie"; the values under "Other" must not become cookies.
        return Map.of("cookie", List.of("a=1; $Path=/; b=\"two\"; c=\""), "Other", List.of("c=3"));
      }
      @Override public void put(URI uri, Map<String, List<String>> headers) {}
    };
    @SuppressWarnings("unchecked")
    List<CookieEntry> cookies = new MultiplexAdapter(handler).loadCookies(new HttpUrlRef("https://Example.com/x"));
    // The three cookies are a, b and c; the $Path attribute is not counted as a cookie.
    assertEquals(3, cookies.size());
    assertEquals("b", cookies.get(1).name);
    assertEquals("two", cookies.get(1).value);
    // The domain is the URL's host in lower case, from "Example.com".
    assertEquals("example.com", cookies.get(1).domain);
    assertEquals("\"", cookies.get(2).value); // a lone quote is kept, not stripped
  }
}
