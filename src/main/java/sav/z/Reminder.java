/*
 * Shows a modal dialog of up to 20 centred message lines, sized to the longest line, which is
 * disposed when its window is closed.
 */
package sav.z;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.WindowEvent;
import java.util.StringTokenizer;

class Reminder extends Dialog
{ Reminder(String title,String message)
  { super(new Frame(),title,true);

    StringTokenizer ms=new StringTokenizer(message,"\r\n");
    int msCount=ms.countTokens();
    if(msCount>20) msCount=20;
    this.enableEvents(AWTEvent.WINDOW_EVENT_MASK);//the capability to close window

    Panel message_Panel=new Panel();
    message_Panel.setLayout(new GridLayout(msCount,1));
    int frWidth=0;
    for(int i=0;i<msCount;i++)
    { String s=ms.nextToken();
      // Width is estimated at 7 pixels per character of the longest line, with a floor of 300: a
      // 50-character line gives 350, and a 30-character line gives 300.
      if(s.length()*7>frWidth)
			{ frWidth=s.length()*7;
			}
      Label l=new Label(s,Label.CENTER);
      message_Panel.add(l);
    }
		if(frWidth<300) frWidth=300;
    add(message_Panel, BorderLayout.CENTER);
    // Height is 30 pixels per line plus 20, so 4 lines give 140 at y 170.
    int frHeight=msCount*30+20;
    this.setBounds(150,(480-frHeight)/2,frWidth,frHeight);
    this.setResizable(false);
    this.pack();
  }
	protected void processWindowEvent(WindowEvent e)
	{ if(e.getID()==WindowEvent.WINDOW_CLOSING)
			dispose();
		super.processWindowEvent(e);
	}
}
