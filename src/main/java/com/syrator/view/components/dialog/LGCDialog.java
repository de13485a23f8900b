/*
 * Builds a modal dialog around any body component, with a row of OK/Yes, No and Cancel buttons
 * chosen by a type constant, and reports which one ended it. Callers use the static show methods.
 * getInstance resolves the owning window and picks the matching constructor, setVisible blocks
 * until the dialog is hidden, and getResult then reads modalResult. The buttons and the dialog's
 * Enter and Escape handling set modalResult before disposing, and OK and Enter pass through
 * okCallback so a Validable body can refuse to close. Key hooks cover every component inside the
 * dialog and follow children as they are added or removed.
 */
package com.syrator.view.components.dialog;

import com.syrator.view.components.panel.DialogContentPanel;
import com.syrator.view.components.panel.Validable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;

/**
 * Bussiness rules:
 * Component would implement the class Validable if it want to perform some validations
 * before closing the dialog. Also, the class would use the method setDialogParent of the Dialog
 * to close it.
 *
 * @see Validable
 * @see DialogContentPanel
 */
public class LGCDialog extends JDialog implements KeyListener, ContainerListener
{
	private static final long serialVersionUID = -7498695767598974240L;
	/**
	 * Every type except NO_BTN_DIALOG shows an OK/Yes button; the two YES_NO types add No, and the
	 * two CANCEL types add Cancel.
	 */
	public static final int YES_NO_DIALOG = 1;
	public static final int OK_CANCEL_DIALOG = 2;
	public static final int OK_DIALOG = 3;
	public static final int MESSAGE_DIALOG = 4;
	public static final int NO_BTN_DIALOG = 5;
	public static final int YES_NO_CANCEL_DIALOG = 6;
	/**
	 * These start at 1, so they differ from the field's default 0, which getResult returns when
	 * the dialog closes from its title bar without a button or key having set a result.
	 */
	public static final int RESULT_YES_OK = 1;
	public static final int RESULT_NO = 2;
	public static final int RESULT_CANCEL = 3;
	private int modalResult;
	/**
	 * Kept so okCallback can ask it to validate.
	 */
	private JComponent contentComponent = null;
	private int dialogType;

	/**
	 * Chooses the small window icon for showMessageDialog; None sets no icon.
	 */
	public enum DialogMessage
	{
		None,
		Info,
		Warning,
		Error
	}

	/**
	 * Create a dialog owned by the specified frame.
	 *
	 * @param parent the frame from which the dialog is displayed
	 * @param body the content component
	 */
	LGCDialog(JFrame parent, int type, String title, String[] buttons, JComponent body, Image icon)
	{
		super(parent, title, true);
		initialize(parent, type, title, buttons, body, icon);
	}

	/**
	 * Create a dialog owned by the specified window.
	 *
	 * @param parent the window from which the dialog is displayed
	 * @param body the content component
	 */
	LGCDialog(Window parent, int type, String title, String[] buttons, JComponent body, Image icon)
	{
		// Modal like the other constructors, so setVisible returns only once the user has acted.
		super(parent, title, DEFAULT_MODALITY_TYPE);
		initialize(parent, type, title, buttons, body, icon);
	}

	/**
	 * Create a dialog owned by the specified dialog.
	 *
	 * @param parent the dialog from which the dialog is displayed
	 * @param body the content component
	 */
	LGCDialog(JDialog parent, int type, String title, String[] buttons, JComponent body, Image icon)
	{
		super(parent, title, true);
		initialize(parent, type, title, buttons, body, icon);
	}

	/**
	 * Create a dialog without specified parent.
	 *
	 * @param body the content component
	 */
	LGCDialog(int type, String title, String[] buttons, JComponent body, Image icon)
	{
		// With no owner, initialize centers the dialog on the screen.
		super((JFrame) null, title, true);
		initialize(null, type, title, buttons, body, icon);
	}

	/* Code to initialize the dialog */
	private void initialize(Component parent, int type, String title, String[] buttons, JComponent body, Image icon)
	{
		setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);

		// Hooked first, while the dialog holds only its root pane. Adding the button panel, the
		// buttons and the body afterwards fires componentAdded on the already hooked containers,
		// which hooks them too.
		addKeyAndContainerListenerRecursively(this);

