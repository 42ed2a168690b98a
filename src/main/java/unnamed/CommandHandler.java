/*
 * Runs the commands of a small terminal scripting language. Each public method takes the Terminal,
 * the raw argument text and the script line number. It splits and checks the arguments with
 * CommandHelper, swaps variable tokens for their stored values through readVar, and on bad input
 * calls reportResult with a message that names the line, then stops. Dialogs and toasts are posted
 * to the UI thread with runOnUiThread, while stop and w3http block whichever thread calls them.
 * Variables written by variable or w3http are shared with later commands through writeVar and
 * readVar.
 */
package unnamed;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.Toast;

import com.ixmelia.watchgeek.command.Terminal;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class CommandHandler {
    /**
     * Output appears only when the argument is exactly "Cool"; any other text, including an empty
     * string, prints nothing.
     */
    public void handleCool(Terminal terminal, String argString, int line) {
        switch (argString) {
            case "Cool":
                terminal.addOutputLine("看来你想知道这次的菜单是什么吧? 嘿嘿，那就告诉你." + "\n" + "它就在版本号里面(｡･ω･｡)ﾉ♡"+"（自己探索吧<(￣︶￣)>）");
                break;
        }
    }

    /**
     * Needs exactly two arguments, a key and a value, which go to FileUtils.saveSetting as they
     * are. The terminal then echoes the key, the value and the boolean that saveSetting returned.
     */
    public void settings(Terminal terminal, String argString, int line) throws CommandHelper.CommandException {
        CommandHelper commandHelper = new CommandHelper();
        String[] args = CommandHelper.splitArgs(argString);
        if (args.length != 2) {
            commandHelper.reportResult(terminal, "错误出现在第" + line + "行的settings方法中，参数数量不正确", 1);
            return;
        }
        boolean set = FileUtils.saveSetting(terminal, args[0], args[1]);
        terminal.addOutputLine(args[0] + " =>" + args[1] + ";set:" + set);
    }

    /**
     * Checks the title and content here, then hands the whole argument array to buildDialog on the
     * UI thread.
     */
    public void dialog(final Terminal terminal, String argString, final int line) throws CommandHelper.CommandException {
        final CommandHelper commandHelper = new CommandHelper();
        String[] args = CommandHelper.splitArgs(argString);
        if (args.length < 2) {
            commandHelper.reportResult(terminal, "错误出现在第" + line + "行的dialog方法中的value参数，参数不足", 1);
            return;
        }

        // Only the first two arguments are checked here; the button text and colour pairs that
        // follow are checked later in buildDialog.
        for (int i = 0; i < 2; i++) {
            if (CommandHelper.tokenType(args[i]) == 2) {
                String variable = commandHelper.readVar(terminal, args[i].substring(1));
                if (variable == null) {
                    commandHelper.reportResult(terminal, "错误出现在第" + line + "行的dialog方法中的参数，变量" + args[i] + "未定义", 1);
                    return;
                } else {
                    // The resolved value replaces the token in the array, so buildDialog reads the
                    // value, and unquote is applied to it as well.
                    args[i] = variable;
                }
            } else if (CommandHelper.tokenType(args[i]) != 3) {
                commandHelper.reportResult(terminal, "错误出现在第" + line + "行的dialog方法中的"+(i==0?"title":"content")+"参数，参数的类型为非string类型", 1);
                return;
            }
        }

        //弹出对话框方法
        terminal.runOnUiThread(() -> buildDialog(terminal,args,line,commandHelper));
    }

    /**
     * Arguments after the content come in pairs of text and colour. The first pair becomes the
     * positive button, the second the negative and the third the neutral button. Any pairs after
     * that are ignored.
     */
    public static void buildDialog(Terminal terminal, String[] args, int line, CommandHelper commandHelper) {
        AlertDialog.Builder builder = new AlertDialog.Builder(terminal);
        builder.setTitle(CommandHelper.unquote(args[0]));
        builder.setMessage(CommandHelper.unquote(args[1]));
        // The loop steps by two so that i always points at a button's text. A last text with no
        // colour after it fails the i + 1 check and is skipped.
        for (int i = 2; i < args.length; i += 2) {
            if (i + 1 < args.length) {
                String buttonText = CommandHelper.unquote(args[i]);
                String buttonColor = CommandHelper.unquote(args[i + 1]);
                //将buttonText处理为buttonColor颜色
                SpannableString spannableString = new SpannableString(buttonText);
                // The colour must be # followed by exactly six hex digits. For example, "#00FF00"
                // passes and parseColor returns opaque green 0xFF00FF00, while "#0F0" and "red"
                // are rejected.
                if(buttonColor.matches("#[0-9a-fA-F]{6}")){
                    int color = Color.parseColor(buttonColor);
                    ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
                    spannableString.setSpan(colorSpan, 0, buttonText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                } else {
                    try {
                        // This runs inside the UI-thread lambda, which cannot throw the checked
                        // CommandException, so the exception is caught and printed here.
                        commandHelper.reportResult(terminal,"错误出现在第" + line + "行的dialog方法中的按钮颜色参数，颜色格式不正确",1);
                    } catch (CommandHelper.CommandException e) {
                        e.printStackTrace();
                    }
                    // Returning here skips builder.show, so one bad colour means no dialog appears
                    // at all.
                    return;
                }
                if (i == 2) {
                    // A null listener leaves the standard AlertDialog behaviour, in which tapping
                    // the button just closes the dialog.
                    builder.setPositiveButton(spannableString, null);
                } else if (i == 4) {
                    builder.setNegativeButton(spannableString, null);
                } else if (i == 6) {
                    builder.setNeutralButton(spannableString, null);
                }
            }
        }
        builder.show();
    }

    /**
     * A token of type 2 is read as a variable name after its first character is dropped. A type 3
     * token is unquoted and printed, and anything else is reported as an error.
     */
    public void echo(Terminal terminal, String argString, int line) throws CommandHelper.CommandException {
        CommandHelper commandHelper = new CommandHelper();
        // The whole argument string is treated as a single argument and is not split.
        if (CommandHelper.tokenType(argString) == 2) {
            String variable = commandHelper.readVar(terminal, argString.substring(1));
            if (variable != null) {
                terminal.addOutputLine(variable);
            } else {
                commandHelper.reportResult(terminal, "错误出现在第" + line + "行的echo方法中的mag参数，变量" + argString + "未定义", 1);
            }
        } else if (CommandHelper.tokenType(argString) == 3) {
            terminal.addOutputLine(CommandHelper.unquote(argString));
        } else {
            commandHelper.reportResult(terminal, "错误出现在第" + line + "行的echo方法中的mag参数，参数的类型为非string类型", 1);
        }
    }

    /**
     * Builds the text from fixed strings plus the device model and the Android release version;
     * the arguments do not change the output.
     */
    public void appInfo(Terminal terminal, String argString, int line) {
        terminal.addOutputLine("应用名称: 表极客\n版本号: $\n开发者: Watch Geek to Android : 示例作者.\n设备型号: " + Build.MODEL + "\nAndroid 版本: " +
                Build.VERSION.RELEASE + "\nWTe版本: 3ヽ((◎д◎))ゝ.（QR）\n");
    }

    /**
     * A type 4 argument is parsed as a long and the calling thread sleeps that many milliseconds,
     * so "1500" blocks for 1.5 s. A number outside the long range, or an interrupt, is only
     * printed as a stack trace.
     */
    public void stop(Terminal terminal, String argString, int line) throws CommandHelper.CommandException {
        CommandHelper commandHelper = new CommandHelper();
        if (CommandHelper.tokenType(argString) == 4) {
            try{
                long millis = Long.parseLong(argString);
                Thread.sleep(millis);
            }catch (NumberFormatException | InterruptedException e){
                e.printStackTrace();
            }

        } else {
            commandHelper.reportResult(terminal, "错误出现在第" + line + "行的stop方法中的stoptime参数，参数的类型为非int类型", 2);
        }
    }

    /**
     * Needs a message and a display-time flag. The message can be a literal or a variable, and the
     * flag must be 0 or 1.
     */
    public void toast(Terminal terminal, String argString, int line) throws CommandHelper.CommandException {
        CommandHelper commandHelper = new CommandHelper();
        String[] args = CommandHelper.splitArgs(argString);
        // This matches only an empty argument string. It runs after split, so split already sees the empty
        // string.
        if (argString.matches("")) {
            commandHelper.reportResult(terminal, "错误出现在第" + line + "行的toast方法中的value参数，参数为空", 1);
            return;
        }
        if (args.length != 2) {
            commandHelper.reportResult(terminal, "错误出现在第" + line + "行的toast方法中的value参数，参数不足", 1);
            return;
        }
        // If the message is not a literal, it must be a variable token, and that token is replaced
        // by its value.
        if (CommandHelper.tokenType(args[0]) != 3) {
            if (CommandHelper.tokenType(args[0]) != 2) {
                commandHelper.reportResult(terminal, "错误出现在第" + line + "行的toast方法中的msg参数，参数的类型为非string类型", 1);
                return;
            }
            String variable = commandHelper.readVar(terminal, args[0].substring(1));
            if (variable == null) {
                commandHelper.reportResult(terminal, "错误出现在第" + line + "行的toast方法中的msg参数，变量" + args[0] + "未定义", 1);
                return;
            }
            args[0] = variable;
        }
        try {
            int duration = Integer.parseInt(args[1]);
            // For example, "1" selects LENGTH_LONG and "0" selects LENGTH_SHORT. "2" is rejected
            // here, and "x" is rejected by the catch below.
            if (duration != 0 && duration != 1) {
                commandHelper.reportResult(terminal, "错误出现在第" + line + "行的toast方法中的Display time参数，参数的值必须是0或1", 1);
                return;
            }
            final int toastLength = duration == 1 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
            // The lambda captures args after the variable has been substituted, so showToast
            // unquotes the final text.
            terminal.runOnUiThread(() -> showToast(terminal,args,toastLength));
        } catch (NumberFormatException e) {
            commandHelper.reportResult(terminal, "错误出现在第" + line + "行的toast方法中的Display time参数，参数的类型为非int类型(0 - 1)", 1);
        }
    }

    public static void showToast(Terminal terminal, String[] args, int toastLength) {
        Toast.makeText(terminal, CommandHelper.unquote(args[0]), toastLength).show();
    }

    /**
     * The value is stored exactly as split, with no unquoting and no variable lookup.
     */
    public void variable(Terminal terminal, String argString, int line) throws CommandHelper.CommandException {
        CommandHelper commandHelper = new CommandHelper();
        String[] args = CommandHelper.splitArgs(argString);
        if (args.length != 2) {
            commandHelper.reportResult(terminal, "错误出现在第" + line + "行的var方法中的value参数，参数数量不正确", 1);
            return;
        }
        // The name is stored without its "$", as the readers ($name -> name) and w3http look it up.
        commandHelper.writeVar(terminal, args[0].trim().replaceFirst("^\\$", ""), args[1]);
    }

    /**
     * Takes four arguments: the URL, the HTTP method, the request body and the variable that
     * receives the response.
     */
    public void w3http(Terminal terminal, String argString, int line) throws CommandHelper.CommandException {
        CommandHelper commandHelper = new CommandHelper();
        String[] args = CommandHelper.splitArgs(argString);
        if (args.length != 4) {
            commandHelper.reportResult(terminal, "错误出现在第" + line + "行的W3http方法中，参数数量不正确", 1);
            return;
        }
        String url = CommandHelper.unquote(args[0].trim());
        String method = CommandHelper.unquote(args[1].trim());
        String content = CommandHelper.unquote(args[2].trim());
        // The target name is not unquoted. At storage its first character is cut off, so "$resp"
        // is saved as "resp".
        String variableName = args[3].trim();
        HttpURLConnection connection = null;
        try {
            URL httpUrl = new URL(url);
            connection = (HttpURLConnection) httpUrl.openConnection();
            connection.setRequestMethod(method);
            connection.setDoInput(true);
            // A body is sent only for POST. writeBytes writes just the low byte of each char, so
            // non-ASCII text does not arrive as UTF-8.
            if ("POST".equalsIgnoreCase(method)) {
                connection.setDoOutput(true);
                DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
                dos.writeBytes(content);
                dos.flush();
                dos.close();
            }
            // getResponseCode sends the request and waits for the status line.
            int responseCode = connection.getResponseCode();
            // Only status 200 is taken as success, so a response such as 201 or 204 is reported
            // with its code as a failure.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuilder responseBuilder = new StringBuilder();
                String responseLine;
                // readLine removes line endings, so the lines of a multi-line response are stored
                // joined with no separator between them.
                while ((responseLine = reader.readLine()) != null) {
                    responseBuilder.append(responseLine);
                }
                reader.close();
                String response = responseBuilder.toString();
                commandHelper.writeVar(terminal, variableName.substring(1), response);
            } else {
                commandHelper.reportResult(terminal, "错误出现在第" + line + "行的W3http方法中，请求失败，响应码: " + responseCode, 1);
            }
        } catch (IOException e) {
            // This also covers a malformed URL and an unknown method name, since both exceptions
            // are subclasses of IOException.
            commandHelper.reportResult(terminal, "错误出现在第" + line + "行的W3http方法中，网络请求出错: " + e.getMessage(), 1);
        } finally {
            // The connection is released on every path, including after a failed status or an
            // exception.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
