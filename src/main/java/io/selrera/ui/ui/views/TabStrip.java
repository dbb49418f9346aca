/*
 * A horizontal LinearLayout that holds the tab views and also paints the selection indicator under
 * them. SlidingTabLayout passes the current page and swipe fraction through
 * onViewPagerPageChanged. onDraw then slides the indicator between the current and next tab,
 * blending their colours. Colours come from a custom TabColorizer when one is set, otherwise from
 * a default colorizer that cycles through an int array; a bottom border line is drawn across the
 * full width.
 */
package io.selrera.ui.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

class TabStrip
  extends LinearLayout
{
  private final int selectedIndicatorThickness;
  private final Paint selectedIndicatorPaint;
  private final Paint bottomBorderPaint;
  private final int bottomBorderThickness;
  private final DefaultTabColorizer defaultTabColorizer;
  private SlidingTabLayout.TabColorizer customTabColorizer;
  private int selectedPosition;
  private float selectionOffset;
  
  TabStrip(Context context)
  {
    this(context, null);
  }
  
  private TabStrip(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    // A LinearLayout skips onDraw by default, and without this the indicator would never be
    // painted.
    setWillNotDraw(false);
    float density = getResources().getDisplayMetrics().density;
    TypedValue typedValue = new TypedValue();
    context.getTheme().resolveAttribute(android.R.attr.colorForeground, typedValue, true);
    // The border uses the theme's foreground colour with its alpha replaced.
    int borderColor = withAlpha(typedValue.data, (byte)38);
    this.defaultTabColorizer = new DefaultTabColorizer();
    this.defaultTabColorizer.setIndicatorColors(new int[] { -13388315 });
    this.bottomBorderThickness = ((int)(density * 0.0F));
    this.bottomBorderPaint = new Paint();
    this.bottomBorderPaint.setColor(borderColor);
    this.selectedIndicatorThickness = ((int)(3.0F * density));
    this.selectedIndicatorPaint = new Paint();
  }
  
  /**
   * Keeps the red, green and blue of color and swaps in the given alpha.
   */
  private static int withAlpha(int color, byte alpha)
  {
    return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
  }
  
  /**
   * Mixes each channel: ratio 1 gives color1 and 0 gives color2; e.g. red 200 and 100 at ratio
   * 0.25 give 0.25*200 + 0.75*100 = 125. The result is always fully opaque.
   */
  private static int blendColors(int color1, int color2, float ratio)
  {
    float inverseRatio = 1.0F - ratio;
    return Color.rgb((int)(ratio * Color.red(color1) + Color.red(color2) * inverseRatio), (int)(ratio * Color.green(color1) + Color.green(color2) * inverseRatio), (int)(ratio * Color.blue(color1) + inverseRatio * Color.blue(color2)));
  }
  
  void setCustomTabColorizer(SlidingTabLayout.TabColorizer tabColorizer)
  {
    this.customTabColorizer = tabColorizer;
    invalidate();
  }
  
  /**
   * Clears any custom colorizer so the new default colours are the ones drawn.
   */
  void setSelectedIndicatorColors(int... colors)
  {
    this.customTabColorizer = null;
    this.defaultTabColorizer.setIndicatorColors(colors);
    invalidate();
  }
  
  void onViewPagerPageChanged(int position, float positionOffset)
  {
    this.selectedPosition = position;
    this.selectionOffset = positionOffset;
    invalidate();
  }
  
  @Override
  protected void onDraw(Canvas canvas)
  {
    int height = getHeight();
    int childCount = getChildCount();
    SlidingTabLayout.TabColorizer tabColorizer = this.customTabColorizer != null ? this.customTabColorizer : this.defaultTabColorizer;
    if (childCount > 0)
    {
      // selectedPosition must be a valid child index; SlidingTabLayout passes only range-checked
      // positions or the selected page.
      View tabView = getChildAt(this.selectedPosition);
      int left = tabView.getLeft();
      int right = tabView.getRight();
      int color = tabColorizer.getIndicatorColor(this.selectedPosition);
      // During a swipe the rectangle moves toward the next tab; e.g. offset 0.25 with left edges 0
      // and 200 gives left 0.25*200 + 0.75*0 = 50. The last tab has no next tab, so its indicator
      // stays put.
      if ((this.selectionOffset > 0.0F) && (this.selectedPosition < getChildCount() - 1))
      {
        int nextColor = tabColorizer.getIndicatorColor(this.selectedPosition + 1);
        if (color != nextColor) {
          color = blendColors(nextColor, color, this.selectionOffset);
        }
        tabView = getChildAt(1 + this.selectedPosition);
        left = (int)(this.selectionOffset * tabView.getLeft() + (1.0F - this.selectionOffset) * left);
        right = (int)(this.selectionOffset * tabView.getRight() + (1.0F - this.selectionOffset) * right);
      }
      this.selectedIndicatorPaint.setColor(color);
      canvas.drawRect(left, height - this.selectedIndicatorThickness, right, height, this.selectedIndicatorPaint);
    }
    canvas.drawRect(0.0F, height - this.bottomBorderThickness, getWidth(), height, this.bottomBorderPaint);
  }
  
  private static class DefaultTabColorizer
    implements SlidingTabLayout.TabColorizer
  {
    private int[] indicatorColors;
    
    @Override
    public final int getIndicatorColor(int position)
    {
      // Colours repeat by position; with 3 colours, tab 4 uses index 1.
      return this.indicatorColors[position % this.indicatorColors.length];
    }
    
    void setIndicatorColors(int... colors)
    {
      this.indicatorColors = colors;
    }
  }
}
