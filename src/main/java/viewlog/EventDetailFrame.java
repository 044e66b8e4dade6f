/*
 * Displays one event record from an EventRecordArray: a DetailHeaderPanel with the header fields,
 * the description text, and the raw data as a hex dump in either byte or word layout. The Previous
 * and Next buttons step through the array and report the new index back to the parent table
 * through setSelected, which keeps the table selection in step. The Bytes and Words radio
 * checkboxes switch curDisplay and regenerate the dump for the current record. Closing hides the
 * frame rather than disposing it, so the same frame is reused.
 */
package viewlog;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

class EventDetailFrame extends Frame implements WindowListener, ActionListener {

	static final String FONT_NAME = "SansSerif";
	static final int FONT_SIZE = 12;
	
	static final String MONOSPACE_FONT_NAME = "Monospaced";
	static final int MONOSPACE_FONT_SIZE = 14;
	
	// Selected Event
	
		TableDataArea parentTableData;
		EventRecordArray	recordArray;
		/**
		 * Index into recordArray of the record on display.
		 */
		int					curEvent;
		static private final int DISPLAY_BYTES = 0;
		static private final int DISPLAY_WORDS = 1;
		/**
		 * Dump layout, one of DISPLAY_BYTES or DISPLAY_WORDS; Bytes is checked initially to match.
		 */
		int					curDisplay = DISPLAY_BYTES;
	
	// GUI Components
	
		Dimension	dim;
		DetailHeaderPanel	headerPanel;
		Label messageLabel;
		TextArea messageArea;
		Panel dataRow;
		Label dataLabel;
		CheckboxGroup dataDisplayGroup;
		Checkbox dataDisplayBytes;
		Checkbox dataDisplayWords;
		TextArea dataArea;
		Panel buttonPanel;
		Button buttonClose;
		Button buttonPrev;
		Button buttonNext;
		
		Font	textFont;
		Font	dataFont;
	
	public EventDetailFrame(TableDataArea parentTableData) {
		this.parentTableData = parentTableData;
		
		// Initialize frame
			setLayout(new VerticalFlowLayout(0, true, false));
			dim = new Dimension(420, 520);
			setSize(dim);
			
		// Header Panel
			headerPanel = new DetailHeaderPanel();
			add(headerPanel);
			
		textFont = new Font(FONT_NAME, Font.PLAIN, FONT_SIZE);
		dataFont = new Font(MONOSPACE_FONT_NAME, Font.PLAIN, MONOSPACE_FONT_SIZE);

		// Message Area
			messageLabel = new Label("Description:", Label.LEFT);
			messageLabel.setFont(textFont);
			add(messageLabel);
			messageArea = new TextArea("", 8, 50, TextArea.SCROLLBARS_VERTICAL_ONLY);
			messageArea.setEditable(false);
			messageArea.setBackground(Color.lightGray);
			messageArea.setFont(textFont);
			add(messageArea);
			
		// Data Display Row
			dataRow = new Panel(new FlowLayout(FlowLayout.LEFT));
			dataLabel = new Label("Data:", Label.LEFT);
			dataLabel.setFont(textFont);
			dataRow.add(dataLabel);
			dataDisplayGroup = new CheckboxGroup();
			dataDisplayBytes = new Checkbox("Bytes", dataDisplayGroup, true);
			dataRow.add(dataDisplayBytes);
			dataDisplayWords = new Checkbox("Words", dataDisplayGroup, false);
			dataRow.add(dataDisplayWords);
				dataDisplayBytes.addItemListener(new DataDisplayListener());
				dataDisplayWords.addItemListener(new DataDisplayListener());
			add(dataRow);
			
		// Raw Data Area
			dataArea = new TextArea("", 6, 50, TextArea.SCROLLBARS_BOTH);
			dataArea.setEditable(false);
			dataArea.setBackground(Color.lightGray);
			dataArea.setFont(dataFont);
			add(dataArea);
			
		// Other Initialization
			setTitle("Event Detail");
			setBackground(Color.lightGray);
			addWindowListener(this);
		
		// Button Panel
		
			buttonPanel = new Panel(new FlowLayout(FlowLayout.CENTER, 25, 5));
			
			buttonClose = new Button("Close");
			buttonClose.addActionListener(this);
			buttonPanel.add(buttonClose);
			
			buttonPrev = new Button("Previous");
			buttonPrev.addActionListener(this);
			buttonPanel.add(buttonPrev);
			
			buttonNext = new Button("Next");
			buttonNext.addActionListener(this);
			buttonPanel.add(buttonNext);
			
			add(buttonPanel);
			
		pack();
		// The size after pack replaces the 420x520 start value and is the size resetSize restores.
		dim = new Dimension(getSize());
	}
	
