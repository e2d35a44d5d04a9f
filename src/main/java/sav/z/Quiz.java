/*
 * Shows a modal dialog with up to 20 message lines above a labelled text field. Pressing Enter in
 * the field hides the dialog and stores the typed integer in regNumber; text that is not a number
 * leaves regNumber unchanged.
 */
package sav.z;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.StringTokenizer;

class Quiz extends Dialog
{ int regNumber;
  String s0,s1,s2;
  TextField entry=new TextField(10);
  Quiz(String title,String message,String question)
  { super(new Frame(),title,true);

    StringTokenizer ms=new StringTokenizer(message,"\r\n");
    int msCount=ms.countTokens();
    // Blank lines vanish because runs of delimiters count as one, and any line past the twentieth
    // is not shown.
    if(msCount>20) msCount=20;
    this.setLayout(new BorderLayout());
    {Panel message_Panel=new Panel();

      message_Panel.setLayout(new GridLayout(msCount,1));
      for(int i=0;i<msCount;i++)
      { Label l=new Label(ms.nextToken(),Label.CENTER);
        message_Panel.add(l);
      }
      add(message_Panel, BorderLayout.CENTER);
    }
    {Panel question_Panel=new Panel();

			question_Panel.add(new Label(question,Label.RIGHT));
      question_Panel.add(entry);
      add(question_Panel, BorderLayout.SOUTH);
    }

		EntryAction listener=new EntryAction();
		entry.addActionListener(listener);

    // Height is 30 pixels per line plus 60 for the question row, centred in a 480-pixel band: 3
    // lines give a height of 150 at y 165.
    int frHeight=msCount*30+60;
    this.setBounds(150,(480-frHeight)/2,300,frHeight);
  }
  
  class EntryAction implements ActionListener
  { public void actionPerformed(ActionEvent event)
    { setVisible(false);
      try{regNumber=Integer.parseInt(entry.getText());}
			catch(NumberFormatException exc){}
    }
  }
}
