package app.push.audience;

/**
 * Each constant carries its string code, from "0" to "2".
 */
public enum Audience {

    DIRECT("0"),
    MARKET("1"),
    ALL("2");

    public String value;

    Audience(String value) {
        this.value = value;
    }

}
