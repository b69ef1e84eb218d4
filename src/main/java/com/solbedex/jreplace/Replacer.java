/*
 * Performs in-place literal text replacement across the files of a folder, driven by the MainGUI
 * inputs. doIt checks the folder and the search text. loadInputs copies the extension list, search
 * chars and replacement into fields, and processFolder walks the tree, passing files whose
 * extension matches to processFile. processFile streams each file through a small matching state
 * machine into a temporary file, which replaces the original only when at least one match was
 * written. All progress and errors go to the GUI log.
 */
package com.solbedex.jreplace;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

/**
 * Does the work
 */
public class Replacer
{
    private MainGUI controller=null;
    private File dir=null;
    /**
     * Holds the extension pieces from the last loadInputs call; it is cleared at the start of each
     * call so runs do not mix lists.
     */
    private java.util.Vector extensions=new java.util.Vector();
    /**
     * Search text as chars for index access in processFile; it is never empty during a run, since
     * doIt refuses an empty search box.
     */
    private char[] searchFor=null;
    private String replaceWith=null;
    public Replacer(MainGUI controller)
    {
        this.controller=controller;
    }
    public void doIt()
    {
        // A path that names a file rather than a folder passes the exists check; processFolder
        // then gets null from listFiles and does nothing, so only "Done." is logged.
        dir=new File(controller.getTxtDirectory().getText());
        controller.getTarLog().setText("");
        if(!dir.exists())
        {
            controller.getTarLog().setText("That folder can't be found.");
            return;
        }
        // This check keeps searchFor non-empty; processFile reads searchFor[0] without testing the
        // length.
        if(controller.getTarSearch().getText().length()==0)
        {
            controller.getTarLog().setText(
                "Come on, at least search for something.");
            return;
        }
        loadInputs();
        processFolder(dir);
        controller.getTarLog().append("Done.");
    }
    private void loadInputs()
    {
        extensions.clear();
        String list=controller.getCmbFileTypes().getSelectedItem().toString();
        // Splits on every comma without trimming: "asp, htm" gives "asp" and " htm", and "a,,b"
        // adds an empty piece. A trailing empty piece after the last comma is dropped by the
        // length check.
        while(list.indexOf(',')>=0)
        {
            extensions.add(list.substring(0,list.indexOf(',')));
            list=list.substring(list.indexOf(',')+1);
        }
        if(list.length()>0)
        {
            extensions.add(list);
        }
        // line breaks typed in the search box match the platform's line separator in files
        searchFor=controller.getTarSearch().getText().replaceAll("\\Q\n\\E",System.getProperty("line.separator")).toCharArray();
        // The replacement is written as typed; its line breaks are not converted the way the
        // search text's are.
        replaceWith=controller.getTarReplace().getText();
    }
    private void processFolder(File folder)
    {
        // listFiles returns null when the folder cannot be read or is not a directory; that entry
        // is then skipped without a log line.
        File[] files=folder.listFiles();
        if(files==null)
        {
            return;
        }
        for(int i=0; i<files.length; i++)
        {
            File f=files[i];
            if(f.isFile())
            {
                if(shouldProcessFile(f))
                {
                    processFile(f);
                }
            }
            else
            {
                // Anything that is not a regular file is treated as a folder; with the box
                // unchecked, only the top folder's files are processed.
                if(controller.getChbSubdirectories().isSelected())
                {
                    processFolder(f);
                }
            }
        }
    }
    private boolean shouldProcessFile(File f)
    {
        // The extension is the text after the last dot of the full path, matched case-sensitively,
        // so "page.HTM" is not matched by "htm". With no dot, lastIndex is -1 and the whole path
        // is compared.
        int lastIndex=f.getAbsolutePath().lastIndexOf('.');
        String ext=f.getAbsolutePath().substring(lastIndex+1);
        return extensions.contains(ext);
    }
    /**
     * Reused for every read across all files; each read fills at most four chars, and the loop
     * below only looks at the count returned.
     */
    private char[] buffer=new char[4];
    private void processFile(File file)
    {
        boolean foundSomething=false;
        boolean inIt=false;
        int matchedTo=-1;
        StringBuffer matchedSoFar=new StringBuffer();
        String search=String.valueOf(searchFor);
        // The temporary file sits next to the original with a random-number suffix, so the final
        // move stays within the same folder.
        File newFile=new File(file.getAbsolutePath()+".temp"+(Math.random()+"").substring(2));
        // FileReader and FileWriter use the platform's default charset, so a changed file is
        // rewritten in that encoding.
        try(FileReader in=new FileReader(file);
            FileWriter out=new FileWriter(newFile))
        {
			
            int read=in.read(buffer);
            // read returns -1 at end of file, which ends the loop.
            while(read>0)
            {
                for(int f=0; f<read; f++)
                {
                    // matchedTo is the index of the next expected search char. matchedSoFar holds
                    // the chars consumed by the partial match. If the match fails, the chars that
                    // can no longer begin a match are written out unchanged and the longest tail
                    // that still starts the search text stays as the partial match.
                    if(inIt)
                    {
                        if(buffer[f]==searchFor[matchedTo])
                        {
                            matchedSoFar.append(buffer[f]);
                            matchedTo++;
                            if(matchedTo>=searchFor.length)
                            {
                                matchedTo=-1;
                                inIt=false;
                                out.write(replaceWith);
                                foundSomething=true;
                                matchedSoFar.setLength(0);
                            }
                        }
                        else
                        {
                            matchedSoFar.append(buffer[f]);
                            // Example with search "aab" and text "aaab": after "aa", the third 'a'
                            // fails against 'b', so matchedSoFar is "aaa". Start 1 leaves "aa",
                            // which the search starts with, so one 'a' is written and matching
                            // resumes at index 2, where the final 'b' completes it. The loop
                            // always stops, at the latest when the tail is empty.
                            int start=1;
                            while(!search.startsWith(matchedSoFar.substring(start)))
                            {
                                start++;
                            }
                            out.write(matchedSoFar.substring(0,start));
                            matchedSoFar.delete(0,start);
                            matchedTo=matchedSoFar.length();
                            inIt=matchedTo>0;
                        }
                    }
                    else
                    {
                        // Reached with matchedTo at -1; a one-char search completes right here and
                        // never enters the inIt branch.
                        if(buffer[f]==searchFor[0])
                        { //searchFor can't be empty...
                            matchedSoFar.append(buffer[f]);
                            matchedTo=1;
                            inIt=true;
                            if(matchedTo>=searchFor.length)
                            {
                                matchedTo=-1;
                                inIt=false;
                                out.write(replaceWith);
                                foundSomething=true;
                                matchedSoFar.setLength(0);
                            }
                        }
                        else
                        {
                            out.write(buffer[f]);
                        }
                    }
                }
                read=in.read(buffer);
            }
            // A partial match still pending at end of file is written out unchanged.
            out.write(matchedSoFar.toString());

            // Closed explicitly so all output is flushed to the temp file before it is moved.
            in.close();
            out.close();
			
            if(foundSomething)
            {
                // REPLACE_EXISTING lets the temp file overwrite the original; files with no match
                // are left untouched and their temp copy is deleted.
                java.nio.file.Files.move(newFile.toPath(),file.toPath(),
                    java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                controller.getTarLog().append(
                    "Replaced in file: "+file.getAbsolutePath()+"\n");
            }
            else
            {
                newFile.delete();
            }
        }
        catch(Exception e)
        {
            // On any failure the temp copy is removed and the error is logged; processing goes on
            // with the next file.
            newFile.delete();
            controller.getTarLog().append(
                "Error with "+file.getAbsolutePath()+": "+e+"\n");
        }
    }
}
