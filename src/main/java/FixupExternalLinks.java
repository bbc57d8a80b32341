import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Class to fixup some of the special conventions that aren't quite in the
 * Help Viewer format.
 */

class FixupExternalLinks
{
    /**
     * Matches on a case-sensitive ".htm" suffix only, so ".html" and ".HTM" names are skipped. The
     * check is on the name alone, so a directory with such a name would also pass.
     */
    private static class HTMLFilter implements FilenameFilter
    {
        @Override
        public boolean accept(File dir, String name)
        {
            return name.endsWith(".htm");
        }
    }

    private static final String DIRECTORY = "Director Help";
    private static final String OBJECT_START_PATTERN =
            "<object classid=\"java:com.sun.java.help.impl.JHSecondaryViewer\">";
    private static final String OBJECT_END_PATTERN = "\"></object>";
    /**
     * Any line containing this suffix is treated as holding an e-mail address and is wrapped in a
     * mailto anchor.
     */
    private static final String MAILTO_PATTERN = "@vendor.example";
    private static final String CONTENT_PARAM = "<param name=\"content\" value=\"";
    private static final String TEXT_PARAM = "<param name=\"text\" value=\"";
    /**
     * ISO-8859-1 maps every byte to exactly one char and back, so unchanged lines are written out
     * byte for byte.
     */
    private static final Charset CHARSET = Charset.forName("ISO-8859-1");

    /**
     * Writes a rewritten copy next to the file and then swaps it in. Every file is rewritten, even
     * one with no fixups, and each line ends with the platform separator from newLine(). Each line
     * gets at most one fixup. The object tag wins over an address on the same line.
     */
    private static void processFile(File f)
    {
        // For example, "Director Help/a.htm" is written to "Director Help/a.htm.new".
        File tempOutputFile = new File(String.format("%1$s.new", f.getPath()));

        try (BufferedReader reader =
                new BufferedReader(new InputStreamReader(new FileInputStream(f), CHARSET));
                BufferedWriter writer =
                new BufferedWriter(new OutputStreamWriter(new FileOutputStream(tempOutputFile),
                                                          CHARSET)))
        {
            int lineNo = 0;
            boolean anyFixups = false;
            String line;

            while ((line = reader.readLine()) != null)
            {
                ++lineNo;

                int index;
                // The whole object tag, with its content and text params in that order, is
                // expected on this one line.
                if ((index = line.indexOf(OBJECT_START_PATTERN)) >= 0
                        && hasObjectParams(line, index))
                {
                    // The file name header is printed once per file, before its first fixup.
                    if (!anyFixups)
                    {
                        System.out.format("Replacing links in '%1$s'...%n", f.getName());
                        anyFixups = true;
                    }

                    System.out.format("%1$8d. %2$s%n", lineNo, line);

                    // Write the first part

                    writer.write(line.substring(0, index));

                    // Pull out the content part (target)

                    index = line.indexOf(CONTENT_PARAM, index + 1);

                    int endIndex;
                    // The content value runs up to the first "\">" after it, so the value itself
                    // must not contain that sequence.
                    endIndex = line.indexOf("\">", index + 1);
                    String content = line.substring(index + CONTENT_PARAM.length(), endIndex);

                    // Pull out the text part (display string)

                    index = line.indexOf(TEXT_PARAM, endIndex + 1);
                    endIndex = line.indexOf("\">", index + 1);
                    String text = line.substring(index + TEXT_PARAM.length(), endIndex);

                    // Pull out the rest of the line

                    index = line.indexOf(OBJECT_END_PATTERN, index + 1);
                    String remainder = line.substring(index + OBJECT_END_PATTERN.length());

                    // Write out the replacement

                    writer.write("<a href=\"");
                    writer.write(content);
                    writer.write("\">");
                    writer.write(text);
                    writer.write("</a>");

                    // And write out the rest

                    writer.write(remainder);
                }
                else if ((index = line.indexOf(MAILTO_PATTERN)) >= 0)
                {
                    if (!anyFixups)
                    {
                        System.out.format("Replacing links in '%1$s'...%n", f.getName());
                        anyFixups = true;
                    }

                    System.out.format("%1$8d. %2$s%n", lineNo, line);

                    // Scan backwards to the prior word (which assumes the whole
                    // of the address is on the same line). The character before
                    // the start of the string will be a space.

                    int startIndex = line.lastIndexOf(' ', index);
                    // The address starts just after the last space before the match. With no
                    // space, lastIndexOf gives -1 and the address starts at column 0. A tab or '>'
                    // before it becomes part of the address.
                    String address =
                            line.substring(startIndex + 1, index + MAILTO_PATTERN.length());

                    // Get the rest of the text after the address

                    String remainder = line.substring(index + MAILTO_PATTERN.length());

                    // Write out everything up to but excluding the address

                    writer.write(line.substring(0, startIndex + 1));

                    // Write out the anchoring

                    writer.write("<a href=\"mailto:");
                    // The same address is used as both the link target and the visible text.
                    writer.write(address);
                    writer.write("\">");
                    writer.write(address);
                    writer.write("</a>");

                    // And write out the rest of the line

                    writer.write(remainder);
                }
                else
                    writer.write(line);

                // Don't forget to write out the line terminator

                writer.newLine();
            }

            // And ensure all is out to disk

            writer.flush();
        }
        catch (IOException ioe)
        {
            // The original is left as it is after this error.
            System.err.format("I/O Exception reading file '%1$s': %2$s%n",
                              f.getPath(), ioe.getMessage());
            tempOutputFile.delete();
            return;
        }

        // Replace the original with the new file

        try
        {
            // If the delete fails, the move is not tried and the ".new" file stays. If the move
            // fails, only the ".new" file is left.
            Files.delete(f.toPath());
            Files.move(tempOutputFile.toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        catch (IOException ioe)
        {
            System.err.format("I/O Exception renaming file '%1$s': %2$s%n",
                              tempOutputFile.getPath(), ioe.getMessage());
        }

        return;
    }

    private static boolean hasObjectParams(String line, int index)
    {
        int contentIndex = line.indexOf(CONTENT_PARAM, index + 1);
        if (contentIndex < 0)
            return false;
        int endIndex = line.indexOf("\">", contentIndex + 1);
        if (endIndex < 0)
            return false;
        int textIndex = line.indexOf(TEXT_PARAM, endIndex + 1);
        if (textIndex < 0 || line.indexOf("\">", textIndex + 1) < 0)
            return false;
        return line.indexOf(OBJECT_END_PATTERN, textIndex + 1) >= 0;
    }

    /**
     * An optional first argument replaces the default directory. Any other arguments are ignored.
     */
    public static void main(String[] args)
    {
        String directory = DIRECTORY;

        if (args.length > 0)
            directory = args[0];

        System.out.format("Replacing help links in the \"%1$s\" directory...%n", directory);

        File dir = new File(directory);

        File files[] = dir.listFiles(new HTMLFilter());

        // Missing or unreadable directory

        if (files == null)
        {
            System.err.format("Unable to list the \"%1$s\" directory.%n", directory);
            return;
        }

        // Each file catches its own I/O errors, so one failure does not stop the rest.
        for (File f : files)
            processFile(f);

        return;
    }
}
