/*
 * Shows the header fields of one event record (date, time, user, computer, event ID, source, type
 * and category) as four rows in four clipped columns that split the panel width 7:13:6:14. Drawing
 * is double-buffered: paint builds an offscreen image when none exists, redraws it only when
 * needRedraw is set, and then copies it to the screen. Resizing drops the buffer and
 * setEventRecord sets the flag, so the next paint rebuilds or redraws as needed. All buffer access
 * is synchronized on the panel.
 */
package viewlog;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Shape;
import java.text.DateFormat;
import java.util.TimeZone;

class DetailHeaderPanel extends Panel {
	
	// Data
	
		EventRecord record;
		
	// GUI
	
		Dimension dimDefault;
		
	// Drawing Buffer
	
		Image	drawingBuffer;
		/**
		 * Graphics of drawingBuffer; replaced whenever paint creates a new buffer.
		 */
		Graphics gBuf;
		/**
		 * Set when the record changes or a new buffer is made; cleared after drawHeader fills the
		 * buffer.
		 */
		boolean needRedraw;
	
	public DetailHeaderPanel() {
		// Finish Initialization
			setLayout(null);
			// Field initializers run before this body, so textHeight is already set; five rows
			// tall leaves one row of space below the four text rows.
			dimDefault = new Dimension(400, textHeight*5);
			setSize(dimDefault);
	}
	
	// Text Metrics
	
	Font textFont = new Font(EventDetailFrame.FONT_NAME, Font.PLAIN, EventDetailFrame.FONT_SIZE);
	FontMetrics textFM = getFontMetrics(textFont);
	/**
	 * Row pitch is the font height plus 5 pixels of gap.
	 */
	int textHeight = textFM.getHeight() + 5;
		
	public void setSize(Dimension dim) {
		synchronized(this) {
			super.setSize(dim);
			// Dropping the buffer makes the next paint create one at the new size; the lock stops
			// this from happening halfway through a paint.
			drawingBuffer = null;
		}
	}
	
	public void setSize(int width, int height) {
		synchronized(this) {
			super.setSize(width, height);
			drawingBuffer = null;
		}
	}
	
	public void setEventRecord(EventRecord record) {
		this.record = record;
		// Update, also for null, which leaves only the labels
			needRedraw = true;
			
		// Redraw self
			repaint();
	}
	
	public Dimension getMinimumSize() {
		return dimDefault;
	}

	public Dimension getPreferredSize() {
		return dimDefault;
	}

	public Dimension getMaximumSize() {
		return new Dimension(1024, dimDefault.height);
	}
	
	public void drawHeader(Graphics g) {
		Dimension dim = getSize();
		g.setFont(textFont);	
		// Baseline of the first row, raised by the descent so descenders stay inside the row; e.g.
		// height 15 and descent 3 give textHeight 20 and baseline 17.
		int top_ty = textHeight - textFM.getDescent();
		g.setColor(Color.black);
		
		// Draw Static Text
		
			Shape oldClip = g.getClip();
			int tx = 0;
			int ty = top_ty;
			// The four column fractions sum to 40/40; at width 400 the columns are 70, 130, 60 and
			// 140 pixels.
			int width = dim.width * 7 / 40;
			// Clipping to the column cuts off long text instead of letting it overlap the next
			// column.
			g.setClip(tx, 0, width, dim.height);
			g.drawString("Date:", tx, ty); ty += textHeight;
			g.drawString("Time:", tx, ty); ty += textHeight;
			g.drawString("User:", tx, ty); ty += textHeight;
			g.drawString("Computer:", tx, ty); ty += textHeight;
			
			tx += width;
			ty = top_ty;
			width = dim.width * 13 / 40;
			g.setClip(tx, 0, width, dim.height);
			if (record != null) {
				// Format Date and Time
					DateFormat dateFormatter = DateFormat.getDateInstance(DateFormat.SHORT);
					// Dates and times use the default locale and the default time zone.
					dateFormatter.setTimeZone(TimeZone.getDefault());
					DateFormat timeFormatter = DateFormat.getTimeInstance(DateFormat.MEDIUM);
					timeFormatter.setTimeZone(TimeZone.getDefault());
					String	dateString = dateFormatter.format(record.getTime());
					String	timeString = timeFormatter.format(record.getTime());
				g.drawString(dateString, tx, ty); ty += textHeight;
				g.drawString(timeString, tx, ty); ty += textHeight;
				if (record.getDomainName().length() == 0) {	
					g.drawString(record.getUserName(), tx, ty); ty += textHeight;
				} else {
					g.drawString(record.getDomainName()+"\\"+record.getUserName(), tx, ty); ty += textHeight;
				}
				g.drawString(record.getComputerName(), tx, ty); ty += textHeight;
			}
			
			tx += width;
			ty = top_ty;
			width = dim.width * 6 / 40;
			g.setClip(tx, 0, width, dim.height);
			g.drawString("Event ID:", tx, ty); ty += textHeight;
			g.drawString("Source:", tx, ty); ty += textHeight;
			g.drawString("Type:", tx, ty); ty += textHeight;
			g.drawString("Category:", tx, ty); ty += textHeight;

			tx += width;
			ty = top_ty;
			width = dim.width * 14 / 40;
			g.setClip(tx, 0, width, dim.height);
			if (record != null) {
				g.drawString(Long.toString(record.getEventID()), tx, ty); ty += textHeight;
				g.drawString(record.getSourceName(), tx, ty); ty += textHeight;
				g.drawString(record.getEventType().toString(), tx, ty); ty += textHeight;
				g.drawString(record.getCategoryName(), tx, ty); ty += textHeight;
			}
		
		// Restore Graphics
		
			g.setClip(oldClip);
		
	}
	
	public void paint(Graphics g) {
		synchronized(this) {
			Dimension dim = getSize();
			
			if (drawingBuffer == null) {
				drawingBuffer = createImage(dim.width, dim.height);
				gBuf = drawingBuffer.getGraphics();

				// Force a redraw
					needRedraw = true;
			}
			
			if (needRedraw) {
				// Clear the drawing buffer
					gBuf.setColor(getBackground());
					// Clears to the panel background so values from the previous record don't
					// remain.
					gBuf.clearRect(0, 0, dim.width, dim.height);
				// Redraw into drawing buffer
					drawHeader(gBuf);
				// Reset dirty flag
					needRedraw = false;
			}
			
			g.drawImage(drawingBuffer, 0, 0, this);
		}
	}
	
	public void update(Graphics g) {
		// Skips the default background clear and goes straight to the buffer copy, which avoids
		// flicker.
		paint(g);
	}
	
}
