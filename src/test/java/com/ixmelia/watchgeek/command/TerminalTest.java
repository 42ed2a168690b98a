/*
 * Drives the Terminal activity end to end in Robolectric. run() builds the activity, types a
 * script into its input field and clicks execute. It then waits for the activity's executor to
 * finish every queued line and for the main looper to go idle, and copies the output lines. Each
 * test checks one group of script commands against those lines and against Robolectric's records
 * of dialogs, toasts and saved settings. The tests also show which errors are only reported and
 * which ones end the script.
 */
package com.ixmelia.watchgeek.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;

import com.ixmelia.watchgeek.AppTest;
import com.ixmelia.watchgeek.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.FileUtils;

/** The terminal, started as settings starts it: a script runs line by line through CommandHelper / CommandHandler. */
public class TerminalTest extends AppTest {

    /** Types the script, presses the execute button and returns the output once every queued line has run. */
    private List<String> run(String script) throws Exception {
        // setup() takes the activity through create, start and resume, so its views exist before
        // the script is typed into them.
        Terminal terminal = Robolectric.buildActivity(Terminal.class, new Intent(context, Terminal.class)).setup().get();
        ((EditText) terminal.findViewById(R.id.inputEditText)).setText(script);
        // The click only queues the script. Its lines run on terminal.executor, so nothing can be
        // checked until the two waits below have finished.
        terminal.findViewById(R.id.executeButton).performClick();
        // The empty task finishes only after every task queued before it, so get() blocks until
        // the last script line has run.
        terminal.executor.submit(() -> { }).get();          // the lines run in order on this one thread
        // Runs the tasks waiting on the main looper, so that work the lines handed to the main
        // thread is done before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        // The list must show exactly as many rows as outputLines holds, so every test also checks
        // that the list view kept up with the output.
        assertEquals(terminal.outputLines.size(), terminal.outputRecyclerView.getAdapter().getItemCount());
        // A copy, so later changes to outputLines cannot alter what the test asserts on.
        return new ArrayList<>(terminal.outputLines);
    }

    @Test public void echoVarInformationAndEggPrint() throws Exception {
        // After Java unescaping, the terminal reads var($msg,"a \"b\"\nc"). The second expected
        // line shows the terminal turning those escapes into a real quote and a newline.
        List<String> out = run("echo(\"hi\");\nvar($msg,\"a \\\"b\\\"\\nc\");\necho($msg);\ninformation-app();\nE-gge(Cool);");
        assertEquals(List.of("hi", "a \"b\"\nc"), out.subList(0, 2));
        assertTrue(out.get(2), out.get(2).startsWith("应用名称: 表极客\n") && out.get(2).contains("Android 版本: "));
        assertTrue(out.get(3), out.get(3).contains("它就在版本号里面"));
        // Five commands give four lines, so var prints nothing of its own.
        assertEquals(4, out.size());
    }

    @Test public void missingSemicolonAndUnknownCommandAreReportedAndTheRestRuns() throws Exception {
        List<String> out = run("echo(\"one\")\nfoo(1);\necho($nothing);\necho(\"two\");");
        assertEquals(4, out.size());
        assertTrue(out.get(0), out.get(0).contains("1行") && out.get(0).contains("缺少结束符号"));
        assertEquals("错误但不终止：未知命令: foo", out.get(1));
        assertTrue(out.get(2), out.get(2).contains("第3行") && out.get(2).contains("未定义"));
        assertEquals("two", out.get(3));
    }

    @Test public void fatalStopEndsTheScript() throws Exception {
        List<String> out = run("stop(1);\necho(\"before\");\nstop(\"x\");\necho(\"after\");");
        assertEquals(2, out.size());
        assertEquals("before", out.get(0));
        assertTrue(out.get(1), out.get(1).startsWith("致命错误：") && out.get(1).contains("第3行"));
    }

    @Test public void dialogToastAndSettingsShowAndSave() throws Exception {
        List<String> out = run("dialog(\"T\",\"C\",\"OK\",\"#00FF00\",\"No\",\"#FF0000\");\n"
                + "toast(\"hey\",0);\nSettings(use_web_view.set,true);\ndialog(\"X\",\"Y\",\"OK\",\"red\");");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("C", shadowOf(dialog).getMessage().toString());
        Spanned ok = (Spanned) dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText();
        assertEquals("OK", ok.toString());
        // "#00FF00" is read with full alpha, giving 0xFF00FF00 on the span over "OK".
        assertEquals(0xFF00FF00, ok.getSpans(0, 2, ForegroundColorSpan.class)[0].getForegroundColor());
        assertEquals("No", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        assertEquals("hey", ShadowToast.getTextOfLatestToast());
        assertTrue(FileUtils.getBoolean(context, "use_web_view.set"));
        // dialog and toast add no output lines, so the Settings result is the first line: the key,
        // the value written and the stored value.
        assertEquals("use_web_view.set =>true;set:true", out.get(0));
        assertTrue(out.get(1), out.get(1).contains("第4行") && out.get(1).contains("颜色格式不正确"));
        assertEquals(1, ShadowDialog.getShownDialogs().size());      // a bad colour drops its whole dialog
    }

    @Test public void w3httpStoresTheBodyOfA200AndReportsOtherCodes() throws Exception {
        // Backend answers echo.php with the method, query and body it received. It has no answer
        // for none.php, which the terminal reports as 404.
        List<String> out = run("W3http(\"https://auth.primary.example/API/echo.php?q=1\",\"POST\",\"hello\",$res);\n"
                + "echo($res);\n"
                + "W3http(\"https://auth.primary.example/API/none.php\",\"GET\",\"\",$res);\n"
                + "echo($res);");
        // The successful W3http prints nothing itself. Only the failed one adds an error line.
        assertEquals(3, out.size());
        assertEquals("{\"method\":\"POST\",\"query\":\"q=1\",\"body\":\"hello\"}", out.get(0));
        assertTrue(out.get(1), out.get(1).contains("第3行") && out.get(1).contains("404"));
        assertEquals(out.get(0), out.get(2));            // a failed request leaves the variable as it was
    }
}
