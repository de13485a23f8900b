/*
 * Shows a modal progress window for a long action, with a bold title, a read-only log and a
 * progress bar. setProgress feeds it ActionProgress updates. The close button stays disabled until
 * setEnabled(true) is called, and the window's own close button does nothing, so until then the
 * user has no way to close it. Because the dialog is modal, setVisible(true) blocks its caller
 * until the dialog is disposed, so updates have to come from another thread or event.
 */
package com.syrator.view.components.dialog;

import com.syrator.utils.Translator;
import com.syrator.view.actions.ActionProgress;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.text.DefaultCaret;

public class WaitingDialog extends JDialog
{

	private static final long serialVersionUID = 2283493514893098403L;

	private JProgressBar progressBar;
	private JScrollPane scrollPane;
	private JTextArea textArea;
	private JButton btnClose;
	private JPanel panelButton;
	private JLabel lblTitle;

	/**
	 * Owned by mainFrame with an empty window title; label becomes the centered heading above the
	 * log.
	 */
	public WaitingDialog(JFrame mainFrame, String label)
	{
		super(mainFrame, "", true);

		JPanel panel = new JPanel();
		getContentPane().add(panel, BorderLayout.CENTER);
		panel.setLayout(new BorderLayout(0, 0));

		JPanel panelProgress = new JPanel();
		panelProgress.setBorder(new EmptyBorder(10, 0, 10, 0));
		panel.add(panelProgress, BorderLayout.CENTER);
		panelProgress.setLayout(new BorderLayout(0, 0));

		progressBar = new JProgressBar();
		progressBar.setSize(new Dimension(0, 70));
		progressBar.setMinimumSize(new Dimension(10, 70));
		progressBar.setStringPainted(true);
		panelProgress.add(progressBar, BorderLayout.SOUTH);

		lblTitle = new JLabel(label);
		panelProgress.add(lblTitle, BorderLayout.NORTH);
		lblTitle.setFont(new Font("Tahoma", Font.BOLD, 12));
		lblTitle.setHorizontalAlignment(SwingConstants.CENTER);

		scrollPane = new JScrollPane();
		panelProgress.add(scrollPane, BorderLayout.CENTER);

		textArea = new JTextArea();
		textArea.setEditable(false);
		textArea.setRequestFocusEnabled(false);
		DefaultCaret caret = (DefaultCaret)textArea.getCaret();
		// ALWAYS_UPDATE moves the caret on every append, whatever thread makes it, so the scroll
		// pane keeps showing the latest line.
		caret.setUpdatePolicy(DefaultCaret.ALWAYS_UPDATE);
		scrollPane.setViewportView(textArea);

		panelButton = new JPanel();
		panel.add(panelButton, BorderLayout.SOUTH);

		btnClose = new JButton(Translator.gI().get("labels.close_dialog"));
		panelButton.add(btnClose);
		btnClose.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				dispose();
			}
		});
		btnClose.setEnabled(false);
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		setSize(500, 400);
		setLocationRelativeTo(mainFrame);
	}

	public void setProgress(ActionProgress progress)
	{
		if (progress != null)
		{
			// A null progress is ignored, and a null or empty description adds no line to the log.
			if (progress.getProgressDescription() != null && !progress.getProgressDescription().isEmpty())
				textArea.append(progress.getProgressDescription() + "\n\r");
			// state 4 marks a failed action
			if (progress.getProgressState() == 4)
			{
				lblTitle.setText(Translator.gI().get("Error"));
				// A failure replaces the heading with the translated error text and empties the
				// bar.
				progressBar.setValue(0);
			}
			else
				progressBar.setValue(progress.getProgressValue());
		}
	}

	/**
	 * Overrides JDialog.setEnabled to enable or disable only the close button; the dialog itself
	 * is left as it is.
	 */
	public void setEnabled(boolean value)
	{
		btnClose.setEnabled(value);
	}
}
