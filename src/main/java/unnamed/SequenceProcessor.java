/*
 * Renders a list node by beginning it, noting the builder's length, opening it, writing from that
 * offset, then closing it.
 */
package unnamed;

public class SequenceProcessor implements RenderVisitor.Callback {

    @Override
    public void process(RenderVisitor builder, ListNode sequence) {
        builder.begin(sequence);
        int start = builder.length();
        builder.open(sequence);
        builder.write(sequence, start);
        builder.close(sequence);
    }
}
