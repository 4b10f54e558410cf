/*
 * Converts snippet definitions from a "sublime" folder under the current working directory into
 * one CSON snippets file. main starts a shared StringBuffer with a '.source.lua' scope header.
 * HandleLua appends entries from each .sublime-snippet file in sublime/Lua, then HandleFrameWork
 * appends entries from each sublime-completions file in sublime. The buffer is then written to
 * snippets/language-lua.cson, each entry being a key with prefix and body lines.
 */
package brinodex;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

public class Launcher {
	public static void main(String[] args) {
		// A File with an empty path resolves to the current working directory when made absolute.
		File directory = new File("");
		String dir = directory.getAbsolutePath();
		StringBuffer sb = new StringBuffer();
		
		sb.append("'.source.lua':\n");
		HandleLua(dir, sb);
		HandleFrameWork(dir, sb);
		WriteTxtFile(dir + "/snippets/language-lua.cson", sb.toString());
	}
	static void HandleLua(String dir, StringBuffer sb){
		File dLua = new File( dir + "/sublime/Lua");
		for(File f : dLua.listFiles()){
			if(f.getPath().contains(".sublime-snippet")){
				String s = LoadTxtFile(f.getPath());
				// The offsets skip the opening tags: 12 is the length of "<tabTrigger>" and 18 of
				// "<content><![CDATA[".
				String sTrigger = s.substring(s.indexOf("<tabTrigger>") + 12,s.indexOf("</tabTrigger>"));
				String sContent = s.substring(s.indexOf("<content><![CDATA[") + 18,s.indexOf("]]></content>"));
				
				String template = "    '%s':\n"
	                      	  + "        'prefix': '%s'\n"
	                          + "        'body': '%s'\n";
		        // Backslashes are doubled first so the backslashes added for quotes and newlines
		        // are not doubled again; newlines become a literal \n so each body stays on one
		        // single-quoted line.
		        sb.append(String.format(template, sTrigger,sTrigger,sContent.replace("\\", "\\\\").replace("'", "\\'").replaceAll("\n", "\\\\n")));
			}
		}
		System.out.println("Lua 提示 OK");
	}
	static void HandleFrameWork(String dir, StringBuffer sb){
		File dSublime = new File( dir + "/sublime");
		for(File f : dSublime.listFiles()){
			if(f.getPath().contains("sublime-completions")){
				int clen = 0;
				// Newlines, and spaces around ":" and ",", are removed so the key patterns below match however the JSON
				// is laid out.
				String s = LoadTxtFile(f.getPath()).replace("\n", "").replaceAll("\" *([:,]) *\"", "\"$1\"");
				clen = s.length();
				String content = s;
				// Walk each "contents"/"trigger" pair; a trigger may carry a title as "name[title]"
				while(content.contains("\"contents\":\"") && content.contains("\"trigger\":\"")){
					clen = content.length();
					content = content.substring(content.indexOf("\"contents\":\"") + 12,clen);
					// The body ends where ","trigger follows, so each entry must list contents
					// before trigger.
					String realSubContent = content.substring(0,content.indexOf("\",\"trigger"));
					
					clen = content.length();
					content = content.substring(content.indexOf("\"trigger\":\"") + 11,clen);
					String strTrigger = content.substring(0,content.indexOf("\""));
					
					// For "foo[Bar]" the split gives ["foo", "Bar]"], so the prefix is foo and the
					// key is Bar; without a bracket both are the whole trigger.
					String title[] = strTrigger.trim().split("\\[");
					String realTriger = title[0];
					String realTitle = title[title.length - 1].replace("]", "");
					String template = "    '%s':\n"
		                      	  + "        'prefix': '%s'\n"
		                          + "        'body': '%s'\n";
			        sb.append(String.format(template,realTitle,realTriger,realSubContent.replace("'", "\\'")));
				}
			}
		}
		System.out.println("FrameWork 提示 OK");
	}
	static String LoadTxtFile(String path){
        File file = new File(path);
        Reader reader = null;
        StringBuffer sb = new StringBuffer();
        try {
            reader = new InputStreamReader(new FileInputStream(file));
            int tempchar;
            while ((tempchar = reader.read()) != -1) {
                // Dropping carriage returns turns CRLF files into LF, which the newline handling
                // above expects.
                if (((char) tempchar) != '\r') {
                   sb.append((char) tempchar);
                }
            }
            reader.close();
        } catch (Exception e) {
            // On failure the text read so far is still returned.
            e.printStackTrace();
        }
        return sb.toString();
	}

	static void WriteTxtFile(String path,String content) {
        try {
            // Passing false overwrites any existing file rather than appending.
            FileWriter fileWriter = new FileWriter(path,false);
            fileWriter.write(content);
            fileWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
