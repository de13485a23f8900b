/*
 * Shows a Swing window that starts an LgcUpdater from four command-line arguments and displays the
 * events it reports: colored HTML paragraphs, a progress bar, and inline percentage spans. main
 * builds the frame on the event thread, logs the arguments, then calls setUpdater, which creates
 * and starts the updater with this view as its listener. notifyEvent re-posts itself onto the
 * event thread whenever it is called from another thread. The window ignores the close button, so
 * it closes only through a "quit" event or the Ok button, which is enabled by an "error" event.
 */
package com.melvarex;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.border.EmptyBorder;
import javax.swing.text.Element;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class UpdaterView extends JFrame implements IEventListener {

	private Logger log = LogManager.getLogger(this.getClass().getName());

	private static final long serialVersionUID = -6879645110522293408L;
	private JPanel contentPane;
	private JButton btnOkButton;
	private JTextPane textPane;
	/**
	 * Set only by main; the Ok listener and main's catch block act through it.
	 */
	private static UpdaterView frame;

	private LgcUpdater lgcUpdater;

	private HTMLDocument doc;
	private	HTMLEditorKit kit;

	private JProgressBar progressBar;


	public static void main(String[] args) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					frame = new UpdaterView();
					frame.setVisible(true);

					frame.log("params:");

					// Fewer than four arguments throws here; the catch below turns that into an
					// "error" event, which enables Ok.
					final String server = args[0];
					frame.log(server);

					final String localUpdaterPath = args[1];
					frame.log(localUpdaterPath);

					final String localLgcPath = args[2];
					frame.log(localLgcPath);

					final String programName = args[3];
					frame.log(programName);

					frame.setUpdater(server, localUpdaterPath, localLgcPath, programName);

				} catch (Exception e) {
					e.printStackTrace();
					frame.notifyEvent("error", e.getMessage());
				}
			}
		});
	}


	public void log(Object msg) {
		log.debug(msg);
	}


	public void setUpdater(String server,String localUpdaterPath,String localLgcPath,String programName) {
		lgcUpdater = new LgcUpdater(this, server,localUpdaterPath,localLgcPath,programName);
		lgcUpdater.start();
	}

	/**
	 * Hold the last values received from "maxstep" and "step" events.
	 */
	private int maxstep;
	private int step;


	public UpdaterView() {
		setTitle("LGC Updater");

		//main icon
		try {
			log.debug("loading main icon");
			URL url = getClass().getClassLoader().getResource("com/melvarex/resources/icons/logo/book_128x128.png");
			Toolkit kit = Toolkit.getDefaultToolkit();
			Image img = kit.createImage(url);
			setIconImage(img);
		} catch(Exception ex) {
			log.error("exception: " + ex.getMessage(), ex );
		}

		// Title-bar close is ignored, so the user leaves only through Ok.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		setBounds(100, 100, 600, 300);
		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		contentPane.setLayout(new BorderLayout(0, 0));
		setContentPane(contentPane);

		JPanel panel = new JPanel();
		contentPane.add(panel, BorderLayout.SOUTH);
		panel.setLayout(new BorderLayout(0, 0));

		btnOkButton = new JButton("Ok");
		btnOkButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				frame.dispose();
			}
		});
		// Stays disabled until an "error" event arrives.
		btnOkButton.setEnabled(false);
		panel.add(btnOkButton, BorderLayout.CENTER);
		progressBar = new JProgressBar();
		panel.add(progressBar, BorderLayout.NORTH);


		JScrollPane scrollPane = new JScrollPane();
		contentPane.add(scrollPane, BorderLayout.CENTER);

		textPane = new JTextPane();
		textPane.setContentType("text/html");
		textPane.setFont(new Font("Tahoma", Font.PLAIN, 11));
		scrollPane.setViewportView(textPane);


		kit = new HTMLEditorKit();
		// The document comes from the same kit later used by insertHTML, so appends and id lookups
		// work on the document the pane displays.
		doc = (HTMLDocument) kit.createDefaultDocument();

		textPane.setEditorKit(kit);
		textPane.setDocument(doc);

	}



	public void notifyEvent(String command, Object msg) {
		if (!EventQueue.isDispatchThread()) {
			// the updater thread reports from its own thread; the window changes on the event thread
			Object event = msg;
			// msg is reassigned further down, so it is not effectively final and the lambda
			// captures this copy instead.
			EventQueue.invokeLater(() -> notifyEvent(command, event));
			return;
		}
		if(command.equals("quit")) {
			this.dispose();

		} else if( command.equals("maxstep") ) {
			// The cast needs an Integer; any other type throws ClassCastException, which nothing
			// here catches.
			maxstep = (int)msg;
			progressBar.setMaximum(maxstep);

		} else if( command.equals("step") ) {
				step = (int)msg;
				progressBar.setValue(step);

		} else if( command.equals("download_progress") ) {
			// Locates the span by its id; re-emitting the same id keeps it updatable, so "42"
			// becomes a "42%" span still named progid.
			Element e = doc.getElement("progid");

			try {
				// Compares text, so 100 completes whether it arrives as a String or an Integer;
				// the replacement span has no id, so later progress events find no element.
				if( msg.toString().equals("100")) {
					doc.setOuterHTML(e, "<span><b>completed</b></span>");
				} else {
					doc.setOuterHTML(e, "<span id=\"progid\">" + msg.toString() + "%</span>");
				}
			} catch (Exception e1) {
				log.error("exception: " + e1.getMessage() , e1 );
			}

		} else if( command.equals("unzip_progress") ) {
			Element e = doc.getElement("zipprogid");

			try {
				if( msg.toString().equals("100")) {
					doc.setOuterHTML(e, "<span><b>completed</b></span>");
				} else {
					doc.setOuterHTML(e, "<span id=\"zipprogid\">" + msg.toString() + "%</span>");
				}
			} catch (Exception e1) {
				log.error("exception: " + e1.getMessage() , e1 );
			}
		} else {

			// Every other command becomes a paragraph, colored orange for warning, red for error
			// and black otherwise.
			if( command.equals("warning")) {
				msg = "<p style=\"font-family: verdana; font-size: 8px; color:orange;\">" +  msg  + "</p>";

			} else if( command.equals("error")) {
				msg = "<p style=\"font-family: verdana; font-size: 8px; color:red;\">" +  msg  + "</p>";
				btnOkButton.setEnabled(true);
			} else {
				msg = "<p style=\"font-family: verdana; font-size: 8px; color:black;\">" +  msg  + "</p>";
			}

			try {
				// Inserting at getLength appends the paragraph to the end of the log.
				kit.insertHTML(doc, doc.getLength(), msg.toString(), 0, 0, null);
			} catch (Exception ex) {
				log.error("exception: " + ex.getMessage() , ex );
			}

		}
	}

}
