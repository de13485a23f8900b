/*
 * Builds a preferences form with four stacked sections: general options and interface theme,
 * immersive-editor font and colours, shuffle proximity, and Graphviz settings. It moves values
 * between that form and Configuration.instance. The constructor assembles the widgets, and the
 * font, colour and Graphviz text fields take their stored values at that point.
 * setValuesFromConfiguration then fills the checkboxes, spinner and theme combo, and getProperties
 * reads every widget back into one Properties object, since this class never writes to
 * Configuration itself. The LGC-only widgets exist only when Project.isLGC is true, and both
 * transfer methods test that same flag before touching them.
 */
package com.syrator.view.components.panel;

import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.FormSpecs;
import com.jgoodies.forms.layout.RowSpec;
import com.jtattoo.plaf.NoFocusButton;
import com.syrator.controller.AppController;
import com.syrator.model.Configuration;
import com.syrator.utils.ExtJFileChooser;
import com.syrator.utils.Translator;
import com.syrator.view.Project;
import com.syrator.view.actions.ReplaceAllAction;
import com.syrator.view.components.dialog.LGCDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import org.drjekyll.fontchooser.FontDialog;

public class ConfigurationPreferencesPanel extends JPanel {

	private static final long serialVersionUID = 3152074209209290048L;

	private JCheckBox chckbxStartMaximized;
	/**
	 * chckbxUseTitle, chckbxShowEntity and chckbxShortFormatLink are created only when
	 * Project.isLGC is true and stay null otherwise, so every access to them sits behind the same
	 * flag.
	 */
	private JCheckBox chckbxUseTitle;
	private JCheckBox chckbxShowTreeTooltip;
	private JCheckBox chckbxShowEntity;
	private JCheckBox chckbxShortFormatLink;
	private JTextField txtGraphvizpath;
	private JTextField gvCmdJpg;
	private JSpinner proximityLevel;
	private JCheckBox chckbxEnableshuffleproximity;
	private JCheckBox chckbxUseExternalGraphviz;
	private JTextField gvCmdExe;
	private JTextField gvCmdSvg;
	private JPanel fontPanel;
	private JPanel selectedFontPanel;
	private NoFocusButton foregroundColorBtn;
	private NoFocusButton backgroundColorBtn;
	private JLabel fontNameLabel;
	private JButton btnBrowse;
	private JComboBox<String> comboBoxUIManager;
	/**
	 * Created once in the constructor; each getProperties call overwrites keys in this one object
	 * and returns the same instance rather than a fresh copy.
	 */
	private Properties properties;

	JFrame parentFrame;

	private AppController controller;

	public ConfigurationPreferencesPanel(final JFrame parent, AppController controller) {
		final GridBagLayout gridBagLayout = new GridBagLayout();
		gridBagLayout.columnWidths = new int[] {
				0,
				0 };
		gridBagLayout.rowHeights = new int[] {
				0,
				0 };
		gridBagLayout.columnWeights = new double[] {
				1.0,
				Double.MIN_VALUE };
		gridBagLayout.rowWeights = new double[] {
				1.0, Double.MIN_VALUE };
		setLayout(gridBagLayout);

		// Sections stack in rows 0 to 3 of a single column, and the column weight of 1.0 lets them
		// stretch with the panel's width.
		JPanel generalPanel = setupGeneralPanel();
		GridBagConstraints gbc_generalPanel = new GridBagConstraints();
		gbc_generalPanel.fill = GridBagConstraints.BOTH;
		gbc_generalPanel.gridx = 0;
		gbc_generalPanel.gridy = 0;
		add(generalPanel, gbc_generalPanel);

		JPanel immersivePanel = setupImmersiveEditorPanel();
		GridBagConstraints gbc_immersivePanel = new GridBagConstraints();
		gbc_immersivePanel.fill = GridBagConstraints.BOTH;
		gbc_immersivePanel.gridx = 0;
		gbc_immersivePanel.gridy = 1;
		add(immersivePanel, gbc_immersivePanel);

		JPanel shufflePanel = setupShufflePanel();
		GridBagConstraints gbc_shufflePanel = new GridBagConstraints();
		gbc_shufflePanel.fill = GridBagConstraints.BOTH;
		gbc_shufflePanel.gridx = 0;
		gbc_shufflePanel.gridy = 2;
		add(shufflePanel, gbc_shufflePanel);

		JPanel graphvizPanel = setupGraphvizPanel();
		GridBagConstraints gbc_graphvizPanel = new GridBagConstraints();
		gbc_graphvizPanel.fill = GridBagConstraints.BOTH;
		gbc_graphvizPanel.gridx = 0;
		gbc_graphvizPanel.gridy = 3;
		add(graphvizPanel, gbc_graphvizPanel);
		// parentFrame and controller are assigned after the sections are built, which works
		// because the listeners created above read these fields only when clicked, not while they
		// are being constructed.
		parentFrame = parent;
		this.controller = controller;
		properties = new Properties();
	}

