/*
 * Holds a character and an integer code, each with a getter and setter, on top of ToggleView.
 */
package unnamed;

public class SymbolCursor extends ToggleView {
    public char symbol;
    public int  code;

    /**
     * Passes itself with static type SymbolCursor to the visitor.
     */
    @Override
    public void accept(Visitor visitor) {
        visitor.visit(this);
    }

    public char getSymbol() {
        return symbol;
    }

    public int getCode() {
        return code;
    }

    public void setSymbol(char symbol) {
        this.symbol = symbol;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
