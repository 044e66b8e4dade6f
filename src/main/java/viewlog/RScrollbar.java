/*
 * Draws an AWT scrollbar on a Canvas and implements Adjustable: it keeps a clamped value, visible
 * amount and range, and paints two end buttons, a track and a proportional knob into an offscreen
 * image. setSize lays out the parts through updateDimensions, which then places the knob through
 * updateSliderDim. setValues clamps the state, moves the knob and repaints at once. A press on a
 * button or on the track runs one step right away, then hands repeats to an RScrollbarRepeater
 * thread; dragging the knob maps its position back to a value. The shared actionID counter is what
 * stops the repeats, and listeners get ADJUSTMENT_VALUE_CHANGED events carrying the new value.
 */
package viewlog;

import java.awt.AWTEvent;
import java.awt.AWTEventMulticaster;
import java.awt.Adjustable;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

public class RScrollbar extends
    Canvas implements Adjustable, MouseListener, MouseMotionListener 
{
    /**
     * Offscreen image and its Graphics, created lazily in paint at the current size and dropped by
     * setSize so the next paint makes one of the new size; dim stays null until the first setSize,
     * and until then paint draws nothing and setOrientation does no layout.
     */
    Image buffer = null;
    Graphics gBuf = null;
    Dimension dim = null;

    // to handle continuous button presses (mouse is held down)
    int action;
    /**
     * Generation counter. startRepeatedAction, mouseReleased and finalize each increment it, and a
     * doCurrentAction call or repeater holding an older id does nothing, which is how a release
     * cancels pending repeats.
     */
    int actionID = 0;
    /**
     * last_x/last_y hold the latest pointer position, which doCurrentAction rechecks on every
     * repeat; prev_x/prev_y hold where the knob was last tracked, so checkPress calls trackSlider
     * only when the pointer has moved.
     */
    int last_x, last_y, prev_x, prev_y;

    int drag_x, drag_y;                 // horizontal/vertical distance between
				        // mouse and scrollbar knob while dragging

    RScrollbarRepeater repeater = null; // continuous action repeater thread

    /**
     * Press zones: the top/left button, the bottom/right button, the track before the knob, the
     * track after it, and the knob itself.
     */
    static final int PRESSED_NOWHERE = 0;
    static final int PRESSED_B1 = 1;
    static final int PRESSED_B2 = 2;
    static final int PRESSED_BEFORE = 3;
    static final int PRESSED_AFTER = 4;
    static final int PRESSED_SLIDER = 5;

    int pressed;                        // button that is pressed

    /**
     * Zone where the current press began; checkPress marks the press active only while the pointer
     * is back inside this same zone, so sliding off a button releases it visually and pauses
     * repeats without ending the press.
     */
    int last_pressed = RScrollbar.PRESSED_NOWHERE;// where press started

    /**
     * Bounds are inclusive pixel coordinates set by updateDimensions; e.g. a 15x100 vertical bar
     * gets button 1 at x 0..14, y 0..15, button 2 at y 84..99 and the track at y 16..83.
     */
    int b1_x1, b1_y1, b1_x2, b1_y2;     // top/left button
    int b2_x1, b2_y1, b2_x2, b2_y2;     // bottom/right button

    int bar_x1, bar_y1, bar_x2, bar_y2; // scrollbar between the buttons

    int slider_x1, slider_y1,           // scrollbar knob
        slider_x2, slider_y2;

    /**
     * Both the button length along the axis and the minimum knob length.
     */
    private static final int buttonLength = 16;

    /**
     * Same values as Adjustable.HORIZONTAL and Adjustable.VERTICAL.
     */
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    int value;
    int maximum;
    int minimum;
    int visibleAmount;
    int orientation;
    int lineIncrement = 1;
    int pageIncrement = 10;

    /**
     * Listener chain built with AWTEventMulticaster, so one or many listeners sit in this single
     * field; transient keeps it out of serialization.
     */
    transient AdjustmentListener adjustmentListener;

    private static final String base = "rscrollbar";
    private static int nameCounter = 0;

    /**
     * Defaults to vertical, value 0, visible 10, range 0..100.
     */
    public RScrollbar() {
        this(RScrollbar.VERTICAL, 0, 10, 0, 100);
    }

    public RScrollbar(int orientation) {
        this(orientation, 0, 10, 0, 100);
    }

    /**
     * Only the two orientation constants are accepted; the component listens to its own mouse
     * events. Part positions are only meaningful after setSize, which lays them out again.
     */
    public RScrollbar(int orientation, int value, int visible, 
		      int minimum, int maximum) {
        switch (orientation) {
        case RScrollbar.VERTICAL:
        case RScrollbar.HORIZONTAL:
            this.orientation = orientation;
            addMouseListener(this);
            addMouseMotionListener(this);
            setValues(value, visible, minimum, maximum);
	    break;
        default:
            throw new IllegalArgumentException("illegal scrollbar " +
					       "orientation");
        }
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
    // Uses the AWT tree lock; setting the current orientation again returns without repainting.
    synchronized (getTreeLock()) {
        // Button, track and knob are laid out again for the new orientation once a size is set.
        if (orientation == this.orientation)
            return;
        switch (orientation) {
        case RScrollbar.VERTICAL:
        case RScrollbar.HORIZONTAL:
            this.orientation = orientation;
            if (dim != null) updateDimensions();
            repaint();
            break;
        default:
            throw new IllegalArgumentException("illegal scrollbar orientation");
        }
    }
    }

    public int getValue() {
        return value;
    }

    /**
     * Each single setter passes through setValues so the four values are clamped together.
     */
    public void setValue(int newValue) {
        setValues(newValue, visibleAmount, minimum, maximum);
    }

    public int getMinimum() {
        return minimum;
    }

    public void setMinimum(int newMinimum) {
        setValues(value, visibleAmount, newMinimum, maximum);
    }

    public int getMaximum() {
        return maximum;
    }

    public void setMaximum(int newMaximum) {
        setValues(value, visibleAmount, minimum, newMaximum);
    }

	
    public int getVisibleAmount() {
	return getVisible();
    }
    public int getVisible() {
        return visibleAmount;
    }

    public void setVisibleAmount(int newAmount) {
        setValues(value, newAmount, minimum, maximum);
    }

    /**
     * The Adjustable unit/block names delegate to the line/page fields; neither is range-checked.
     */
    public void setUnitIncrement(int v) {
	setLineIncrement(v);
    }
    public synchronized void setLineIncrement(int v) {
        lineIncrement = v;
    }
    public int getUnitIncrement() {
	return getLineIncrement();
    }
    public int getLineIncrement() {
        return lineIncrement;
    }

    public void setBlockIncrement(int v) {
	setPageIncrement(v);
    }
    public synchronized void setPageIncrement(int v) {
        pageIncrement = v;
    }
    public int getBlockIncrement() {
	return getPageIncrement();
    }
    public int getPageIncrement() {
        return pageIncrement;
    }

    /**
     * Clamps in this order: range to at least 1, visible to the range and to at least 1, then
     * value into minimum..maximum-visible. E.g. (95, 10, 0, 100) gives value 90; (5, 0, 50, 50)
     * gives maximum 51, visible 1 and value 50. Then moves the knob and paints synchronously.
     */
    public synchronized void setValues(int value, int visible, 
				       int minimum, int maximum) {
        if (maximum <= minimum)
            maximum = minimum + 1;
        if (visible > maximum - minimum)
            visible = maximum - minimum;
        if (visible < 1)
            visible = 1;
	
        if (value < minimum)
            value = minimum;
        if (value > maximum - visible)
            value = maximum - visible;

        this.value = value;
        visibleAmount = visible;
        this.minimum = minimum;
        this.maximum = maximum;

	updateSliderDim();
	repaintNow();
    }

    /**
     * Inclusive on both edges.
     */
    private boolean inBox(int x, int y, int x1, int y1, int x2, int y2) {
      if ((x < x1) || (x > x2))
	return false;
      if ((y < y1) || (y > y2))
	return false;
      return true;
    }

    private boolean inButton1(int x, int y) {
        return inBox(x, y, b1_x1, b1_y1, b1_x2, b1_y2);
    }

    private boolean inButton2(int x, int y) {
        return inBox(x, y, b2_x1, b2_y1, b2_x2, b2_y2);
    }

    /**
     * Track from its start up to one pixel before the knob; when the knob sits at the start this
     * range is empty and no point matches.
     */
    private boolean beforeSlider(int x, int y) {
        if (orientation == RScrollbar.VERTICAL)
            return inBox(x, y, bar_x1, bar_y1, bar_x2, slider_y1-1);
        else
            return inBox(x, y, bar_x1, bar_y1, slider_x1-1, bar_y2);
    }

    private boolean afterSlider(int x, int y) {
        if (orientation == RScrollbar.VERTICAL)
            return inBox(x, y, bar_x1, slider_y2+1, bar_x2, bar_y2);
        else
            return inBox(x, y, slider_x2+1, bar_y1, bar_x2, bar_y2);
    }

    private boolean inSlider(int x, int y) {
        return inBox(x, y, slider_x1, slider_y1, slider_x2, slider_y2);
    }

    /**
     * Keeps the grab offset under the pointer, clamps the knob inside the track at its current
     * length, and maps the knob start linearly to a value. E.g. track y 16..83, knob 16 long,
     * range 0..100, visible 10: travel is 51, and a knob start of 41 gives 25*90/51 = 44.
     */
    private void trackSlider(int mx, int my) {
      try {
        int newValue;

        if (orientation == RScrollbar.VERTICAL) {
	  int slength = slider_y2 - slider_y1;
	  int ny1 = my-drag_y;
	  int ny2 = ny1+slength;

	  if (ny1 < bar_y1) {
	    ny2 = bar_y1+(ny2-ny1);
	    ny1 = bar_y1;
	  }
	  else if (ny2 > bar_y2) {
	    ny1 = bar_y2-(ny2-ny1);
	    ny2 = bar_y2;
	  }
	  // When the knob fills the track the divisor is zero; the ArithmeticException is caught
	  // before the knob fields change, so value and knob stay put.
	  newValue = (ny1-bar_y1)*(maximum-minimum-visibleAmount)/
	             (bar_y2-bar_y1-slength)+minimum;
	  slider_y1 = ny1;
	  slider_y2 = ny2;
        }
        else {
	  int slength = slider_x2 - slider_x1;
	  int nx1 = mx-drag_x;
	  int nx2 = nx1+slength;

	  if (nx1 < bar_x1) {
	    nx2 = bar_x1+(nx2-nx1);
	    nx1 = bar_x1;
	  }
	  else if (nx2 > bar_x2) {
	    nx1 = bar_x2-(nx2-nx1);
	    nx2 = bar_x2;
	  }
	  newValue = (nx1-bar_x1)*(maximum-minimum-visibleAmount)/
	             (bar_x2-bar_x1-slength)+minimum;
	  slider_x1 = nx1;
	  slider_x2 = nx2;
        }

        // value is set directly, not through setValues, and listeners hear only an actual change.
        if (newValue != value) {
          value = newValue;
          if (adjustmentListener != null)
            adjustmentListener.adjustmentValueChanged
	      (new AdjustmentEvent(this, 0,
				   AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED, value));
        }
      }
      catch (Exception ex) {
      }
      prev_x = mx;
      prev_y = my;
      repaintNow();
    }

    /**
     * Unpressed: light top-left and dark bottom-right edges for a raised look; pressed: flat gray
     * outline. The fill stays inside the edges.
     */
    private void draw3DBox(Graphics g, int x1, int y1, int x2, int y2, 
			   boolean pressed) {
      if (!pressed) {
        g.setColor(Color.lightGray);
        g.drawLine(x1, y2-1, x1, y1);
        g.drawLine(x1, y1, x2-1, y1);
        g.setColor(Color.white);
        g.drawLine(x1+1, y2-2, x1+1, y1+1);
        g.drawLine(x1+1, y1+1, x2-2, y1+1);
        g.setColor(Color.black);
        g.drawLine(x1, y2, x2, y2);
        g.drawLine(x2, y2, x2, y1);
        g.setColor(Color.gray);
        g.drawLine(x1+1, y2-1, x2-1, y2-1);
        g.drawLine(x2-1, y2-1, x2-1, y1+1);
        g.setColor(Color.lightGray);
        g.fillRect(x1+2, y1+2, x2-x1-3, y2-y1-3);
      }
      else {
        g.setColor(Color.gray);
        g.drawRect(x1, y1, x2-x1, y2-y1);
        g.setColor(Color.lightGray);
        g.fillRect(x1+1, y1+1, x2-x1-1, y2-y1-1);
      }
    }

    /**
     * Places a black triangle at roughly the thirds of the button, pointing up/left for the first
     * button and down/right for the second; every vertex shifts one pixel right and down while
     * pressed.
     */
    private void drawButton(Graphics g, boolean first) {
      int ax[] = new int[3];
      int ay[] = new int[3];
      boolean b1_pressed = (pressed == RScrollbar.PRESSED_B1);
      boolean b2_pressed = (pressed == RScrollbar.PRESSED_B2);

      if (first) {
	draw3DBox(g, b1_x1, b1_y1, b1_x2, b1_y2, b1_pressed);
        if (orientation == RScrollbar.VERTICAL) {
          ax[0] = b1_x1+(b1_x2-b1_x1)/3-1+(b1_pressed ? 1 : 0);
          ay[0] = b1_y1+(b1_y2-b1_y1)*2/3+1+(b1_pressed ? 1 : 0);
          ax[1] = b1_x1+b1_x2/2+(b1_pressed ? 1 : 0);
          ay[1] = b1_y1+(b1_y2-b1_y1)/3-1+(b1_pressed ? 1 : 0);
          ax[2] = b1_x1+(b1_x2-b1_x1)*2/3+1+(b1_pressed ? 1 : 0);
          ay[2] = ay[0];
        }
        else {
          ax[0] = b1_x1+(b1_x2-b1_x1)*2/3+1+(b1_pressed ? 1 : 0);
          ay[0] = b1_y1+(b1_y2-b1_y1)/3-1+(b1_pressed ? 1 : 0);
          ax[1] = b1_x1+(b1_x2-b1_x1)/3-1+(b1_pressed ? 1 : 0);
          ay[1] = b1_y1+b1_y2/2+(b1_pressed ? 1 : 0);
          ax[2] = ax[0];
          ay[2] = b1_y1+(b1_y2-b1_y1)*2/3+1+(b1_pressed ? 1 : 0);
        }
      g.setColor(Color.black);
      g.fillPolygon(ax, ay, 3);
      }
      else {
	draw3DBox(g, b2_x1, b2_y1, b2_x2, b2_y2, b2_pressed);
        if (orientation == RScrollbar.VERTICAL) {
          ax[0] = b2_x1+(b2_x2-b2_x1)/3-1+(b2_pressed ? 1 : 0);
          ay[0] = b2_y1+(b2_y2-b2_y1)/3-1+(b2_pressed ? 1 : 0);
          ax[1] = b2_x1+b2_x2/2+(b2_pressed ? 1 : 0);
          ay[1] = b2_y1+(b2_y2-b2_y1)*2/3+1+(b2_pressed ? 1 : 0);
          ax[2] = b2_x1+(b2_x2-b2_x1)*2/3+1+(b2_pressed ? 1 : 0);
          ay[2] = ay[0];
        }
        else {
          ax[0] = b2_x1+(b2_x2-b2_x1)/3-1+(b2_pressed ? 1 : 0);
          ay[0] = b2_y1+(b2_y2-b2_y1)/3-1+(b2_pressed ? 1 : 0);
          ax[1] = b2_x1+(b2_x2-b2_x1)*2/3+1+(b2_pressed ? 1 : 0);
          ay[1] = b2_y1+b2_y2/2+(b2_pressed ? 1 : 0);
          ax[2] = ax[0];
          ay[2] = b2_y1+(b2_y2-b2_y1)*2/3+1+(b2_pressed ? 1 : 0);
        }
	g.setColor(Color.black);
	g.fillPolygon(ax, ay, 3);
      }
    }

    /**
     * The knob shows only when part of the range is hidden; otherwise the before-section spans the
     * whole track and the after-section is empty because its start passes its end. The pressed
     * section is filled darker gray.
     */
    private void drawBar(Graphics g) {
      int x1,y1,x2,y2;
      boolean sliderVisible = false;

      if ((value>minimum) || (value+visibleAmount<maximum))
	sliderVisible = true;

      if (orientation == RScrollbar.VERTICAL) {
	x1 = bar_x1;
	y1 = bar_y1;
	x2 = bar_x2;
	y2 = sliderVisible ? slider_y1-1 : bar_y2;
	if (y2>=y1) {
	  g.setColor(Color.gray);
	  g.drawLine(x1, y1, x1, y2);
	  g.drawLine(x2, y1, x2, y2);
	  if (pressed == RScrollbar.PRESSED_BEFORE)
	    g.setColor(Color.gray);
          else
	    g.setColor(Color.lightGray);
	  g.fillRect(x1+1, y1, x2-x1-1, y2-y1+1);
	}

	x1 = bar_x1;
	y1 = sliderVisible ? slider_y2+1 : bar_y2+1;
	x2 = bar_x2;
	y2 = bar_y2;
	if (y2>=y1) {
	  g.setColor(Color.gray);
	  g.drawLine(x1, y1, x1, y2);
	  g.drawLine(x2, y1, x2, y2);
	  if (pressed == RScrollbar.PRESSED_AFTER)
	    g.setColor(Color.gray);
	  else
	    g.setColor(Color.lightGray);
	  g.fillRect(x1+1, y1, x2-x1-1, y2-y1+1);
	}
      }
      else {
	x1 = bar_x1;
	y1 = bar_y1;
	x2 = sliderVisible ? slider_x1-1 : bar_x2;
	y2 = bar_y2;
	if (x2>=x1) {
	  g.setColor(Color.gray);
	  g.drawLine(x1, y1, x2, y1);
	  g.drawLine(x1, y2, x2, y2);
	  if (pressed == RScrollbar.PRESSED_BEFORE)
	    g.setColor(Color.gray);
	  else
	    g.setColor(Color.lightGray);
	  g.fillRect(x1, y1+1, x2-x1+1, y2-y1-1);
	}

	x1 = sliderVisible ? slider_x2+1 : bar_x2+1;
	y1 = bar_y1;
	x2 = bar_x2;
	y2 = bar_y2;
	if (x2>=x1) {
	  g.setColor(Color.gray);
	  g.drawLine(x1, y1, x2, y1);
	  g.drawLine(x1, y2, x2, y2);
	  if (pressed == RScrollbar.PRESSED_AFTER)
	    g.setColor(Color.gray);
	  else
	    g.setColor(Color.lightGray);
	  g.fillRect(x1, y1+1, x2-x1+1, y2-y1-1);
	}
      }
      
      if ((value>minimum) || (value+visibleAmount<maximum))
	draw3DBox(g, slider_x1, slider_y1, slider_x2, slider_y2, false);

    }

    /**
     * Length is track length times visible/range, but at least buttonLength; position is the track
     * start plus the free travel times (value-minimum)/(range-visible). E.g. track 16..83, range
     * 100, visible 10: 67*10/100 = 6 becomes 16, and value 45 puts the knob at 16+51*45/90 = 41.
     */
    private void updateSliderDim() {
      try {
        if (orientation == RScrollbar.VERTICAL) {
	  slider_x1 = bar_x1;
	  slider_x2 = bar_x2;

	  int slength = (bar_y2-bar_y1)*visibleAmount/(maximum-minimum);
	  if (slength<buttonLength)
	    slength = buttonLength;

	  slider_y1 = bar_y1+(bar_y2-bar_y1-slength)*(value-minimum)/
	              (maximum-minimum-visibleAmount);
	  slider_y2 = slider_y1+slength;
        }
        else {
	  int slength = (bar_x2-bar_x1)*visibleAmount/(maximum-minimum);
	  if (slength<buttonLength)
	    slength = buttonLength;

	  slider_x1 = bar_x1+(bar_x2-bar_x1-slength)*(value-minimum)/
	              (maximum-minimum-visibleAmount);
	  slider_x2 = slider_x1+slength;
	  slider_y1 = bar_y1;
	  slider_y2 = bar_y2;
        }
      }
      catch (Exception ex) {
	slider_x1 = bar_x1;
	slider_y1 = bar_y1;
	slider_x2 = bar_x2;
	slider_y2 = bar_y2;
      }
    }

    /**
     * Needs dim to be set; called only from setSize and setOrientation after that check.
     */
    private void updateDimensions()
    {
      b1_x1 = 0;
      b1_y1 = 0;
      if (orientation == RScrollbar.VERTICAL) {
        b1_x2 = dim.width-1;
	b1_y2 = RScrollbar.buttonLength-1;
      }
      else {
        b1_x2 = RScrollbar.buttonLength-1;
	b1_y2 = dim.height-1;
      }

      b2_x2 = dim.width-1;
      b2_y2 = dim.height-1;
      if (orientation == RScrollbar.VERTICAL) {
        b2_x1 = 0;
	b2_y1 = b2_y2-RScrollbar.buttonLength+1;
      }
      else {
        b2_x1 = b2_x2-RScrollbar.buttonLength+1;
	b2_y1 = 0;
      }

      if (orientation == RScrollbar.VERTICAL) {
        bar_x1 = 0;
	bar_y1 = RScrollbar.buttonLength;
	bar_x2 = dim.width-1;
	bar_y2 = dim.height-RScrollbar.buttonLength-1;
      }
      else {
        bar_x1 = RScrollbar.buttonLength;
	bar_y1 = 0;
	bar_x2 = dim.width-RScrollbar.buttonLength-1;
	bar_y2 = dim.height-1;
      }

      updateSliderDim();
    }

    public synchronized void paint(Graphics g)
    {
      // Nothing is drawn before the first setSize.
      if (dim == null) 
	return;

      if (buffer == null) {
        buffer = createImage(dim.width, dim.height);
        gBuf = buffer.getGraphics();
      }
      // All parts go to the buffer first and reach the screen in one drawImage.
      drawButton(gBuf, true);
      drawButton(gBuf, false);
      drawBar(gBuf);
      g.drawImage(buffer, 0, 0, this);
    }

    /**
     * Goes straight to paint instead of clearing the background first, since the buffer covers
     * every pixel.
     */
    public void update(Graphics g)
    {
      paint(g);
    }

    /**
     * Paints on the calling thread right away, unlike repaint; getGraphics returns null while the
     * component is not displayable, and then nothing is drawn.
     */
    private synchronized void repaintNow()
    {
      Graphics g = getGraphics();
      if (g != null) {
        update(g);
        g.dispose();
      }
    }

    public synchronized void setSize(Dimension d)
    {
      if (d == null)
	return;

      setSize(d.width, d.height);
    }

    public synchronized void setSize(int width, int height)
    {
      // Layout and buffer are rebuilt only when the size actually changes.
      if ((dim == null) ||
	  (dim.width != width) ||
	  (dim.height != height))
      {
        dim = new Dimension(width, height);
        if (gBuf != null)
	  gBuf.dispose();
        gBuf = null;
        buffer = null;

        updateDimensions();
      }
      super.setSize(width, height);
      repaint();	// delay redraw until paint() is called
    }

    public synchronized void addAdjustmentListener(AdjustmentListener l) {
        adjustmentListener = AWTEventMulticaster.add(adjustmentListener, l);
    }

    public synchronized void removeAdjustmentListener(AdjustmentListener l) {
        adjustmentListener = AWTEventMulticaster.remove(adjustmentListener, l);
    }

    /**
     * AdjustmentEvents dispatched to this component go straight to the listeners; other events go
     * through Canvas.
     */
    protected void processEvent(AWTEvent e) {
        if (e instanceof AdjustmentEvent) {
            processAdjustmentEvent((AdjustmentEvent)e);
            return;
        }
        super.processEvent(e);
    }

    protected void processAdjustmentEvent(AdjustmentEvent e) {
        if (adjustmentListener != null) {
            adjustmentListener.adjustmentValueChanged(e);
        }
    }

    protected String paramString() {
        return new StringBuffer(super.paramString())
            .append(",val=").append(value)
            .append(",vis=").append(visibleAmount)
            .append(",min=").append(minimum)
            .append(",max=").append(maximum)
            .append(orientation == RScrollbar.VERTICAL ? ",vert" : ",horz")
            .toString();
    }

    /**
     * Bumping actionID makes any running repeater exit its loop; the interrupt cuts its sleep
     * short.
     */
    public void finalize() {
      actionID++;
      if (repeater != null)
        repeater.interrupt();
    }

    /**
     * Runs once from startRepeatedAction and then from the repeater; a stale id returns false. It
     * first rechecks through checkPress whether the pointer is still in the starting zone and
     * steps only then, so track paging stops once the knob has moved under the pointer. Steps go
     * through setValues and so stay clamped.
     */
    protected synchronized boolean doCurrentAction(int callingActionID)
    {
      if (callingActionID != actionID)
        return false;

      boolean didAction = false;

      int old_pressed = pressed;
      checkPress(last_x, last_y, false);
      // Action codes: 1 steps a line forward from the bottom/right button, 2 a line back from the
      // top/left button, 3 and 4 move a page back or forward from the track.
      switch (action) {
        case 1:
          if (pressed == RScrollbar.PRESSED_B2) {
	    setValues(value+lineIncrement, visibleAmount, minimum, maximum);
            didAction = true;
	  }
	  break;
	case 2:
	  if (pressed == RScrollbar.PRESSED_B1) {
	    setValues(value-lineIncrement, visibleAmount, minimum, maximum);
            didAction = true;
	  }
	  break;
	case 3:
	  if (pressed == RScrollbar.PRESSED_BEFORE) {
	    setValues(value-pageIncrement, visibleAmount, minimum, maximum);
            didAction = true;
	  }
	  break;
	case 4:
	  if (pressed == RScrollbar.PRESSED_AFTER) {
	    setValues(value+pageIncrement, visibleAmount, minimum, maximum);
            didAction = true;
	  }
      }
      if (didAction) {
        if (adjustmentListener != null) {
          adjustmentListener.adjustmentValueChanged
             (new AdjustmentEvent(this, 0,
   	                          AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED, value));
        }
      }
      else if (old_pressed != pressed)
        if (old_pressed != RScrollbar.PRESSED_NOWHERE)
	  repaintNow();

      return didAction;
    }
  
    /**
     * The new id makes any older repeater stop, the interrupt wakes it, and the first step runs
     * here at once; the new thread waits before repeating.
     */
    private synchronized void startRepeatedAction(int newAction, int mx, int my)
    {
      actionID++;
      if ((repeater != null) && repeater.isAlive())
        repeater.interrupt();
      action = newAction;
      last_x = mx;
      last_y = my;
      repeater = new RScrollbarRepeater(this, actionID);
      repeater.start();
      doCurrentAction(actionID);
    }

    public synchronized void mouseClicked(java.awt.event.MouseEvent e) 
    {
    }

    public synchronized void mousePressed(java.awt.event.MouseEvent e) 
    {
      int mx = e.getX();
      int my = e.getY();

      // Zones are tested in this order; a press on the knob records the grab offset and starts no
      // repeat, and a press outside every zone clears the press state.
      synchronized (this) {
        last_x = mx;
	last_y = my;
	if (inButton1(mx, my)) {
	  pressed = RScrollbar.PRESSED_B1;
          last_pressed = RScrollbar.PRESSED_B1;
  	  startRepeatedAction(2, mx, my);
        }
	else if (inButton2(mx, my)) {
	  pressed = RScrollbar.PRESSED_B2;
          last_pressed = RScrollbar.PRESSED_B2;
	  startRepeatedAction(1, mx, my);
        }
	else if (beforeSlider(mx, my)) {
	  pressed = RScrollbar.PRESSED_BEFORE;
          last_pressed = RScrollbar.PRESSED_BEFORE;
	  startRepeatedAction(3, mx, my);
        }
	else if (afterSlider(mx, my)) {
	  pressed = RScrollbar.PRESSED_AFTER;
          last_pressed = RScrollbar.PRESSED_AFTER;
	  startRepeatedAction(4, mx, my);
        }
        else if (inSlider(mx, my)) {
	  pressed = RScrollbar.PRESSED_SLIDER;
          last_pressed = RScrollbar.PRESSED_SLIDER;
          drag_x = mx-slider_x1;
          drag_y = my-slider_y1;
          prev_x = mx;
          prev_y = my;
        }
        else {
	  pressed = RScrollbar.PRESSED_NOWHERE;
          last_pressed = RScrollbar.PRESSED_NOWHERE;
        }
      }
    }

    public synchronized void mouseReleased(java.awt.event.MouseEvent e) 
    {
      // Incrementing the id ends any repeater; the repaint is queued rather than drawn now.
      actionID++;
      synchronized (this) {
        pressed = RScrollbar.PRESSED_NOWHERE;
        last_pressed = RScrollbar.PRESSED_NOWHERE;
      }
      repaint();
    }
 
    public synchronized void mouseEntered(java.awt.event.MouseEvent e) 
    {
    }
 
    public synchronized void mouseExited(java.awt.event.MouseEvent e) 
    {
    }

    /**
     * For a knob press, pressed stays on the knob wherever the pointer goes, and trackSlider
     * paints itself, so no queued repaint follows. After a release last_pressed is nowhere, so a
     * plain mouse move only leaves pressed cleared and queues a repaint.
     */
    private void checkPress(int mx, int my, boolean redraw)
    {
      boolean doRedraw = true;

      synchronized (this) {
        pressed = RScrollbar.PRESSED_NOWHERE;

        if (last_pressed == RScrollbar.PRESSED_B1) {
	  if (inButton1(mx, my)) 
	    pressed = RScrollbar.PRESSED_B1;
        }
        else if (last_pressed == RScrollbar.PRESSED_B2) {
	  if (inButton2(mx, my)) 
	    pressed = RScrollbar.PRESSED_B2;
        }
        else if (last_pressed == RScrollbar.PRESSED_BEFORE) {
	  if (beforeSlider(mx, my)) 
	    pressed = RScrollbar.PRESSED_BEFORE;
        }
        else if (last_pressed == RScrollbar.PRESSED_AFTER) {
	  if (afterSlider(mx, my)) 
	    pressed = RScrollbar.PRESSED_AFTER;
        }
        else if (last_pressed == RScrollbar.PRESSED_SLIDER) {
          pressed = RScrollbar.PRESSED_SLIDER;
          if ((prev_x != mx) || (prev_y != my)) {
   	    trackSlider(mx, my);
            doRedraw = false;
          }
        }
        last_x = mx;
        last_y = my;
      }

      if (doRedraw)
        repaint();
    }

    /**
     * Drags and plain moves both feed checkPress.
     */
    public void mouseDragged(java.awt.event.MouseEvent e)
    {
      checkPress(e.getX(), e.getY(), true);
    }

    public void mouseMoved(java.awt.event.MouseEvent e)
    {
      checkPress(e.getX(), e.getY(), true);
    }

}
