/*
 * Buffers written lines in memory and, on flush, encodes them as one newline-terminated string
 * with trailing blank lines removed. Its decode method and nested step both test whether the
 * request position has reached Limits.MAX_LENGTH, then report the length grown by that limit.
 * Flush leaves lines in place, so a second flush encodes them again.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class LogBuffer extends Writer2 {

    public final Utf8Encoder encoder = new Utf8Encoder();
    public final List<CharSequence> lines = new ArrayList<>();

    public static class StepProcessor extends Step {

        @Override
        public Output process(
                Request2 request,
                Context2 context
        ) {

            // A new buffer is produced only when the limit is reached, more input remains, and the
            // token's node is not Ignorable.
            if (request.getPosition() >= Limits.MAX_LENGTH && !request.isAtEnd() && !(request.getToken().getNode() instanceof Ignorable)) {
                return Output.of(new LogBuffer()).withLength(request.getLength() + Limits.MAX_LENGTH);
            } else {
                return Output.empty();
            }
        }
    }

    public LogBuffer() {

    }

    @Override
    public DecodeResult decode(Request2 request
    ) {
        // This is checked before isAtEnd, so a request past the limit gets the extended length
        // even at its end.
        if (request.getPosition() >= Limits.MAX_LENGTH) {
            return DecodeResult.ofLength(request.getLength() + Limits.MAX_LENGTH);
        }

        if (request.isAtEnd()) {
            return DecodeResult.ofText(request.getText());
        } else {
            return DecodeResult.empty();
        }
    }

    @Override
    public void flush() {
        // last ends as the index of the last non-blank line, or -1 if none exist.
        int last = lines.size() - 1;

        // Drop trailing blank lines
        while (last >= 0 && Limits.isBlank(lines.get(last))) {
            last -= 1;
        }

        StringBuilder builder = new StringBuilder();

        // With last at -1, nothing is appended and an empty string is encoded.
        for (int i = 0; i < last + 1; ++i) {
            builder.append(lines.get(i));
            builder.append('\n');
        }

        encoder.encode(builder.toString());
    }

    @Override
    public Encoder getEncoder() {
        return encoder;
    }

    @Override
    public void write(CharSequence text) {
        lines.add(text);
    }
}