		contentComponent = body;
		dialogType = type;
		// A DialogContentPanel body gets a reference to this dialog so that it can close it
		// itself.
		if (body instanceof DialogContentPanel)
			((DialogContentPanel) body).setDialogParent(this);

		JPanel buttonPanel = new JPanel();
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);

		// Labels are used only when the array has entries, and they are taken in button order:
		// OK/Yes, then No, then Cancel. The array must hold one label per shown button. For
		// example, YES_NO_CANCEL_DIALOG with {"Save", "Discard", "Back"} gives OK "Save", No
		// "Discard" and Cancel "Back". Without labels each button shows only an icon.
		boolean textButtons = buttons != null && buttons.length > 0;
		int textButtonIndex = 0;

		if (type != NO_BTN_DIALOG)
		{
			JButton btnOk = new JButton("");
			btnOk.setFocusable(false);
			if (textButtons)
			{
				btnOk.setText(buttons[textButtonIndex]);
				textButtonIndex++;
			}
			else
			{
				btnOk.setContentAreaFilled(false);
				btnOk.setBorderPainted(false);
				btnOk.setIcon(new ImageIcon(LGCDialog.class.getResource("/com/syrator/resources/icons/ok_32x32.png")));
			}

			btnOk.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					okCallback();
				}
			});

			buttonPanel.add(btnOk);

			if (type == LGCDialog.YES_NO_CANCEL_DIALOG || type == LGCDialog.YES_NO_DIALOG)
			{
				JButton btnNo = new JButton("");
				btnNo.setFocusable(false);
				if (textButtons)
				{
					btnNo.setText(buttons[textButtonIndex]);
					textButtonIndex++;
				}
				else
				{
					btnNo.setContentAreaFilled(false);
					btnNo.setBorderPainted(false);
					btnNo.setIcon(new ImageIcon(LGCDialog.class.getResource("/com/syrator/resources/icons/cancel_32x32.png")));
				}

				btnNo.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						// No and Cancel close without validation, unlike OK.
						modalResult = RESULT_NO;
						dispose();
					}
				});

				buttonPanel.add(btnNo);
			}

			if (type == LGCDialog.OK_CANCEL_DIALOG || type == LGCDialog.YES_NO_CANCEL_DIALOG)
			{
				JButton btnCancel = new JButton("");
				btnCancel.setFocusable(false);
				if (textButtons)
				{
					btnCancel.setText(buttons[textButtonIndex]);
					textButtonIndex++;
				}
				else
				{
					btnCancel.setContentAreaFilled(false);
					btnCancel.setBorderPainted(false);
					// Same icon as No, so with icons only the two are told apart by position.
					btnCancel.setIcon(new ImageIcon(LGCDialog.class.getResource("/com/syrator/resources/icons/cancel_32x32.png")));
				}

				btnCancel.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						modalResult = RESULT_CANCEL;
						dispose();
					}
				});

				buttonPanel.add(btnCancel);
			}
		}

		// The body goes in the center of the content pane's default BorderLayout, above the button
		// row.
		if (body != null)
			getContentPane().add(body);

		if (icon != null)
			setIconImage(icon);

		/**
		 * Let's size the dialog depending on the content
		 */
		setMinimumSize(new Dimension(250, 100));
		// pack sizes the dialog to the body and buttons but not below 250 by 100, and the size is
		// then fixed.
		pack();
		setResizable(false);

		/** Let's center the window according to his parent */
		if (parent != null)
		{
			// Centers over the owner window using its screen position. An owner at (100, 50) sized
			// 800 by 600 puts a 300 by 200 dialog at (350, 250); a dialog larger than its owner
			// gets smaller, possibly negative, coordinates.
			Dimension parentSize = parent.getSize();
			Point p = parent.getLocation();
			setLocation(
					p.x + (parentSize.width - getWidth()) / 2,
					p.y + (parentSize.height - getHeight()) / 2);
		}
		else
		{
			Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
			int screen_width = screenSize.width;
			int screen_height = screenSize.height;
			setLocation((screen_width - getWidth()) / 2, (screen_height - getHeight()) / 2);
		}
	}

	/**
	 * Read by the show methods once setVisible returns; it is 0 if nothing set a result.
	 */
	private int getResult()
	{
		return modalResult;
	}

	public int getDialogType()
	{
		return this.dialogType;
	}

	/**
	 * The OK button, Enter and the input field's Enter all end here. A Validable body decides:
	 * false keeps the dialog open with modalResult unchanged. Any other body closes with
	 * RESULT_YES_OK.
	 */
	private void okCallback()
	{
		if (contentComponent != null && contentComponent instanceof Validable)
		{
			boolean result = ((Validable) contentComponent).validateUserInput();
			if (result)
			{
				modalResult = RESULT_YES_OK;
				dispose();
			}
		}
		else
		{
			modalResult = RESULT_YES_OK;
			dispose();
		}
	}

	/**
	 * component can be any component; getParentFrame maps it to its window, and a null or unowned
	 * component gives an unowned dialog centered on the screen.
	 */
	private static LGCDialog getInstance(Component component, int type, String title, String[] buttons, JComponent body, Image icon)
	{
		LGCDialog dialog = null;
		// The kind of owning window decides which constructor runs.
		Component parent = DialogUtils.getParentFrame(component);
		if (parent == null)
			dialog = new LGCDialog(type, title, buttons, body, icon);
		else if (parent instanceof JFrame)
			dialog = new LGCDialog((JFrame) parent, type, title, buttons, body, icon);
		else if (parent instanceof JDialog)
			dialog = new LGCDialog((JDialog) parent, type, title, buttons, body, icon);
		else
			dialog = new LGCDialog((Window) parent, type, title, buttons, body, icon);

		return dialog;
	}

	/**
	 * Returns a RESULT_ constant once the modal setVisible call returns.
	 */
	public static int showConfirmDialog(
			Component parent,
			int type,
			String title,
			String[] buttons,
			JComponent body,
			Image icon)
	{
		LGCDialog dialog = getInstance(parent, type, title, buttons, body, icon);
		dialog.setVisible(true);
		return dialog.getResult();
	}

	public static int showConfirmDialog(
			Component parent,
			int type,
			String title,
			String[] buttons,
			JComponent body)
	{
		return showConfirmDialog(parent, type, title, buttons, body, null);
	}

	/**
	 * The message goes into a plain JLabel, unlike showMessageDialog, which wraps it in HTML.
	 */
	public static int showConfirmDialog(Component parent, int type, String title, String message, String[] buttons, Image icon)
	{
		JLabel messageLbl = new JLabel(message);
		LGCDialog dialog = getInstance(parent, type, title, buttons, messageLbl, icon);
		dialog.setVisible(true);
		return dialog.getResult();
	}

	public static int showConfirmDialog(Component parent, int type, String title, String message, String[] buttons)
	{
		return showConfirmDialog(parent, type, title, message, buttons, null);
	}

	public static void showMessageDialog(Component parent, String title, String message, Image icon)
	{
		// The html wrapper lets the message carry HTML markup. A message dialog has only the OK
		// button, and its result is not read.
		JLabel messageLbl = new JLabel("<html><body>" + message + "</body></html>");
		LGCDialog dialog = getInstance(parent, LGCDialog.MESSAGE_DIALOG, title, null, messageLbl, icon);
		dialog.setVisible(true);
	}

	public static void showMessageDialog(Component parent, String title, String message)
	{
		showMessageDialog(parent, title, message, (Image) null);
	}

	public static void showMessageDialog(Component parent, String title, String message, DialogMessage dialogMessage)
	{
		String filename = "";
		switch (dialogMessage)
		{
			case None:
				filename = null;
				break;
			case Info:
				filename = "/com/syrator/resources/icons/info-icon-16x16.png";
				break;
			case Warning:
				filename = "/com/syrator/resources/icons/alert-icon-16x16.png";
				break;
			case Error:
				filename = "/com/syrator/resources/icons/error-icon-16x16.png";
				break;
		}

		// Info, Warning and Error load a 16 by 16 resource that becomes the dialog's window icon.
		ImageIcon icon = dialogMessage != DialogMessage.None ? new ImageIcon(LGCDialog.class.getResource(filename)) : null;
		showMessageDialog(parent, title, message, icon != null ? icon.getImage() : null);
	}

	public static String showInputDialog(Component parent, String title, String message, Image icon, String value)
	{
		JPanel body = new JPanel();
		body.setSize(new Dimension(300, 50));
		// The dialog is built and packed before the label and field are added, so this fixed
		// preferred size is what pack sizes against.
		body.setPreferredSize(new Dimension(300, 50));
		LGCDialog dialog = getInstance(parent, LGCDialog.OK_CANCEL_DIALOG, title, null, body, icon);
		JLabel messageLbl = new JLabel(message);
		// Added after the dialog exists, so componentAdded on the hooked body brings the label and
		// field into the dialog's key handling too.
		body.add(messageLbl);
		JTextField input = new JTextField();

		// On top of the dialog's own key handling, the field acts on key release: Enter goes
		// through okCallback, and Escape disposes without setting modalResult.
		input.addKeyListener(new KeyListener()
		{
			public void keyTyped(KeyEvent e)
			{
			}

			public void keyPressed(KeyEvent e)
			{
			}

			public void keyReleased(KeyEvent e)
			{
				if (e.getKeyCode() == KeyEvent.VK_ENTER)
					dialog.okCallback();
				else if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
					dialog.dispose();
				e.consume();
			}
		});

		input.setSize(new Dimension(100, 25));
		input.setPreferredSize(new Dimension(100, 25));
		input.setText(value);
		body.add(input);

		// Returns the field text only when the dialog ended with OK; Cancel, Escape or closing the
		// window give null.
		dialog.setVisible(true);
		if (dialog.getResult() == LGCDialog.RESULT_YES_OK)
			return input.getText();
		return null;
	}

	public static String showInputDialog(Component parent, String title, String message, String value)
	{
		return showInputDialog(parent, title, message, null, value);
	}

	public void keyTyped(KeyEvent e)
	{
	}

	public void keyPressed(KeyEvent e)
	{
		// Escape on any component in the dialog but a table cancels. Enter confirms as the OK
		// button does.
		if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
		{
			modalResult = RESULT_CANCEL;
			dispose();
		}
		else if (e.getKeyCode() == KeyEvent.VK_ENTER)
			okCallback();
	}

	public void keyReleased(KeyEvent e)
	{
	}

	/**
	 * Whatever is later added to a hooked container gets the listeners, and anything removed loses
	 * them. Errors are printed to standard error and are not passed back to the code that changed
	 * the container.
	 */
	public void componentAdded(ContainerEvent e)
	{
		try
		{
			// Only the added child's subtree is hooked; the container already has the listeners.
			addKeyAndContainerListenerRecursively(e.getChild());
		}
		catch (Throwable tx)
		{
			System.err.println(tx);
		}
	}

	public void componentRemoved(ContainerEvent e)
	{
		try
		{
			removeKeyAndContainerListenerRecursively(e.getChild());
		}
		catch (Throwable tx)
		{
			System.err.println(tx);
		}
	}

	private void addKeyAndContainerListenerRecursively(Component c)
	{
		// A table keeps Enter and Escape for its cells: neither it nor the cell editors it adds
		// while a cell is edited are hooked.
		if (c instanceof JTable)
			return;
		// Each component gets the key listener; a container also gets the container listener and
		// has its current children walked, so the whole subtree is hooked.
		c.addKeyListener(this);
		if (c instanceof Container)
		{
			Container cont = (Container) c;
			cont.addContainerListener(this);
			Component[] children = cont.getComponents();
			for (int i = 0; i < children.length; i++)
				addKeyAndContainerListenerRecursively(children[i]);
		}
	}

	private void removeKeyAndContainerListenerRecursively(Component c)
	{
		// Removal makes no exception for JTable, because removing a listener that was never
		// registered is a no-op in AWT.
		c.removeKeyListener(this);
		if (c instanceof Container)
		{
			Container cont = (Container) c;
			cont.removeContainerListener(this);
			Component[] children = cont.getComponents();
			for (int i = 0; i < children.length; i++)
				removeKeyAndContainerListenerRecursively(children[i]);
		}
	}

}
