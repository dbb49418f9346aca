/*
 * A horizontally scrolling row of tab titles kept in step with a ViewPager. setViewPager clears
 * the strip, installs an inner page-change listener and builds one tab per adapter page. Page
 * scrolls then move both the TabStrip indicator and this view's scroll position, and each callback
 * is forwarded to any listener set with setOnPageChangeListener. Tab clicks switch the pager to
 * the clicked page. setDistributeEvenly only affects tabs built by a later setViewPager call.
 */
package io.selrera.ui.ui.views;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.selrera.ui.services.UiService;

public class SlidingTabLayout
  extends HorizontalScrollView
{
  /**
   * Gap in pixels (24dp) left before the target tab when scrolling, so any tab but the first at
   * rest is not flush with the left edge; e.g. at density 2.0 this is 48 px.
   */
  private final int titleOffset;
  private ViewPager.OnPageChangeListener pageChangeListener;
  private final TabStrip tabStrip;
  /**
   * Optional accessibility labels keyed by tab index, read while building tabs; an index with no
   * entry leaves the tab without a content description.
   */
  private final SparseArray<String> tabContentDescriptions = new SparseArray();
  /**
   * When non-zero, tabs are inflated from this layout and their title is found by
   * tabViewTextViewId; at zero the default TextView tab is used.
   */
  private int tabViewLayoutId;
  private int tabViewTextViewId;
  private boolean distributeEvenly;
  private ViewPager viewPager;
  
  public SlidingTabLayout(Context context)
  {
    this(context, null);
  }
  
  public SlidingTabLayout(Context context, AttributeSet attrs)
  {
    this(context, attrs, 0);
  }
  
  public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
    setHorizontalScrollBarEnabled(false);
    setFillViewport(true);
    this.titleOffset = ((int)(24.0F * getResources().getDisplayMetrics().density));
    this.tabStrip = new TabStrip(context);
    // With fillViewport the MATCH_PARENT strip is at least as wide as this view.
    addView(this.tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
  }
  
  public void setCustomTabColorizer(TabColorizer tabColorizer)
  {
    this.tabStrip.setCustomTabColorizer(tabColorizer);
  }
  
  public void setDistributeEvenly(boolean distributeEvenly)
  {
    this.distributeEvenly = distributeEvenly;
  }
  
  public void setSelectedIndicatorColors(int... colors)
  {
    this.tabStrip.setSelectedIndicatorColors(colors);
  }
  
  public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener)
  {
    this.pageChangeListener = listener;
  }
  
  /**
   * Always removes the old tab views, and a null pager leaves the strip empty. The pager's own
   * listener is replaced by this class's, so outside code must use setOnPageChangeListener to hear
   * page events.
   */
  public void setViewPager(ViewPager viewPager, int textColorResId)
  {
    this.tabStrip.removeAllViews();
    this.viewPager = viewPager;
    if (viewPager != null)
    {
      viewPager.setOnPageChangeListener(new InternalPageChangeListener());
      populateTabStrip(textColorResId);
    }
  }
  
  private void populateTabStrip(int textColorResId)
  {
    // Assumes the pager already has an adapter. Tabs are added in page order, so child index i of
    // the strip matches page i, which scrolling and clicks rely on.
    PagerAdapter adapter = this.viewPager.getAdapter();
    TabClickListener tabClickListener = new TabClickListener();
    for (int i = 0; i < adapter.getCount(); i++)
    {
      View tabView = null;
      TextView tabTitleView = null;
      if (this.tabViewLayoutId != 0)
      {
         tabView = LayoutInflater.from(getContext()).inflate(this.tabViewLayoutId, this.tabStrip, false);
         tabTitleView = (TextView)tabView.findViewById(this.tabViewTextViewId);
      }
      // Covers a zero layout id; an inflated custom layout is kept even if its title view was not
      // found.
      if (tabView == null) {
        tabView = createDefaultTabView(getContext());
      }
      // tabTitleView is used unconditionally below, so it must come either from the custom layout
      // or from the tab itself being a TextView.
      if ((tabTitleView == null) && (TextView.class.isInstance(tabView))) {
        tabTitleView = (TextView)tabView;
      }
      // Equal weights share the strip width between the tabs. Below Android N the width is zeroed
      // so the weight alone decides it; from N on the width stays as set and the weight shares
      // only the leftover space.
      if (this.distributeEvenly)
      {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)tabView.getLayoutParams();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
          layoutParams.width = 0;
        }
        layoutParams.weight = 1.0F;
      }
      tabTitleView.setText(adapter.getPageTitle(i));
      tabTitleView.setTypeface(UiService.Fonts.fontBold);
      tabView.setOnClickListener(tabClickListener);
      String contentDescription = this.tabContentDescriptions.get(i, null);
      if (contentDescription != null) {
        tabView.setContentDescription(contentDescription);
      }
      this.tabStrip.addView(tabView);
      // Marks the pager's current page at build time; later selection changes are handled in
      // onPageSelected.
      if (i == this.viewPager.getCurrentItem()) {
        tabView.setSelected(true);
      }
      // A colour state list lets the selected tab's text differ from the rest; the size set next
      // overrides the default tab's 12sp with 14sp.
      tabTitleView.setTextColor(getResources().getColorStateList(textColorResId));
      tabTitleView.setTextSize(14.0F);
    }
  }
  
  /**
   * Fallback tab: a centred, bold, all-caps TextView with 16dp padding on every side and the
   * theme's selectable background for touch feedback.
   */
  TextView createDefaultTabView(Context context)
  {
    TextView textView = new TextView(context);
    textView.setGravity(Gravity.CENTER);
    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0F);
    textView.setTypeface(Typeface.DEFAULT_BOLD);
    textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    TypedValue typedValue = new TypedValue();
    getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);
    textView.setBackgroundResource(typedValue.resourceId);
    textView.setAllCaps(true);
    int padding = (int)(16.0F * getResources().getDisplayMetrics().density);
    textView.setPadding(padding, padding, padding, padding);
    return textView;
  }
  
  @Override
  protected void onAttachedToWindow()
  {
    super.onAttachedToWindow();
    // Restores the scroll position so the current tab is in view once the layout is on screen.
    if (this.viewPager != null) {
      scrollToTab(this.viewPager.getCurrentItem(), 0);
    }
  }
  
  /**
   * Scrolls so the tab at tabIndex, shifted right by positionOffset pixels, sits titleOffset from
   * the left edge; the first tab at rest scrolls to its own left. E.g. tab 2 at left 300, offset
   * 0, titleOffset 48 scrolls to 252. Out-of-range indexes are ignored.
   */
  private void scrollToTab(int tabIndex, int positionOffset)
  {
    int tabCount = this.tabStrip.getChildCount();
    if ((0 == tabCount) || (tabIndex < 0) || (tabIndex >= tabCount)) {
      return;
    }
    View selectedChild = this.tabStrip.getChildAt(tabIndex);
    if (selectedChild != null)
    {
      int targetScrollX = selectedChild.getLeft() + positionOffset;
      if ((tabIndex > 0) || (positionOffset > 0)) {
        targetScrollX -= this.titleOffset;
      }
      scrollTo(targetScrollX, 0);
    }
  }
  
  /**
   * Lets callers pick the indicator colour for each tab position; when set, TabStrip uses it
   * instead of its default colours.
   */
  public static abstract interface TabColorizer
  {
    public abstract int getIndicatorColor(int position);
  }
  
  private class InternalPageChangeListener
    implements ViewPager.OnPageChangeListener
  {
    /**
     * Last scroll state reported by the pager; onPageSelected uses it to tell an idle jump from a
     * drag or settle.
     */
    private int mScrollState;
    
    private InternalPageChangeListener() {}
    
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
      int tabCount = tabStrip.getChildCount();
      if ((0 == tabCount) || (position < 0) || (position >= tabCount)) {
        return;
      }
      tabStrip.onViewPagerPageChanged(position, positionOffset);
      View selectedTitle = tabStrip.getChildAt(position);
      // Share of the current tab's width already swiped; e.g. offset 0.5 over a 200 px tab adds
      // 100 px, so the scroll follows the finger.
      int extraOffset = selectedTitle != null ? (int)(positionOffset * selectedTitle.getWidth()) : 0;
      scrollToTab(position, extraOffset);
      if (pageChangeListener != null) {
        pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
      }
    }
    
    @Override
    public void onPageSelected(int position)
    {
      // Only when idle does selection move the indicator here; while dragging or settling,
      // onPageScrolled already moves it.
      if (this.mScrollState == ViewPager.SCROLL_STATE_IDLE)
      {
        tabStrip.onViewPagerPageChanged(position, 0.0F);
        scrollToTab(position, 0);
      }
      // Selection flags are updated on every call, whatever the scroll state, so exactly one tab
      // is marked selected.
      for (int i = 0; i < tabStrip.getChildCount(); i++)
      {
        boolean selected = position == i;
        tabStrip.getChildAt(i).setSelected(selected);
      }
      if (pageChangeListener != null) {
        pageChangeListener.onPageSelected(position);
      }
    }
    
    @Override
    public void onPageScrollStateChanged(int state)
    {
      this.mScrollState = state;
      if (pageChangeListener != null) {
        pageChangeListener.onPageScrollStateChanged(state);
      }
    }
  }
  
  private class TabClickListener
    implements View.OnClickListener
  {
    @Override
    public void onClick(View clickedView)
    {
      // Finds the clicked tab's index by identity; a view that is not in the strip does nothing.
      for (int i = 0; i < tabStrip.getChildCount(); i++) {
        if (clickedView == tabStrip.getChildAt(i))
        {
          if (pageChangeListener != null) {
            // The outer listener first gets -1, before the pager switches; the real index then
            // arrives through onPageSelected when setCurrentItem changes the page.
            pageChangeListener.onPageSelected(-1);
          }
          viewPager.setCurrentItem(i);
          return;
        }
      }
    }
  }
}
