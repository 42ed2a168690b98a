/*
 * Collects text chunks in a content buffer and writes the buffered text to an output together with
 * the ignorable, which also serves as the encoder. Decoding returns the request payload unless the
 * request is skipped.
 */
package unnamed;

import java.util.List;

public class RequestHandler extends Writer2 {

	public final Ignorable ignorable = new Ignorable();
	
	public ContentBuffer buffer = new ContentBuffer();
	
	@Override
	public DecodeResult decode(Request2 request) {
		if (!request.isSkipped()) {
            return DecodeResult.success(request.getPayload());
        } else {
            return DecodeResult.failure();
        }
	}

	@Override
	public boolean canHandle() {
		return true;
	}

	@Override
	public void reset() {
		// Reset clears the ignorable only when the buffer text is empty; while text is buffered,
		// it leaves the ignorable untouched.
		if (this.buffer.getText().length() == 0) {
            this.ignorable.clear();
        }

	}

	@Override
	public Encoder getEncoder() {
		return this.ignorable;
	}

	@Override
	public void encode(Output out) {
		CharSequence text = this.buffer.getText();
        if (text.length() > 0) {
            out.write(text.toString(), this.ignorable);
        }
	}
	
	@Override
	public void append(CharSequence chunk) {
		this.buffer.append(chunk);
	}
	
	public CharSequence getText() {
		return this.buffer.getText();
	}
	
	public List getPages() {
		return this.buffer.getPages();
	}
}
