/*
 * Holds the helpers a command interpreter uses: tokenType classifies one token, while splitArgs
 * and unquote break up and clean argument text. runCommand sends a command name to a new
 * CommandHandler. reportResult turns a level into a terminal line or, at level 2, a
 * CommandException that ends the caller's run. readVar and writeVar keep each variable as its own
 * file under the app's external files directory in a var folder. Both the name and the value are
 * Base64-encoded, and values pass through unquote when read back.
 */
package unnamed;

import android.util.Base64;

import com.ixmelia.watchgeek.command.Terminal;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class CommandHelper {

    // ======= 自定义异常 =======


    public static class CommandException extends Exception {
        public CommandException(String msg) {
            super(msg);
        }
    }

    // ======= 工具方法 =======



    public static String unquote(String s) {
        // The text is trimmed first, so outer whitespace never blocks the quote check; text
        // without matching outer quotes comes back trimmed and otherwise unchanged.
        String result = s.trim();
        if ((result.startsWith("\"") && result.endsWith("\"")) || (result.startsWith("'") && result.endsWith("'"))) {
            char quote = result.charAt(0);
            StringBuilder sb = new StringBuilder();
            // Only the characters between the outer quotes are visited; a lone quote character
            // starts and ends the same way, so the loop never runs and an empty string is
            // returned.
            for (int i = 1; i < result.length() - 1; i++) {
                char c = result.charAt(i);
                if (c == '\\') {
                    // 末尾单独的反斜杠被丢弃
                    if (i + 1 < result.length() - 1) {
                        char next = result.charAt(i + 1);
                        // Example: "a\"b\tc" becomes a"b\tc, because the escaped quote is
                        // unescaped and \t keeps both characters.
                        if (next == 'n') {
                            sb.append('\n');
                        } else if (next == '\\' || next == quote) {
                            sb.append(next);
                        } else {
                            sb.append(c).append(next);
                        }
                        // Skips the escaped character so it is not handled twice.
                        i++;
                    }
                } else {
                    sb.append(c);
                }
            }
            return sb.toString();
        }
        return result;
    }

    /*
     * type: 1=关键字(true/false), 2=变量($xxx), 3=字符串, 4=数字
     */


    public static int tokenType(String token) {
        String t = token.trim();
        if ("true".equalsIgnoreCase(t) || "false".equalsIgnoreCase(t)) {
            return 1;
        }
        // The pattern needs a letter or underscore after the dollar sign, so "$1" is not a
        // variable and ends as 0.
        if (t.startsWith("$") && t.matches("\\$[a-zA-Z_][a-zA-Z0-9_]*")) {
            return 2;
        }
        if ((t.startsWith("\"") && t.endsWith("\"")) || (t.startsWith("'") && t.endsWith("'"))) {
            return 3;
        }
        // Only digits with an optional minus sign count, so "-42" is 4 while "+42" and "1.5" are
        // 0.
        if (t.matches("^-?\\d+$")) {
            return 4;
        }
        return 0;
    }

    /*
     * 它将输入的参数字符串按逗号分割成字符串数组
     */


    public static String[] splitArgs(String s) {
        if (s == null || s.isEmpty()) {
            return new String[0];
        }
        // Quotes are ignored, so a comma inside quotes still splits; "a,,b" gives three parts with
        // an empty middle, and trailing empty parts such as in "a,b," are dropped.
        return s.split(",");
    }

    // 结果汇报方法



    public void reportResult(Terminal terminal, String content, int type) throws CommandException {
        // Levels other than 0, 1 and 2 do nothing.
        switch (type) {
            case 0:
                terminal.addOutputLine("提醒：" + content);
                break;
            case 1:
                terminal.addOutputLine("错误但不终止：" + content);
                break;
            case 2:
                throw new CommandException("致命错误：" + content);
        }
    }

    // 命令执行方法

    public void runCommand(Terminal terminal, String command, String args, int line) throws CommandException {
        // A new CommandHandler is made for every call.
        CommandHandler commandHandler=new CommandHandler();
        // Names are matched case-sensitively. An unknown name is reported at level 1, so it only
        // logs and never throws.
        switch (command) {
            case "stop":
                commandHandler.stop(terminal,args,line);
                break;
            case "echo":
                commandHandler.echo(terminal,args,line);
                break;
            case "dialog":
                commandHandler.dialog(terminal,args,line);
                break;
            case "toast":
                commandHandler.toast(terminal,args,line);
                break;
            case "var":
                commandHandler.variable(terminal,args,line);
                break;
            case "information-app":
                commandHandler.appInfo(terminal,args,line);
                break;
            case "E-gge":
                commandHandler.handleCool(terminal,args,line);
                break;
            case "W3http":
                commandHandler.w3http(terminal,args,line);
                break;
            case "Settings":
                commandHandler.settings(terminal,args,line);
                break;
            default:
                reportResult(terminal, "未知命令: " + command, 1);
                break;
        }
    }
    public  String readVar(Terminal terminal, String varName) {
        String dirPath = terminal.getExternalFilesDir(null).getAbsolutePath() + "/var/";
        File dir = new File(dirPath);
        // Reading also creates the directory if it is missing.
        if (!dir.exists()) dir.mkdirs();
        // The variable name "x" maps to the file eA==.var.
        String b64Name = Base64.encodeToString(varName.getBytes(), Base64.NO_WRAP);
        File file = new File(dir, b64Name + ".var");
        if (!file.exists()) return null;
        try {
            // The whole file goes into one buffer sized by its length, read with a single call.
            byte[] buf = new byte[(int) file.length()];
            try (FileInputStream fis = new FileInputStream(file)) {
                fis.read(buf);
            }
            String b64Value = new String(buf);
            String value = new String(Base64.decode(b64Value, Base64.NO_WRAP));
            // 反转义还原内容
            return unquote(value);
        } catch (IOException e) {
            e.printStackTrace();
            // Returns null both for a missing variable and for a read failure.
            return null;
        }
    }

    public  void writeVar(Terminal terminal, String varName, String value) {
        String dirPath = terminal.getExternalFilesDir(null).getAbsolutePath() + "/var/";
        File dir = new File(dirPath);
        if (!dir.exists()) dir.mkdirs();
        String b64Name = Base64.encodeToString(varName.getBytes(), Base64.NO_WRAP);
        // The value is stored as given, so unquote on reading changes it only if it begins and
        // ends with matching quotes.
        String b64Value = Base64.encodeToString(value.getBytes(), Base64.NO_WRAP);
        File file = new File(dir, b64Name + ".var");
        // Opening the stream empties an existing file, so a write replaces the old value.
        try (FileOutputStream fos = new FileOutputStream(file)) {
            fos.write(b64Value.getBytes());
            fos.flush();
        } catch (IOException e) {
            // Write errors are printed and not passed on to the caller.
            e.printStackTrace();
        }
    }


}
