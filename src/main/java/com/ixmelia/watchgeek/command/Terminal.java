/*
 * Runs a small line-by-line command script typed by the user and shows the results as a scrolling
 * list. Clicking the execute button splits the input into lines and queues one task per line on a
 * single background thread, so the lines run in order. Each task cuts a line such as name(args);
 * into a command name and an argument string with substringBetween. It hands them to CommandHelper
 * together with the 1-based line number. Messages are appended on the UI thread through
 * addOutputLine into outputLines, which is the list the adapter reads, and the volatile stopped
 * flag lets one failed line skip the rest.
 */
package com.ixmelia.watchgeek.command;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixmelia.watchgeek.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.ActivityHelper;
import unnamed.CommandHelper;

public class Terminal extends AppCompatActivity {

    /**
     * 上下文。
     */
    public Context context;

    /**
     * 用户输入命令的文本框。
     */
    public EditText inputEditText;

    /**
     * 显示命令输出信息的recycler view。
     */
    public RecyclerView outputRecyclerView;
    /**
     * 适配器，用于数据回显。
     */
    public OutputAdapter adapter;

    /**
     * 数据源，输出信息。
     */
    public List<String> outputLines;

    /**
     * 执行器，这边是单线程，是为了使指令能够顺序执行。
     */
    public ExecutorService executor;



    /**
     * 是否中止，点击执行时置为false，遇到错误时置为true以中止后续语句的提交。
     */
    public volatile boolean stopped = false;



    /**
     * Builds the view and the list, then wires the execute button. outputLines must exist before
     * the adapter is created, because the adapter keeps a reference to that same list.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.init(this);
        setContentView(R.layout.terminal);
        context = this;
        inputEditText = findViewById(R.id.inputEditText);
        outputRecyclerView = findViewById(R.id.outputRecyclerView);
        Button executeButton = findViewById(R.id.executeButton);

        outputLines = new ArrayList<>();
        adapter = new OutputAdapter(outputLines);
        outputRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        outputRecyclerView.setAdapter(adapter);

        // With one thread, each queued line finishes before the next starts, and tasks from a
        // later click queue behind any still pending from an earlier one.
        executor = Executors.newSingleThreadExecutor();

        executeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String input = inputEditText.getText().toString();
                // Splitting on a newline drops trailing empty strings. A blank line between
                // commands stays, though, and once trimmed to an empty string it takes the
                // missing-semicolon branch.
                final String[] lines = input.split("\n");

                // 清空上次输出
                outputLines.clear();
                // The click handler already runs on the UI thread, so this refresh runs at once.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });

                // Reset before queuing so that an error from a previous run does not block the new
                // one.
                stopped = false;

                for (int i = 0; i < lines.length; i++) {
                    if (stopped) {
                        return;
                    }
                    String line = lines[i].trim();
                    // index is copied into a final local so the anonymous task can capture it;
                    // index+1 is the 1-based line number used in messages.
                    final int index = i;
                    executor.submit(new Runnable() {
                        @Override
                        public void run() {
                            // All lines are queued at once, so a fatal error in an earlier line
                            // has to be checked here for the later lines to be skipped.
                            if (stopped) {
                                return;
                            }
                            try {
                                // For print(a,b); the command name becomes print and the argument
                                // string becomes a,b. A line with no opening parenthesis gives an
                                // empty name, because substringBetween returns an empty string
                                // when a delimiter is missing.
                                if (line.endsWith(";")) {
                                    String commandName = substringBetween(line, null, "(");
                                    String argString = substringBetween(line, "(", ");");
                                    CommandHelper commandHelper = new CommandHelper();
                                    commandHelper.runCommand(Terminal.this,commandName,argString,index+1);
                                } else {
                                    // A missing semicolon is reported but does not set stopped, so
                                    // later lines still run.
                                    final String error = "错误出现在：" + (index + 1) + "行，其中语句末尾缺少结束符号“;";
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            addOutputLine(error);
                                        }
                                    });
                                }
                            } catch (CommandHelper.CommandException e){
                                // A CommandException's own message is shown unchanged. Both catch
                                // branches set stopped, so every later queued task returns without
                                // running.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        addOutputLine(e.getMessage());
                                    }
                                });
                                stopped = true;
                            } catch (Exception e) {
                                final String error = "错误出现在：" + (index + 1) + "行，处理变量时出现异常: " + e.getMessage();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        addOutputLine(error);
                                    }
                                });
                                stopped = true;
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdown refuses new tasks but still lets lines that are already queued finish.
        executor.shutdown();
    }

    /**
     * Returns the text after the first occurrence of open and before the next occurrence of close
     * after it. A null open means from the start, and a null close means to the end; a null str,
     * or a delimiter that is not found, yields an empty string. Example: in print(a,b); the open (
     * gives start 6, the close ); is found at 9, and the result is a,b.
     */
    public static String substringBetween(String str,String open,String close){
        if(str == null){
            return "";
        }else{
            int start = 0;
            if(open != null){
                int startIndex = str.indexOf(open);
                if(startIndex == -1){
                    return "";
                }
                start = startIndex + open.length();
            }
            int end = str.length();
            if(close != null){
                // Searching from start keeps the close after the open, so a matching close that
                // appears earlier is ignored.
                end = str.indexOf(close,start);
                if(end == -1){
                    return "";
                }
            }
            return start>end?"":str.substring(start,end);
        }
    }

    /**
     * Posts both the add and the notify to the UI thread, where the adapter reads the list, so the
     * background tasks can call it. Notifying only the new last position adds one row without
     * rebinding the others.
     */
    public void addOutputLine(final String line){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                outputLines.add(line);
                adapter.notifyItemInserted(outputLines.size()-1);
            }
        });
    }

    /**
     * Shows each output string as one row in the platform's simple one-line item layout. It reads
     * the same list instance that Terminal appends to, so changes need only the notify calls.
     */
    public class OutputAdapter extends RecyclerView.Adapter<OutputAdapter.OutputHolder> {
        public List<String> outputLines;

        public OutputAdapter(List<String> outputLines) {
            this.outputLines = outputLines;
        }

        @Override
        public int getItemCount() {
            return outputLines.size();
        }

        @Override
        public void onBindViewHolder(OutputHolder holder, int position) {
            holder.textView.setText(outputLines.get(position));
        }

        @Override
        public OutputHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View rowView = getLayoutInflater().inflate(android.R.layout.simple_list_item_1, viewGroup, false);
            return new OutputHolder(rowView);
        }

        public class OutputHolder extends RecyclerView.ViewHolder {
            public TextView textView;

            public OutputHolder(View itemView) {
                super(itemView);
                textView = itemView.findViewById(android.R.id.text1);
            }
        }
    }
}
