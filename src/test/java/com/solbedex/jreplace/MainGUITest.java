/*
 * Drives MainGUI end to end under JUnit 4: each test gets a temporary user.home and work folder,
 * writes sample files, fills the window's fields through its getters, presses buttons found by
 * their text, then reads back the files and the log area. The helpers build on each other: write
 * and read handle files, find walks the component tree, press uses find, doIt fills four fields
 * and presses "Do It Now", and replaceIn runs doIt on one t.txt with "X" as the replacement. setUp
 * must run first, since folder and gui stay null until then.
 */
package com.solbedex.jreplace;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.Timer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs each job through the window as the program joins it: fields filled through the public
 * getters, buttons pressed with doClick.
 */
public class MainGUITest
{
    /**
     * The rule makes a new root before each test and deletes it afterwards, so the home and work
     * folders never carry over between tests.
     */
    @Rule
    public TemporaryFolder temp=new TemporaryFolder();
    /**
     * The real user.home, put back in tearDown so later tests see it again.
     */
    private String oldHome=null;
    private File folder=null;
    private MainGUI gui=null;
    /**
     * Points user.home at a temporary folder and builds a window.
     */
    @Before
    public void setUp() throws Exception
    {
        oldHome=System.getProperty("user.home");
        // This is set before the window is built, so the constructor already sees the temporary
        // value.
        System.setProperty("user.home",temp.newFolder("home").getAbsolutePath());
        // Every file from write goes below this folder, and most tests search it.
        folder=temp.newFolder("work");
        gui=new MainGUI();
    }
    /**
     * Closes every window without the exit that closing the frame would bring.
     */
    @After
    public void tearDown()
    {
        // Frame.getFrames also returns the frame that main shows and any second window a test
        // builds, so all of them are disposed, not just gui.
        for(Frame frame : Frame.getFrames())
        {
            frame.dispose();
        }
        System.setProperty("user.home",oldHome);
    }
    /**
     * The first component in the container, at any depth, that is wanted, or null.
     */
    private static Component find(Container container,Predicate<Component> wanted)
    {
        for(Component c : container.getComponents())
        {
            // The search is depth first: a wanted component is returned without looking at its
            // children, other containers are searched recursively, and plain components give null
            // so the loop moves on. For example, a button inside a panel in the content pane is
            // found one level down.
            Component found=wanted.test(c)?c:c instanceof Container?find((Container)c,wanted):null;
            if(found!=null)
            {
                return found;
            }
        }
        // A null here makes press fail with a NullPointerException when no button carries the
        // text.
        return null;
    }
    /**
     * Presses the button with the given text in the window.
     */
    private void press(String text)
    {
        ((AbstractButton)find(gui.getContentPane(),c -> c instanceof AbstractButton&&
            text.equals(((AbstractButton)c).getText()))).doClick();
    }
    /**
     * Writes a file below the work folder.
     */
    private File write(String name,String content) throws Exception
    {
        File f=new File(folder,name);
        // This creates "sub" for names like "sub/b.htm" and does nothing when the folder already
        // exists.
        f.getParentFile().mkdirs();
        // Any earlier content is replaced, so repeated replaceIn calls in one test each start from
        // exactly the given text.
        Files.writeString(f.toPath(),content);
        return f;
    }
    private static String read(File f) throws Exception
    {
        return Files.readString(f.toPath());
    }
    /**
     * Fills the fields and presses "Do It Now".
     */
    private void doIt(String dir,String types,String search,String replace)
    {
        gui.getTxtDirectory().setText(dir);
        gui.getCmbFileTypes().setSelectedItem(types);
        gui.getTarSearch().setText(search);
        gui.getTarReplace().setText(replace);
        // doClick calls the listeners before it returns, and callers read the files at once, so
        // they rely on the job finishing inside this call.
        press("Do It Now");
    }
    /**
     * Runs a search on one txt file holding the content and returns what the file then holds.
     */
    private String replaceIn(String content,String search) throws Exception
    {
        File f=write("t.txt",content);
        doIt(folder.getAbsolutePath(),"txt",search,"X");
        return read(f);
    }
    @Test
    public void startShowsTheWindowWithItsDefaults()
    {
        MainGUI.main(new String[0]);
        MainGUI shown=null;
        // The last showing MainGUI is kept; if none is showing, shown stays null and the next line
        // throws.
        for(Frame frame : Frame.getFrames())
        {
            if(frame instanceof MainGUI&&frame.isShowing())
            {
                shown=(MainGUI)frame;
            }
        }
        assertEquals("JReplace",shown.getTitle());
        assertEquals("asp,htm,html,php",shown.getCmbFileTypes().getSelectedItem());
        assertTrue(shown.getChbSubdirectories().isSelected());
    }
    @Test
    public void replaceChangesTheMatchingFilesAndLogsThem() throws Exception
    {
        File a=write("a.html","foo and foo");
        File b=write("sub/b.htm","foo\nfoo!");
        // c.txt is not in the type list, so it must stay as it was, while b under "sub" shows that
        // subfolders are searched by default.
        File c=write("c.txt","foo foo");
        doIt(folder.getAbsolutePath(),"asp,htm,html,php","foo","bar");
        assertEquals("bar and bar",read(a));
        assertEquals("bar\nbar!",read(b));
        assertEquals("foo foo",read(c));
        String log=gui.getTarLog().getText();
        assertTrue(log.contains("Replaced in file: "+a.getAbsolutePath()));
        assertTrue(log.contains("Replaced in file: "+b.getAbsolutePath()));
        assertTrue(log.endsWith("Done."));
    }
    @Test
    public void browsePutsTheChosenFolderIntoTheField()
    {
        gui.getTxtDirectory().setText("before");
        // Cancelling must leave the field's text untouched.
        pressBrowse(false);
        assertEquals("before",gui.getTxtDirectory().getText());
        pressBrowse(true);
        assertEquals(folder.getAbsolutePath(),gui.getTxtDirectory().getText());
    }
    /**
     * Presses "..." while a timer waits for the chooser to show, then approves the work folder in
     * it or cancels it.
     */
    private void pressBrowse(boolean approve)
    {
        // The timer fires on the event thread every 100 ms and is started before the press, since
        // press does not return while a modal chooser is open.
        Timer timer=new Timer(100,null);
        timer.addActionListener(e ->
            {
                for(Window w : Window.getWindows())
                {
                    // The chooser's dialog is recognised by gui being its owner; before it shows,
                    // the tick does nothing and the timer tries again 100 ms later.
                    if(w.isShowing()&&w.getOwner()==gui)
                    {
                        JFileChooser chooser=(JFileChooser)find(w,c -> c instanceof JFileChooser);
                        // Stopping first keeps a later tick from acting on a chooser that is
                        // already closing.
                        timer.stop();
                        if(approve)
                        {
                            chooser.setSelectedFile(folder);
                            chooser.approveSelection();
                        }
                        else
                        {
                            chooser.cancelSelection();
                        }
                    }
                }
            });
        timer.start();
        press("...");
    }
    @Test
    public void settingsComeBackAtTheNextStart()
    {
        gui.getTxtDirectory().setText(folder.getAbsolutePath());
        gui.getTarSearch().setText("one\ntwo");
        gui.getTarReplace().setText("three\nfour");
        gui.getCmbFileTypes().setSelectedItem("java,xml");
        gui.getChbSubdirectories().setSelected(false);
        // A second window built in the same home must show every value again, line breaks
        // included.
        gui.saveSettings();
        MainGUI next=new MainGUI();
        assertEquals(folder.getAbsolutePath(),next.getTxtDirectory().getText());
        assertEquals("one\ntwo",next.getTarSearch().getText());
        assertEquals("three\nfour",next.getTarReplace().getText());
        assertEquals("java,xml",next.getCmbFileTypes().getSelectedItem());
        assertFalse(next.getChbSubdirectories().isSelected());
    }
    @Test
    public void inputErrorsTouchNoFile() throws Exception
    {
        File f=write("t.txt","foo");
        // The log is compared as a whole, so each error message replaces the earlier log text
        // rather than adding to it.
        doIt(new File(folder,"missing").getAbsolutePath(),"txt","foo","bar");
        assertEquals("That folder can't be found.",gui.getTarLog().getText());
        doIt(folder.getAbsolutePath(),"txt","","bar");
        assertEquals("Come on, at least search for something.",gui.getTarLog().getText());
        assertEquals("foo",read(f));
    }
    @Test
    public void subdirectoriesUntickedLeavesNestedFilesAlone() throws Exception
    {
        File top=write("t.txt","foo");
        File nested=write("sub/n.txt","foo");
        gui.getChbSubdirectories().setSelected(false);
        doIt(folder.getAbsolutePath(),"txt","foo","bar");
        assertEquals("bar",read(top));
        assertEquals("foo",read(nested));
    }
    @Test
    public void fileWithNoMatchIsKeptAndNoTempFileIsLeft() throws Exception
    {
        assertEquals("nothing here",replaceIn("nothing here","foo"));
        // Only t.txt may remain, so no temporary file is left beside it.
        assertArrayEquals(new String[] {"t.txt"},folder.list());
        assertFalse(gui.getTarLog().getText().contains("Replaced in file"));
    }
    @Test
    public void matchingRules() throws Exception
    {
        // "def" spans the first two 4-char reads
        assertEquals("abcXgh",replaceIn("abcdefgh","def"));
        // a partial match at the end of the file is kept
        assertEquals("X fo",replaceIn("foo fo","foo"));
        // A search may span line breaks: both newlines go along with the "b".
        assertEquals("aXc",replaceIn("a\nb\nc","\nb\n"));
        // a match that begins inside a failed partial match
        assertEquals("aX xaX aaX",replaceIn("aab xaab aaab","ab"));
        // The match tried at index 0 fails on the third "a"; the one from index 1 succeeds,
        // leaving "a" plus "X".
        assertEquals("aX",replaceIn("aaab","aab"));
    }
}