	public void setRecordArray(EventRecordArray recordArray) {
		this.recordArray = recordArray;
		// Only the header is filled here; the description and data areas change when
		// setEventRecord(int) is called.
		curEvent = 0;
		if (recordArray != null && recordArray.getSize() > 0) {
			headerPanel.setEventRecord(recordArray.getRecord(0));
			if (isVisible()) repaint();
		} else {
			headerPanel.setEventRecord(null);
			// An empty or null array leaves nothing to show, so the frame is hidden.
			setVisible(false);
		}
	}
	
	private String generateDataText(EventRecord record) {
		if (curDisplay == DISPLAY_BYTES) {
			return generateDataText_Bytes(record);
		} else if (curDisplay == DISPLAY_WORDS) {
			return generateDataText_Words(record);
		} else return "Unknown display mode "+curDisplay;
	}
	
	/**
	 * Each row holds 8 bytes: a zero-padded hex offset and colon, then " xx" per byte, then four
	 * spaces and the bytes as characters with codes below 0x20 shown as '.'. For the bytes 41 0a
	 * at offset 8 this gives "0008: 41 0a" followed by the padding and "A.".
	 */
	private String generateDataText_Bytes(EventRecord record) {
		int dataLength = record.getDataLength();
		byte data[] = record.getData();
		// About 42 characters per row: 5 for the offset, 24 for the hex, 4 for the gap, 8 for the
		// characters, and 1 for the newline.
		StringBuffer textBuf = new StringBuffer(dataLength*42/8+42);
		for (int rowStart = 0; rowStart<dataLength; rowStart += 8) {
			// Print: xxxx:
			
				String tempString = Integer.toHexString(rowStart);
				// Pads to four digits; offsets above ffff are printed with more digits and no
				// padding.
				for (int i=0,l=4-tempString.length(); i<l; i++) {
					textBuf.append("0");
				}
				textBuf.append(tempString);
				textBuf.append(":");
			
				int rowEnd = rowStart + 8;
				if (rowEnd > dataLength) rowEnd = dataLength;

			// Print xx
			
				for (int col=rowStart; col<rowEnd; col++) {
					textBuf.append(" ");
					tempString = Integer.toHexString(data[col]&0xFF);
					for (int i=0,l=2-tempString.length(); i<l; i++) {
						textBuf.append("0");
					}
					textBuf.append(tempString);
				}
				// A short last row is padded with three spaces per missing byte so its character
				// column lines up with the full rows.
				for (int col=rowEnd; col<rowStart+8; col++) {
					textBuf.append("   ");
				}
				
			textBuf.append("    ");
			
			// Print c
			
				for (int col=rowStart; col<rowEnd; col++) {
					char tempChar = (char)(data[col]&0xFF);
					if (tempChar < 0x20) {
						textBuf.append(".");
					} else {
						textBuf.append(tempChar);
					}
				}
				
			// Rows are joined by newlines, with none after the last.
			if (rowEnd < dataLength) textBuf.append("\n");
		}
		return textBuf.toString();
	}

