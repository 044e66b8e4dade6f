/*
 * Shows a titled window with one or more lines of text above an Ok button. Both constructors store
 * the title and lines and then call doSetup, which builds the layout. The nested MessageArea
 * canvas measures every line in a 12-point sans-serif font to size itself, then paints the lines
 * one per row. The Ok button and the window close box both only hide the frame; neither disposes
 * it, so the caller can show it again.
 */
package viewlog;

import java.awt.Button;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

public class MessageFrame extends Frame implements WindowListener
{
    MessageArea messageArea;
    Button okButton;

    String title = null;
    String[] lines = null;

    public MessageFrame(String title, String[] lines)
    {
	this.title = title;
	this.lines = lines;
	doSetup();
    }
    /**
     * A single message is wrapped in a one-element array so that doSetup and MessageArea handle
     * both constructors the same way.
     */
    public MessageFrame(String title, String message)
    {
	this.title = title;
	lines = new String[1];
	lines[0] = message;
	doSetup();
    }

    private void doSetup()
    {
	setBackground(Color.lightGray);
	setSize(400, 200);

	setTitle(title);
	setLayout(new VerticalFlowLayout(1, false,false));

	// The lines must already be assigned here, because MessageArea measures every one of them in
	// its own constructor.
	messageArea = new MessageArea(lines);
	add(messageArea);
	okButton = new Button("Ok");
	okButton.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    actionOk(e);
		}
	    });
	add(okButton, null);

	// pack resizes the frame from the sizes of its children, so the 400 by 200 set above only
	// applies until this call.
	pack();

	addWindowListener(this);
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

    void actionOk(ActionEvent e)
    {
        setVisible(false);
    }

    static class MessageArea extends Canvas
    {

        Font font;
        FontMetrics fm;
        Dimension dim;
        String[] lines;

        public MessageArea(String[] lines)
        {
            this.lines = lines;
            font = new Font("SansSerif", Font.PLAIN, 12);
            fm = getFontMetrics(font);

            // Find Max width of all lines
            int maxWidth = 0;
            // The width is the widest line plus 40 pixels. The height is the line count plus two
            // spare rows: for example, three lines at a 15-pixel font height give 75 pixels.
            for (int i=0; i<lines.length; i++)
            {
                int w = fm.stringWidth(lines[i]);
                if (w>maxWidth)
                    maxWidth = w;
            }

            // Change Size as necessary
            dim = new Dimension(maxWidth+40, fm.getHeight()*(lines.length+2));
            setBackground(Color.lightGray);
            setSize(dim); 
        }

        public Dimension getMinimumSize()
        {
            return dim;
        }

        public Dimension getPreferredSize()
        {
            return dim;
        }

        /**
         * The area may stretch up to 1024 pixels wide but never grows taller than its computed
         * height.
         */
        public Dimension getMaximumSize()
        {
            return new Dimension(1024, dim.height);
        }

        public void paint(Graphics g)
        {
            g.setFont(font);
            int x = 10;
            // This is the first baseline: a 10-pixel top margin plus the font height minus its
            // descent, so the text sits fully inside the area.
            int y = 10 + fm.getHeight() - fm.getDescent();
            g.setColor(Color.black);
            for (int i=0; i < lines.length; i++)
            {
                g.drawString( lines[i], x, y);
                y += fm.getHeight();
            }
        }
    }
}
