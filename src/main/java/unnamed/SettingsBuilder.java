package unnamed;

/**
 * Every setter returns this, so calls can be chained on one instance. Fields are public and stay
 * null until something assigns them.
 */
public class SettingsBuilder {
    public String value4;
    public String value5;
    public String value3;
    public String value2;
    public String value1;
    public String value6;

    public String getValue4() {
        return value1;
    }

    public String getValue5() {
        return value2;
    }

    public String getValue3() {
        return value3;
    }

    public String getValue2() {
        return value5;
    }

    public String getValue1() {
        return value6;
    }

    public SettingsBuilder setValue6(String value) {
        value1 = value;
        return this;
    }

    public SettingsBuilder setValue2(String value) {
        value2 = value;
        return this;
    }

    public SettingsBuilder setValue3(String value) {
        value3 = value;
        return this;
    }

    public SettingsBuilder setValue4(String value) {
        value4 = value;
        return this;
    }

    public SettingsBuilder setValue5(String value) {
        value5 = value;
        return this;
    }

    public SettingsBuilder setValue1(String value) {
        value6 = value;
        return this;
    }
}
