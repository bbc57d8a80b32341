/*
 * Runs FixupExternalLinks.main on a temporary directory and checks the files it leaves. In .htm
 * pages, one-line help viewer object tags become plain links and bare mail addresses become mailto
 * links, while .html files and object tags split over lines stay unchanged.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FixupExternalLinksTest {

	@TempDir
	Path dir;

	@Test
	void rewritesViewerObjectsAndAddressesInHtmFilesOnly() throws IOException {
		Path page = dir.resolve("page.htm");
		// The page is written with \n line ends but expected back with System.lineSeparator(), so
		// rewritten pages take platform line ends; the trailing empty element gives the last line
		// its end.
		Files.writeString(page, String.join("\n",
				"<p>See <object classid=\"java:com.sun.java.help.impl.JHSecondaryViewer\">"
						+ "<param name=\"content\" value=\"http://example.org/x\">"
						+ "<param name=\"text\" value=\"the site\"></object> now.</p>",
				"<p>Mail support@vendor.example today</p>",
				"<p>plain</p>", ""), StandardCharsets.ISO_8859_1);
		Path other = dir.resolve("skip.html");
		Files.writeString(other, "<p>Mail support@vendor.example</p>\n");

		FixupExternalLinks.main(new String[] { dir.toString() });

		assertEquals(String.join(System.lineSeparator(),
				"<p>See <a href=\"http://example.org/x\">the site</a> now.</p>",
				"<p>Mail <a href=\"mailto:support@vendor.example\">support@vendor.example</a> today</p>",
				"<p>plain</p>", ""), Files.readString(page, StandardCharsets.ISO_8859_1));
		// skip.html ends in .html, not .htm, so it must come back byte for byte, its \n line end
		// included.
		assertEquals("<p>Mail support@vendor.example</p>\n", Files.readString(other));
		assertFalse(Files.exists(dir.resolve("page.htm.new")));
	}

	@Test
	void leavesAnObjectTagSplitOverLinesAndGoesOnToTheNextFile() throws IOException {
		Path split = dir.resolve("a.htm");
		String page = String.join(System.lineSeparator(),
				"<p><object classid=\"java:com.sun.java.help.impl.JHSecondaryViewer\">",
				"<param name=\"content\" value=\"http://example.org/x\">",
				"<param name=\"text\" value=\"the site\"></object></p>", "");
		Files.writeString(split, page, StandardCharsets.ISO_8859_1);
		Path next = dir.resolve("b.htm");
		Files.writeString(next, "<p>Mail support@vendor.example</p>\n", StandardCharsets.ISO_8859_1);

		FixupExternalLinks.main(new String[] { dir.toString() });

		// The object tag spans three lines, so it is not matched and the page comes back
		// unchanged, yet b.htm after it is still rewritten.
		assertEquals(page, Files.readString(split, StandardCharsets.ISO_8859_1));
		assertEquals("<p>Mail <a href=\"mailto:support@vendor.example\">support@vendor.example</a></p>"
				+ System.lineSeparator(), Files.readString(next, StandardCharsets.ISO_8859_1));
		assertFalse(Files.exists(dir.resolve("a.htm.new")));
	}
}