	/**
	 * Each row holds 16 bytes as four 4-byte words, with each word printed from its last byte to
	 * its first; bytes 01 02 03 04 give " 04030201". A short final word prints only the bytes that
	 * exist, so 0a 0b gives " 0b0a".
	 */
	private String generateDataText_Words(EventRecord record) {
		int dataLength = record.getDataLength();
		byte data[] = record.getData();
		StringBuffer textBuf = new StringBuffer(dataLength*42/16+42);
		for (int rowStart = 0; rowStart<dataLength; rowStart += 16) {
			// Print: xxxx:
			
				String tempString = Integer.toHexString(rowStart);
				for (int i=0,l=4-tempString.length(); i<l; i++) {
					textBuf.append("0");
				}
				textBuf.append(tempString);
				textBuf.append(":");
			
				int rowEnd = rowStart + 16;
				if (rowEnd > dataLength) rowEnd = dataLength;

			// Print xx
			
				for (int word=rowStart; word<rowEnd; word+=4) {
					int wordEnd = word + 4;
					if (wordEnd > dataLength) wordEnd = dataLength;
					
					textBuf.append(" ");
					
					for (int col=wordEnd-1; col>=word; col--) {
						tempString = Integer.toHexString(data[col]&0xFF);
						for (int i=0,l=2-tempString.length(); i<l; i++) {
							textBuf.append("0");
						}
						textBuf.append(tempString);
					}
				}
				
			if (rowEnd < dataLength) textBuf.append("\n");
		}
		return textBuf.toString();
	}

	/**
	 * eventIndex must be a valid index of recordArray; all three views are refreshed from that
	 * record.
	 */
	public void setEventRecord(int eventIndex) {
		if (recordArray == null) return;
		curEvent = eventIndex;
		headerPanel.setEventRecord(recordArray.getRecord(curEvent));
		messageArea.setText(recordArray.getRecord(curEvent).getMessageText());
		dataArea.setText(generateDataText(recordArray.getRecord(curEvent)));
	}
	
	public void resetSize() {
		// Returns to the packed size from the constructor.
		setSize(dim);
		repaint();
	}
	
	private class DataDisplayListener implements ItemListener {
		public synchronized void itemStateChanged(ItemEvent e) {
			boolean changed = false;
			// Both checkboxes share one group, so the group's selection tells which mode is now
			// active.
			Checkbox selected = dataDisplayGroup.getSelectedCheckbox();
			if (selected == dataDisplayBytes) {
				if (curDisplay != DISPLAY_BYTES) {
					curDisplay = DISPLAY_BYTES;
					changed = true;
				}
			} else if (selected == dataDisplayWords) {
				if (curDisplay != DISPLAY_WORDS) {
					curDisplay = DISPLAY_WORDS;
					changed = true;
				}
			}
			// Rebuilding only on a real mode change skips redundant work when the event repeats
			// the current mode.
			if (changed) {
				dataArea.setText(generateDataText(recordArray.getRecord(curEvent)));
			}
		}
	}

	public void windowOpened(WindowEvent e) {
	}

	public void windowClosing(WindowEvent e) {
		// Hides instead of disposing so the frame can be shown again with a new record array.
		setVisible(false);
	}

	public void windowClosed(WindowEvent e) {
	}

	public void windowIconified(WindowEvent e) {
	}

	public void windowDeiconified(WindowEvent e) {
	}

	public void windowActivated(WindowEvent e) {
	}

	public void windowDeactivated(WindowEvent e) {
	}
	
	public void actionPerformed(ActionEvent e) {
		// A Button's default action command is its label, so these strings must match the button
		// labels.
		String cmd = e.getActionCommand();
		if (cmd.equals("Close")) {
			setVisible(false);
		} else if (cmd.equals("Previous")) {
			if (curEvent > 0) {
				setEventRecord(curEvent - 1);
				// Sends the new curEvent back so the table selection follows the detail view.
				parentTableData.setSelected(curEvent);
			}
		} else if (cmd.equals("Next")) {
			// Stops at the last record; Previous stops at index 0 the same way.
			if (curEvent < recordArray.getSize()-1) {
				setEventRecord(curEvent + 1);
				parentTableData.setSelected(curEvent);
			}
		}
	}

}
