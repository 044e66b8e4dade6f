/*
 * Draws a progress bar in a small window that becomes visible as soon as it is constructed.
 * setValues stores the counts and asks for a full repaint. paint draws the outline, the message,
 * the blue filled part and the white empty part, and records the filled width in barWidth.
 * increaseDone instead draws straight onto the window through getGraphics, filling only the strip
 * beyond barWidth. Both paint and increaseDone divide by total, so total must be nonzero before
 * either one runs.
 */
package viewlog;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

class ProgressFrame extends Frame  implements WindowListener
{
    
  String message;
  int done;
  int total;
  Dimension dim;
  int barWidth;
  
  public ProgressFrame(int done, int total, String message) 
  {
    this.message = message;
    this.done = done;
    this.total = total;
    dim = new Dimension(400,150);
    setBackground(Color.lightGray);
    setSize(dim); 
    setTitle(message);
    barWidth = 0;
    addWindowListener(this);
    setVisible(true);
  }
  
  public void setValues(int done, int total) 
  { 
    this.done = done;
    this.total = total;
    repaint(); 
  }
  
  public void setValues(int done, int total, String message) 
  {
    this.message = message;
    setValues(done,total);
  }
  
  /**
   * The fill only ever grows: a done value that maps to no more than barWidth draws nothing. With
   * the 400-pixel-wide window the inner bar is 199 pixels, so done 50 of total 100 gives 99
   * pixels. The long cast keeps w*done from overflowing int when totals are large.
   */
  public synchronized void increaseDone(int newDone)
  {
    done = newDone;
    int w,h,x,y;
    Graphics g;
    // Just draw the new fill bar
      x = dim.width/4; y=dim.height/2 - 10;
      w = dim.width/2; h=20;
      x++; y++;
      w--; h--;
      w = (int)((long)w*done/total);
      if (w > barWidth)
      {
          g = getGraphics();
          x += barWidth; w -= barWidth; barWidth = w;
          g.setColor(Color.blue); 
          g.fillRect(x,y,w,h);
          g.dispose();
      }
  }
    

  public synchronized void paint(Graphics g) 
  {
      int x, y, w, h;
      // Erase everything by drawing a big rectangle in the background colour
      g.setColor(getBackground());
      g.fillRect(0,0,dim.width,dim.height);

      // Draw our frame, and the message String above
      x = dim.width/4; y=dim.height/2 - 10;
      w = dim.width/2; h=20;
      g.setColor(Color.black);
      g.drawRect(x,y,w,h);
      g.drawString(message, x, y-20);

      // Now draw the bar, shrink it to allow for 1 pixel line
      x++; y++;
      w--; h--;

      // First the blue filled portion
      int fullWidth = w;
      w = (int)((long)fullWidth*done/total);
      g.setColor(Color.blue);
      g.fillRect(x,y,w,h);
      barWidth = w;

      // Now the white empty portion
      x += w;
      w = fullWidth - w;
      g.setColor(Color.white);
      g.fillRect(x,y,w,h);
    
  }

  /**
   * Calling paint directly skips AWT's default background clear; paint already erases by filling a
   * rectangle in the background colour.
   */
  public void update(Graphics g)
  {
      paint(g); 
  }

  public void windowClosing(WindowEvent e)
  {
      setVisible(false);
  }
  public void windowOpened(WindowEvent e)
  {
  }
  public void windowClosed(WindowEvent e)
  {
  }          
  public void windowIconified(WindowEvent e)
  {
  }
  public void windowDeiconified(WindowEvent e)
  {
  }         
  public void windowActivated(WindowEvent e)
  {
  }
  public void windowDeactivated(WindowEvent e)
  {
  }
}
