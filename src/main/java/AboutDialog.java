/*
 * Builds an about box whose components are stacked in a single GridBag column, one component per
 * row. The rows are a title and, only when the event database reports a server version, the client
 * version, server version and server name. An expiration label follows when one is returned, then
 * a read-only notice area and an OK button. OK hides and disposes the dialog, and closing the
 * window disposes it.
 */
import java.awt.Button;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class AboutDialog extends Dialog
{

	Button okButton;

        /**
         * Routes the window-closing event to AboutDialog_WindowClosing, but only when the event's
         * source is this dialog.
         */
        class SymWindow extends WindowAdapter
	{
		public void windowClosing(WindowEvent event)
		{
			Object object = event.getSource();
			if (object == AboutDialog.this)
				AboutDialog_WindowClosing(event);
		}
	}

        class SymAction implements ActionListener
	{
		public void actionPerformed(ActionEvent event)
		{
			Object object = event.getSource();
			if (object == okButton)
				okButton_Clicked(event);
		}
	}

	TextArea textArea;

	Label DVTLabel;
	Label versionLabel;
	Label serverVersionLabel;
	Label serverNameLabel;

	public AboutDialog(Frame parent, boolean modal)
	{
		super(parent, modal);
		setLayout(new GridBagLayout());
		setVisible(false);
		setTitle("About Visual Threads");
		setFont(Util.getDefaultFont());

		// The three server rows are added only when getServerVersion returns non-null.
		boolean showServerVersion = true;

		if (ProgramModel.getInstance().getEventDB().getServerVersion() == null)
		{
			showServerVersion = false;
		}

		// The constraints object is reused for every component, and setConstraints stores a copy,
		// so each later change to gbc affects only components added afterwards.
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(10, 10, 10, 10);

		//title label
                DVTLabel = new Label("Visual Threads " + BasicUtils.getVersion(), Label.CENTER);
		DVTLabel.setFont(Util.getLargeBoldFont());
		add(DVTLabel);
		// gridy starts at GridBagConstraints.RELATIVE (-1), so this first increment puts the title
		// on row 0. With server info and an expiration date, the rows run from title 0 through OK
		// 6; without either, the OK button lands on row 2.
		gbc.gridy++;
		((GridBagLayout) getLayout()).setConstraints(DVTLabel, gbc);

		if (showServerVersion)
		{
			//client version label
			versionLabel = new Label("Client Version: " + BasicUtils.getVersion(), Label.CENTER);
			versionLabel.setFont(Util.getLargeBoldFont());
			add(versionLabel);
			gbc.gridy++;
			((GridBagLayout) getLayout()).setConstraints(versionLabel, gbc);

			//server version label
			serverVersionLabel = new Label("Server Version: " + ProgramModel.getInstance().getEventDB().getServerVersion(), Label.CENTER);
			serverVersionLabel.setFont(Util.getLargeBoldFont());
			add(serverVersionLabel);
			gbc.gridy++;
			((GridBagLayout) getLayout()).setConstraints(serverVersionLabel, gbc);

			//server name label
			serverNameLabel = new Label("", Label.CENTER);
			serverNameLabel.setText("Server Name: " + ProgramModel.getInstance().getRemoteHost());
			serverNameLabel.setFont(Util.getLargeBoldFont());
			add(serverNameLabel);
			gbc.gridy++;
			((GridBagLayout) getLayout()).setConstraints(serverNameLabel, gbc);
		}
                // The expiration row is added only when getExpirationString returns non-null, and
                // it takes the next free row.
                String kitExpDate = BasicUtils.getExpirationString ();
                if (kitExpDate != null)
                {
		  serverVersionLabel = new Label("Kit Expiration Date: " + kitExpDate, Label.CENTER);
		  add(serverVersionLabel);
		  gbc.gridy++;
		  ((GridBagLayout) getLayout()).setConstraints(serverVersionLabel, gbc);
                }

		// The 15 rows by 40 columns set the preferred size used by pack().
		textArea = new TextArea("", 15, 40, TextArea.SCROLLBARS_NONE);
		textArea.setText("\u00a9 2000-2004 Hewlett-Packard Development Company, L.P.");
		textArea.setBackground(ColorDatabase.getInstance().getTextBackground());
		textArea.setForeground(ColorDatabase.getInstance().getTextForeground());
		textArea.append("\n\n" +
		                "Confidential computer software. Valid license from HP required for possession, use or copying. " +
		                "Consistent with FAR 12.211 and 12.212, Commercial Computer Software, Computer Software Documentation, and Technical Data for Commercial Items are licensed to the U.S. Government under vendor's standard commercial license.\n\n");
		textArea.setEditable(false);


		add(textArea);
		gbc.gridy++;
		// BOTH lets the text area absorb extra space; fill is set back to NONE below so the OK
		// button keeps its preferred size.
		gbc.fill = GridBagConstraints.BOTH;
		((GridBagLayout) getLayout()).setConstraints(textArea, gbc);

		okButton = new Button();
		okButton.setLabel("OK");
		add(okButton);
		gbc.fill = GridBagConstraints.NONE;
		gbc.gridy++;
		((GridBagLayout) getLayout()).setConstraints(okButton, gbc);

		SymWindow aSymWindow = new SymWindow();
		this.addWindowListener(aSymWindow);

		SymAction lSymAction = new SymAction();
		okButton.addActionListener(lSymAction);

		setSize(100, 100);

		// pack resizes the dialog to the layout's preferred size.
		pack();

	}

	/**
	 * Runs the full constructor first, then replaces the fixed title with the caller's.
	 */
	public AboutDialog(Frame parent, String title, boolean modal)
	{
		this(parent, modal);
		this.setTitle(title);
	}

	public void show()
	{
		// Positions the dialog before super.show, so it appears already placed.
		FrameView.autoPosition(this);
		super.show();
	}


	void AboutDialog_WindowClosing(WindowEvent event)
	{
		dispose();
	}


	/**
	 * Hides the dialog before releasing its native resources; the window-close path only disposes.
	 */
	void okButton_Clicked(ActionEvent event)
	{
		setVisible(false);
		dispose();
	}

}