	private JPanel setupGeneralPanel() {
		JPanel generalPanel = new JPanel();
		generalPanel.setMinimumSize(new Dimension(
				10,
				200));
		generalPanel.setPreferredSize(new Dimension(
				10,
				200));
		generalPanel.setBorder(new EmptyBorder(
				15,
				5,
				5,
				5));
		// Column 1 holds labels, column 2 is a fixed gap and column 3 grows for the controls; cell
		// strings such as "3, 5, fill, default" give column, row and alignment.
		generalPanel
				.setLayout(
						new FormLayout(
								new ColumnSpec[] {
										FormSpecs.DEFAULT_COLSPEC,
										FormSpecs.UNRELATED_GAP_COLSPEC,
										ColumnSpec.decode("default:grow"),
								},
								new RowSpec[] {
										FormSpecs.DEFAULT_ROWSPEC,
										RowSpec.decode("max(10dlu;default)"),
										RowSpec.decode("max(10dlu;default)"),
										RowSpec.decode("max(10dlu;default)"),
										RowSpec.decode("max(10dlu;default)"),
										RowSpec.decode("max(10dlu;default)"),
										RowSpec.decode("max(10dlu;default)"),
										RowSpec.decode("max(10dlu;default)"),
										RowSpec.decode("max(10dlu;default)"), }));

		JLabel lblGeneral = new JLabel(
				Translator.gI().get("General"));
		lblGeneral.setFont(new Font(
				"Tahoma",
				Font.BOLD,
				14));
		generalPanel.add(
				lblGeneral,
				"1, 1, default, bottom");

		JLabel lblStartMaximized = new JLabel(
				Translator.gI().get("Start maximized"));
		generalPanel.add(
				lblStartMaximized,
				"1, 2");

		chckbxStartMaximized = new JCheckBox();
		generalPanel.add(
				chckbxStartMaximized,
				"3, 2");

		// Rows 3, 6 and 7 are populated only for LGC, so outside LGC those rows stay empty and
		// their fields stay null.
		if (Project.isLGC) {
			JLabel lblUseTitle = new JLabel(
					Translator.gI().get("labels.use_chapter_s_title"));
			generalPanel.add(
					lblUseTitle,
					"1, 3");

			chckbxUseTitle = new JCheckBox();
			generalPanel.add(
					chckbxUseTitle,
					"3, 3");
		}

		JLabel lblShowTreeTooltip = new JLabel(
				Translator.gI().get("Show chapter tree tooltip"));
		generalPanel.add(
				lblShowTreeTooltip,
				"1, 4");

		chckbxShowTreeTooltip = new JCheckBox();
		generalPanel.add(
				chckbxShowTreeTooltip,
				"3, 4");

		JLabel lblInterfaceTheme = new JLabel(
				Translator.gI().get("Interface theme"));
		generalPanel.add(
				lblInterfaceTheme,
				"1, 5");

		// Item order fixes the stored theme index, 0 for Sahara through 7 for DarkFlat; reordering
		// changes which theme a saved index selects and which ones getProperties treats as dark.
		comboBoxUIManager = new JComboBox<>();
		comboBoxUIManager.addItem("Sahara");
		comboBoxUIManager.addItem("Light");
		comboBoxUIManager.addItem("CyanLight");
		comboBoxUIManager.addItem("IntelliJ");
		comboBoxUIManager.addItem("Darcula");
		comboBoxUIManager.addItem("OneDark");
		comboBoxUIManager.addItem("DarkOrange");
		comboBoxUIManager.addItem("DarkFlat");
		generalPanel.add(
				comboBoxUIManager,
				"3, 5, fill, default");

		if (Project.isLGC) {
			JLabel lblShowEntity = new JLabel(
					Translator.gI().get("Show entity"));
			generalPanel.add(
					lblShowEntity,
					"1, 6");

			chckbxShowEntity = new JCheckBox();
			generalPanel.add(
					chckbxShowEntity,
					"3, 6");
		}

		if(Project.isLGC){
			JLabel lblUseShortLink = new JLabel(
					Translator.gI().get("labels.config_link_format"));
			generalPanel.add(
					lblUseShortLink,
					"1, 7");
	
			JPanel linkFormatPanel = new JPanel();
			generalPanel.add(linkFormatPanel, "3, 7, fill, fill");
			linkFormatPanel.setLayout(new BorderLayout(0, 0));
			chckbxShortFormatLink = new JCheckBox("");
			linkFormatPanel.add(chckbxShortFormatLink,
					BorderLayout.WEST);
			JButton btnApplyLinkFormat = new JButton(
					Translator.gI().get("labels.apply_link_format"));
			btnApplyLinkFormat.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					int result = LGCDialog.showConfirmDialog(null,
							LGCDialog.YES_NO_DIALOG, "",
							Translator.gI().get("labels.apply_link_format_warning"), null);
					// Only Yes in the confirm dialog runs the replacement; any other
					// value leaves the text untouched.
					if (result == LGCDialog.RESULT_YES_OK) {
						// A short link is a bracketed number such as [12], with group 1 capturing
						// the digits.
						String shortLinkRegEx = "(?s)\\[(\\d+)\\]";
						String shortLinkDest = "[$2]";
						// A standard link looks like {link 12:Title}: group 1 lazily takes the
						// text before the number, group 2 the digits and group 3 the text after
						// the colon, and (?s) lets the lazy parts cross line breaks.
						String standardLinkRegEx = "(?s)\\{link(.*?)(\\d+):(.*?)\\}";
						String standardLinkDest = "\\{link $1:$1\\}";
	
						// Checked converts standard to short: {link 12:Title} matches with group 2
						// = 12 and becomes [12]. Unchecked converts short to standard: [12]
						// becomes {link 12:12}, the backslashes in the replacement yielding
						// literal braces.
						String searchValue = chckbxShortFormatLink.isSelected() ? standardLinkRegEx
								: shortLinkRegEx;
						String replaceValue = chckbxShortFormatLink.isSelected() ? shortLinkDest
								: standardLinkDest;
						// The pattern pair depends only on the checkbox state at click time, and
						// controller here is the field set in the constructor; the action is run
						// directly with a null event.
						ReplaceAllAction raa = new ReplaceAllAction(controller, searchValue, replaceValue);
						raa.actionPerformed(null);
					}
				}
			});
			linkFormatPanel.add(btnApplyLinkFormat, BorderLayout.CENTER);
		}

		return generalPanel;
	}

	private JPanel setupImmersiveEditorPanel() {
		JPanel panel = new JPanel();
		panel.setBorder(new EmptyBorder(
				5,
				5,
				5,
				5));
		panel.setLayout(new FormLayout(new ColumnSpec[] {
				FormSpecs.DEFAULT_COLSPEC,
				FormSpecs.UNRELATED_GAP_COLSPEC,
				ColumnSpec.decode("default:grow"), },
				new RowSpec[] {
						FormSpecs.DEFAULT_ROWSPEC,
						RowSpec.decode("max(10dlu;default)"),
						RowSpec.decode("max(10dlu;default)"), }));

		JLabel lblImmersiveMode = new JLabel(
				Translator.gI().get("labels.darkmode"));
		lblImmersiveMode.setFont(new Font(
				"Tahoma",
				Font.BOLD,
				14));
		panel.add(
				lblImmersiveMode,
				"1, 1 default, bottom");

		JLabel lblImmersiveModeFont = new JLabel(
				Translator.gI().get("labels.darkmode.font"));
		panel.add(
				lblImmersiveModeFont,
				"1, 2");

		fontPanel = new JPanel();
		FlowLayout flowLayout = (FlowLayout) fontPanel.getLayout();
		flowLayout.setAlignment(FlowLayout.LEFT);

		// The stored font value has the form name;style;size, for example Courier New;plain;16; it
		// needs at least three parts with an integer third part, or the indexing or parseInt below
		// throws.
		String[] fontDetails = Configuration.instance.getProperty(
				"com.syrator.properties.darkmode.font",
				"Courier New;plain;16").split(
				";");
		// Only the name and size are used; the style part is ignored, so the preview font is
		// always plain, matching getProperties, which always writes plain.
		final Font selectedFont = new Font(
				fontDetails[0],
				Font.PLAIN,
				Integer.parseInt(fontDetails[2]));

		fontNameLabel = new JLabel(
				"font description");
		fontNameLabel.setText(fontDetails[0]);
		fontNameLabel.setFont(selectedFont);

		JButton fontSelectionBtn = new JButton();

		fontSelectionBtn.setText(Translator.gI().get("Browse"));
		// On confirm, only fontNameLabel changes; getProperties later reads the font from that
		// label, so the label is where the chosen font is kept until saving.
		fontSelectionBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				FontDialog dialog = new FontDialog(parentFrame, true);
				dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
				dialog.setSelectedFont(selectedFont);
				dialog.setVisible(true);
				if (!dialog.isCancelSelected()) {
					fontNameLabel.setText(dialog.getSelectedFont().getFontName());
					fontNameLabel.setFont(dialog.getSelectedFont());
					resetImmersiveModePanel();
				}
			}
		});

		foregroundColorBtn = new NoFocusButton();
		// Colours are stored as six hex digits without '#', such as 00FF00, so '#' is prepended
		// for Color.decode; foreground and background both take the colour so the button shows it
		// as a swatch.
		String fc = "#"
				+ Configuration.instance.getProperty("com.syrator.properties.darkmode.foreground", "00FF00");
		foregroundColorBtn.setForeground(Color.decode(fc));
		foregroundColorBtn.setBackground(Color.decode(fc));
		foregroundColorBtn.setFocusTraversalPolicyProvider(true);
		foregroundColorBtn.setFocusable(true);
		foregroundColorBtn.setPreferredSize(new Dimension(
				23,
				23));
		foregroundColorBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				final Color initialcolor = Color.RED;
				final Color color = JColorChooser.showDialog(
						null,
						Translator.gI().get("labels.choose_color"),
						initialcolor);
				// A cancelled or closed chooser gives null and keeps the colour.
				if (color == null)
					return;
				foregroundColorBtn.setForeground(color);
				foregroundColorBtn.setBackground(color);
				resetImmersiveModePanel();
			}
		});

		backgroundColorBtn = new NoFocusButton();
		String bc = "#"
				+ Configuration.instance.getProperty("com.syrator.properties.darkmode.background", "000000");
		backgroundColorBtn.setForeground(Color.decode(bc));
		backgroundColorBtn.setBackground(Color.decode(bc));
		backgroundColorBtn.setFocusTraversalPolicyProvider(true);
		backgroundColorBtn.setFocusable(true);
		backgroundColorBtn.setPreferredSize(new Dimension(
				23,
				23));
		backgroundColorBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				final Color initialcolor = Color.RED;
				final Color color = JColorChooser.showDialog(
						null,
						Translator.gI().get("labels.choose_color"),
						initialcolor);
				// A cancelled or closed chooser gives null and keeps the colour.
				if (color == null)
					return;
				backgroundColorBtn.setForeground(color);
				backgroundColorBtn.setBackground(color);
				resetImmersiveModePanel();
			}
		});

		// Preview strip: resetImmersiveModePanel paints it with the background swatch and the
		// label with the foreground swatch, and those swatches are also what getProperties saves.
		selectedFontPanel = new JPanel();
		selectedFontPanel.setPreferredSize(new Dimension(
				230,
				20));
		selectedFontPanel.add(fontNameLabel);

		fontPanel.add(fontSelectionBtn);
		fontPanel.add(foregroundColorBtn);
		fontPanel.add(backgroundColorBtn);
		fontPanel.add(selectedFontPanel);
		panel.add(
				fontPanel,
				"3, 2, fill, fill");

		// Called only once both colour buttons and selectedFontPanel exist, since the method reads
		// all three and would hit null fields if run earlier.
		resetImmersiveModePanel();

		return panel;
	}

	/**
	 * Reads colours from the swatch buttons rather than from Configuration, so the preview follows
	 * picks not yet saved; it runs after each font or colour change and once during setup.
	 */
	private void resetImmersiveModePanel() {
		selectedFontPanel.setBackground(backgroundColorBtn.getBackground());
		selectedFontPanel.setForeground(foregroundColorBtn.getForeground());
		fontNameLabel.setForeground(foregroundColorBtn.getForeground());
	}

	private JPanel setupShufflePanel() {
		JPanel panel = new JPanel();
		panel.setBorder(new EmptyBorder(
				5,
				5,
				5,
				5));
		panel.setLayout(new FormLayout(new ColumnSpec[] {
				FormSpecs.DEFAULT_COLSPEC,
				FormSpecs.UNRELATED_GAP_COLSPEC,
				ColumnSpec.decode("default:grow"), },
				new RowSpec[] {
						FormSpecs.DEFAULT_ROWSPEC,
						RowSpec.decode("max(10dlu;default)"),
						RowSpec.decode("max(10dlu;default)"),
						RowSpec.decode("max(10dlu;default)"), }));

		JLabel lblShuffle = new JLabel(
				Translator.gI().get("Shuffle"));
		lblShuffle.setFont(new Font(
				"Tahoma",
				Font.BOLD,
				14));
		panel.add(
				lblShuffle,
				"1, 1, default, bottom");

		JLabel lblShuffleProximitybeta = new JLabel(
				Translator.gI().get("Shuffle proximity (beta)"));
		panel.add(
				lblShuffleProximitybeta,
				"1, 2");

		chckbxEnableshuffleproximity = new JCheckBox(
				"");
		panel.add(
				chckbxEnableshuffleproximity,
				"3, 2");

		JLabel lblShuffleProximityLevel = new JLabel(
				Translator.gI().get("Shuffle proximity level"));
		panel.add(
				lblShuffleProximityLevel,
				"1, 3");

		proximityLevel = new JSpinner();
		// The spinner starts at 1 and is bounded to 1 through 10 in steps of 1;
		// setValuesFromConfiguration later replaces the start value with the stored level.
		proximityLevel.setModel(new SpinnerNumberModel(
				1,
				1,
				10,
				1));
		panel.add(
				proximityLevel,
				"3, 3, left, default");

		return panel;
	}

	private JPanel setupGraphvizPanel() {
		JPanel gpanel = new JPanel();
		gpanel.setBorder(new EmptyBorder(
				5,
				5,
				5,
				5));
		gpanel.setLayout(new FormLayout(new ColumnSpec[] {
				FormSpecs.DEFAULT_COLSPEC,
				FormSpecs.UNRELATED_GAP_COLSPEC,
				ColumnSpec.decode("default:grow"), },
				new RowSpec[] {
						FormSpecs.DEFAULT_ROWSPEC,
						RowSpec.decode("max(10dlu;default)"),
						RowSpec.decode("max(10dlu;default)"),
						RowSpec.decode("max(10dlu;default)"),
						RowSpec.decode("max(10dlu;default)"),
						RowSpec.decode("max(10dlu;default)"),
						RowSpec.decode("max(10dlu;default)"),
						RowSpec.decode("max(10dlu;default)"),
						RowSpec.decode("max(10dlu;default)"), }));

		JLabel lblGraphviz = new JLabel(
				"Graphviz");
		lblGraphviz.setFont(new Font(
				"Tahoma",
				Font.BOLD,
				14));
		gpanel.add(
				lblGraphviz,
				"1, 1, left, bottom");

		JLabel lblGraphvizEngine = new JLabel(
				Translator.gI().get("labels.graphviz_use_external"));
		lblGraphvizEngine.setHorizontalAlignment(SwingConstants.LEFT);
		gpanel.add(
				lblGraphvizEngine,
				"1, 2");

		chckbxUseExternalGraphviz = new JCheckBox(
				"");
		// A checkbox's change listener fires on any model change, including hover and press, not
		// only selection; setGVValue only re-applies the same enabled state, so the extra calls
		// change nothing.
		chckbxUseExternalGraphviz.addChangeListener(e -> setGVValue());
		gpanel.add(
				chckbxUseExternalGraphviz,
				"3, 2");

		// nested panel to host Graphviz path
		JLabel lblGraphvizLibraryPath = new JLabel(
				Translator.gI().get("labels.graphviz_library_path"));
		lblGraphvizLibraryPath.setHorizontalAlignment(SwingConstants.LEFT);
		gpanel.add(
				lblGraphvizLibraryPath,
				"1, 3, left, default");

		JPanel panel = new JPanel();
		gpanel.add(
				panel,
				"3, 3, fill, fill");
		panel.setLayout(new BorderLayout(
				0,
				0));

		// The path, executable and jpg/svg command fields take their stored values only here at
		// construction; setValuesFromConfiguration does not refresh them.
		txtGraphvizpath = new JTextField(
				Configuration.instance.getProperty("com.syrator.plugin.graphvizpath"));
		panel.add(
				txtGraphvizpath,
				BorderLayout.CENTER);
		txtGraphvizpath.setColumns(10);

		btnBrowse = new JButton(
				Translator.gI().get("Browse"));
		panel.add(
				btnBrowse,
				BorderLayout.EAST);
		btnBrowse.setToolTipText(Translator.gI().get("Browse to Graphviz's bin folder"));
		btnBrowse.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				ExtJFileChooser fc = new ExtJFileChooser();
				String fpath = "";
				// The chooser opens at the typed path when it names an existing file or folder,
				// otherwise at the working directory given by user.dir.
				if (new File(txtGraphvizpath.getText()).exists()) {
					fpath = txtGraphvizpath.getText();
				} else {
					fpath = System.getProperty("user.dir");
				}

				fc.setCurrentDirectory(new File(fpath));
				// Only folders can be chosen and the all-files filter is removed, so an approved
				// selection is a directory.
				fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				fc.setAcceptAllFileFilterUsed(false);
				fc.setDialogTitle("Select folder");
				final int returnVal = fc.showOpenDialog(parentFrame);
				// Cancelling or closing leaves the text field as it was; only approval writes the
				// absolute path of the chosen folder.
				if (returnVal == JFileChooser.APPROVE_OPTION) {
					String currentFolder = fc.getSelectedFile().getAbsolutePath();
					txtGraphvizpath.setText(currentFolder);
				}
			}
		});

		JLabel lblGraphvizCommandLine = new JLabel(
				Translator.gI().get("Graphviz command line"));
		lblGraphvizCommandLine.setHorizontalAlignment(SwingConstants.LEFT);
		gpanel.add(
				lblGraphvizCommandLine,
				"1, 4, left, default");

		gvCmdExe = new JTextField(
				Configuration.instance.getProperty("com.syrator.plugin.graphvizexename"));
		gpanel.add(
				gvCmdExe,
				"3, 4, fill, default");
		gvCmdExe.setColumns(10);

		JLabel lbljpg = new JLabel(
				"(jpg)");
		lbljpg.setHorizontalAlignment(SwingConstants.LEFT);
		gpanel.add(
				lbljpg,
				"1, 5, left, default");

		gvCmdJpg = new JTextField(
				Configuration.instance.getProperty("com.syrator.plugin.graphvizcmdjpg"));

		gpanel.add(
				gvCmdJpg,
				"3, 5, fill, default");
		gvCmdJpg.setColumns(10);

		JLabel lblsvg = new JLabel(
				"(svg)");
		lblsvg.setHorizontalAlignment(SwingConstants.LEFT);
		gpanel.add(
				lblsvg,
				"1, 6, left, default");

		gvCmdSvg = new JTextField(
				Configuration.instance.getProperty("com.syrator.plugin.graphvizcmdsvg"));
		gpanel.add(
				gvCmdSvg,
				"3, 6, default, center");
		gvCmdSvg.setColumns(10);

		return gpanel;
	}

	/**
	 * All five Graphviz inputs follow the checkbox, so the path, browse button and command fields
	 * are editable only when external Graphviz is chosen; getProperties still saves their text
	 * either way.
	 */
	private void setGVValue() {
		txtGraphvizpath.setEnabled(chckbxUseExternalGraphviz.isSelected());
		gvCmdExe.setEnabled(chckbxUseExternalGraphviz.isSelected());
		btnBrowse.setEnabled(chckbxUseExternalGraphviz.isSelected());
		gvCmdJpg.setEnabled(chckbxUseExternalGraphviz.isSelected());
		gvCmdSvg.setEnabled(chckbxUseExternalGraphviz.isSelected());
	}

	/**
	 * Only the exact string "true" counts: a missing key, "TRUE" or any other value gives false,
	 * leaving the checkbox unchecked.
	 */
	private boolean checkProperties(String key) {
		return "true".equals(Configuration.instance.getProperty(key));
	}

	/**
	 * Has to be called after construction for the checkboxes, spinner and combo to show stored
	 * values; until then they keep their widget defaults.
	 */
	public void setValuesFromConfiguration() {

		// The proximity level key must hold an integer, since parseInt throws on a missing or
		// non-numeric value.
		proximityLevel.setValue(Integer.parseInt(Configuration.instance.getProperty("com.syrator.plugin.shuffle.proximitylevel")));
		chckbxEnableshuffleproximity.setSelected(checkProperties("com.syrator.plugin.shuffle.correctproximity"));
		if (Project.isLGC) {
			chckbxUseTitle.setSelected(checkProperties("com.syrator.properties.exporttitle"));
			chckbxShowEntity.setSelected(checkProperties("com.syrator.properties.showentity"));
			chckbxShortFormatLink.setSelected(Configuration.instance.isShortLinkFormat());
		}
		chckbxStartMaximized.setSelected(checkProperties("com.syrator.properties.startmaximized"));
		chckbxShowTreeTooltip.setSelected(checkProperties("com.syrator.properties.showtreetooltip"));
		chckbxUseExternalGraphviz.setSelected(checkProperties("com.syrator.plugin.graphvizexecutable"));

		// A missing or empty theme index falls back to 0, the first item (Sahara); a stored index
		// must lie within the eight combo items, or setSelectedIndex rejects it.
		String uimanager = Configuration.instance.getProperty("com.syrator.properties.uimanagerclass");
		int uId = 0;
		if (uimanager != null && !uimanager.isEmpty()) {
			uId = Integer.parseInt(uimanager);
		}
		comboBoxUIManager.setSelectedIndex(uId);

		// setSelected fires no change event when the value does not change, so this explicit call
		// is what disables the Graphviz fields when the stored flag is false and the box was
		// already unchecked.
		setGVValue();
	}

	/**
	 * Booleans are written as "true" or "false" via Boolean.toString, the exact form
	 * checkProperties reads back.
	 */
	public Properties getProperties() {
		int uiManagerId = comboBoxUIManager.getSelectedIndex();
		properties.setProperty(
				"com.syrator.plugin.shuffle.correctproximity",
				Boolean.toString(chckbxEnableshuffleproximity.isSelected()));

		properties.setProperty(
				"com.syrator.plugin.shuffle.proximitylevel",
				proximityLevel.getValue().toString());
		// Link format is written as short or standard, while loading goes through
		// Configuration.instance.isShortLinkFormat; outside LGC these three keys are never set by
		// this method.
		if (Project.isLGC) {
			properties.setProperty(
					"com.syrator.properties.exporttitle",
					Boolean.toString(chckbxUseTitle.isSelected()));
			properties.setProperty(
					"com.syrator.properties.showentity",
					Boolean.toString(chckbxShowEntity.isSelected()));
			properties.setProperty(
					"com.syrator.properties.linkformat",
					chckbxShortFormatLink.isSelected() ? "short" : "standard");
		}
		properties.setProperty(
				"com.syrator.plugin.graphvizexecutable",
				Boolean.toString(chckbxUseExternalGraphviz.isSelected()));
		properties.setProperty(
				"com.syrator.plugin.graphvizexename",
				gvCmdExe.getText());
		properties.setProperty(
				"com.syrator.plugin.graphvizcmdjpg",
				gvCmdJpg.getText());
		properties.setProperty(
				"com.syrator.plugin.graphvizcmdsvg",
				gvCmdSvg.getText());

		properties.setProperty(
				"com.syrator.plugin.graphvizpath",
				txtGraphvizpath.getText());
		properties.setProperty(
				"com.syrator.properties.startmaximized",
				Boolean.toString(chckbxStartMaximized.isSelected()));
		properties.setProperty(
				"com.syrator.properties.showtreetooltip",
				Boolean.toString(chckbxShowTreeTooltip.isSelected()));

		// getRGB puts alpha in the top byte, so opaque green gives ff00ff00 from toHexString;
		// substring(2) drops the ff and stores 00ff00, the form read back with '#' prepended.
		properties.setProperty(
				"com.syrator.properties.darkmode.background",
				Integer.toHexString(backgroundColorBtn.getBackground().getRGB()).substring(2));
		properties.setProperty(
				"com.syrator.properties.darkmode.foreground",
				Integer.toHexString(foregroundColorBtn.getForeground().getRGB()).substring(2));

		// Written as name;plain;size, for example Courier New;plain;16, the format parsed when the
		// panel is built; getName is used here, while the label text after a dialog pick shows
		// getFontName.
		properties.setProperty(
				"com.syrator.properties.darkmode.font",
				fontNameLabel.getFont().getName() + ";plain;" + fontNameLabel.getFont().getSize());

		// The index is saved as the theme id that setValuesFromConfiguration selects again, and
		// the key below adds the lower-cased item name, for example darcula for index 4.
		properties.setProperty(
				"com.syrator.properties.uimanagerclass",
				Integer.toString(uiManagerId));

		properties.setProperty(
				"com.syrator.properties.uimanager.lookandfeelname",
				comboBoxUIManager.getItemAt(comboBoxUIManager.getSelectedIndex()).toLowerCase());

		//darkmode if index is >=4
		if (uiManagerId > 3) {
			// Indices 4 to 7 are Darcula, OneDark, DarkOrange and DarkFlat, which enable dark
			// mode; Sahara, Light, CyanLight and IntelliJ at 0 to 3 write false.
			properties.setProperty(
					"com.syrator.properties.darkmode.enabled",
					"true");
		} else {
			properties.setProperty(
					"com.syrator.properties.darkmode.enabled",
					"false");
		}
		// The same Properties instance is returned on every call, so a caller holding an earlier
		// result sees later calls overwrite its values.
		return properties;
	}
}
