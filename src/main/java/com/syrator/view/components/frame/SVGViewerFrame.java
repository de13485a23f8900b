/*
 * Opens an SVG file as a diagram, shows it in a JSVGPanel inside a JLayeredPane, and lets the user
 * pan and zoom it. MoveImageAdapter handles drag and wheel events on the layered pane. The two
 * zoom buttons call zoomImage with the same 1.2 and 0.8 factors that the Ctrl wheel uses. The save
 * button copies the PNG whose path is derived from the SVG path to a place chosen in a file
 * chooser, and main opens a test file on the Swing event thread.
 */
package com.syrator.view.components.frame;

import com.kitfox.svg.SVGDiagram;
import com.kitfox.svg.SVGException;
import com.kitfox.svg.SVGUniverse;
import com.syrator.utils.ExtJFileChooser;
import com.syrator.utils.Translator;
import com.syrator.view.components.dialog.LGCDialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Objects;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SVGViewerFrame extends JFrame {
	
	// --------------------------------------------------------------------------------------------
	
	private static final long serialVersionUID = -8842318618239289707L;

	// --------------------------------------------------------------------------------------------	

	private final Logger logger = LogManager.getLogger(getClass().getName());
	
	/**
	 * Path of the PNG expected beside the SVG; the save button both suggests it in the chooser and
	 * copies from it.
	 */
	private String pngFilename = null;
	private JPanel contentPane;
	private SVGDiagram diagram;
	private JLayeredPane layeredPane;

	// --------------------------------------------------------------------------------------------
	
	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					// Constructor exceptions, such as a failure to load the test file, are only
					// printed here.
					SVGViewerFrame frame = new SVGViewerFrame("./tmp/test/test.svg", "SVG");
					frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
					frame.setVisible(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	// --------------------------------------------------------------------------------------------
	
	/**
	 * Create the frame.
	 */
	public SVGViewerFrame(String svgFilename, String title) throws SVGException, URISyntaxException, MalformedURLException {

		// Errors from URL conversion and SVG loading below leave the constructor as its declared
		// exceptions, so the caller gets no frame.
		setBounds(100, 100, 450, 300);
		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		contentPane.setLayout(new BorderLayout(0, 0));
		setContentPane(contentPane);

		setTitle(title);

		// replace changes every ".svg" in the path, not just the suffix: "./tmp/test/test.svg"
		// gives "./tmp/test/test.png", and a path without ".svg" stays the same.
		this.pngFilename = svgFilename.replace(".svg",".png");
		
		File f = new File(svgFilename);
		URL url = f.toURI().toURL();

		SVGUniverse universe = new SVGUniverse();
		// loadSVG returns the URI under which the universe keeps the document, and getDiagram uses
		// that URI to get the diagram back.
		URI uri = universe.loadSVG(url);
		diagram = universe.getDiagram(uri);

		JSVGPanel jsvgpanel = new JSVGPanel();
		jsvgpanel.setDiagram(diagram);
		
		
		// One adapter serves press, drag and wheel events, so the dragStart recorded on a press is
		// the one read while dragging.
		MoveImageAdapter moveAdapter = new MoveImageAdapter();

		JPanel panel = new JPanel();
		contentPane.add(panel, BorderLayout.NORTH);
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));

		JButton btnZoomIn = new JButton("");
		btnZoomIn.setIcon(new ImageIcon(Objects.requireNonNull(getClass().getClassLoader().getResource("com/syrator/resources/icons/toolbar/px16/zoom_in.png"))));
		btnZoomIn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				zoomImage(1.2);
			}
		});
		panel.add(btnZoomIn);

		JButton btnZoomOut = new JButton("");
		btnZoomOut.setIcon(new ImageIcon(Objects.requireNonNull(getClass().getClassLoader().getResource("com/syrator/resources/icons/toolbar/px16/zoom_out.png"))));
		btnZoomOut.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				zoomImage(0.8);
			}
		});
		panel.add(btnZoomOut);
		
		JButton btnSaveAs = new JButton("");
		btnSaveAs.setIcon(new ImageIcon(Objects.requireNonNull(getClass().getClassLoader().getResource("com/syrator/resources/icons/toolbar/px16/document-save-icon.png"))));
		btnSaveAs.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					File fileToSave = null;
					JFileChooser fc = new ExtJFileChooser();
					fc.setDialogTitle(Translator.gI().get("labels.select_file_to_save"));
					fc.setDialogType(JFileChooser.SAVE_DIALOG);

					FileFilter filter = new FileNameExtensionFilter(Translator.gI().get("PNG File") + " (*.png)", new String[] { "png" });

					fc.setSelectedFile(new File(pngFilename));
					fc.setFileFilter(filter);
					// When given a file rather than a directory, JFileChooser opens in that file's
					// parent folder.
					fc.setCurrentDirectory(new File(pngFilename));
					int returnVal = fc.showSaveDialog(null);
					if (returnVal == JFileChooser.APPROVE_OPTION) {
						fileToSave = fc.getSelectedFile();						
						// This copies the existing PNG next to the SVG; if that file is missing,
						// the error is logged and shown below.
						FileUtils.copyFile(new File(pngFilename), fileToSave);
					} 
					else {
						fileToSave = null;
					}
				}
				catch (Exception ex) {
					logger.error(ex, ex);
					LGCDialog.showMessageDialog(SVGViewerFrame.this, Translator.gI().get("Error"), ex.getMessage(),
							LGCDialog.DialogMessage.Error);
				}
			}
		});
		panel.add(btnSaveAs);
				
		// Shows the file URL of the loaded SVG rather than the plain path.
		JLabel fileNameLabel = new JLabel(url.toString());
		fileNameLabel.setBorder(new EmptyBorder(0, 20, 0, 0));
		fileNameLabel.setHorizontalAlignment(SwingConstants.CENTER);
		fileNameLabel.setLocation(new Point(10, 0));
		panel.add(fileNameLabel);

		JPanel canvasPanel = new JPanel();
		canvasPanel.setBackground(SystemColor.inactiveCaption);
		contentPane.add(canvasPanel, BorderLayout.CENTER);
		canvasPanel.setLayout(new BorderLayout(0, 0));

		layeredPane = new JLayeredPane();
		canvasPanel.add(layeredPane, BorderLayout.CENTER);
		// The SVG panel is the only child, so it is also the last child, which MoveImageAdapter
		// uses as its panning reference.
		layeredPane.add(jsvgpanel, 0);

		layeredPane.addMouseListener(moveAdapter);
		layeredPane.addMouseMotionListener(moveAdapter);
		// The listeners go on the layered pane, matching MoveImageAdapter's cast of each event
		// source to JLayeredPane.
		layeredPane.addMouseWheelListener(moveAdapter);

		this.setPreferredSize(new Dimension(400,400));
	}

	// --------------------------------------------------------------------------------------------

	/**
	 * Resizes every component of the layered pane by the given factor.
	 * 
	 * @param scale zoom factor
	 */
	private void zoomImage(double scale) {
		JLayeredPane sourceLayer = layeredPane;
		for (int i = 0; i < sourceLayer.getComponentCount(); i++) {
			Component c = sourceLayer.getComponent(i);
			float w = c.getWidth();
			float h = c.getHeight();
			// Sizes compound on repeated clicks: a 100 pixel width becomes 120, then 144, while
			// one zoom out from 100 gives 80.
			int nw = (int) Math.round(w * scale);
			int nh = (int) Math.round(h * scale);
			c.setPreferredSize(new Dimension(nw, nh));
			// JLayeredPane has no layout manager by default, so the size is set directly; a
			// preferred size alone would not resize the child.
			c.setSize(c.getPreferredSize());
		}
	}
	
	// --------------------------------------------------------------------------------------------
}
