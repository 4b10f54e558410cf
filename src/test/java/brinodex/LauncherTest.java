/*
 * Runs brinodex.Launcher in a separate JVM against Sublime snippet and completion files in a
 * temporary folder, then checks the snippets/language-lua.cson it writes; write sets up the
 * inputs, run starts the tool and reads the output, and entry builds the exact expected text.
 */
package brinodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LauncherTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Parent folders are made first, so nested paths such as sublime/Lua/x can be written into the
	 * empty folder.
	 */
	void write(String path, String text) throws Exception {
		File f = new File(tmp.getRoot(), path);
		f.getParentFile().mkdirs();
		Files.writeString(f.toPath(), text);
	}

	// Starts the tool with the temporary folder as its working directory, as a user would.
	String run() throws Exception {
		// Both folders are made even when a test puts no file in them, as the completions test
		// writes nothing under sublime/Lua.
		new File(tmp.getRoot(), "sublime/Lua").mkdirs();
		new File(tmp.getRoot(), "snippets").mkdirs();
		// The same java binary and classpath as the test are used, so the child can load Launcher;
		// inheritIO shows its output in the test log.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), "brinodex.Launcher")
				.directory(tmp.getRoot()).inheritIO().start();
		// A nonzero exit fails the test before the output is read.
		assertEquals(0, p.waitFor());
		return Files.readString(new File(tmp.getRoot(), "snippets/language-lua.cson").toPath());
	}

	/**
	 * Name sits at four spaces, prefix and body at eight, each in single quotes.
	 */
	static String entry(String name, String prefix, String body) {
		return "    '" + name + "':\n        'prefix': '" + prefix + "'\n        'body': '" + body + "'\n";
	}

	@Test
	public void luaSnippetsReplaceTheOldFile() throws Exception {
		write("snippets/language-lua.cson", "old entries\n");
		write("sublime/Lua/fori.sublime-snippet", "<snippet>\n\t<content><![CDATA[for ${1:i}=1,${2:n} do\n"
				+ "\t${0}\nend]]></content>\n\t<tabTrigger>fori</tabTrigger>\n</snippet>\n");
		write("sublime/Lua/loc.sublime-snippet", "<snippet>\r\n<content><![CDATA[local ${1:x}\r\n"
				+ "return]]></content>\r\n<tabTrigger>loc</tabTrigger>\r\n</snippet>\r\n");
		write("sublime/Lua/pr.sublime-snippet", "<content><![CDATA[print('a\\n')]]></content><tabTrigger>pr</tabTrigger>");
		write("sublime/Lua/notes.txt", "<content><![CDATA[x]]></content><tabTrigger>stray</tabTrigger>");

		String out = run();
		assertTrue(out.startsWith("'.source.lua':\n"));
		// Real newlines in the body become the two characters \n while the tab stays as is.
		assertTrue(out.contains(entry("fori", "fori", "for ${1:i}=1,${2:n} do\\n\t${0}\\nend")));
		assertTrue(out.contains(entry("loc", "loc", "local ${1:x}\\nreturn")));
		// The input print('a\n') holds a literal backslash, which is doubled, and each single
		// quote gets a backslash.
		assertTrue(out.contains(entry("pr", "pr", "print(\\'a\\\\n\\')")));
		assertFalse(out.contains("old"));
		// notes.txt lacks the .sublime-snippet ending, so its trigger must not appear.
		assertFalse(out.contains("stray"));
		// The CRLF line endings of loc must leave no carriage return.
		assertFalse(out.contains("\r"));
	}

	@Test
	public void completionsBecomeEntriesNamedByTheirTitle() throws Exception {
		write("sublime/cocos.sublime-completions", "{\"scope\": \"source.lua\", \"completions\": [\n"
				+ "  {\"contents\": \"local node = cc.Node:create('n')\", \"trigger\": \"cc.Node:create[Node create]\"},\n"
				+ "  {\"contents\": \"display.newSprite(${1:filename})\", \"trigger\": \"display.newSprite\"}\n]}\n");
		write("sublime/more.sublime-completions", "{\"completions\": [{\"contents\": \"print(${1})\", \"trigger\": \"print\"}]}");

		String out = run();
		// The bracketed part of a trigger becomes the entry name and the rest the prefix; a
		// trigger without brackets serves as both.
		assertTrue(out.contains(entry("Node create", "cc.Node:create", "local node = cc.Node:create(\\'n\\')")));
		assertTrue(out.contains(entry("display.newSprite", "display.newSprite", "display.newSprite(${1:filename})")));
		assertTrue(out.contains(entry("print", "print", "print(${1})")));
		assertFalse(out.contains("\""));
	}
}
