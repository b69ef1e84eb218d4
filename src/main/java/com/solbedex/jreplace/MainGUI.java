/*
 * Builds the JReplace window and keeps its inputs between runs. Each component is created lazily
 * by its getter and cached in a field, so the layout code and the Replacer worker always reach the
 * same instance. Replacer reads the directory, file types, search and replacement text and the
 * subdirectory flag through the public getters, and writes its progress into the log area. The
 * constructor lays out the frame and then loads saved values from a properties file in the user's
 * home folder. Closing the window saves them again before the process exits.
 */
package com.solbedex.jreplace;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Properties;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.UIManager;

public class MainGUI extends JFrame
{
    static final long serialVersionUID=(long)(Math.random()*Long.MAX_VALUE);
    /**
     * Replacer's constructor only stores this reference, so the frame can be handed over before
     * its components exist; the worker reads them later, when the button fires.
     */
    private Replacer replacer=new Replacer(this);
    private JPanel jContentPane=null;
    private JTextField txtDirectory=null;
    private JLabel jLabel=null;
    private JLabel jLabel1=null;
    private JLabel jLabel2=null;
    private JLabel jLabel3=null;
    private JPanel jPanel=null;
    private JButton btnDoIt=null;
    private JButton btnBrowse=null;
    private JScrollPane jScrollPane=null;
    private JTextArea tarSearch=null;
    private JScrollPane jScrollPane1=null;
    private JScrollPane jScrollPane2=null;
    private JTextArea tarReplace=null;
    private JTextArea tarLog=null;
    private JLabel jLabel4=null;
    private JComboBox cmbFileTypes=null;
    private JLabel jLabel5=null;
    private JCheckBox chbSubdirectories=null;
    private JFileChooser fileChooser=null;
    /**
     * Lazy getter pattern used by the getters below: the first call builds and configures the
     * component, and later calls return the cached one, so callers never get null.
     */
    public JTextField getTxtDirectory()
    {
        if(txtDirectory==null)
        {
            txtDirectory=new JTextField();
        }
        return txtDirectory;
    }
    private JPanel getJPanel()
    {
        if(jPanel==null)
        {
            jPanel=new JPanel();
            jPanel.add(getBtnDoIt(),null);
        }
        return jPanel;
    }
    private JButton getBtnDoIt()
    {
        if(btnDoIt==null)
        {
            btnDoIt=new JButton();
            btnDoIt.setText("Do It Now");
            btnDoIt.addActionListener(new java.awt.event.ActionListener()
                {
                    public void actionPerformed(java.awt.event.ActionEvent e)
                    {
                        // Runs the whole search and replace synchronously on the Swing event
                        // thread, so the window does not repaint until it returns; log lines
                        // appended meanwhile appear only at the end.
                        replacer.doIt();
                    }
                });
        }
        return btnDoIt;
    }
    private JButton getBtnBrowse()
    {
        if(btnBrowse==null)
        {
            btnBrowse=new JButton();
            btnBrowse.setText("...");
            btnBrowse.addActionListener(
                new java.awt.event.ActionListener()
                {
                    public void actionPerformed(java.awt.event.ActionEvent e)
                    {
                        // Opens the chooser modally over this frame; cancelling or closing it
                        // leaves the directory field unchanged.
                        int state=getFileChooser().showOpenDialog(MainGUI.this);
                        if(state==JFileChooser.APPROVE_OPTION)
                        {
                            File f=getFileChooser().getSelectedFile();
                            // Only the path text is kept; Replacer turns it back into a File when
                            // the button is pressed.
                            getTxtDirectory().setText(f.getAbsolutePath());
                        }
                    }
                });
        }
        return btnBrowse;
    }
    private JScrollPane getJScrollPane()
    {
        if(jScrollPane==null)
        {
            jScrollPane=new JScrollPane();
            jScrollPane.setViewportView(getTarSearch());
        }
        return jScrollPane;
    }
    public JTextArea getTarSearch()
    {
        if(tarSearch==null)
        {
            tarSearch=new JTextArea();
        }
        return tarSearch;
    }
    private JScrollPane getJScrollPane1()
    {
        if(jScrollPane1==null)
        {
            jScrollPane1=new JScrollPane();
            jScrollPane1.setViewportView(getTarReplace());
        }
        return jScrollPane1;
    }
    private JScrollPane getJScrollPane2()
    {
        if(jScrollPane2==null)
        {
            jScrollPane2=new JScrollPane();
            jScrollPane2.setViewportView(getTarLog());
        }
        return jScrollPane2;
    }
    public JTextArea getTarReplace()
    {
        if(tarReplace==null)
        {
            tarReplace=new JTextArea();
        }
        return tarReplace;
    }
    public JTextArea getTarLog()
    {
        if(tarLog==null)
        {
            tarLog=new JTextArea();
            // Read-only for the user; only Replacer writes to it, clearing it at the start of each
            // run and appending one line per changed or failed file.
            tarLog.setEditable(false);
        }
        return tarLog;
    }
    public JComboBox getCmbFileTypes()
    {
        if(cmbFileTypes==null)
        {
            cmbFileTypes=new JComboBox();
            // Editable so any comma-separated extension list can be typed, such as "java,xml";
            // Replacer splits the selected text on commas and compares each piece exactly with the
            // text after a file's last dot.
            cmbFileTypes.setEditable(true);
            cmbFileTypes.setMaximumRowCount(25);
            cmbFileTypes.setModel(getCmbDataModel());
        }
        return cmbFileTypes;
    }
    private ComboBoxModel getCmbDataModel()
    {
        // A new model is built on each call; the combo box getter calls this once, when the box is
        // first created.
        DefaultComboBoxModel model=new DefaultComboBoxModel();
        model.addElement("asp,htm,html,php");
        model.addElement("txt");
        return model;
    }
    public JCheckBox getChbSubdirectories()
    {
        if(chbSubdirectories==null)
        {
            chbSubdirectories=new JCheckBox();
            // Checked by default, so a first run with no settings file searches subfolders too.
            chbSubdirectories.setSelected(true);
        }
        return chbSubdirectories;
    }
    private JFileChooser getFileChooser()
    {
        if(fileChooser==null)
        {
            fileChooser=new JFileChooser();
            // Only folders can be chosen, since the path becomes the root of the search.
            fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            fileChooser.setDialogTitle("Select Folder");
            fileChooser.setApproveButtonText("Select Folder");
            fileChooser.setMultiSelectionEnabled(false);
            // Hidden folders are listed as well, so they can be picked as the root.
            fileChooser.setFileHidingEnabled(false);
        }
        return fileChooser;
    }
    public static void main(String[] args)
    {
        try
        {
            // Uses the platform's native look; if it cannot be set, the exception is ignored and
            // Swing keeps its default look.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        }
        catch(Exception e)
        {
        }
        new MainGUI().show();
    }
    public MainGUI()
    {
        // Layout comes first, so the window is built before stored values are filled into the same
        // cached components.
        initialize();
        loadSettings();
    }
    private void initialize()
    {
        setSize(437,400);
        setContentPane(getJContentPane());
        setTitle("JReplace");
        addWindowListener(new java.awt.event.WindowAdapter()
            {
                public void windowClosing(java.awt.event.WindowEvent e)
                {
                    // Settings are written first because System.exit(0) ends the process right
                    // after; this listener is what makes closing the window quit the program.
                    saveSettings();
                    System.exit(0);
                }
            });
    }
    private JPanel getJContentPane()
    {
        if(jContentPane==null)
        {
            // Grid rows: 0 holds the directory label, field and browse button; 1 the file-type
            // list and subdirectory checkbox; 2 the search text; 3 the replacement text; 4 the Do
            // It button; 5 the log. Column 0 holds the labels.
            GridBagConstraints cSubdir=new GridBagConstraints();
            cSubdir.gridx=3;
            cSubdir.gridy=1;
			
            GridBagConstraints cSubdirLabel=new GridBagConstraints();
            cSubdirLabel.gridx=2;
            cSubdirLabel.gridy=1;
            jLabel5=new JLabel();
            jLabel5.setText("Subdirectories:");
			
            GridBagConstraints cFileTypes=new GridBagConstraints();
            cFileTypes.fill=GridBagConstraints.HORIZONTAL;
            cFileTypes.gridy=1;
            // weightx gives the combo box the spare width of its row.
            cFileTypes.weightx=1.0;
            cFileTypes.gridx=1;
			
            GridBagConstraints cFileTypesLabel=new GridBagConstraints();
            cFileTypesLabel.gridx=0;
            cFileTypesLabel.gridy=1;
            jLabel4=new JLabel();
            jLabel4.setText("File types:");
			
            GridBagConstraints cLog=new GridBagConstraints();
            cLog.fill=GridBagConstraints.BOTH;
            cLog.gridy=5;
            cLog.weightx=1.0;
            // Search, replace and log all have weighty 1.0, so extra window height is shared
            // equally among the three text areas.
            cLog.weighty=1.0;
            cLog.gridwidth=3;
            cLog.gridx=1;
			
            GridBagConstraints cReplace=new GridBagConstraints();
            cReplace.fill=GridBagConstraints.BOTH;
            cReplace.gridy=3;
            cReplace.weightx=1.0;
            cReplace.weighty=1.0;
            cReplace.gridwidth=4;
            cReplace.gridx=1;
			
            GridBagConstraints cSearch=new GridBagConstraints();
            cSearch.fill=GridBagConstraints.BOTH;
            cSearch.gridy=2;
            cSearch.weightx=1.0;
            cSearch.weighty=1.0;
            cSearch.gridwidth=3;
            cSearch.gridx=1;
			
            GridBagConstraints cBrowse=new GridBagConstraints();
            cBrowse.gridx=3;
            cBrowse.gridy=0;
			
            GridBagConstraints cDoIt=new GridBagConstraints();
            cDoIt.gridx=1;
            cDoIt.gridwidth=3;
            cDoIt.gridy=4;
			
            GridBagConstraints cLogLabel=new GridBagConstraints();
            cLogLabel.gridx=0;
            cLogLabel.gridy=5;
            jLabel3=new JLabel();
            jLabel3.setText("Log:");
			
            GridBagConstraints cReplaceLabel=new GridBagConstraints();
            cReplaceLabel.gridx=0;
            cReplaceLabel.gridy=3;
            jLabel2=new JLabel();
            jLabel2.setText("Replace with:");
			
            GridBagConstraints cDirectoryLabel=new GridBagConstraints();
            cDirectoryLabel.gridx=0;
            cDirectoryLabel.gridy=0;
            jLabel1=new JLabel();
            jLabel1.setText("Directory:");
			
            GridBagConstraints cSearchLabel=new GridBagConstraints();
            cSearchLabel.gridx=0;
            cSearchLabel.gridy=2;
            jLabel=new JLabel();
            jLabel.setText("Search for:");
			
            GridBagConstraints cDirectory=new GridBagConstraints();
            cDirectory.fill=GridBagConstraints.HORIZONTAL;
            cDirectory.gridy=0;
            cDirectory.weightx=1.0;
            // Spans columns 1 and 2, which leaves column 3 of the same row for the browse button.
            cDirectory.gridwidth=2;
            cDirectory.gridx=1;
			
            jContentPane=new JPanel();
            jContentPane.setLayout(new GridBagLayout());
            // The order of the add calls does not set positions; each component's
            // GridBagConstraints does.
            jContentPane.add(getTxtDirectory(),cDirectory);
            jContentPane.add(jLabel,cSearchLabel);
            jContentPane.add(jLabel1,cDirectoryLabel);
            jContentPane.add(jLabel2,cReplaceLabel);
            jContentPane.add(jLabel3,cLogLabel);
            jContentPane.add(getJPanel(),cDoIt);
            jContentPane.add(getBtnBrowse(),cBrowse);
            jContentPane.add(getJScrollPane(),cSearch);
            jContentPane.add(getJScrollPane1(),cReplace);
            jContentPane.add(getJScrollPane2(),cLog);
            jContentPane.add(jLabel4,cFileTypesLabel);
            jContentPane.add(getCmbFileTypes(),cFileTypes);
            jContentPane.add(jLabel5,cSubdirLabel);
            jContentPane.add(getChbSubdirectories(),cSubdir);
        }
        return jContentPane;
    }

    /**
     * Stores the five inputs as text under the keys dir, search, replace, subdir and types in
     * jreplace.settings.props in the user's home folder, overwriting the previous file. The
     * try-with-resources block closes the stream even when storing fails. Any I/O error, including
     * an unwritable home folder, is swallowed, so closing the window still exits.
     */
    final void saveSettings()
    {
        try(BufferedOutputStream out=new BufferedOutputStream(new FileOutputStream(
                System.getProperty("user.home")+File.separatorChar+"jreplace.settings.props")))
        {
            Properties settings=new Properties();
            settings.setProperty("dir",getTxtDirectory().getText());
            settings.setProperty("search",getTarSearch().getText());
            settings.setProperty("replace",getTarReplace().getText());
            // Saved as "true" or "false", which loadSettings reads back by its first letter.
            settings.setProperty("subdir",String.valueOf(getChbSubdirectories().isSelected()));
            // String.valueOf(Object) turns a null selection into the text "null".
            settings.setProperty("types",String.valueOf(getCmbFileTypes().getSelectedItem()));
            settings.store(out,"JReplace settings file. http://project.example");
        }
        catch(java.io.FileNotFoundException e)
        {
        }
        catch(java.io.IOException e)
        {
        }
    }
	
    /**
     * Reverses saveSettings. If the file does not exist, the FileNotFoundException is ignored and
     * every component keeps its built-in default.
     */
    private void loadSettings()
    {
        try(java.io.FileInputStream in=new java.io.FileInputStream(
                System.getProperty("user.home")+File.separatorChar+"jreplace.settings.props"))
        {
            Properties settings=new Properties();
            settings.load(in);
            getTxtDirectory().setText(settings.getProperty("dir"));
            getTarSearch().setText(settings.getProperty("search"));
            getTarReplace().setText(settings.getProperty("replace"));
            // Because the combo box is editable, a saved list that is not among the preset entries
            // is still shown as the selection.
            getCmbFileTypes().setSelectedItem(settings.getProperty("types"));
            // A missing subdir key falls back to "f", so a file without that key leaves the box
            // unchecked; "true" starts with "t" and checks it.
            getChbSubdirectories().setSelected(settings.getProperty(
                "subdir","f").startsWith("t"));
        }
        catch(java.io.FileNotFoundException e)
        {
        }
        catch(java.io.IOException e)
        {
        }
    }
}
